package module.session.objects;

/**
 * The answer to a request-from-server call: what the server asks the user for.
 */
public class RequestFromServerObjectRequest extends RestObjectRequest {

	public Requirements requirements;

	public static class Requirements {
		public String reqFieldMessage;
		public String reqFieldType;
		public String reqFieldName;
		public String onUserAppoveMessage;
		public String onUserRejectMessage;
	}
}
