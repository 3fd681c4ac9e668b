/*
 * Sends an action-log request in the background and reports the result as a LogActionStatus
 * through endTask. The URL is the first parameter's base URL plus a fixed path, and that
 * parameter's post data goes with the request, whose reply is parsed into LogActionObjectRequest.
 * Network and JSON failures become failed statuses with matching error codes, the server's own
 * error code is passed through, and reflection failures end the task with null.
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
import module.session.objects.LogActionObjectRequest;

import org.apache.http.conn.ConnectTimeoutException;

public class LogActionTask extends SessionManager.NetworkAsyncTask{
	public LogActionTask(Context context) {
		super(context);
	}
	
	/**
	 * Path suffix appended to the base URL from the request parameter.
	 */
	private String apiURL = RegistrationTask$pushTokenTask.decode("");
	
	@Override
	protected SessionInterface.NetworkRequestStatus doInBackground(SessionInterface.NetworkRequestParam... params) {
		Thread.currentThread().setName(this.getClass().getSimpleName());
		// With no parameters the task ends at once through the no-argument endTask; a reflection
		// failure there gives null.
		if(params.length == 0){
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
		// Stored in the inherited param field before use.
		param = params[0];
		String url = param.getUrl() + this.apiURL;
		
		LogActionObjectRequest loggedActionObj = null;
		try {
			// Each transport or parse failure maps to its own error code; the timeout and
			// unknown-host catches sit before IOException, which would otherwise absorb them as
			// ERRORACCESSSERVER.
			try {
				loggedActionObj = 
					(LogActionObjectRequest)SessionManager.connectRESTAPIGson(mContext, url, param.getDatas(), LogActionObjectRequest.class.getName());
			} catch (JsonSyntaxException e) {
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				return endTask( new SessionInterface.LogActionStatus(this, false, SessionInterface.ErrorCode.ERROR_MALFORMJSON));
			} catch (JsonIOException e) {
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				return endTask( new SessionInterface.LogActionStatus(this, false, SessionInterface.ErrorCode.ERRORJSONSTREAM));
			} catch (ClassNotFoundException e) {
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				return endTask( new SessionInterface.LogActionStatus(this, false, SessionInterface.ErrorCode.ERROR_INCOMPATIBLEJSON));
			} catch (ConnectTimeoutException e) {
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				return endTask( new SessionInterface.LogActionStatus(this, false, SessionInterface.ErrorCode.ERROR_SERVERTIMEOUT));
			} catch(UnknownHostException e){
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				return endTask( new SessionInterface.LogActionStatus(this, false, SessionInterface.ErrorCode.ERROR_NO_INTERNET));
			} catch (IOException e) {
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				return endTask( new SessionInterface.LogActionStatus(this, false, SessionInterface.ErrorCode.ERRORACCESSSERVER));
			}
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		}
		// The reply's error and errorMessage fields give the server outcome, with 0 meaning
		// success; the parse succeeded here because every failing catch above returns.
		SessionInterface.ErrorCode errorCode = new SessionInterface.ErrorCode(loggedActionObj.error, loggedActionObj.errorMessage);
		// A non-zero code is reported with the server flag, in a status of the same shape as the
		// success one.
		if(errorCode.errorCode != 0){
			try {
				return endTask(new SessionInterface.LogActionStatus(this, loggedActionObj.requestFromServer, errorCode));
			} catch (InvocationTargetException e) {
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				return null;
			} catch (IllegalAccessException e) {
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				return null;
			}
		}
		try {
			return endTask(new SessionInterface.LogActionStatus(this, loggedActionObj.requestFromServer, errorCode));
		} catch (InvocationTargetException e) {
			CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
		} catch (IllegalAccessException e) {
			CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
		}
		// Reached only if the final endTask throws a reflection exception.
		return null;
	}

}
