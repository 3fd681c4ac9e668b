/*
 * Fetches the app-load settings from the fixed endpoint in A8DataDic.appLoadApi and turns the
 * reply into a ServerPathStatus. doInBackground takes the first request parameter and sends its
 * data through SessionManager.connectRESTAPIGson. Each JSON or network exception is mapped to a
 * fixed ErrorCode. A reply with a non-zero error code ends the task with that error. Otherwise
 * URLs, share texts, alert strings and counters from the reply are copied into static fields of
 * A8DataDic, which is process-wide shared state, and the same values go to endTask. The task ends
 * through endTask, or returns null when a reflection exception is caught.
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

import me.actv8.core.util.A8DataDic;
import me.actv8.core.util.CLog;

import module.session.SessionInterface;
import module.session.impl.SessionManager;
import module.session.objects.AppLoadObjectRequest;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Task to perform network call to retrieve the server paths and app settings.
 */
public class GetServerPathTask extends SessionManager.NetworkAsyncTask { 
 
	private static final String TAG = GetServerPathTask.class.getSimpleName();
 
	public GetServerPathTask(Context context) {
		super(context);
	}

	/**
	 * Read from A8DataDic.appLoadApi while the instance is being constructed, after super(context)
	 * returns, so a later change to that static value does not affect a task already created.
	 * Unlike the other tasks, this URL is used as it stands, with no base URL from the request in
	 * front of it.
	 */
	private String apiURL = A8DataDic.appLoadApi;

	@Override
	protected SessionInterface.NetworkRequestStatus doInBackground(SessionInterface.NetworkRequestParam... params) {

		// Names the thread that runs this method after the task class, so log lines and thread
		// dumps show which request it serves. The name stays on that thread after the method
		// returns.
		Thread.currentThread().setName(this.getClass().getSimpleName());
        // With no request there is nothing to send, so the task ends through the no-argument
        // endTask. A reflection failure there is logged and becomes a null result.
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
		// Only params[0] is used, and it is kept in the inherited param field; any extra
		// parameters are ignored. The endpoint comes from apiURL alone, and param.getUrl() is not
		// read.
		String urlString = this.apiURL;

		AppLoadObjectRequest serverRequestResponse = null;
		
		try {
			// The inner try maps each parsing or network exception to an ErrorCode, and each of
			// these statuses has requestFromServer set to false. ConnectTimeoutException and
			// UnknownHostException are subclasses of IOException, so they must be caught before
			// it. In the other order they could never be reached, and the compiler rejects that
			// order.
			try {
				// The reply class is passed by name. A name that cannot be loaded surfaces as
				// ClassNotFoundException, which is reported as ERROR_INCOMPATIBLEJSON.
				serverRequestResponse = (AppLoadObjectRequest) SessionManager.connectRESTAPIGson(mContext, urlString, param.getDatas(), AppLoadObjectRequest.class.getName());
			} catch (JsonSyntaxException e) {
				CLog.e(this.getClass().getName(),
						Log.getStackTraceString(e));
				return endTask(new SessionInterface.ServerPathStatus(this, false, SessionInterface.ErrorCode.ERROR_MALFORMJSON));
			} catch (JsonIOException e) {
				CLog.e(this.getClass().getName(),
						Log.getStackTraceString(e));
				return endTask(new SessionInterface.ServerPathStatus(this,
						false, SessionInterface.ErrorCode.ERRORJSONSTREAM));
			} catch (ClassNotFoundException e) {
				CLog.e(this.getClass().getName(),
						Log.getStackTraceString(e));
				return endTask(new SessionInterface.ServerPathStatus(this,
						false, SessionInterface.ErrorCode.ERROR_INCOMPATIBLEJSON));
			} catch (ConnectTimeoutException e) {
				CLog.e(this.getClass().getName(),
						Log.getStackTraceString(e));
				return endTask(new SessionInterface.ServerPathStatus(this,
						false, SessionInterface.ErrorCode.ERROR_SERVERTIMEOUT));
			} catch (UnknownHostException e) {
				CLog.e(this.getClass().getName(),
						Log.getStackTraceString(e));
				return endTask(new SessionInterface.ServerPathStatus(this,
						false, SessionInterface.ErrorCode.ERROR_NO_INTERNET));
			} catch (IOException e) {
				CLog.e(this.getClass().getName(),
						Log.getStackTraceString(e));
				return endTask(new SessionInterface.ServerPathStatus(this,
						false, SessionInterface.ErrorCode.ERRORACCESSSERVER));
			}
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		} 

		// A well-formed reply can still report failure through its error and errorMessage fields,
		// which are wrapped in an ErrorCode. Any non-zero errorCode counts as a failure: an error
		// of 0 continues to the parsing below, while an error of 3 ends here.
		SessionInterface.ErrorCode error = new SessionInterface.ErrorCode(serverRequestResponse.error,
				serverRequestResponse.errorMessage);
		if (error.errorCode != 0) {
			// some error in the response detected
			CLog.e(TAG,
					RegistrationTask$pushTokenTask.decodeString("") + error.errorMsg);
			try {
				// On a server-side error nothing is written to A8DataDic. The status keeps the
				// reply's requestFromServer flag and the server's error.
				return endTask(new SessionInterface.ServerPathStatus(this,
						serverRequestResponse.requestFromServer, error));
			} catch (InvocationTargetException e) {
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				return null;
			} catch (IllegalAccessException e) {
				CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
				return null;
			}
		}

		// no error, response received fine
		String selectedServerUrl = null;
		String selectedMediaServerUrlString = null;
		String selectedTutorialMediaUrl = null;
		String selectedUBBMessage = null;
		String selectedFromImage = null;
		String selectedNetworkImage = null;
        String mobiiFeedUrl = null;
		String contactUs = null;
		String rules = null;
		String prizes = null;
		String terms = null;
		String privacy = null;
		String emailverify = null;
		String gameSchedule =null;
        String facebookShareImg = null;
		int sharePointsAmount  = 0;
        boolean isSyndicate = false;
		
		// apiUrl becomes the new server base URL. The next six values are looked up by string key
		// in the reply's assets map, so a key missing from the map yields null.
		selectedServerUrl = serverRequestResponse.apiUrl;
		selectedMediaServerUrlString = serverRequestResponse.assets.get(RegistrationTask$pushTokenTask.decodeString(""));
		selectedTutorialMediaUrl = serverRequestResponse.assets.get(RegistrationTask$pushTokenTask.decodeString(""));
		selectedUBBMessage = serverRequestResponse.message;
		selectedFromImage = serverRequestResponse.assets.get(RegistrationTask$pushTokenTask.decodeString(""));
		selectedNetworkImage = serverRequestResponse.assets.get(RegistrationTask$pushTokenTask.decodeString(""));
        mobiiFeedUrl = serverRequestResponse.assets.get(RegistrationTask$pushTokenTask.decodeString(""));
        facebookShareImg = serverRequestResponse.assets.get(RegistrationTask$pushTokenTask.decodeString(""));
		
		// The two image URLs are rewritten only when a checked substring is absent. In that case
		// replace swaps every occurrence of one substring for another; a URL that already contains
		// the checked substring is left unchanged.
		if (!(selectedFromImage.contains(RegistrationTask$pushTokenTask.decodeString(""))))
			selectedFromImage = selectedFromImage.replace(RegistrationTask$pushTokenTask.decodeString(""), RegistrationTask$pushTokenTask.decodeString(""));
		if (!(selectedNetworkImage.contains(RegistrationTask$pushTokenTask.decodeString(""))))
			selectedNetworkImage = selectedNetworkImage.replace(RegistrationTask$pushTokenTask.decodeString(""), RegistrationTask$pushTokenTask.decodeString(""));
		
		// These page links and counters are copied straight from top-level fields of the reply.
		// Note that emailverify takes the value of scheduleUrl.
		contactUs = serverRequestResponse.contactUs;
		rules = serverRequestResponse.rules;
		prizes = serverRequestResponse.prizesUrl;
		terms = serverRequestResponse.termsUrl;
		privacy = serverRequestResponse.privacyUrl;
		emailverify = serverRequestResponse.scheduleUrl;
		gameSchedule = serverRequestResponse.gameScheduleUrl;
		sharePointsAmount = serverRequestResponse.scratcherShareAddAmount;
        isSyndicate = serverRequestResponse.isSyndicated;
		
		// Logs, at warning level, the message, base URLs, image URLs and game schedule link chosen
		// from this reply.
		CLog.w(TAG,
				RegistrationTask$pushTokenTask.decodeString("") + selectedUBBMessage);
		CLog.w(TAG,
				RegistrationTask$pushTokenTask.decodeString("") + selectedServerUrl);
		CLog.w(TAG,
				RegistrationTask$pushTokenTask.decodeString("") + selectedMediaServerUrlString);
		CLog.w(TAG,
                RegistrationTask$pushTokenTask.decodeString("") + selectedTutorialMediaUrl);
		CLog.w(TAG,
				RegistrationTask$pushTokenTask.decodeString("") + selectedFromImage);
		CLog.w(TAG,
				RegistrationTask$pushTokenTask.decodeString("") + gameSchedule);
		CLog.w(TAG,
				RegistrationTask$pushTokenTask.decodeString("") + selectedNetworkImage);
		
		// Reached only with errorCode 0, since the non-zero case returned above. Each successful
		// reply overwrites these static A8DataDic fields, so the values from the latest reply win.
		if (error.errorCode == 0) {
			A8DataDic.serverBaseURL = selectedServerUrl;
			A8DataDic.mediaServerBaseUrl = selectedMediaServerUrlString;
            A8DataDic.mediaServerTutorialUrl = selectedTutorialMediaUrl;
			A8DataDic.mediaServerFromImgUrl = selectedFromImage;
			A8DataDic.mediaServerNetworkImgUrl = selectedNetworkImage;
			A8DataDic.facebookShareImg = facebookShareImg;
			A8DataDic.contactUsUrl = contactUs;
			A8DataDic.rulesUrl = rules;
			A8DataDic.prizesLink = prizes;
			A8DataDic.termsUrl = terms;
			A8DataDic.privacyUrl = privacy;
			A8DataDic.scheduleUrl = emailverify;
			A8DataDic.gameScheduleUrl = gameSchedule;
            A8DataDic.videoUrl = serverRequestResponse.assets.get(RegistrationTask$pushTokenTask.decodeString(""));
			A8DataDic.scratcherShareAddAmount = sharePointsAmount;
			A8DataDic.facebookShareMsg = serverRequestResponse.facebookShareMsg;
			A8DataDic.twitterShareMsg = serverRequestResponse.twitterShareMsg;
            // The alert title, body and button text come from the nested appAlertMessage object.
            // The Android upgrade link from the same object is stored as mobiDownloadUrl.
            A8DataDic.appDisabledTitle = serverRequestResponse.appAlertMessage.title;
            A8DataDic.appDisabledMessage = serverRequestResponse.appAlertMessage.body;
            A8DataDic.appDisabledButtonText = serverRequestResponse.appAlertMessage.buttonText;
			A8DataDic.mobiDownloadUrl =  serverRequestResponse.appAlertMessage.upgradeLinkAndroid;
			A8DataDic.winnersListUrl = serverRequestResponse.winnersListUrl;
            A8DataDic.mobiiChatUrl = serverRequestResponse.mobiiChatUrl;
            A8DataDic.entertainmentUrl = serverRequestResponse.entertainmentUrl;
            A8DataDic.mobiiMallUrl = serverRequestResponse.mobiiMallUrl;
            A8DataDic.emailVerificationTimeout = serverRequestResponse.emailVerificationTimeout;
            // touchValues is stored through a raw ArrayList cast, which throws ClassCastException
            // if the deserialized list is another List type. The two timestamps come from the
            // nested touchCatch and mobiiFeed objects.
            A8DataDic.values = (ArrayList)serverRequestResponse.touchCatch.touchValues;
            A8DataDic.lastUpdated = serverRequestResponse.touchCatch.lastUpdated;
            A8DataDic.mobiiFeedTimeStamp = serverRequestResponse.mobiiFeed.lastUpdated;
            A8DataDic.mobiiFeedUrl = mobiiFeedUrl;
		}
		
		try {
			// The status repeats many of the values above. It also carries values kept only here:
			// autoModeDuration, touchLimitPerDay, appDisabled, the daily scratchers flag, the feed
			// data, triggerTTL and namespaceId.
			return endTask(new SessionInterface.ServerPathStatus(this,
                    serverRequestResponse.requestFromServer, error,
                    selectedUBBMessage,
                    selectedServerUrl,
                    selectedMediaServerUrlString,
                    serverRequestResponse.autoModeDuration,
                    serverRequestResponse.touchCatch, contactUs,
                    rules, prizes, terms, privacy,
                    emailverify, serverRequestResponse.touchLimitPerDay,
                    serverRequestResponse.scratcherShareAddAmount,
                    serverRequestResponse.facebookShareMsg,
                    serverRequestResponse.twitterShareMsg,
                    serverRequestResponse.isDailyScratchersEnabled(),
                    serverRequestResponse.appDisabled,
					(ArrayList)serverRequestResponse.mobiiFeed.feedData,
                    isSyndicate, serverRequestResponse.triggerTTL, serverRequestResponse.namespaceId));

		} catch (InvocationTargetException e) {
			CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
		} catch (IllegalAccessException e) {
			CLog.e(this.getClass().getName(), Log.getStackTraceString(e));
		}
		// Reached only when this final endTask throws one of the reflection exceptions caught
		// above.
		return null;
	}

}
