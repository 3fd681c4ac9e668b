package module.session.objects;

/**
 * The answer to a delete-from-wallet call: its error code alone.
 */
public class WalletDeleteObjectRequest extends RestObjectRequest {
}
