/*
 * Sends a login request in the background and reports the result as a LoginStatus through endTask.
 * The URL is the first parameter's base URL plus a fixed path; the parameter's post data goes with
 * the request and the reply is parsed into UserLoginObjectRequest. Failed statuses carry null
 * token and key, zero counters, a null PIN and false flags, while a successful one carries the
 * token, secret key, daily reset time, catches left, account PIN and new-user flag from the reply.
 * Reflection failures from endTask end the task with null.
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
import module.session.objects.UserLoginObjectRequest;

import org.apache.http.conn.ConnectTimeoutException;

public class LoginTask extends SessionManager.NetworkAsyncTask{
	public LoginTask(Context context) {
		super(context);
	}
	
	/**
	 * Tag for the warning logged when the task runs without parameters.
	 */
	private static final String TAG = LoginTask.class.getSimpleName();
	/**
	 * Path suffix appended to the base URL from the request parameter.
	 */
	private String apiURL = RegistrationTask$pushTokenTask.decode("");
	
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
		UserLoginObjectRequest userLoginObj = null;
		try {
			// Each transport or parse failure maps to its own error code; the timeout and
			// unknown-host catches must stay ahead of IOException, which would otherwise take them
			// as ERRORACCESSSERVER.
			try {
				userLoginObj = 
					(UserLoginObjectRequest)SessionManager.connectRESTAPIGson(mContext, url, param.getDatas(), UserLoginObjectRequest.class.getName());
			} catch (JsonSyntaxException e) {
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				return endTask( new SessionInterface.LoginStatus(this, false, SessionInterface.ErrorCode.ERROR_MALFORMJSON, null, null, 0, 0,null,false,false,""));
			} catch (JsonIOException e) {
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				return endTask( new SessionInterface.LoginStatus(this, false, SessionInterface.ErrorCode.ERRORJSONSTREAM , null, null, 0, 0,null,false,false,""));
			} catch (ClassNotFoundException e) {
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				return endTask( new SessionInterface.LoginStatus(this, false, SessionInterface.ErrorCode.ERROR_INCOMPATIBLEJSON, null, null, 0, 0,null,false,false,""));
			} catch (ConnectTimeoutException e) {
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				return endTask( new SessionInterface.LoginStatus(this, false, SessionInterface.ErrorCode.ERROR_SERVERTIMEOUT, null, null, 0, 0,null,false,false,""));
			} catch (UnknownHostException e) {
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				return endTask( new SessionInterface.LoginStatus(this, false, SessionInterface.ErrorCode.ERROR_NO_INTERNET, null, null, 0, 0,null,false,false,""));
			} catch (IOException e) {
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				return endTask( new SessionInterface.LoginStatus(this, false, SessionInterface.ErrorCode.ERRORACCESSSERVER, null, null, 0, 0,null,false,false,""));
			}
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		}
		// Built from the reply's error and errorMessage fields; 0 means the server accepted the
		// login.
		SessionInterface.ErrorCode errorCode = new SessionInterface.ErrorCode(userLoginObj.error, userLoginObj.errorMessage);
		// On a server error none of the account data from the reply is passed on, only the server
		// flag and the error.
		if(errorCode.errorCode != 0){
			try {
				return endTask(new SessionInterface.LoginStatus(this, userLoginObj.requestFromServer, errorCode, null, null, 0, 0,null,false,false,""));
			} catch (InvocationTargetException e) {
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				return null;
			} catch (IllegalAccessException e) {
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				return null;
			}
		}
		// Token and secret key are read only after the server reports success.
		String token = userLoginObj.userToken;
		String key = userLoginObj.userSecrKey;
		try {
			// Every LoginStatus built here passes false and an empty string as its last two
			// arguments.
			return endTask(new SessionInterface.LoginStatus(this, userLoginObj.requestFromServer,
					errorCode, token, key, userLoginObj.daily_reset_time, userLoginObj.daily_catch_left,userLoginObj.userAccountPIN,userLoginObj.newUserRegistration,false,""));
		} catch (InvocationTargetException e) {
			CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
		} catch (IllegalAccessException e) {
			CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
		}
		// Reached only if the final endTask throws a reflection exception.
		return null;
	}

}
