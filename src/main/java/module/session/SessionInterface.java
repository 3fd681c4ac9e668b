/*
 * Declares the contract between the core library and the session module. init supplies the
 * context, the user and the app identity; each task method starts a network task and returns a
 * handle to it. Each task ends by building a status object, a subclass of NetworkRequestStatus.
 * SessionManager hands that status to every callback method whose single parameter type the status
 * is an instance of, so a task and its callback interface must agree on the status class.
 */
package module.session;

import java.util.ArrayList;
import java.util.List;

import me.actv8.core.classes.DigitalOffer;
import me.actv8.core.classes.DigitalWallet;
import me.actv8.core.classes.User;

import module.session.objects.AppLoadObjectRequest;
import module.session.objects.GetProfileObjectRequest;
import module.session.objects.GetTermsObjectRequest;
import module.session.objects.RequestFromServerObjectRequest;
import module.session.objects.StoryObject;
import module.session.postdata.AppIdentityPostData;

import org.apache.http.NameValuePair;

/**
 * The session module: the user's session and the network tasks that run against the
 * Actv8 server, each handing its status to the callback it was started with.
 *
 * @param <T> the platform context the tasks run in
 */
public interface SessionInterface<T> {

	/**
	 * Readies the session for the user; the identity goes with every call it builds itself.
	 */
	void init(T context, User user, AppIdentityPostData identity);

	/**
	 * In SessionManager, this returns the user given to init, whose login state and location the
	 * post-data builders read.
	 */
	User getSessionUser();

	/**
	 * Each starter returns at once; the outcome arrives through the callback, or by waiting on the
	 * handle's getSync.
	 */
	SessionAsyncTaskInterface getCatchItem(CatchItemCallback callback, NetworkRequestParam param);

	SessionAsyncTaskInterface getWallet(GetWalletCallback callback, NetworkRequestParam param);

	SessionAsyncTaskInterface login(LoginStatusCallback callback, NetworkRequestParam param);

	/**
	 * Takes no request: SessionManager builds one itself from the base server URL and the login
	 * post data.
	 */
	SessionAsyncTaskInterface newUser(NewUserStatusCallback callback);

	SessionAsyncTaskInterface registration(RegistrationStatusCallback callback, NetworkRequestParam param);

	SessionAsyncTaskInterface saveToWallet(SaveToWalletCallback callback, NetworkRequestParam param);

	SessionAsyncTaskInterface catchImpression(CatchImpressionCallBack callback, NetworkRequestParam param);

	/**
	 * Like newUser, this builds its own request from the base server URL and the user's post data.
	 */
	SessionAsyncTaskInterface requestFromServer(RequestFromServerCallBack callback);

	SessionAsyncTaskInterface getServerPath(GetServerPathStatusCallback callback, NetworkRequestParam param);

	enum NetworkTaskType {
		CATCHTASK, GETWALLETTASK, LOGINTASK, NEWUSERTASK, REGISTERTASK, SAVETOWALLETTASK, CATCHIMPRESSION, REQUESTFROMSERVER, APPLOAD
	}

	/** What every task callback is; each callback has one method, taking its status. */
	interface NetworkStatusCallback {
	}

	/**
	 * SessionManager's endTask invokes every method of the callback interface whose one parameter
	 * accepts the status. A second method taking a matching status would therefore run as well.
	 */
	interface CatchItemCallback extends NetworkStatusCallback {
		void onCatchItem(CatchItemStatus status);
	}

	/**
	 * GetWalletCallback and SaveToWalletCallback both take WalletUpdateStatus, so SessionManager
	 * runs both through GetWalletTask; the callback type chosen at start decides which method
	 * runs.
	 */
	interface GetWalletCallback extends NetworkStatusCallback {
		void onWalletUpdate(WalletUpdateStatus status);
	}

	/**
	 * If onLogin throws, the reflective call in endTask wraps the exception in
	 * InvocationTargetException, and the task's own catch blocks then handle it.
	 */
	interface LoginStatusCallback extends NetworkStatusCallback {
		void onLogin(LoginStatus status) throws InterruptedException;
	}

	/**
	 * onNewUser and onRegistration take LoginStatus like onLogin, which lets SessionManager serve
	 * all three with the same LoginTask.
	 */
	interface NewUserStatusCallback extends NetworkStatusCallback {
		void onNewUser(LoginStatus status);
	}

	interface RegistrationStatusCallback extends NetworkStatusCallback {
		void onRegistration(LoginStatus status);
	}

	interface SaveToWalletCallback extends NetworkStatusCallback {
		void onSaveToWallet(WalletUpdateStatus status);
	}

	interface CatchImpressionCallBack extends NetworkStatusCallback {
		void onCatchImpression(CatchImpressionStatus status);
	}

	interface RequestFromServerCallBack extends NetworkStatusCallback {
		void onRequestFromServerStatus(RequestFromServerStatus status);
	}

	interface GetServerPathStatusCallback extends NetworkStatusCallback {
		void onServerPath(ServerPathStatus status);
	}

	interface UserUpdateProfileStatusCallback extends NetworkStatusCallback {
		void onUserUpdateProfile(UserUpdateProfileStatus status);
	}

	/**
	 * Where a task posts and what.
	 */
	class NetworkRequestParam {
		/**
		 * Tasks append their own endpoint to this URL, as RequestFromServerTask does.
		 */
		private final String url;
		/**
		 * The list is kept as given, not copied, so pairs added to it by a caller after
		 * construction are posted too.
		 */
		private final List<NameValuePair> datas;

		public NetworkRequestParam(String url, List<NameValuePair> datas) {
			this.url = url;
			this.datas = datas;
		}

		public String getUrl() {
			return url;
		}

		public List<NameValuePair> getDatas() {
			return datas;
		}
	}

	/**
	 * An error: 0 for none, the server's own codes, or one of the client's below.
	 */
	class ErrorCode {
		/**
		 * Client codes run from 1000 to 1006, apart from the server's own codes. Tasks pick one
		 * per kind of failure: a connect timeout gives 1004, an unknown host 1006, and any other
		 * I/O failure 1005.
		 */
		public static final ErrorCode ERRORGENERIC = new ErrorCode(1000, "request failed");
		public static final ErrorCode ERROR_MALFORMJSON = new ErrorCode(1001, "malformed answer");
		public static final ErrorCode ERRORJSONSTREAM = new ErrorCode(1002, "answer could not be read");
		public static final ErrorCode ERROR_INCOMPATIBLEJSON = new ErrorCode(1003, "unknown answer type");
		public static final ErrorCode ERROR_SERVERTIMEOUT = new ErrorCode(1004, "server timed out");
		public static final ErrorCode ERRORACCESSSERVER = new ErrorCode(1005, "server not reached");
		public static final ErrorCode ERROR_NO_INTERNET = new ErrorCode(1006, "no internet");

		public final int errorCode;
		public final String errorMsg;

		/**
		 * Tasks also build an ErrorCode from a server answer's error number and message, so
		 * errorMsg can be whatever text the server sent.
		 */
		public ErrorCode(int errorCode, String errorMsg) {
			this.errorCode = errorCode;
			this.errorMsg = errorMsg;
		}
	}

	/**
	 * The outcome of a task.
	 */
	class NetworkRequestStatus {
		/**
		 * Tasks keep the server's flag even on a server error, so the app can still react when the
		 * server asks for something.
		 */
		private final boolean requestFromServer;
		private final ErrorCode errorCode;

		public NetworkRequestStatus(SessionAsyncTaskInterface task, boolean requestFromServer, ErrorCode errorCode) {
			this.requestFromServer = requestFromServer;
			this.errorCode = errorCode;
		}

		/** True when the server asks the app for something. */
		public boolean isRequestFromServer() {
			return requestFromServer;
		}

		public ErrorCode getErrorCode() {
			return errorCode;
		}
	}

	class LoginStatus extends NetworkRequestStatus {
		private final String token;
		private final String key;
		private final boolean newUserRegistration;

		public LoginStatus(SessionAsyncTaskInterface task, boolean requestFromServer, ErrorCode errorCode, String token, String key,
				long dailyResetTime, int dailyCatchLeft, String userAccountPIN, boolean newUserRegistration, boolean facebookLogin, String loginMessage) {
			super(task, requestFromServer, errorCode);
			this.token = token;
			this.key = key;
			this.newUserRegistration = newUserRegistration;
		}

		public String getToken() {
			return token;
		}

		public String getKey() {
			return key;
		}

		public boolean isNewUserRegistration() {
			return newUserRegistration;
		}
	}

	class LogoutStatus extends NetworkRequestStatus {
		public LogoutStatus(SessionAsyncTaskInterface task, boolean requestFromServer, ErrorCode errorCode, String token, String key) {
			super(task, requestFromServer, errorCode);
		}
	}

	class WalletUpdateStatus extends NetworkRequestStatus {
		private final DigitalWallet wallet;

		/**
		 * Only the wallet is kept from this answer; getWalletType reads its type from that wallet.
		 */
		public WalletUpdateStatus(SessionAsyncTaskInterface task, boolean requestFromServer, ErrorCode errorCode, String token, String key,
				DigitalWallet wallet, long dailyResetTime, int dailyCatchLeft, boolean scratcherShareEnabled, boolean userPrivacyOptOut,
				boolean dailyScratchersEnabled) {
			super(task, requestFromServer, errorCode);
			this.wallet = wallet;
		}

		public DigitalWallet getWallet() {
			return wallet;
		}

		/**
		 * Returns null when no wallet came with the status, instead of throwing.
		 */
		public String getWalletType() {
			return wallet == null ? null : wallet.getType();
		}
	}

	class CatchItemStatus extends NetworkRequestStatus {
		private final List<DigitalOffer> offers;
		private final String triggerValue;

		public CatchItemStatus(SessionAsyncTaskInterface task, boolean requestFromServer, ErrorCode errorCode, String token, String key,
				List<DigitalOffer> offers, long dailyResetTime, int dailyCatchLeft, boolean scratcherShareEnabled, String triggerValue) {
			super(task, requestFromServer, errorCode);
			this.offers = offers;
			this.triggerValue = triggerValue;
		}

		public List<DigitalOffer> getOffers() {
			return offers;
		}

		public String getTriggerValue() {
			return triggerValue;
		}
	}

	class CatchImpressionStatus extends NetworkRequestStatus {
		public CatchImpressionStatus(SessionAsyncTaskInterface task, boolean requestFromServer, ErrorCode errorCode) {
			super(task, requestFromServer, errorCode);
		}
	}

	class DeleteFromWalletStatus extends NetworkRequestStatus {
		public DeleteFromWalletStatus(SessionAsyncTaskInterface task, boolean requestFromServer, ErrorCode errorCode) {
			super(task, requestFromServer, errorCode);
		}
	}

	class LogActionStatus extends NetworkRequestStatus {
		public LogActionStatus(SessionAsyncTaskInterface task, boolean requestFromServer, ErrorCode errorCode) {
			super(task, requestFromServer, errorCode);
		}
	}

	class PushTokenStatus extends NetworkRequestStatus {
		public PushTokenStatus(SessionAsyncTaskInterface task, boolean requestFromServer, ErrorCode errorCode) {
			super(task, requestFromServer, errorCode);
		}
	}

	class ServerPathStatus extends NetworkRequestStatus {
		private final long autoModeDuration;
		private final int triggerTTL;
		private final String namespaceId;

		/**
		 * Fills every other argument with null, 0 or false, so getAutoModeDuration and
		 * getTriggerTTL return 0 and getNamespaceId returns null.
		 */
		public ServerPathStatus(SessionAsyncTaskInterface task, boolean requestFromServer, ErrorCode errorCode) {
			this(task, requestFromServer, errorCode, null, null, null, 0L, null, null, null, null, null, null, null, 0, 0, null, null, false, false,
					null, false, 0, null);
		}

		public ServerPathStatus(SessionAsyncTaskInterface task, boolean requestFromServer, ErrorCode errorCode, String message, String serverUrl,
				String mediaServerUrl, long autoModeDuration, AppLoadObjectRequest.TouchCatch touchCatch, String contactUs, String rules, String prizes, String terms,
				String privacy, String emailVerify, int touchLimitPerDay, int scratcherShareAddAmount, String facebookShareMsg,
				String twitterShareMsg, boolean dailyScratchersEnabled, boolean appDisabled, ArrayList<StoryObject> feed, boolean isSyndicated,
				int triggerTTL, String namespaceId) {
			super(task, requestFromServer, errorCode);
			this.autoModeDuration = autoModeDuration;
			this.triggerTTL = triggerTTL;
			this.namespaceId = namespaceId;
		}

		public long getAutoModeDuration() {
			return autoModeDuration;
		}

		public int getTriggerTTL() {
			return triggerTTL;
		}

		public String getNamespaceId() {
			return namespaceId;
		}
	}

	class RequestFromServerStatus extends NetworkRequestStatus {
		private final RequestFromServerObjectRequest requestFromServerObject;

		public RequestFromServerStatus(SessionAsyncTaskInterface task, boolean requestFromServer, ErrorCode errorCode,
				RequestFromServerObjectRequest requestFromServerObject) {
			super(task, requestFromServer, errorCode);
			this.requestFromServerObject = requestFromServerObject;
		}

		/**
		 * This is null when the server reported an error; RequestFromServerTask attaches the
		 * parsed answer only when the error code is 0.
		 */
		public RequestFromServerObjectRequest getRequestFromServerObject() {
			return requestFromServerObject;
		}
	}

	class CatchHistoryStatus extends NetworkRequestStatus {
		private final DigitalWallet history;
		/**
		 * The offset and the total stay as the strings passed in, so callers must parse them to
		 * get numbers.
		 */
		private final String currentOffset;
		private final String totalNumberOfItems;

		public CatchHistoryStatus(SessionAsyncTaskInterface task, boolean requestFromServer, ErrorCode errorCode, String token, String key,
				DigitalWallet history, DigitalWallet pending, String currentOffset, String totalNumberOfItems) {
			super(task, requestFromServer, errorCode);
			this.history = history;
			this.currentOffset = currentOffset;
			this.totalNumberOfItems = totalNumberOfItems;
		}

		public DigitalWallet getHistory() {
			return history;
		}

		public String getCurrentOffset() {
			return currentOffset;
		}

		public String getTotalNumberOfItems() {
			return totalNumberOfItems;
		}
	}

	class MobiiFeedStatus extends NetworkRequestStatus {
		private final ArrayList<StoryObject> feed;
		private final long lastUpdated;

		public MobiiFeedStatus(SessionAsyncTaskInterface task, boolean requestFromServer, ErrorCode errorCode, ArrayList<StoryObject> feed,
				long lastUpdated) {
			super(task, requestFromServer, errorCode);
			this.feed = feed;
			this.lastUpdated = lastUpdated;
		}

		public ArrayList<StoryObject> getFeed() {
			return feed;
		}

		public long getLastUpdated() {
			return lastUpdated;
		}
	}

	class GetTermsStatus extends NetworkRequestStatus {
		private final GetTermsObjectRequest terms;

		public GetTermsStatus(SessionAsyncTaskInterface task, boolean requestFromServer, ErrorCode errorCode, GetTermsObjectRequest terms) {
			super(task, requestFromServer, errorCode);
			this.terms = terms;
		}

		public GetTermsObjectRequest getTerms() {
			return terms;
		}
	}

	class GetUserProfileStatus extends NetworkRequestStatus {
		private final GetProfileObjectRequest.AllUserDetails userDetails;

		public GetUserProfileStatus(SessionAsyncTaskInterface task, boolean requestFromServer, ErrorCode errorCode,
				GetProfileObjectRequest.AllUserDetails userDetails) {
			super(task, requestFromServer, errorCode);
			this.userDetails = userDetails;
		}

		public GetProfileObjectRequest.AllUserDetails getUserDetails() {
			return userDetails;
		}
	}

	class UserUpdateProfileStatus extends NetworkRequestStatus {
		private final boolean accountDisabled;

		public UserUpdateProfileStatus(SessionAsyncTaskInterface task, boolean requestFromServer, ErrorCode errorCode, boolean accountDisabled) {
			super(task, requestFromServer, errorCode);
			this.accountDisabled = accountDisabled;
		}

		public boolean isAccountDisabled() {
			return accountDisabled;
		}
	}
}
