package module.session;

import java.util.concurrent.ExecutionException;

/**
 * A running session task: its request and, waited for, its result.
 */
public interface SessionAsyncTaskInterface {
	SessionInterface.NetworkRequestParam getParam();

	Object getSync() throws ExecutionException, InterruptedException;
}
