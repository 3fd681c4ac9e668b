/*
 * A process-wide singleton that runs the SDK's session chain. init creates the state machine,
 * session manager and stored user, then queues an app load. The app load callback queues a login
 * or a new-user request, and a successful one queues a wallet fetch. Every request is queued on
 * SMCore with the callback that handles its result. Triggers become catch requests only after the
 * volatile initialized flag is set, and caught offers go into the main wallet and to the offer
 * listener. The user is created in init, so the wallet methods need init to have run first.
 */
package me.actv8.core.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.util.LruCache;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import me.actv8.core.CoreInterface;
import me.actv8.core.classes.DigitalOffer;
import me.actv8.core.classes.DigitalOfferLight;
import me.actv8.core.classes.DigitalWallet;
import me.actv8.core.classes.User;
import me.actv8.core.util.A8DataDic;
import me.actv8.core.util.CLog;

import module.MediaPool.MediaPoolInterface;
import module.MediaPool.impl.MediaPool;
import module.Trigger.abstractClasses.AbstractTrigger;
import module.session.SessionInterface;
import module.session.asyncTasks.impl.RegistrationTask$pushTokenTask;
import module.session.impl.SessionManager;
import module.session.postdata.AppIdentityPostData;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The SDK's hub: starts the session (app load, then login), keeps the user and the
 * listeners of the host, and turns triggers into catches.
 */
public class CoreLibrary {

	private static final String TAG = CoreLibrary.class.getSimpleName();
	/** The error the server gives for a session it does not know */
	private static final int UNKNOWN_SESSION = 9003;

	/**
	 * Created lazily by getInstance and never cleared, not even by shutdown.
	 */
	private static CoreLibrary instance;

	/** The user's last known location, kept by PlatformLocation */
	Location location;

	private SMCore smCore;
	private SessionManager sessionManager;
	private User user;
	private MediaPoolInterface<Context, Bitmap, LruCache<String, Bitmap>> mediaPool;

	/**
	 * Set only by a successful login and cleared by shutdown. Volatile because onTriggerEvent and
	 * isInitialized read it without the lock.
	 */
	private volatile boolean initialized;
	/**
	 * Lets onPause and onResume call stop and start only once each, however often they are called.
	 */
	private boolean paused;
	private boolean foreground;
	/**
	 * Taken from the app load; isAutoModeOn tests it against zero.
	 */
	private long autoModeDuration;
	boolean batteryLow;
	boolean batteryCharging;

	/**
	 * Replaced by each init whose context implements OnInitListener, and cleared by shutdown.
	 */
	private CoreInterface.OnInitListener initListener;
	private CoreInterface.OfferListener offerListener;
	private SessionInterface.RequestFromServerCallBack requestFromServerListener;
	/**
	 * Copy-on-write lists let listeners be added or removed while a callback is iterating over
	 * them.
	 */
	private final List<SessionInterface.LoginStatusCallback> loginListeners = new CopyOnWriteArrayList<SessionInterface.LoginStatusCallback>();
	private final List<SessionInterface.GetWalletCallback> walletUpdateListeners = new CopyOnWriteArrayList<SessionInterface.GetWalletCallback>();

	CoreLibrary() {
	}

	/**
	 * Synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized CoreLibrary getInstance() {
		if (instance == null) {
			instance = new CoreLibrary();
		}
		return instance;
	}

	/**
	 * Starts the SDK for the app: the session module and its worker, the stored user,
	 * then the app load and the login; a context that is an OnInitListener hears how it ended.
	 */
	public synchronized void init(String appId, String appVersion, String appKey, String packageName, Context context) {
		// A context that is not a listener leaves any earlier listener in place.
		if (context instanceof CoreInterface.OnInitListener) {
			initListener = (CoreInterface.OnInitListener) context;
		}
		// A non-null smCore means the SDK is already started. A repeat call reports INITIALIZED at
		// once if login has succeeded; otherwise it returns and the running startup reports later.
		if (smCore != null) {
			if (initialized) {
				initDone(CoreInterface.InitState.INITIALIZED);
			}
			return;
		}
		smCore = ModuleFactory.getInstance().getSMModule();
		sessionManager = new SessionManager();
		// The User constructor calls retrieveUser, so a stored session is loaded before the app
		// load decides between login and new user.
		user = new User(new PrefsUserData(this, context), new PlatformLocation(this, context));
		AppIdentityPostData identity = new AppIdentityPostData(appId, appVersion, appKey, packageName);
		sessionManager.init(context, user, identity);
		// The session manager is handed to the state machine before start, so the worker has it
		// from its first state.
		smCore.init(sessionManager);
		smCore.start();
		paused = false;
		// The app load is the first request; everything after it is queued from appLoadCallback.
		queue(SessionInterface.NetworkTaskType.APPLOAD, appLoadCallback,
				new SessionInterface.NetworkRequestParam(A8DataDic.appLoadApi, identity.getPostData()));
	}

	private void queue(SessionInterface.NetworkTaskType type, SessionInterface.NetworkStatusCallback callback,
			SessionInterface.NetworkRequestParam param) {
		// Each state carries its callback, its task type and its request parameters, which may be
		// null.
		smCore.addState(new SMCore.SMState(callback, type, param));
	}

	/**
	 * With no listener, the outcome is dropped.
	 */
	private void initDone(CoreInterface.InitState state, SessionInterface.ErrorCode... errors) {
		if (initListener != null) {
			initListener.onInitDone(state, errors);
		}
	}

	/** Asks the server what it requests when a status says it does. */
	private void checkRequestFromServer(SessionInterface.NetworkRequestStatus status) {
		if (status.isRequestFromServer() && requestFromServerListener != null) {
			queue(SessionInterface.NetworkTaskType.REQUESTFROMSERVER, requestFromServerListener, null);
		}
	}

	/** The wallet that a wallet fetch fills when it names none */
	private static String mainWallet() {
		return RegistrationTask$pushTokenTask.decode("");
	}

	private final SessionInterface.GetServerPathStatusCallback appLoadCallback = new SessionInterface.GetServerPathStatusCallback() {
		@Override
		public void onServerPath(SessionInterface.ServerPathStatus status) {
			// Any non-zero app load error ends init as FAILED. No login is queued, so initialized
			// stays false.
			if (status.getErrorCode().errorCode != 0) {
				initDone(CoreInterface.InitState.FAILED, status.getErrorCode());
				return;
			}
			A8DataDic.triggerTTL = status.getTriggerTTL();
			A8DataDic.namespaceId = status.getNamespaceId();
			autoModeDuration = status.getAutoModeDuration();
			// A stored token picks LOGINTASK; with no session, the server is asked for a new user.
			if (user.isLoggedIn()) {
				queue(SessionInterface.NetworkTaskType.LOGINTASK, loginCallback,
						new SessionInterface.NetworkRequestParam(A8DataDic.serverBaseURL, sessionManager.loginPostData()));
			} else {
				queue(SessionInterface.NetworkTaskType.NEWUSERTASK, newUserCallback, null);
			}
		}
	};

	private final SessionInterface.LoginStatusCallback loginCallback = new SessionInterface.LoginStatusCallback() {
		@Override
		public void onLogin(SessionInterface.LoginStatus status) {
			onLoginStatus(status);
		}
	};

	private final SessionInterface.NewUserStatusCallback newUserCallback = new SessionInterface.NewUserStatusCallback() {
		@Override
		public void onNewUser(SessionInterface.LoginStatus status) {
			onLoginStatus(status);
		}
	};

	/**
	 * A login or new user: keeps the session, tells the login listeners and, the first
	 * time, the init listener; then fills the wallet. A stored session the server no
	 * longer knows is logged out and a new user asked for.
	 */
	private void onLoginStatus(SessionInterface.LoginStatus status) {
		// Error 9003 with a stored session: logout drops the token and empties each wallet, then a
		// new user is asked for. Returning early skips the listeners and initDone, so the init
		// listener hears the new-user result instead. If that also returns 9003, isLoggedIn is
		// false by then and the chain does not repeat.
		int error = status.getErrorCode().errorCode;
		if (error == UNKNOWN_SESSION && user.isLoggedIn()) {
			user.logout();
			queue(SessionInterface.NetworkTaskType.NEWUSERTASK, newUserCallback, null);
			return;
		}
		// Read before the flag changes. It stays true for each status until one succeeds: an error
		// reports FAILED, and a later success still reports INITIALIZED.
		boolean firstLogin = !initialized;
		if (error == 0) {
			user.login(status.getToken(), status.getKey());
			initialized = true;
		}
		for (SessionInterface.LoginStatusCallback listener : loginListeners) {
			try {
				listener.onLogin(status);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and goes on to the next listener.
				Thread.currentThread().interrupt();
			}
		}
		if (firstLogin) {
			initDone(initialized ? CoreInterface.InitState.INITIALIZED : CoreInterface.InitState.FAILED, status.getErrorCode());
		}
		// Once initialized, each login status queues a fresh wallet fetch.
		if (initialized) {
			queue(SessionInterface.NetworkTaskType.GETWALLETTASK, walletCallback,
					new SessionManager.WalletRequestParam(A8DataDic.serverBaseURL, sessionManager.userPostData(), user));
		}
		checkRequestFromServer(status);
	}

	private final SessionInterface.GetWalletCallback walletCallback = new SessionInterface.GetWalletCallback() {
		@Override
		public void onWalletUpdate(SessionInterface.WalletUpdateStatus status) {
			// Hands the fetch result unchanged to each registered listener.
			for (SessionInterface.GetWalletCallback listener : walletUpdateListeners) {
				listener.onWalletUpdate(status);
			}
			checkRequestFromServer(status);
		}
	};

	private final SessionInterface.CatchItemCallback catchCallback = new SessionInterface.CatchItemCallback() {
		@Override
		public void onCatchItem(SessionInterface.CatchItemStatus status) {
			// A failed catch gives null offers: nothing is added, and the offer listener gets null
			// with the failing status.
			List<DigitalOffer> offers = status.getErrorCode().errorCode == 0 ? status.getOffers() : null;
			if (offers != null) {
				// addItems also tells the wallet's listeners what was added.
				user.getDigitalWallet(mainWallet()).addItems(offers);
			}
			if (offerListener != null) {
				offerListener.onNewOffer(offers, status);
			}
			checkRequestFromServer(status);
		}
	};

	/**
	 * Catches the offers of a sensed trigger, once the SDK is initialized.
	 */
	public void onTriggerEvent(AbstractTrigger.CodeTriggerEvent event) {
		// Triggers before init, without catchOffer, or with invalid data are only logged, with
		// their id.
		if (!initialized || !event.catchOffer || !event.data.isValid) {
			CLog.w(TAG, "trigger ignored: " + event.data.id);
			return;
		}
		List<NameValuePair> datas = sessionManager.userPostData();
		// The trigger id goes under the decoded key. The trigger and func values are added only
		// when set.
		datas.add(new BasicNameValuePair(RegistrationTask$pushTokenTask.decode(""), event.data.id));
		if (event.data.trigger != null) {
			datas.add(new BasicNameValuePair("trigger", event.data.trigger));
		}
		if (event.data.func != null) {
			datas.add(new BasicNameValuePair("func", event.data.func));
		}
		queue(SessionInterface.NetworkTaskType.CATCHTASK, catchCallback,
				new SessionInterface.NetworkRequestParam(A8DataDic.serverBaseURL, datas));
	}

	/** Runs the session worker again after a pause. */
	public synchronized void onResume(Context context) {
		// Does nothing before init, because smCore is still null.
		if (smCore != null && paused) {
			smCore.start();
			paused = false;
		}
	}

	/** Pauses the session worker. */
	public synchronized void onPause(Context context) {
		if (smCore != null && !paused) {
			smCore.stop();
			paused = true;
		}
	}

	/** Ends the session worker; the next init starts the SDK anew. */
	public synchronized void shutdown(Context context) {
		if (smCore != null) {
			// an empty state ends the worker that waits for the next one
			smCore.addState(new SMCore.SMState(null, null, null));
			smCore.shutdown();
			// Clearing smCore makes the next init build a new worker, session manager and user.
			smCore = null;
		}
		initialized = false;
		foreground = false;
		initListener = null;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setIsForeground(boolean foreground) {
		this.foreground = foreground;
	}

	public boolean isForeground() {
		return foreground;
	}

	/** True when the app load gave the SDK time to go on working in the background. */
	public boolean isAutoModeOn() {
		return autoModeDuration > 0;
	}

	public void setBatteryLevel(boolean low) {
		batteryLow = low;
	}

	public void setBatteryChargeState(boolean charging) {
		batteryCharging = charging;
	}

	public void addLoginStatusListener(SessionInterface.LoginStatusCallback listener) {
		if (!loginListeners.contains(listener)) {
			loginListeners.add(listener);
		}
	}

	public void removeLoginStatusListener(SessionInterface.LoginStatusCallback listener) {
		loginListeners.remove(listener);
	}

	public void addWalletUpdateStatusListener(SessionInterface.GetWalletCallback listener) {
		if (!walletUpdateListeners.contains(listener)) {
			walletUpdateListeners.add(listener);
		}
	}

	public void removeWalletUpdateStatusListener(SessionInterface.GetWalletCallback listener) {
		walletUpdateListeners.remove(listener);
	}

	public void setOfferListener(CoreInterface.OfferListener listener) {
		offerListener = listener;
	}

	public void setRequestFromServerListener(SessionInterface.RequestFromServerCallBack listener) {
		requestFromServerListener = listener;
	}

	/**
	 * Fails before init, while user is still null.
	 */
	public void addOnWalletChangeListener(String source, DigitalWallet.WalletListener listener) {
		user.getDigitalWallet(source).addWalletListener(listener);
	}

	public List<DigitalOfferLight> getWalletLightInfoList(String wallet) {
		// Returns the wallet's live list, so later wallet changes show through it.
		return user.getDigitalWallet(wallet).offersLight;
	}

	public SessionManager getSessionManager() {
		return sessionManager;
	}

	/**
	 * Synchronized lazy creation, so callers share one pool.
	 */
	public synchronized MediaPoolInterface<Context, Bitmap, LruCache<String, Bitmap>> getMediaPoolManager() {
		if (mediaPool == null) {
			mediaPool = new MediaPool();
		}
		return mediaPool;
	}
}
