/*
 * Fetches user details from the server and wraps the reply in a GetUserProfileStatus. The endpoint
 * is the request's base URL with apiURL appended, and only the first parameter is used. Each
 * parsing or network exception maps to an ErrorCode with a null payload. Unlike the terms and
 * server-path tasks, this one does not branch on the reply's error code, so the final status
 * carries both the ErrorCode and allUserDetails as received.
 */
package module.session.asyncTasks.impl;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.UnknownHostException;

import me.actv8.core.util.CLog;

import module.session.SessionInterface;
import module.session.impl.SessionManager;
import module.session.objects.GetProfileObjectRequest;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * A {@code GetUserProfileTask} class represents the server side API call which 
 * requests the server for details about existing user on the server-side.
 *
 */
public class GetUserProfileTask extends SessionManager.NetworkAsyncTask {

	/**
	 * Get instance of {@code GetUserProfileTask} class with given context parameter. 
	 * The context is used for the server request.
	 * 
	 * @param context used for the server request
	 */
	public GetUserProfileTask(Context context) {
		super(context);
	}

	/**
	 * Path suffix appended to param.getUrl(). It is fixed once per instance, at construction.
	 */
	private String apiURL = RegistrationTask$pushTokenTask.decodeString("");

	@Override
	protected SessionInterface.NetworkRequestStatus doInBackground(SessionInterface.NetworkRequestParam... params) {

		// Names the running thread after this class for log and thread-dump output.
		Thread.currentThread().setName(this.getClass().getSimpleName());
		// if there are no params, end the task right away
		if(params.length == 0) {
			try {
				return endTask();
			} catch (InvocationTargetException e) {
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				return null;
			} catch (IllegalAccessException e) {
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				return null;
			}
		}

		/**
		 * Start the server request and wait for response
		 */
		param = params[0];
		// The base URL and suffix are joined with no separator. Any parameters after the first are
		// ignored.
		String urlString = param.getUrl() + this.apiURL;

		GetProfileObjectRequest serverRequestResponse=null;
		
		try {
			// Timeout and unknown-host exceptions are subclasses of IOException and are caught
			// first, so they map to their own error codes rather than ERRORACCESSSERVER.
			try {
				serverRequestResponse =(GetProfileObjectRequest)SessionManager.connectRESTAPIGson(mContext,urlString,param.getDatas(),GetProfileObjectRequest.class.getName());
			}catch (JsonSyntaxException e) {
				CLog.e(this.getClass().getName(),
						Log.getStackTraceString(e));
				return endTask(new SessionInterface.GetUserProfileStatus(this,
						false, SessionInterface.ErrorCode.ERROR_MALFORMJSON, null));
			} catch (JsonIOException e) {
				CLog.e(this.getClass().getName(),
						Log.getStackTraceString(e));
				return endTask(new SessionInterface.GetUserProfileStatus(this,
						false, SessionInterface.ErrorCode.ERRORJSONSTREAM, null));
			} catch (ClassNotFoundException e) {
				CLog.e(this.getClass().getName(),
						Log.getStackTraceString(e));
				return endTask(new SessionInterface.GetUserProfileStatus(this,
						false, SessionInterface.ErrorCode.ERROR_INCOMPATIBLEJSON, null));
			} catch (ConnectTimeoutException e) {
				CLog.e(this.getClass().getName(),
						Log.getStackTraceString(e));
				return endTask(new SessionInterface.GetUserProfileStatus(this,
						false, SessionInterface.ErrorCode.ERROR_SERVERTIMEOUT, null));
			} catch (UnknownHostException e) {
				CLog.e(this.getClass().getName(),
						Log.getStackTraceString(e));
				return endTask(new SessionInterface.GetUserProfileStatus(this,
						false, SessionInterface.ErrorCode.ERROR_NO_INTERNET, null));
			} catch (IOException e) {
				CLog.e(this.getClass().getName(),
						Log.getStackTraceString(e));
				return endTask(new SessionInterface.GetUserProfileStatus(this,
						false, SessionInterface.ErrorCode.ERRORACCESSSERVER, null));
			}
		} catch (InvocationTargetException e) {
			// Reflection exceptions from the request or from endTask inside the catch blocks end
			// with a null result.
			e.printStackTrace();
			return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		} 
		
		// The error code is built but not tested. A non-zero code still reaches the status
		// together with allUserDetails from the same reply.
		SessionInterface.ErrorCode error = new SessionInterface.ErrorCode(serverRequestResponse.error,serverRequestResponse.errorMessage);
		
		try {
			return endTask(new SessionInterface.GetUserProfileStatus(this,
					serverRequestResponse.requestFromServer, error, serverRequestResponse.allUserDetails));
		} catch (InvocationTargetException e) {
			CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
		} catch (IllegalAccessException e) {
			CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
		}
		// Reached only when the final endTask throws a reflection exception.
		return null;
	}

}
