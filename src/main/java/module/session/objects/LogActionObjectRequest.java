package module.session.objects;

/**
 * The answer to a log-action call: its error code alone.
 */
public class LogActionObjectRequest extends RestObjectRequest {
}
