/*
 * Fetches feed data from a REST endpoint in the background and returns it as a feed status holding
 * the item list and a last-updated value. doInBackground appends apiURL to the parameter's base
 * URL and deserialises the response through SessionManager.connectRESTAPIGson. Transport and JSON
 * failures become status error codes, a nonzero server code is logged and returned without data,
 * and otherwise the feed list is passed back.
 */
package module.session.asyncTasks.impl;

import android.content.Context;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import me.actv8.core.util.CLog;

import module.session.SessionInterface;
import module.session.impl.SessionManager;
import module.session.objects.MobiiFeedObjectRequest;

import org.apache.http.conn.ConnectTimeoutException;

public class GetFeedTask extends SessionManager.NetworkAsyncTask {
	/**
	 * Appended to the caller's base URL to form the endpoint.
	 */
	private String apiURL = RegistrationTask$pushTokenTask.decodeString("");
	private static final String TAG = GetFeedTask.class.getSimpleName();
	public GetFeedTask(Context context) {
		super(context);
	}

	@Override
	protected SessionInterface.NetworkRequestStatus doInBackground(SessionInterface.NetworkRequestParam... params) {
		/* Store this Thread name with the Task Name */
		Thread.currentThread().setName(this.getClass().getSimpleName());
		/* Check to see if no parameters were passed in */
		if (params.length == 0)
			try {
				// With no parameters the task ends without a status or request; reflection
				// exceptions from endTask yield null.
				return this.endTask();
			} catch (InvocationTargetException e1) {
				e1.printStackTrace();
				return null;
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
				return null;
			}
		/* Extract parameters */
		param = params[0];
		
		// build the request url
		String url = param.getUrl() + apiURL;
		/* Prepare the JSON result variable which should be filled up from the
		 * API */
		
		MobiiFeedObjectRequest feedObject = null;
		// The outer handlers catch reflection exceptions thrown by endTask inside the inner
		// handlers, and return null.
		try {
			try {
				// Each inner handler ends the task with requestFromServer false, no list and 0 as
				// the last value. IOException is last because the timeout and unknown-host
				// exceptions extend it.
				feedObject = (MobiiFeedObjectRequest)SessionManager.connectRESTAPIGson(mContext, url, param.getDatas(), MobiiFeedObjectRequest.class.getName());
			} catch (JsonSyntaxException e1) {
				e1.printStackTrace();
				return endTask(new SessionInterface.MobiiFeedStatus(this, false, SessionInterface.ErrorCode.ERROR_MALFORMJSON,null,0));
			} catch (JsonIOException e1) {
				e1.printStackTrace();
				return endTask(new SessionInterface.MobiiFeedStatus(this, false, SessionInterface.ErrorCode.ERRORJSONSTREAM,null,0));
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
				return endTask(new SessionInterface.MobiiFeedStatus(this, false, SessionInterface.ErrorCode.ERROR_INCOMPATIBLEJSON,null,0));
			} catch (ConnectTimeoutException e1) {
				e1.printStackTrace();
				return endTask(new SessionInterface.MobiiFeedStatus(this, false, SessionInterface.ErrorCode.ERROR_SERVERTIMEOUT,null,0));
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
				return endTask(new SessionInterface.MobiiFeedStatus(this, false, SessionInterface.ErrorCode.ERROR_NO_INTERNET,null,0));
			} catch (IOException e1) {
				e1.printStackTrace();
				return endTask(new SessionInterface.MobiiFeedStatus(this, false, SessionInterface.ErrorCode.ERRORACCESSSERVER,null,0));
			}
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
			return null;
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
			return null;
		}
		// build our error code to pass back
		SessionInterface.ErrorCode error = new SessionInterface.ErrorCode(feedObject.error, feedObject.errorMessage);
		// A nonzero code is logged with the server's message, then returned with no list and 0L in
		// place of the last-updated value.
		if (error.errorCode != 0) {
			CLog.e(TAG, RegistrationTask$pushTokenTask.decodeString("")+ error.errorMsg);
			try {
				return this.endTask(new SessionInterface.MobiiFeedStatus(this, feedObject.requestFromServer, error, null, 0L));
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return null;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		/* This is the success case */
		try {
			// The success status reuses the zero-code error object built above. It casts the feed
			// data to a raw ArrayList and passes the response's lastUpdated value.
			return this.endTask(new SessionInterface.MobiiFeedStatus(this, feedObject.requestFromServer, error,
					(ArrayList) feedObject.mobiiFeed.feedData, feedObject.mobiiFeed.lastUpdated));
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Reached only when endTask throws one of the reflection exceptions above.
		return null;
	}

}
