package module.session.objects;

/**
 * The answer to a terms call; a terms text sent in parts is joined by the StringDeserializer.
 */
public class GetTermsObjectRequest extends RestObjectRequest {
	public String terms;
}
