/*
 * Requests the Terms & Conditions reply and wraps it in a GetTermsStatus. The endpoint is the
 * request's base URL followed by apiURL. Parsing and network exceptions each map to a fixed
 * ErrorCode with a null payload. A reply with a non-zero error code ends with that error and a
 * null payload, while a zero code passes the parsed GetTermsObjectRequest on. Reflection failures
 * from the request or from endTask are logged and yield null.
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
import module.session.objects.GetTermsObjectRequest;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * A {@code GetTermsTask} class represents the server side API call which 
 * requests the server for the Terms & Conditions.
 *
 */
public class GetTermsTask extends SessionManager.NetworkAsyncTask {

	/**
	 * Get instance of {@code GetTermsTask} class with given context parameter. 
	 * The context is used for the server request.
	 * 
	 * @param context used for the server request
	 */
	public GetTermsTask(Context context) {
		super(context);
	}

	/**
	 * Path suffix appended to param.getUrl(). It is fixed once per instance, at construction.
	 */
	private String apiURL = RegistrationTask$pushTokenTask.decodeString("");

	@Override
	protected SessionInterface.NetworkRequestStatus doInBackground(SessionInterface.NetworkRequestParam... params) {

		// Labels the running thread with this class name so logs and thread dumps identify the
		// request.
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
		// Only the first parameter is kept, in the inherited param field. The parts are joined
		// with no separator: a base URL u and a suffix s give exactly u + s.
		String urlString = param.getUrl() + this.apiURL;

		GetTermsObjectRequest serverRequestResponse=null;
		try {
			// Specific IOException subclasses are caught before IOException itself. Every status
			// built in these branches has requestFromServer set to false and a null payload.
			try {
				serverRequestResponse =(GetTermsObjectRequest)SessionManager.connectRESTAPIGson(mContext,urlString,param.getDatas(),GetTermsObjectRequest.class.getName());
			}
			catch (JsonSyntaxException e) {
				CLog.e(this.getClass().getName(),
						Log.getStackTraceString(e));
				return endTask(new SessionInterface.GetTermsStatus(this,
						false, SessionInterface.ErrorCode.ERROR_MALFORMJSON, null));
			} catch (JsonIOException e) {
				CLog.e(this.getClass().getName(),
						Log.getStackTraceString(e));
				return endTask(new SessionInterface.GetTermsStatus(this,
						false, SessionInterface.ErrorCode.ERRORJSONSTREAM, null));
			} catch (ClassNotFoundException e) {
				CLog.e(this.getClass().getName(),
						Log.getStackTraceString(e));
				return endTask(new SessionInterface.GetTermsStatus(this,
						false, SessionInterface.ErrorCode.ERROR_INCOMPATIBLEJSON, null));
			} catch (ConnectTimeoutException e) {
				CLog.e(this.getClass().getName(),
						Log.getStackTraceString(e));
				return endTask(new SessionInterface.GetTermsStatus(this,
						false, SessionInterface.ErrorCode.ERROR_SERVERTIMEOUT, null));
			} catch (UnknownHostException e) {
				CLog.e(this.getClass().getName(),
						Log.getStackTraceString(e));
				return endTask(new SessionInterface.GetTermsStatus(this,
						false, SessionInterface.ErrorCode.ERROR_NO_INTERNET, null));
			} catch (IOException e) {
				CLog.e(this.getClass().getName(),
						Log.getStackTraceString(e));
				return endTask(new SessionInterface.GetTermsStatus(this,
						false, SessionInterface.ErrorCode.ERRORACCESSSERVER, null));
			}
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		} 
		
		// A non-zero errorCode means the server rejected the request even though the reply parsed.
		SessionInterface.ErrorCode error = new SessionInterface.ErrorCode(serverRequestResponse.error,serverRequestResponse.errorMessage);
		
		if (error.errorCode != 0) {
			// some error in the response detected
			try {
				return endTask(new SessionInterface.GetTermsStatus(this,
						serverRequestResponse.requestFromServer,error,null));
			} catch (InvocationTargetException e) {
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				return null;
			} catch (IllegalAccessException e) {
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				return null;
			}
		}
		// no error, response received fine
		
		try {
			// On success the whole parsed reply is the payload, not a single field of it.
			return endTask(new SessionInterface.GetTermsStatus (this,
					serverRequestResponse.requestFromServer, error, serverRequestResponse));
		} catch (InvocationTargetException e) {
			CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
		} catch (IllegalAccessException e) {
			CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
		}
		// Reached only when the final endTask throws a reflection exception.
		return null;
	}

}
