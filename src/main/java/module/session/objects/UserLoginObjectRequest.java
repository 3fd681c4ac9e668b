package module.session.objects;

/**
 * The answer to a login, registration or new-user call.
 */
public class UserLoginObjectRequest extends RestObjectRequest {
	public String userToken;
	public String userSecrKey;
	public long daily_reset_time;
	public int daily_catch_left;
	public String userAccountPIN;
	public boolean newUserRegistration;
}
