package module.session.objects;

/**
 * The answer to a profile update.
 */
public class UpdateProfileObjectRequest extends RestObjectRequest {
	public boolean accountDisabled;
}
