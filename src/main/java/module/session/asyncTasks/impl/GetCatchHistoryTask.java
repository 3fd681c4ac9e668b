/*
 * Fetches a page of the user's catch history from a REST endpoint in the background and merges it
 * into the session user's digital wallet. The constructor parses the offset. doInBackground builds
 * the URL, sends the parameter data through SessionManager.connectRESTAPIGson and turns each
 * failure into a CatchHistoryStatus error code. A server error ends the task early. A first page
 * replaces the wallet's contents and a later page is appended, and the final status carries the
 * wallet with the server's current offset and item total.
 */
package module.session.asyncTasks.impl;

import android.content.Context;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.UnknownHostException;

import me.actv8.core.classes.impl.DigitalOfferXT;
import me.actv8.core.impl.CoreLibrary;

import module.session.SessionInterface;
import module.session.impl.SessionManager;
import module.session.objects.GetCatchHistoryObjectRequest;

import org.apache.http.conn.ConnectTimeoutException;

public class GetCatchHistoryTask extends SessionManager.NetworkAsyncTask {
	/**
	 * Appended to the caller's base URL to form the endpoint.
	 */
	private String apiURL = RegistrationTask$pushTokenTask.decodeString("");
	SessionInterface<Context> session;
	/**
	 * Chooses between replacing and appending wallet contents; 0 means replace.
	 */
	private int offset = 0;
	public GetCatchHistoryTask(Context context, SessionInterface<Context> session, String offset) {
		super(context);
		this.session = session;
		// Text such as "20" gives 20. Null, empty or unparsable text such as "abc" leaves the
		// offset at 0.
		if (offset != null && !offset.isEmpty()) {
			try {
				this.offset = Integer.parseInt(offset);
			} catch (Exception e) {
				this.offset = 0;
			}
		}
	}

	@Override
	protected SessionInterface.NetworkRequestStatus doInBackground(SessionInterface.NetworkRequestParam... params) {
		/* Store this Thread name with the Task Name */
		Thread.currentThread().setName(this.getClass().getSimpleName());
		/* Check to see if no parameters were passed in */
		if (params.length == 0)
			try {
				// With no parameters nothing is requested, and the task ends without a status; if
				// endTask throws, null is returned.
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
		
		((SessionManager) session).assignLocationPostData(param.getDatas());
		/* Prepare the JSON result variable which should be filled up from the
		 * API */
		
		GetCatchHistoryObjectRequest getHistoryObject = null;
		// The outer handlers catch the reflection exceptions that endTask can throw from inside
		// the inner handlers, and return null.
		try {
			try {
				// Each inner handler ends the task with requestFromServer false and no wallet
				// data. IOException is caught last because the timeout and unknown-host exceptions
				// are subclasses of it and would otherwise be unreachable.
				getHistoryObject = (GetCatchHistoryObjectRequest)SessionManager.connectRESTAPIGson(mContext, url, param.getDatas(), GetCatchHistoryObjectRequest.class.getName());
			} catch (JsonSyntaxException e1) {
				e1.printStackTrace();
				return endTask(new SessionInterface.CatchHistoryStatus(this, false, SessionInterface.ErrorCode.ERROR_MALFORMJSON,null,null,null,null,null, null));
			} catch (JsonIOException e1) {
				e1.printStackTrace();
				return endTask(new SessionInterface.CatchHistoryStatus(this, false, SessionInterface.ErrorCode.ERRORJSONSTREAM,null,null,null,null,null, null));
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
				return endTask(new SessionInterface.CatchHistoryStatus(this, false, SessionInterface.ErrorCode.ERROR_INCOMPATIBLEJSON,null,null,null,null,null, null));
			} catch (ConnectTimeoutException e1) {
				e1.printStackTrace();
				return endTask(new SessionInterface.CatchHistoryStatus(this, false, SessionInterface.ErrorCode.ERROR_SERVERTIMEOUT,null,null,null,null,null, null));
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
				return endTask(new SessionInterface.CatchHistoryStatus(this, false, SessionInterface.ErrorCode.ERROR_NO_INTERNET,null,null,null,null,null, null));
			} catch (IOException e1) {
				e1.printStackTrace();
				return endTask(new SessionInterface.CatchHistoryStatus(this, false, SessionInterface.ErrorCode.ERRORACCESSSERVER,null,null,null,null,null, null));
			}
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
			return null;
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
			return null;
		}
		// build our error code to pass back
		SessionInterface.ErrorCode error = new SessionInterface.ErrorCode(getHistoryObject.error, getHistoryObject.errorMessage);
		// A nonzero server code ends the task with that error and no wallet. Only 9003 also logs
		// the session user out before returning.
		if (error.errorCode != 0) {
			//Check errorCode to determine if the session is invalid and therefore we should log out
			if (error.errorCode == 9003) {
				session.getSessionUser().logout();
			}
			try {
				return this.endTask(new SessionInterface.CatchHistoryStatus(this, getHistoryObject.requestFromServer, error, null, null, null, null, null, null));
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
			// With offset 0, the wallet is rebuilt from this response through updateWallet. Any
			// other offset, for example 20, appends only the adapted list's items through
			// addItems, so earlier pages are kept.
			if (offset == 0) {
				CoreLibrary.getInstance().getSessionManager().getSessionUser().getDigitalWallet(RegistrationTask$pushTokenTask.decodeString("")).updateWallet(getHistoryObject.adapt(RegistrationTask$pushTokenTask.decodeString(""),CoreLibrary.getInstance().getSessionManager().getSessionUser(), DigitalOfferXT.class));
			} else {
				CoreLibrary.getInstance().getSessionManager().getSessionUser().getDigitalWallet(RegistrationTask$pushTokenTask.decodeString("")).addItems(getHistoryObject.adapt(RegistrationTask$pushTokenTask.decodeString(""),CoreLibrary.getInstance().getSessionManager().getSessionUser(), DigitalOfferXT.class).getWalletList());
			}

		} catch (Exception e) {
			// Any exception while adapting or storing the wallet ends the task with ERRORGENERIC
			// but keeps the response's server flag.
			e.printStackTrace();
			try {
				return this.endTask(new SessionInterface.CatchHistoryStatus(this, getHistoryObject.requestFromServer, SessionInterface.ErrorCode.ERRORGENERIC, null, null, null, null, null, null));
			} catch (InvocationTargetException e1) {
				e1.printStackTrace();
				return null;
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
				return null;
			}
		}
		try {
			// The same wallet fills two status slots, along with the response's current offset and
			// total item count, so a caller can request the next page.
			return endTask(new SessionInterface.CatchHistoryStatus(this, getHistoryObject.requestFromServer, error, null, null, CoreLibrary.getInstance().getSessionManager().getSessionUser().getDigitalWallet(RegistrationTask$pushTokenTask.decodeString("")),CoreLibrary.getInstance().getSessionManager().getSessionUser().getDigitalWallet(RegistrationTask$pushTokenTask.decodeString("")), getHistoryObject.getCurrentOffset(), getHistoryObject.getTotalNumberOfItems()));
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Reached only when endTask throws one of the reflection exceptions above.
		return null;
	}

}
