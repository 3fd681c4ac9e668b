package me.actv8.core.impl;

import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import me.actv8.core.util.CLog;

import module.session.SessionInterface;
import module.session.impl.SessionManager;

/**
 * The Session Manager Core
 * 
 */
final class SMCore {
	private static final String TAG = SMCore.class.getSimpleName();

	/**
	 * Log tag followed by the caller's line number.
	 */
	private static String TAG() {
		return TAG + SMCore$CoreLibrary$9.decrypt("") + Thread.currentThread().getStackTrace()[3].getLineNumber();
	}

	/**
	 * Queue of pending status check tasks, filled from multiple threads.
	 */
	private LinkedBlockingQueue<SMState> taskList;

	/**
	 * The session manager that runs the network tasks
	 */
	private SessionInterface<?> sessionManager;

	/**
	 * SMState is encapsulated objects for handling onetime status check
	 * operation
	 */
	protected static class SMState {
		private SessionInterface.NetworkStatusCallback listener;
		private SessionInterface.NetworkTaskType taskType;
		private SessionInterface.NetworkRequestParam param;

		/**
		 * Constructs a state.
		 * 
		 * @param listener
		 *            the listener
		 * @param taskType
		 *            the task type
		 * @param param
		 *            the param
		 */
		public SMState(SessionInterface.NetworkStatusCallback listener, SessionInterface.NetworkTaskType taskType, SessionInterface.NetworkRequestParam param) {
			this.listener = listener;
			this.taskType = taskType;
			this.param = param;
		}
	}

	/**
	 * The worker task that processes all status check jobs.
	 */
	private SMWorkerTask mainTask = null;

	/**
	 * A Map to store network error count of each task type
	 */
	private HashMap<SessionInterface.NetworkTaskType, Integer> errorCount;

	/**
	 * Instantiates a new SMCore.
	 */
	protected SMCore() {
		CLog.i(TAG(), SMCore$CoreLibrary$9.decrypt(""));
		this.taskList = new LinkedBlockingQueue<SMState>();
		this.errorCount = new HashMap<SessionInterface.NetworkTaskType, Integer>();
	}

	/**
	 * Increase error count.
	 * 
	 * @param task
	 *            the task
	 */
	protected void increaseErrorCount(SessionInterface.NetworkTaskType task) {
		if (errorCount.containsKey(task)) {
			Integer value = errorCount.get(task);
			errorCount.put(task, value + 1);
		} else {
			CLog.v(TAG(), SMCore$CoreLibrary$9.decrypt("") + task.name());
			errorCount.put(task, 1);
		}
	}

	/**
	 * Reset error count.
	 * 
	 * @param task
	 *            the task
	 */
	protected void resetErrorCount(SessionInterface.NetworkTaskType task) {
		errorCount.put(task, 0);
	}

	/**
	 * Gets the error count.
	 * 
	 * @param task
	 *            the task
	 * @return the error count
	 */
	protected int getErrorCount(SessionInterface.NetworkTaskType task) {
		Integer value = 0;
		if (errorCount.containsKey(task)) {
			value = errorCount.get(task);
		}
		return value;
	}

	/**
	 * Initialize Core with the session manager
	 * 
	 * @param sM
	 *            the session manager
	 */
	protected void init(SessionInterface<?> sM) {
		this.sessionManager = sM;
	}

	/**
	 * Terminate Th Session Manager
	 */
	protected void shutdown() {
		stop();
	}

	/**
	 * Single-thread executor for the worker task.
	 */
	private static Executor taskExecutor = Executors.newFixedThreadPool(1);

	/**
	 * Starts the Session Manager.
	 */
	protected void start() {
		stop();
		mainTask = new SMWorkerTask();
		mainTask.executeOnExecutor(taskExecutor);
	}

	/**
	 * Pause Session Manager temporarily
	 */
	protected void stop() {
		if (mainTask != null)
			mainTask.cancel(true);
		mainTask = null;
	}

	/**
	 * Adds a Status Check task to a local FIFO
	 * 
	 * @param state
	 *            the state
	 */
	protected synchronized void addState(SMState state) {
		taskList.offer(state);
	}

	/**
	 * Central Session Manager worker.
	 */
	private class SMWorkerTask extends AsyncTask<SMState, Integer, Void> {
		String myName;
		@Override
		protected Void doInBackground(SMState... params) {
			myName = this.getClass().getSimpleName() + SMCore$CoreLibrary$9.decrypt("") + smTaskCounter;
			Thread.currentThread().setName(myName);
			smTaskCounter++;
			while (!this.isCancelled()) {
				SessionManager.NetworkAsyncTask aTask = null;
				try {
					if (taskList != null) {
						SMState state = taskList.take();

						if ((state != null) && (state.listener != null)) {
							if (sessionManager != null) {
								switch (state.taskType) {
								case CATCHTASK:
									aTask = (SessionManager.NetworkAsyncTask) sessionManager.getCatchItem((SessionInterface.CatchItemCallback) state.listener, state.param);
									break;
								case GETWALLETTASK:
									aTask = (SessionManager.NetworkAsyncTask) sessionManager.getWallet((SessionInterface.GetWalletCallback) state.listener, state.param);
									break;
								case LOGINTASK:
									aTask = (SessionManager.NetworkAsyncTask) sessionManager.login((SessionInterface.LoginStatusCallback) state.listener, state.param);
									break;
								case NEWUSERTASK:
									aTask = (SessionManager.NetworkAsyncTask) sessionManager.newUser((SessionInterface.NewUserStatusCallback) state.listener);
									break;
								case REGISTERTASK:
									aTask = (SessionManager.NetworkAsyncTask) sessionManager.registration((SessionInterface.RegistrationStatusCallback) state.listener, state.param);
									break;
								case SAVETOWALLETTASK:
									aTask = (SessionManager.NetworkAsyncTask) sessionManager.saveToWallet((SessionInterface.SaveToWalletCallback) state.listener, state.param);
									break;
								case CATCHIMPRESSION:
									aTask = (SessionManager.NetworkAsyncTask) sessionManager.catchImpression((SessionInterface.CatchImpressionCallBack) state.listener, state.param);
									break;
								case REQUESTFROMSERVER:
									long now = System.currentTimeMillis();
									if ((now - lastRequestFromServer) > 2000) {
										lastRequestFromServer = now;
										aTask = (SessionManager.NetworkAsyncTask) sessionManager.requestFromServer((SessionInterface.RequestFromServerCallBack) state.listener);
									}
									break;
								case APPLOAD:
									aTask = (SessionManager.NetworkAsyncTask) sessionManager.getServerPath((SessionInterface.GetServerPathStatusCallback) state.listener, state.param);
								default:
									break;
								}
								if (aTask != null) {
									try {
										SessionInterface.NetworkRequestStatus resStatus = aTask.get(1000, TimeUnit.MILLISECONDS);
										CLog.v(TAG(), state.taskType.toString() + SMCore$CoreLibrary$9.decrypt("") + resStatus.getErrorCode().errorCode);
									}
									catch (TimeoutException e) {
										CLog.e(SMCore$CoreLibrary$9.decrypt(""), Log.getStackTraceString(e));
									}
								}
								continue;
							}
						} else {
							cancel(false);
						}
					}
				}
				catch (InterruptedException e) {
					CLog.e(SMCore$CoreLibrary$9.decrypt(""), Log.getStackTraceString(e));
					continue;
				}
				catch (ExecutionException e) {
					CLog.e(SMCore$CoreLibrary$9.decrypt(""), Log.getStackTraceString(e));
					continue;
				}
				catch (Exception e) {
					CLog.e(SMCore$CoreLibrary$9.decrypt(""), Log.getStackTraceString(e));
					continue;
				}
				// the worker stops when there is no queue, no session manager or an empty state
				break;
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

	protected long lastRequestFromServer = 0L;

	protected static int smTaskCounter = 0;

}
