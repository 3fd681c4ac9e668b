/*
 * Sends a logout request in the background and reports the result as a LogoutStatus through
 * endTask. The URL is the first parameter's base URL plus a fixed path, the parameter's post data
 * goes with the request, and the reply is parsed into UserLogoutObjectRequest. Network and JSON
 * failures become failed statuses with matching error codes and null token and key; on success the
 * token and secret key from the reply are passed on. Reflection failures from endTask end the task
 * with null.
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
import module.session.objects.UserLogoutObjectRequest;

import org.apache.http.conn.ConnectTimeoutException;

public class LogoutTask extends SessionManager.NetworkAsyncTask {
	public LogoutTask(Context context) {
		super(context);
	}
	
	/**
	 * Path suffix appended to the base URL from the request parameter.
	 */
	private String apiURL = RegistrationTask$pushTokenTask.decode("");
	/**
	 * Tag for the warning logged when the task runs without parameters.
	 */
	private static final String TAG = LogoutTask.class.getSimpleName();

	@Override
	protected SessionInterface.NetworkRequestStatus doInBackground(SessionInterface.NetworkRequestParam... params) {
		Thread.currentThread().setName(this.getClass().getSimpleName());
		// Without parameters a decoded warning is logged and the task ends through the no-argument
		// endTask.
		if(params.length == 0){
			CLog.w(TAG, RegistrationTask$pushTokenTask.decode(""));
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
		// Stored in the inherited param field before the request is built.
		param = params[0];
		String url = param.getUrl() + this.apiURL;
		
		UserLogoutObjectRequest userLogoutObj = null;
		try {
			// Each transport or parse failure maps to its own error code; UnknownHostException and
			// ConnectTimeoutException come before IOException so they keep their specific codes.
			try {
				userLogoutObj = 
					(UserLogoutObjectRequest)SessionManager.connectRESTAPIGson(mContext, url, param.getDatas(), UserLogoutObjectRequest.class.getName());
			} catch (JsonSyntaxException e) {
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				return endTask( new SessionInterface.LogoutStatus(this, false, SessionInterface.ErrorCode.ERROR_MALFORMJSON, null, null));
			} catch (JsonIOException e) {
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				return endTask( new SessionInterface.LogoutStatus(this, false, SessionInterface.ErrorCode.ERRORJSONSTREAM , null, null));
			} catch (ClassNotFoundException e) {
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				return endTask( new SessionInterface.LogoutStatus(this, false, SessionInterface.ErrorCode.ERROR_INCOMPATIBLEJSON, null, null));
			} catch (ConnectTimeoutException e) {
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				return endTask( new SessionInterface.LogoutStatus(this, false, SessionInterface.ErrorCode.ERROR_SERVERTIMEOUT, null, null));
			} catch(UnknownHostException e){
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				return endTask( new SessionInterface.LogoutStatus(this, false, SessionInterface.ErrorCode.ERROR_NO_INTERNET, null, null));
			} catch (IOException e) {
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				return endTask( new SessionInterface.LogoutStatus(this, false, SessionInterface.ErrorCode.ERRORACCESSSERVER, null, null));
			}
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		}
		// The reply's error and errorMessage fields give the server outcome, with 0 meaning
		// success.
		SessionInterface.ErrorCode errorCode = new SessionInterface.ErrorCode(userLogoutObj.error, userLogoutObj.errorMessage);
		// On a server error the token and key are left out and only the server flag and error are
		// reported.
		if(errorCode.errorCode != 0){
			try {
				return endTask(new SessionInterface.LogoutStatus(this, userLogoutObj.requestFromServer, errorCode, null, null));
			} catch (InvocationTargetException e) {
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				return null;
			} catch (IllegalAccessException e) {
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				return null;
			}
		}
		// Token and secret key are read from the reply only after a successful result.
		String token = userLogoutObj.userToken;
		String key = userLogoutObj.userSecrKey;
		
		try {
			return endTask(new SessionInterface.LogoutStatus(this, userLogoutObj.requestFromServer, errorCode, token, key));
		} catch (InvocationTargetException e) {
			CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
		} catch (IllegalAccessException e) {
			CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
		}
		// Reached only if the final endTask throws a reflection exception.
		return null;
	}

}
