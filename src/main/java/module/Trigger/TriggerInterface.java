package module.Trigger;

import java.util.HashMap;

/**
 * A trigger module: something that senses triggers (a code, an audio watermark, a beacon)
 * and hands them to the core library.
 */
public interface TriggerInterface {

	/** A trigger could not get the resource it needs. */
	class ResourceInitException extends Exception {
		public ResourceInitException(String message) {
			super(message);
		}
	}

	String getVersion();

	void init(Object context) throws ResourceInitException;

	void start(Object context) throws ResourceInitException;

	void stop(Object context);

	void shutdown();

	void setParam(HashMap<String, String> params);

	HashMap<String, String> getParams();
}
