/*
 * Runs the SDK's session network tasks against a local test server seeded with two promotions, a
 * namespace id and a trigger TTL. start() inits CoreLibrary and waits for the first wallet update
 * to reach the registered listener, then captures the session manager and its user. param() builds
 * each request from the session's post data plus extra name and value pairs, aimed at
 * A8DataDic.serverBaseURL. Tasks start either through SessionManager methods or directly through
 * run(), and sync() blocks for the resulting status. tearDown resets the static A8DataDic settings
 * the app load fills.
 */
package module.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import me.actv8.TestSupport;
import me.actv8.core.classes.DigitalOffer;
import me.actv8.core.classes.User;
import me.actv8.core.classes.impl.DigitalOfferXT;
import me.actv8.core.impl.CoreLibrary;
import me.actv8.core.util.A8DataDic;
import me.actv8.example.ExampleHostActivity;

import module.session.SessionInterface.*;
import module.session.asyncTasks.impl.*;
import module.session.impl.SessionManager;
import module.session.objects.GetWalletObjectRequest;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.ServerStandIn;

/** Each session task against the server stand-in, and the error paths they branch on. */
@RunWith(RobolectricTestRunner.class)
public class SessionTasksTest {

    /** The main wallet: wallet fetches and the catch history fill it. */
    private static final String WALLET = GetWalletObjectRequest.setWallet("");
    /** The post field that names a catch's trigger. */
    private static final String TRIGGER = RegistrationTask$pushTokenTask.decode("");

    private ServerStandIn server;
    private final Context context = RuntimeEnvironment.getApplication();
    private SessionManager session;
    private User user;
    /**
     * Copy-on-write, because wallet statuses are added from task callbacks while start() polls the
     * list.
     */
    private final List<WalletUpdateStatus> fetched = new CopyOnWriteArrayList<>();
    /**
     * Kept in a field, so tearDown removes the same listener instance it added.
     */
    private final GetWalletCallback walletListener = fetched::add;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Seven days ahead, so both promotions stay active for the whole test.
        long inAWeek = System.currentTimeMillis() + 7L * 24 * 3600 * 1000;
        server.addPromotion("CODE-1", "offer-1", "Free coffee", "Corner Cafe", inAWeek);
        server.addPromotion("CODE-2", "offer-2", "Two movies for one", "City Cinema", inAWeek);
        server.setNamespaceId("ns-1");
        server.setTriggerTTL(30000);
        // Registered before start(), so the first wallet fetch's status lands in fetched and ends
        // start's wait.
        CoreLibrary.getInstance().addWalletUpdateStatusListener(walletListener);
    }

    @After
    public void tearDown() {
        CoreLibrary.getInstance().removeWalletUpdateStatusListener(walletListener);
        TestSupport.stop(server);
        A8DataDic.serverBaseURL = null;
        A8DataDic.namespaceId = null;
        A8DataDic.triggerTTL = 0;
        // values holds the trigger codes from the app load; resetting it keeps one test's codes
        // out of the next.
        A8DataDic.values = new ArrayList<>();
        A8DataDic.lastUpdated = 0;
        A8DataDic.index = 0;
    }

    /** Starts the SDK as a host does: app load, new user, then the first wallet fetch. */
    private void start(Context host) throws Exception {
        // The app load and first fetch finish asynchronously; the wait on fetched is what makes
        // session and user ready to read.
        CoreLibrary.getInstance().init("app-1", "1.0", "key-1", "me.actv8.test", host);
        TestSupport.waitUntil(() -> !fetched.isEmpty());
        session = CoreLibrary.getInstance().getSessionManager();
        user = session.getSessionUser();
    }

    /** The session's post data and the given name, value pairs, to the server the app load gave. */
    private NetworkRequestParam param(String... fields) {
        // Arguments alternate name and value, so their count must be even: param("offset", "0")
        // appends one pair, offset=0.
        List<NameValuePair> datas = session.userPostData();
        for (int i = 0; i < fields.length; i += 2) {
            datas.add(new BasicNameValuePair(fields[i], fields[i + 1]));
        }
        // Every request goes to the base URL the app load stored, so changing that field redirects
        // every request built after the change.
        return new SessionManager.WalletRequestParam(A8DataDic.serverBaseURL, datas, user);
    }

    /** Runs a task that no SessionManager method starts, as a host does. */
    private static <S extends NetworkRequestStatus> S run(SessionManager.NetworkAsyncTask task, NetworkRequestParam param) throws Exception {
        // Starts the task on AsyncTask's thread pool; sync() then blocks on getSync for its
        // status.
        return sync(task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param));
    }

    @SuppressWarnings("unchecked")
    private static <S extends NetworkRequestStatus> S sync(Object task) throws Exception {
        // The cast is unchecked: if the caller's expected status type differs from what the task
        // produced, a ClassCastException follows where the result is assigned.
        return (S) ((SessionAsyncTaskInterface) task).getSync();
    }

    private static int error(NetworkRequestStatus status) {
        return status.getErrorCode().errorCode;
    }

    private List<String> walletIds() {
        List<String> ids = new ArrayList<>();
        // Reads the main wallet straight from the user object, so it shows only what tasks have
        // written into it so far.
        for (DigitalOffer offer : user.getDigitalWallet(WALLET).offers) {
            ids.add(offer.getOfferInfoLight().getOfferId());
        }
        return ids;
    }

    @Test
    public void registrationLoginLogoutAndUnknownSession() throws Exception {
        start(context);
        // Saved so the registration can be checked to keep them, and so the user can be logged
        // back in later.
        String token = user.getSessionToken();
        String key = user.getSecrKey();
        // a registration posted with the session registers its user and keeps the session; the email then logs in
        List<LoginStatus> registered = new CopyOnWriteArrayList<>();
        LoginStatus created = sync(session.registration(registered::add, param("loginType", "EMAILLOGIN", "email", "ann@a8.me", "password", "pw")));
        assertEquals(Collections.singletonList(created), registered);
        // Registration gives error 0, marks a new user, and returns the token and key the session
        // already had.
        assertEquals(Arrays.asList(0, true, token, key), Arrays.asList(error(created), created.isNewUserRegistration(), created.getToken(), created.getKey()));
        LoginStatus login = sync(session.login(null, param("loginType", "EMAILLOGIN", "email", "ann@a8.me", "password", "pw")));
        assertEquals(Arrays.asList(0, false), Arrays.asList(error(login), login.isNewUserRegistration()));
        assertNotEquals(token, login.getToken());
        // a wrong password is refused, though a session is posted: no session
        LoginStatus wrong = sync(session.login(null, param("loginType", "EMAILLOGIN", "email", "ann@a8.me", "password", "px")));
        assertEquals(9001, error(wrong));
        assertNull(wrong.getToken());
        // Logout makes the server forget the session that the following calls post.
        assertEquals(0, error(run(new LogoutTask(context), param("logout", "1"))));
        // the server forgot the session: error 9003 logs the user out, from a wallet fetch and from the catch history
        assertEquals(9003, error(sync(session.getWallet(null, param()))));
        assertFalse(user.isLoggedIn());
        // Logs the user back in with the old credentials, so the catch-history task can show the
        // same 9003 logout.
        user.login(token, key);
        assertEquals(9003, error(run(new GetCatchHistoryTask(context, session, "0"), param())));
        assertFalse(user.isLoggedIn());
    }

    @Test
    public void catchFillsTheWalletAndSaveImpressionDeleteChangeIt() throws Exception {
        start(context);
        // The app load lists the server's trigger codes in the order they were added.
        assertEquals(Arrays.asList("CODE-1", "CODE-2"), A8DataDic.values);
        assertTrue(walletIds().isEmpty());
        List<CatchItemStatus> caught = new CopyOnWriteArrayList<>();
        // TRIGGER names the field that holds the code; the callback receives the same status
        // object that getSync returns.
        CatchItemStatus status = sync(session.getCatchItem(caught::add, param(TRIGGER, "CODE-1")));
        assertEquals(Collections.singletonList(status), caught);
        assertEquals("CODE-1", status.getTriggerValue());
        DigitalOffer offer = status.getOffers().get(0);
        assertTrue(offer instanceof DigitalOfferXT);
        assertEquals(Arrays.asList("offer-1", "Free coffee"), Arrays.asList(offer.getOfferInfoLight().getOfferId(), offer.getOfferInfoLight().getTitle()));
        // the server put the caught offer in the wallet: a fetch fills the user's wallet with it
        WalletUpdateStatus wallet = sync(session.getWallet(null, param()));
        // The status hands back the very wallet object the user holds.
        assertSame(user.getDigitalWallet(WALLET), wallet.getWallet());
        assertEquals(Collections.singletonList("offer-1"), walletIds());
        assertEquals(offer.getUpc(), user.getDigitalWallet(WALLET).offers.get(0).getUpc());
        // saving it again adds a copy with its own code
        List<WalletUpdateStatus> saved = new CopyOnWriteArrayList<>();
        sync(session.saveToWallet(saved::add, param("saveOfferId", "offer-1")));
        assertEquals(0, error(saved.get(0)));
        assertEquals(Arrays.asList("offer-1", "offer-1"), walletIds());
        assertNotEquals(offer.getUpc(), user.getDigitalWallet(WALLET).offers.get(1).getUpc());
        // An impression is accepted for an offer in the wallet, with error 0, and refused for an
        // unknown one, with 9004.
        assertEquals(0, error(sync(session.catchImpression(null, param("impressionOfferId", "offer-1")))));
        assertEquals(9004, error(sync(session.catchImpression(null, param("impressionOfferId", "offer-9")))));
        // delete removes the offer from the wallet; a second delete is an error from the server
        assertEquals(0, error(run(new DeleteFromWalletTask(context), param("deleteOfferId", "offer-1"))));
        sync(session.getWallet(null, param()));
        assertTrue(walletIds().isEmpty());
        assertEquals(9005, error(run(new DeleteFromWalletTask(context), param("deleteOfferId", "offer-1"))));
        // An unknown trigger code gives 9010 and a null offer list, not an empty one.
        CatchItemStatus none = sync(session.getCatchItem(null, param(TRIGGER, "NO-CODE")));
        assertEquals(9010, error(none));
        assertNull(none.getOffers());
    }

    @Test
    public void historyFeedTermsProfileActionsPushTokenAndRequestFromServer() throws Exception {
        // One item per page, so the two catches below span two history pages.
        server.setPageSize(1);
        // The terms are served in two parts, which the terms task must return joined in order.
        server.setTerms("Part one. ", "Part two.");
        start(context);
        // the app load filled the settings
        assertEquals(Arrays.asList(server.getUrl(), server.getUrl() + "media/", "ns-1", 30000L),
                Arrays.asList(A8DataDic.serverBaseURL, A8DataDic.mediaServerBaseUrl, A8DataDic.namespaceId, A8DataDic.triggerTTL));
        sync(session.getCatchItem(null, param(TRIGGER, "CODE-1")));
        sync(session.getCatchItem(null, param(TRIGGER, "CODE-2")));
        // history pages by offset: the first page takes the wallet's place, the next is added to it
        CatchHistoryStatus first = run(new GetCatchHistoryTask(context, session, "0"), param("offset", "0"));
        // Offset and total come back as strings; the newest catch, offer-2, is on the first page.
        assertEquals(Arrays.asList("0", "2"), Arrays.asList(first.getCurrentOffset(), first.getTotalNumberOfItems()));
        assertEquals(Collections.singletonList("offer-2"), walletIds());
        CatchHistoryStatus second = run(new GetCatchHistoryTask(context, session, "1"), param("offset", "1"));
        assertEquals("1", second.getCurrentOffset());
        assertEquals(Arrays.asList("offer-2", "offer-1"), walletIds());
        // a user with caught offers and no email is asked for one
        RequestFromServerStatus asked = sync(session.requestFromServer(null));
        assertTrue(asked.isRequestFromServer());
        assertEquals("userEmail", asked.getRequestFromServerObject().requirements.reqFieldName);
        GetTermsStatus terms = run(new GetTermsTask(context), param());
        assertEquals("Part one. Part two.", terms.getTerms().terms);
        List<UserUpdateProfileStatus> updated = new CopyOnWriteArrayList<>();
        UserUpdateProfileTask update = new UserUpdateProfileTask(context);
        update.setCallback(UserUpdateProfileStatusCallback.class, updated::add);
        // userIsActive 0 disables the account: the status reports it, and the profile read back
        // shows 0.
        UserUpdateProfileStatus profileUpdate = run(update, param("userEmail", "bo@a8.me", "userGender", "f", "userIsActive", "0"));
        assertEquals(Collections.singletonList(profileUpdate), updated);
        assertTrue(profileUpdate.isAccountDisabled());
        GetUserProfileStatus profile = run(new GetUserProfileTask(context), param());
        assertEquals(Arrays.asList("bo@a8.me", "f", 0), Arrays.asList(profile.getUserDetails().userEmail,
                profile.getUserDetails().userGender, profile.getUserDetails().userIsActive));
        MobiiFeedStatus feed = run(new GetFeedTask(context), param());
        assertEquals(Arrays.asList("Two movies for one", "Free coffee"), Arrays.asList(feed.getFeed().get(0).title, feed.getFeed().get(1).title));
        assertTrue(feed.getLastUpdated() > 0);
        assertEquals(0, error(run(new LogActionTask(context), param("action", "open", "actionValue", "offer-1"))));
        // An empty action is refused with 9006.
        assertEquals(9006, error(run(new LogActionTask(context), param("action", ""))));
        assertEquals(0, error(run(new pushTokenTask(context), param("pushToken", "push-1"))));
    }

    @Test
    public void everyTaskReportsAServerThatIsDownOrAMalformedAnswer() throws Exception {
        start(context);
        // Port 0 lets the system pick a free port; the handler answers 200 with an HTML body, or
        // with an empty body under /empty/, and neither is JSON.
        HttpServer junk = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        junk.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestURI().getPath().equals("/empty/") ? "" : "<html>Busy</html>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        junk.start();
        int freePort;
        // Binding and then closing a socket gives a port that nothing listens on, so requests
        // there fail to connect.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            freePort = socket.getLocalPort();
        }
        // Keeps everything up to and including the last colon, so the built URLs differ from the
        // server's only in port and path.
        String loopback = server.getUrl().substring(0, server.getUrl().lastIndexOf(':') + 1);
        String junkUrl = loopback + junk.getAddress().getPort() + "/";
        String[] urls = {junkUrl, junkUrl + "empty/", loopback + freePort + "/"};
        // Parallel to urls: the two junk answers must give ERROR_MALFORMJSON, and the refused
        // connection must give ERRORACCESSSERVER.
        int[] codes = {ErrorCode.ERROR_MALFORMJSON.errorCode, ErrorCode.ERROR_MALFORMJSON.errorCode, ErrorCode.ERRORACCESSSERVER.errorCode};
        try {
            for (int i = 0; i < urls.length; i++) {
                // the app load posts to its own URL, every other task to the one the app load gave
                A8DataDic.appLoadApi = A8DataDic.serverBaseURL = urls[i];
                List<SessionManager.NetworkAsyncTask> tasks = Arrays.asList(new LoginTask(context), new LogoutTask(context),
                        new GetWalletTask(context, session), new CatchOfferTask(context), new CatchImpressionTask(context),
                        new DeleteFromWalletTask(context), new GetCatchHistoryTask(context, session, "0"), new GetFeedTask(context),
                        new GetTermsTask(context), new GetUserProfileTask(context), new UserUpdateProfileTask(context),
                        new LogActionTask(context), new pushTokenTask(context), new RequestFromServerTask(context), new GetServerPathTask(context));
                for (SessionManager.NetworkAsyncTask task : tasks) {
                    // The message names the task and the URL, so a failure points to the pair that
                    // broke.
                    assertEquals(task.getClass().getSimpleName() + " " + urls[i], codes[i], error(run(task, param())));
                }
            }
            // a callback that throws when told of the failure: the task ends with no status
            for (SessionManager.NetworkAsyncTask task : Arrays.asList(new CatchOfferTask(context), new CatchImpressionTask(context),
                    new DeleteFromWalletTask(context))) {
                // serverBaseURL still points at the closed port from the last loop round, so each
                // task fails and calls back; the exception stays inside the task, and run returns
                // null instead of throwing.
                task.setCallback(AnyStatusCallback.class, status -> {
                    throw new IllegalStateException("the host failed");
                });
                assertNull(task.getClass().getSimpleName(), run(task, param()));
            }
            // None of these failures was a 9003, so the user is still logged in.
            assertTrue(user.isLoggedIn());
        } finally {
            // Stops the junk server even when an assertion fails; a delay of 0 stops it at once.
            junk.stop(0);
        }
    }

    /** A callback that takes every status. */
    public interface AnyStatusCallback extends NetworkStatusCallback {
        /**
         * Taking the base status type lets one lambda accept the status of any of the three tasks.
         */
        void onStatus(NetworkRequestStatus status);
    }

    @Test
    @Config(shadows = SessionTasksTest.OneAddressGeocoder.class)
    public void locationAndAddressGoWithThePostData() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // A GPS fix seeded as the last known location, which the host activity hands to the SDK.
        here.setLatitude(52.5);
        here.setLongitude(13.4);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // the SDK takes the location from the host activity
        ActivityController<ExampleHostActivity> host = Robolectric.buildActivity(ExampleHostActivity.class).create();
        try {
            start(host.get());
            List<NameValuePair> datas = new ArrayList<>();
            session.assignLocationPostData(datas);
            // the address lines up to the locality's, joined; the state is the locality's line less the locality and zip
            String separator = RegistrationTask$pushTokenTask.decode("");
            assertEquals("[latitude=52.5, longitude=13.4, address=Unter den Linden 1" + separator + "Berlin 10115" + separator
                    + ", state= , zip=10115]", datas.toString());
            // an address of one line
            OneAddressGeocoder.lines = new String[] {"Berlin 10115"};
            datas.clear();
            session.assignLocationPostData(datas);
            assertEquals("[latitude=52.5, longitude=13.4, address=Berlin 10115" + separator + ", state= , zip=10115]", datas.toString());
        } finally {
            // Restores the shared static lines for later tests, even after a failure.
            OneAddressGeocoder.lines = OneAddressGeocoder.BERLIN;
            host.destroy();
            // The host registered itself with the singleton as a login and wallet listener;
            // removing it keeps later tests from calling into a destroyed activity.
            CoreLibrary.getInstance().removeLoginStatusListener(host.get());
            CoreLibrary.getInstance().removeWalletUpdateStatusListener(host.get());
        }
    }

    /** A geocoder that knows one address, in Berlin, of the given lines. */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        /**
         * The locality line comes second of three, so the country line after it is left out of the
         * joined address.
         */
        static final String[] BERLIN = {"Unter den Linden 1", "Berlin 10115", "Germany"};
        /**
         * Static, so a test can swap the lines the shadow returns.
         */
        static String[] lines = BERLIN;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.GERMANY);
            for (int i = 0; i < lines.length; i++) {
                address.setAddressLine(i, lines[i]);
            }
            // Locality and zip are fixed for every set of lines: removing "Berlin" and "10115"
            // from the line "Berlin 10115" leaves a single space, the state= value in both
            // asserts.
            address.setLocality("Berlin");
            address.setPostalCode("10115");
            return Collections.singletonList(address);
        }
    }
}
