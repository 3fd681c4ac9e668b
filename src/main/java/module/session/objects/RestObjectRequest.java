package module.session.objects;

/**
 * The part every REST answer shares: its error code and message, and whether
 * the server asks the app for something (answered by a request-from-server call).
 */
public class RestObjectRequest extends JSONObjectBased {
	public int error;
	public String errorMessage;
	public boolean requestFromServer;
}
