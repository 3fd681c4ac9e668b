/*
 * Implements the session module on Android. init stores the context, user and app identity that
 * the post-data builders and task starters read, so it must run before them. Each starter pairs a
 * new task with its callback interface and callback, then runs it on the shared AsyncTask thread
 * pool with one request. The tasks post forms through connectRESTAPIGson, which parses the answer
 * with GSON. They finish through NetworkAsyncTask.endTask, which uses reflection to find the
 * callback method that matches the status.
 */
package module.session.impl;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import me.actv8.core.classes.User;
import me.actv8.core.util.A8DataDic;
import me.actv8.core.util.CLog;

import module.session.SessionAsyncTaskInterface;
import module.session.SessionInterface;
import module.session.asyncTasks.impl.CatchImpressionTask;
import module.session.asyncTasks.impl.CatchOfferTask;
import module.session.asyncTasks.impl.GetAdressTask;
import module.session.asyncTasks.impl.GetServerPathTask;
import module.session.asyncTasks.impl.GetWalletTask;
import module.session.asyncTasks.impl.LoginTask;
import module.session.asyncTasks.impl.RequestFromServerTask;
import module.session.objects.MainMedia;
import module.session.objects.MainMediaDeserializer;
import module.session.objects.PromotionHeader;
import module.session.objects.PromotionHeaderDeserializer;
import module.session.objects.RestObjectRequest;
import module.session.objects.StringDeserializer;
import module.session.postdata.AppIdentityPostData;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;

/**
 * The session module: starts each network task with its callback and keeps the session's user.
 */
public class SessionManager implements SessionInterface<Context> {

	private static final String TAG = SessionManager.class.getSimpleName();
	/**
	 * Both values are milliseconds: 15 s to open the connection and 30 s for each read of the
	 * answer.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/** How every answer is parsed: the project's deserializers registered. */
	public static final Gson GSON = new GsonBuilder()
			.registerTypeAdapter(MainMedia.class, new MainMediaDeserializer())
			.registerTypeAdapter(PromotionHeader.class, new PromotionHeaderDeserializer())
			.registerTypeAdapter(String.class, new StringDeserializer())
			.create();

	/**
	 * These three fields are set only by init; until then they are null.
	 */
	private Context mContext;
	private User user;
	private AppIdentityPostData identity;

	/** The address found for the user's location. */
	public static class LocationData {
		public String state;
		public String zip;
		public String address;
	}

	/** A request for one of the user's wallets. */
	public static class WalletRequestParam extends NetworkRequestParam {
		/**
		 * The user whose wallet is requested; GetWalletTask receives this user along with the
		 * request.
		 */
		public final User user;

		public WalletRequestParam(String url, List<NameValuePair> datas, User user) {
			super(url, datas);
			this.user = user;
		}
	}

	/**
	 * A network task: endTask hands its status to the callback it was started with.
	 */
	public abstract static class NetworkAsyncTask extends SessionTaskInterface.AbstractNetworkAsyncTask {
		protected Context mContext;
		private NetworkStatusCallback callback;
		/**
		 * Reflection looks up methods on this interface type, not on the callback object's class,
		 * so extra methods the object adds are never called.
		 */
		private Class<? extends NetworkStatusCallback> callbackType;

		public NetworkAsyncTask(Context context) {
			mContext = context;
		}

		/**
		 * The type parameter ties the interface and the callback together, so a callback can only
		 * be set with an interface it implements.
		 */
		public <C extends NetworkStatusCallback> void setCallback(Class<C> type, C callback) {
			this.callbackType = type;
			this.callback = callback;
		}

		/** Ends a task that was given no request. */
		protected NetworkRequestStatus endTask() throws InvocationTargetException, IllegalAccessException {
			// Sends ERRORGENERIC in a base NetworkRequestStatus. Every callback method takes a
			// subclass, so none matches, and only the return value carries the error.
			return endTask(new NetworkRequestStatus(this, false, ErrorCode.ERRORGENERIC));
		}

		/** Hands the status to the callback's method that takes it, and returns it. */
		protected NetworkRequestStatus endTask(NetworkRequestStatus status) throws InvocationTargetException, IllegalAccessException {
			if (callback != null) {
				// Each method of the interface that has one parameter accepting the status is
				// invoked. Example: a LoginStatus ended under NewUserStatusCallback calls
				// onNewUser. An exception inside the callback comes back as
				// InvocationTargetException. The status is returned whether or not a callback was
				// set.
				for (Method method : callbackType.getMethods()) {
					Class<?>[] types = method.getParameterTypes();
					if (types.length == 1 && types[0].isInstance(status)) {
						method.invoke(callback, status);
					}
				}
			}
			return status;
		}
	}

	@Override
	public void init(Context context, User user, AppIdentityPostData identity) {
		this.mContext = context;
		this.user = user;
		this.identity = identity;
	}

	@Override
	public User getSessionUser() {
		return user;
	}

	/**
	 * The app's identity and, once logged in, the user's token and key.
	 */
	public List<NameValuePair> userPostData() {
		// Requires init first, since a null identity or user throws NullPointerException here. The
		// token and key pairs are added only for a logged-in user.
		List<NameValuePair> datas = identity.getPostData();
		if (user.isLoggedIn()) {
			datas.add(new BasicNameValuePair("userToken", user.getSessionToken()));
			datas.add(new BasicNameValuePair("userSecrKey", user.getSecrKey()));
		}
		return datas;
	}

	/**
	 * What a login posts: the user's post data and the login type.
	 */
	public List<NameValuePair> loginPostData() {
		List<NameValuePair> datas = userPostData();
		// The login type is sent as the enum constant's name.
		datas.add(new BasicNameValuePair("loginType", user.getLoginType().name()));
		return datas;
	}

	/**
	 * Wallet tasks need a user, so a plain request is rewrapped with the session's user, keeping
	 * its URL and pairs; a WalletRequestParam keeps its own user.
	 */
	private WalletRequestParam walletParam(NetworkRequestParam param) {
		if (param instanceof WalletRequestParam) {
			return (WalletRequestParam) param;
		}
		return new WalletRequestParam(param.getUrl(), param.getDatas(), user);
	}

	private <C extends NetworkStatusCallback> NetworkAsyncTask start(NetworkAsyncTask task, Class<C> type, C callback,
			NetworkRequestParam param) {
		// The callback is set before execute so endTask finds it when the task ends. The thread
		// pool lets tasks run side by side rather than one after another.
		task.setCallback(type, callback);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
		return task;
	}

	@Override
	public SessionAsyncTaskInterface getCatchItem(CatchItemCallback callback, NetworkRequestParam param) {
		return start(new CatchOfferTask(mContext), CatchItemCallback.class, callback, param);
	}

	@Override
	public SessionAsyncTaskInterface getWallet(GetWalletCallback callback, NetworkRequestParam param) {
		return start(new GetWalletTask(mContext, this), GetWalletCallback.class, callback, walletParam(param));
	}

	@Override
	public SessionAsyncTaskInterface login(LoginStatusCallback callback, NetworkRequestParam param) {
		return start(new LoginTask(mContext), LoginStatusCallback.class, callback, param);
	}

	@Override
	public SessionAsyncTaskInterface newUser(NewUserStatusCallback callback) {
		// newUser and registration reuse LoginTask; only the callback type differs, and it decides
		// which callback method endTask calls.
		return start(new LoginTask(mContext), NewUserStatusCallback.class, callback,
				new NetworkRequestParam(A8DataDic.serverBaseURL, loginPostData()));
	}

	@Override
	public SessionAsyncTaskInterface registration(RegistrationStatusCallback callback, NetworkRequestParam param) {
		return start(new LoginTask(mContext), RegistrationStatusCallback.class, callback, param);
	}

	@Override
	public SessionAsyncTaskInterface saveToWallet(SaveToWalletCallback callback, NetworkRequestParam param) {
		return start(new GetWalletTask(mContext, this), SaveToWalletCallback.class, callback, walletParam(param));
	}

	@Override
	public SessionAsyncTaskInterface catchImpression(CatchImpressionCallBack callback, NetworkRequestParam param) {
		return start(new CatchImpressionTask(mContext), CatchImpressionCallBack.class, callback, param);
	}

	@Override
	public SessionAsyncTaskInterface requestFromServer(RequestFromServerCallBack callback) {
		return start(new RequestFromServerTask(mContext), RequestFromServerCallBack.class, callback,
				new NetworkRequestParam(A8DataDic.serverBaseURL, userPostData()));
	}

	@Override
	public SessionAsyncTaskInterface getServerPath(GetServerPathStatusCallback callback, NetworkRequestParam param) {
		return start(new GetServerPathTask(mContext), GetServerPathStatusCallback.class, callback, param);
	}

	/**
	 * Adds the user's location and, where one is found, its address to the post data.
	 */
	public void assignLocationPostData(List<NameValuePair> datas) {
		User.LocationInterface location = user.getLocation();
		// The location is refreshed before it is read. With no location, nothing is added, not
		// even coordinates.
		location.refreshLocation();
		Location current = (Location) location.getLocation();
		if (current == null) {
			return;
		}
		datas.add(new BasicNameValuePair("latitude", Double.toString(location.getLatitude())));
		datas.add(new BasicNameValuePair("longitude", Double.toString(location.getLongitude())));
		try {
			// get() makes the caller wait until the address lookup finishes. Any failure is
			// logged, and a failure or a null address leaves only latitude and longitude in the
			// data.
			LocationData address = new GetAdressTask(mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, current).get();
			if (address != null) {
				datas.add(new BasicNameValuePair("address", address.address));
				datas.add(new BasicNameValuePair("state", address.state));
				datas.add(new BasicNameValuePair("zip", address.zip));
			}
		} catch (Exception e) {
			CLog.e(TAG, Log.getStackTraceString(e));
		}
	}

	/**
	 * Posts the pairs as a form to the URL and parses the answer as the named class.
	 *
	 * @throws ClassNotFoundException no class has that name
	 * @throws ConnectTimeoutException the server did not take the connection in time
	 * @throws IOException the server could not be reached or answered with an error
	 * @throws JsonSyntaxException the answer is not a JSON object
	 * @throws com.google.gson.JsonIOException the answer could not be read
	 */
	public static RestObjectRequest connectRESTAPIGson(Context context, String url, List<NameValuePair> datas, String className)
			throws ClassNotFoundException, IOException {
		// The class is resolved first, so an unknown class name fails before any network traffic.
		Class<?> type = Class.forName(className);
		StringBuilder form = new StringBuilder();
		// Builds the form body: the pairs ("k","1") and ("t","x y") give k=1&t=x+y, and a null
		// value is sent as an empty one, k=.
		for (NameValuePair pair : datas) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try {
				// A timeout while connecting is rethrown as ConnectTimeoutException so tasks can
				// tell it apart; a timeout while reading stays a SocketTimeoutException, an
				// IOException.
				connection.connect();
			} catch (SocketTimeoutException e) {
				throw new ConnectTimeoutException(e.getMessage());
			}
			// The body is written and closed before the answer is read, which completes the POST.
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			out.close();
			// getInputStream throws IOException when the server answers with an HTTP error status.
			Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);
			try {
				RestObjectRequest answer = (RestObjectRequest) GSON.fromJson(reader, type);
				// Gson returns null for an empty body; reporting this as a syntax error lets tasks
				// map it to a malformed answer.
				if (answer == null) {
					throw new JsonSyntaxException("no JSON object in the answer");
				}
				return answer;
			} finally {
				reader.close();
			}
		} finally {
			// The connection is disconnected on every path, failures included.
			connection.disconnect();
		}
	}
}
