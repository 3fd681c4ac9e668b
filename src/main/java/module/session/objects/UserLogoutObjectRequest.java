/*
 * Request model that carries a user token and userSecrKey for logout.
 */
package module.session.objects;

public class UserLogoutObjectRequest extends RestObjectRequest {
	public String userToken;
	public String userSecrKey;
}
