/*
 * Fetches wallet data from a REST endpoint on a background thread and turns the outcome into a
 * WalletUpdateStatus handed to endTask. doInBackground builds the URL from the first request
 * parameter plus a fixed path, lets the session add location fields to the post data, and parses
 * the reply through SessionManager.connectRESTAPIGson into a GetWalletObjectRequest. Network and
 * parse failures map to specific error codes, and a non-zero server error is passed through; code
 * 9003 also logs the session user out. On success it may refresh the shared static A8DataDic
 * values, index and timestamp, then updates the user's digital wallet for the chosen module before
 * reporting.
 */
package module.session.asyncTasks.impl;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import me.actv8.core.classes.impl.DigitalOfferXT;
import me.actv8.core.util.A8DataDic;
import me.actv8.core.util.CLog;

import module.session.SessionInterface;
import module.session.impl.SessionManager;
import module.session.objects.GetWalletObjectRequest;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;

public class GetWalletTask extends SessionManager.NetworkAsyncTask{
	/**
	 * Session used to log the user out on error 9003 and cast to SessionManager to add location
	 * data, so it must be a SessionManager instance.
	 */
	SessionInterface<Context> session;
	public GetWalletTask(Context context,SessionInterface<Context> session) {
		super(context);
		this.session = session;
	}
	
	/**
	 * Path suffix appended to the base URL taken from the request parameter.
	 */
	private String apiURL = RegistrationTask$pushTokenTask.decode("");
	
	@Override
	protected SessionInterface.NetworkRequestStatus doInBackground(SessionInterface.NetworkRequestParam... params) {
		Thread.currentThread().setName(this.getClass().getSimpleName());
		// With no parameters there is nothing to request, so the task ends through the no-argument
		// endTask; a reflection failure there yields null instead of a status.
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
		// Kept in the inherited param field because the later cast to WalletRequestParam and the
		// module lookup read the same object.
		param = params[0];
		String url = param.getUrl() + this.apiURL;
		((SessionManager) this.session).assignLocationPostData(param.getDatas());
			// Stays null only when one of the catch blocks below runs, and each of those returns,
			// so the code after the try sees a parsed reply.
			GetWalletObjectRequest getWalletObject = null;
			try {
				// Each failure of the HTTP call or JSON parse becomes a failed status with its own
				// code; ConnectTimeoutException and UnknownHostException must be caught before the
				// broader IOException or they would be reported as ERRORACCESSSERVER.
				try {
					getWalletObject = 
							(GetWalletObjectRequest)
							SessionManager.connectRESTAPIGson(mContext, url, 
									param.getDatas(), 
									GetWalletObjectRequest.class.getName());
				} catch (JsonSyntaxException e) {
					CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
					return endTask( new SessionInterface.WalletUpdateStatus(this, 
							false, 
							SessionInterface.ErrorCode.ERROR_MALFORMJSON,
							null, 
							null, 
							null,
							0, 0,false,false,false));
				} catch (JsonIOException e) {
					CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
					return endTask( new SessionInterface.WalletUpdateStatus(this, 
							false, 
							SessionInterface.ErrorCode.ERRORJSONSTREAM, 
							null, 
							null, 
							null,
							0, 0,false,false,false));
				} catch (ClassNotFoundException e) {
					CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
					return endTask( new SessionInterface.WalletUpdateStatus(this, 
							false, 
							SessionInterface.ErrorCode.ERROR_INCOMPATIBLEJSON, 
							null, 
							null, 
							null,
							0, 0,false,false,false));
				} catch (ConnectTimeoutException e) {
					CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
					return endTask( new SessionInterface.WalletUpdateStatus(this, 
							false, 
							SessionInterface.ErrorCode.ERROR_SERVERTIMEOUT, 
							null, 
							null, 
							null,
							0, 0,false,false,false));
				} catch (UnknownHostException e) {
					CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
					return endTask( new SessionInterface.WalletUpdateStatus(this, 
							false, 
							SessionInterface.ErrorCode.ERROR_NO_INTERNET, 
							null, 
							null, 
							null,
							0, 0,false,false,false));
				} catch (IOException e) {
					CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
					return endTask( new SessionInterface.WalletUpdateStatus(this, 
							false, 
							SessionInterface.ErrorCode.ERRORACCESSSERVER, 
							null, 
							null, 
							null,
							0, 0,false,false,false));
				}
			} catch (InvocationTargetException e) {
				// Reflection failures raised inside the inner block, including from endTask in its
				// handlers, end the task with null and no status.
				e.printStackTrace();
				return null;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return null;
			}
			
			// The server's own outcome comes from the parsed error and errorMessage fields; 0
			// means success.
			SessionInterface.ErrorCode errorCode =  
				new SessionInterface.ErrorCode(
					getWalletObject.error,
					getWalletObject.errorMessage);
			
			if(errorCode.errorCode != 0){
				// Besides being reported, code 9003 logs the session user out before the status is
				// returned.
				if(errorCode.errorCode == 9003){
					this.session.getSessionUser().logout();
				}
				try {
					return endTask(new SessionInterface.WalletUpdateStatus(this, 
							getWalletObject.requestFromServer, 
							errorCode, null, null, null,
							0, 0,false,false,false));
				} catch (InvocationTargetException e) {
					CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
					return null;
				} catch (IllegalAccessException e) {
					CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
					return null;
				}
			}
			//get new index
			
			
			if(A8DataDic.lastUpdated < getWalletObject.touchCatch.lastUpdated){
				// Runs only when the server's touchCatch timestamp is newer than the stored one,
				// replacing the shared static list.
				A8DataDic.values = (ArrayList) getWalletObject.touchCatch.touchValues;
				// The index is the number of catches already used today wrapped to the list size:
				// a limit of 10 with 3 left and 4 values gives (10 - 3) % 4 = 3; an empty list
				// gives 0 so there is no modulo by zero.
				A8DataDic.index = A8DataDic.values.isEmpty() ? 0 : (getWalletObject.touchLimitPerDay - getWalletObject.getDaily_catch_left()) % A8DataDic.values.size();
				// Storing the new timestamp means the same server data does not replace the values
				// again.
				A8DataDic.lastUpdated = getWalletObject.touchCatch.lastUpdated;
			}
			
			// token and key are not assigned below and go into the success status as null.
			String token = null;
			String key = null;
			// The module starts as a decoded default and is replaced by the value of the first
			// post-data entry whose name matches the decoded key; the break keeps the first match
			// when names repeat.
			String module = RegistrationTask$pushTokenTask.decode("");
			for(NameValuePair data : param.getDatas()){
				if(RegistrationTask$pushTokenTask.decode("").equals(data.getName())){
					module = data.getValue();
					break;
				}
			}
			// The caller must have passed a SessionManager.WalletRequestParam; its user owns the
			// per-module digital wallets.
			SessionManager.WalletRequestParam wRequestParams = (SessionManager.WalletRequestParam) param;
			// The reply is adapted into DigitalOfferXT offers for the module and merged into that
			// module's wallet; any exception here becomes ERRORGENERIC while still carrying the
			// server flag.
			try {
				wRequestParams.user.getDigitalWallet(module)
						.updateWallet(getWalletObject.adapt(module, wRequestParams.user, DigitalOfferXT.class));
			} catch (Exception e) {
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				try {
					return endTask(new SessionInterface.WalletUpdateStatus(this, 
							getWalletObject.requestFromServer,
							SessionInterface.ErrorCode.ERRORGENERIC,
							null, null, null,
							0, 0,false,false,false));
				} catch (InvocationTargetException e1) {
					e1.printStackTrace();
					return null;
				} catch (IllegalAccessException e1) {
					e1.printStackTrace();
					return null;
				}
			}
			
			try {
				// The success status carries the updated wallet, daily reset time, catches left
				// and the three feature flags read from the reply.
				return endTask(new SessionInterface.WalletUpdateStatus(this, 
						getWalletObject.requestFromServer, 
						errorCode, token, key,
						wRequestParams.user.getDigitalWallet(module),
						getWalletObject.getDaily_reset_time(), 
						getWalletObject.getDaily_catch_left(),
						getWalletObject.isScratcherShareEnabled(),
						getWalletObject.isUserPrivacyOptOut(),
						getWalletObject.isDailyScratchersEnabled()));
				} catch (InvocationTargetException e) {
					CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				} catch (IllegalAccessException e) {
					CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				}

		// Reached only when the final endTask throws a reflection exception.
		return null;
	}

}
