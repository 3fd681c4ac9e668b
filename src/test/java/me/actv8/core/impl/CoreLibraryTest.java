/*
 * Tests CoreLibrary end to end against a local test server, and tests some of the core's parts on
 * their own. Each test's setUp starts the server and points the app load at it. tearDown shuts
 * down the shared CoreLibrary singleton, stops the server and resets the static A8DataDic fields
 * that init or server answers fill, so no test inherits another's settings. Host collects the init
 * result, each offer callback and each main-wallet change, and TestSupport.waitUntil polls these
 * while running the main looper. The remaining tests use the battery receiver, a
 * PrefsUserData-backed User and PlatformLocation directly, without a full init.
 */
package me.actv8.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import me.actv8.TestSupport;
import me.actv8.core.CoreInterface;
import me.actv8.core.classes.DigitalOffer;
import me.actv8.core.classes.DigitalWallet;
import me.actv8.core.classes.User;
import me.actv8.core.util.A8DataDic;
import me.actv8.core.util.BatteryLevelReceiver;
import me.actv8.core.util.DailyTrigger;
import me.actv8.core.util.WatermarkTrigger;
import me.actv8.example.ExampleHostActivity;

import module.session.SessionInterface;
import module.session.asyncTasks.impl.RegistrationTask$pushTokenTask;
import module.session.objects.GetWalletObjectRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ServerStandIn;

/**
 * CoreLibrary with the server stand-in: init, catches from triggers into the main wallet,
 * logout; and the core's own parts: battery receiver, stored user, location.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreLibraryTest {

    /** The wallet that wallet fetches and catches fill */
    private static final String MAIN = RegistrationTask$pushTokenTask.decode("");
    /**
     * Computed once when the class loads, as now plus 7 × 24 × 3600 × 1000 = 604,800,000 ms. It is
     * used as the expiry time of every promotion the tests give the server.
     */
    private static final long IN_A_WEEK = System.currentTimeMillis() + 7L * 24 * 3600 * 1000;

    /** A host context that hears the init, the offers and the main wallet. */
    static class Host extends ContextWrapper implements CoreInterface.OnInitListener, CoreInterface.OfferListener,
            DigitalWallet.WalletListener {
        /**
         * Set from the SDK's callbacks and polled by the test. Volatile makes each write visible
         * to the reader; the lists below are copy-on-write for the same reason.
         */
        volatile CoreInterface.InitState state;
        volatile SessionInterface.ErrorCode[] errors;
        final List<List<DigitalOffer>> offers = new CopyOnWriteArrayList<List<DigitalOffer>>();
        final List<SessionInterface.CatchItemStatus> catches = new CopyOnWriteArrayList<SessionInterface.CatchItemStatus>();
        final List<String> walletChanges = new CopyOnWriteArrayList<String>();

        Host() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onInitDone(CoreInterface.InitState initState, SessionInterface.ErrorCode... errors) {
            // Registers for main-wallet changes only after a successful init. The first change it
            // hears is therefore the wallet fetch that follows init.
            if (initState == CoreInterface.InitState.INITIALIZED) {
                CoreLibrary.getInstance().addOnWalletChangeListener(MAIN, this);
            }
            // errors is written before state. Waiters poll state != null and then read errors, and
            // the volatile write order makes the errors visible once the state is seen.
            this.errors = errors;
            state = initState;
        }

        @Override
        public void onNewOffer(List<DigitalOffer> newOffer, SessionInterface.CatchItemStatus status) {
            catches.add(status);
            offers.add(newOffer);
        }

        @Override
        public void onWalletChanged(String source, int sizeAdded, List<DigitalOffer> walletModification) {
            // Each change is recorded as the source, the size added and the offer ids. For
            // example, catching offer-1 into the main wallet gives "main 1 offer-1"; any other
            // wallet keeps its own source name.
            StringBuilder change = new StringBuilder(source.equals(MAIN) ? "main" : source).append(' ').append(sizeAdded);
            for (DigitalOffer offer : walletModification) {
                change.append(' ').append(offer.getOfferInfoLight().getOfferId());
            }
            walletChanges.add(change.toString());
        }
    }

    /** The example host activity with its Google API client but no SDK start. */
    public static class LocatingActivity extends ExampleHostActivity {
        /**
         * Lets a test build the Google API client on an activity made with get(), which runs no
         * lifecycle.
         */
        void connect() {
            buildGoogleApiClient();
        }
    }

    private ServerStandIn server;
    private String appLoadApi;
    /**
     * The singleton is shared by every test, which is why tearDown shuts it down each time.
     */
    private final CoreLibrary core = CoreLibrary.getInstance();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // startServer overwrites appLoadApi, so the original value is kept here and restored in
        // tearDown.
        appLoadApi = A8DataDic.appLoadApi;
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stop(server);
        A8DataDic.appLoadApi = appLoadApi;
        // The first test asserts that init fills triggerTTL and namespaceId, so they are cleared
        // here.
        A8DataDic.serverBaseURL = null;
        A8DataDic.triggerTTL = 0;
        A8DataDic.namespaceId = null;
    }

    private Host init() throws Exception {
        final Host host = new Host();
        // init returns before its work is done; the wait ends when onInitDone sets a state, or
        // times out after 10 s.
        core.init("app-1", "1.0", "key-1", "me.actv8.test", host);
        TestSupport.waitUntil(() -> host.state != null);
        return host;
    }

    private SharedPreferences prefs() {
        // The preferences the stored user data is written to; the logout check clears them first.
        return app.getSharedPreferences(RegistrationTask$pushTokenTask.decode(""), Context.MODE_PRIVATE);
    }

    @Test
    public void initReachesInitializedAndAppLoadErrorReachesListener() throws Exception {
        // The TTL and namespace the server reports must be copied into A8DataDic by a successful
        // init.
        server.setTriggerTTL(5000);
        server.setNamespaceId("namespace-1");
        Host host = init();
        assertEquals(CoreInterface.InitState.INITIALIZED, host.state);
        assertEquals(0, host.errors[0].errorCode);
        assertTrue(core.isInitialized());
        assertTrue(core.getSessionManager().getSessionUser().isLoggedIn());
        assertEquals(5000, A8DataDic.triggerTTL);
        assertEquals("namespace-1", A8DataDic.namespaceId);
        core.shutdown(null);
        assertFalse(core.isInitialized());

        // With the server stopped, a second init cannot reach it and must end FAILED with
        // ERRORACCESSSERVER.
        server.stop();
        Host failed = init();
        assertEquals(CoreInterface.InitState.FAILED, failed.state);
        assertEquals(SessionInterface.ErrorCode.ERRORACCESSSERVER.errorCode, failed.errors[0].errorCode);
        assertFalse(core.isInitialized());
    }

    @Test
    public void storedSessionUnknownToServerEndsInNewUser() throws Exception {
        // Stores a session the server never issued. The server rejects it, so after init the user
        // is logged in under a token different from the stored one.
        new User(new PrefsUserData(core, app), null).login("token-1", "key-1");
        String stored = new User(new PrefsUserData(core, app), null).getSessionToken();
        Host host = init();
        assertEquals(CoreInterface.InitState.INITIALIZED, host.state);
        assertEquals(0, host.errors[0].errorCode);
        User user = core.getSessionManager().getSessionUser();
        assertTrue(user.isLoggedIn());
        assertNotEquals(stored, user.getSessionToken());
    }

    @Test
    public void triggersCatchServerOffersIntoListenerAndMainWalletUntilLogout() throws Exception {
        // Trigger code DAILY-1 maps to offer-1 and WATERMARK-7 maps to offer-2; both expire in a
        // week.
        server.addPromotion("DAILY-1", "offer-1", "Free coffee", "Corner Cafe", IN_A_WEEK);
        server.addPromotion("WATERMARK-7", "offer-2", "Two for one", "City Cinema", IN_A_WEEK);
        final Host host = init();
        core.setOfferListener(host);
        // The wallet fetch after init reports an empty main wallet, "main 0", before any catch.
        TestSupport.waitUntil(() -> host.walletChanges.size() == 1);
        assertEquals("main 0", host.walletChanges.get(0));

        new DailyTrigger().onTriggerData("DAILY-1");
        TestSupport.waitUntil(() -> host.offers.size() == 1);
        assertEquals("offer-1", host.offers.get(0).get(0).getOfferInfoLight().getOfferId());
        assertEquals("Free coffee", host.offers.get(0).get(0).getOfferInfoLight().getTitle());

        WatermarkTrigger watermark = new WatermarkTrigger();
        // A null watermark code adds no offer list. The next list the host receives is therefore
        // offer-2's, holding a single offer.
        watermark.onTriggerData(null, "1");
        watermark.onTriggerData("WATERMARK-7", "1");
        TestSupport.waitUntil(() -> host.offers.size() == 2);
        assertEquals(1, host.offers.get(1).size());
        assertEquals("offer-2", host.offers.get(1).get(0).getOfferInfoLight().getOfferId());

        // An unknown code still reaches the listener, with a null list and error code 9010, and
        // adds nothing to the wallet.
        new DailyTrigger().onTriggerData("NO-SUCH-CODE");
        TestSupport.waitUntil(() -> host.offers.size() == 3);
        assertNull(host.offers.get(2));
        assertEquals(9010, host.catches.get(2).getErrorCode().errorCode);

        User user = core.getSessionManager().getSessionUser();
        List<DigitalOffer> wallet = user.getDigitalWallet(MAIN).getWalletList();
        // Each successful catch was added to the main wallet in catch order and reported as "main
        // 1" with its offer id.
        assertEquals(2, wallet.size());
        assertEquals("offer-1", wallet.get(0).getOfferInfoLight().getOfferId());
        assertEquals("offer-2", core.getWalletLightInfoList(MAIN).get(1).getOfferId());
        assertEquals("[main 0, main 1 offer-1, main 1 offer-2]", host.walletChanges.toString());

        // Clearing first means the check below sees only what logout itself writes: the login
        // type's name.
        prefs().edit().clear().commit();
        user.logout();
        assertNull(user.getSessionToken());
        assertNull(user.getSecrKey());
        assertTrue(prefs().getAll().containsValue(User.LoginType.EMAILLOGIN.name()));
        // Logout empties both the wallet list and the light info list, and reports this as one
        // more "main 0" change. No offer callback follows.
        assertTrue(user.getDigitalWallet(MAIN).getWalletList().isEmpty());
        assertTrue(core.getWalletLightInfoList(MAIN).isEmpty());
        assertEquals("main 0", host.walletChanges.get(3));
        assertEquals(4, host.walletChanges.size());
        assertEquals(3, host.offers.size());
    }

    @Test
    public void batteryReceiverReportsLowOnceAndOtherActionsChangeNothing() {
        // Both flags start false, so each assertion shows only what the receiver changed.
        core.setBatteryLevel(false);
        core.setBatteryChargeState(false);
        BatteryLevelReceiver receiver = new BatteryLevelReceiver();
        // every action the receiver compares is hidden, so only its first branch (low) is met
        Intent hidden = new Intent(GetWalletObjectRequest.setWallet(""));
        // The first broadcast sets batteryLow. The same broadcast again, after the flag is reset
        // by hand, leaves it false.
        receiver.onReceive(app, hidden);
        assertTrue(core.batteryLow);
        core.setBatteryLevel(false);
        receiver.onReceive(app, hidden);
        assertFalse(core.batteryLow);

        // The standard OKAY and POWER_CONNECTED actions change neither flag: low stays true and
        // charging stays false.
        core.setBatteryLevel(true);
        receiver.onReceive(app, new Intent(Intent.ACTION_BATTERY_OKAY));
        receiver.onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        assertTrue(core.batteryLow);
        assertFalse(core.batteryCharging);
        core.setBatteryLevel(false);
        // A fresh receiver with the standard LOW action also leaves batteryLow false.
        new BatteryLevelReceiver().onReceive(app, new Intent(Intent.ACTION_BATTERY_LOW));
        assertFalse(core.batteryLow);
    }

    @Test
    public void initializedActivityTakesTheStickyBatteryStatus() throws Exception {
        // action and extras are hidden names: the one extra is level, scale and status at once (full, charging)
        String hidden = GetWalletObjectRequest.setWallet("");
        // The flags are set opposite to the sticky values beforehand, so the assertions prove the
        // resumed activity read the broadcast.
        app.sendStickyBroadcast(new Intent(hidden).putExtra(hidden, BatteryManager.BATTERY_STATUS_CHARGING));
        core.setBatteryLevel(true);
        core.setBatteryChargeState(false);
        ActivityController<ExampleHostActivity> host = Robolectric.buildActivity(ExampleHostActivity.class).create().start().resume();
        // Waits until the core sees the activity in the foreground, where the sticky status is
        // taken.
        TestSupport.waitUntil(core::isForeground);
        assertFalse(core.batteryLow);
        assertTrue(core.batteryCharging);
        // Ends the activity's lifecycle so the core does not keep it as foreground.
        host.pause().stop().destroy();
    }

    @Test
    public void prefsUserDataKeepsTheLastValueWrittenUnderItsOneKey() {
        User fresh = new User(new PrefsUserData(core, app), null);
        assertNull(fresh.getSecrKey());
        assertFalse(fresh.isLoggedIn());

        // login writes through PrefsUserData. A second User over new storage reads back whatever
        // is stored.
        fresh.login("token-1", "key-1");
        User stored = new User(new PrefsUserData(core, app), null);
        // key, token and login type share one key: the login type, written last, is read back for all
        assertEquals(User.LoginType.EMAILLOGIN.name(), stored.getSecrKey());
        assertEquals(User.LoginType.EMAILLOGIN.name(), stored.getSessionToken());
        assertEquals(User.LoginType.EMAILLOGIN, stored.getLoginType());

        // With a null context, nothing written by login can be read by a later User, so its token
        // is null.
        User noContext = new User(new PrefsUserData(core, null), null);
        noContext.login("token-2", "key-2");
        assertNull(new User(new PrefsUserData(core, null), null).getSessionToken());
    }

    @Test
    public void platformLocationTakesTheActivitysLocation() {
        LocatingActivity activity = Robolectric.buildActivity(LocatingActivity.class).get();
        activity.connect();
        // A separate CoreLibrary, not the singleton, receives the location, so owner.location can
        // be checked alone.
        CoreLibrary owner = new CoreLibrary();
        PlatformLocation location = new PlatformLocation(owner, activity);
        location.refreshLocation();
        // No last known location exists yet, so refreshing gives null.
        assertNull(location.getLocation());

        Location known = new Location(LocationManager.GPS_PROVIDER);
        known.setLatitude(45.5);
        known.setLongitude(-73.6);
        known.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, known);
        location.refreshLocation();
        // The very same Location object reaches both PlatformLocation and its owner; latitude and
        // longitude are read from it.
        assertSame(known, location.getLocation());
        assertSame(known, owner.location);
        assertEquals(45.5, location.getLatitude(), 0);
        assertEquals(-73.6, location.getLongitude(), 0);
        // the activity's location is kept: the system is asked only when the activity has none
        location.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        location.refreshLocation();
        assertSame(known, owner.location);

        // a context that is no Actv8Activity gives no location: the system fallback is asked by a hidden name
        PlatformLocation fromApp = new PlatformLocation(new CoreLibrary(), app);
        fromApp.refreshLocation();
        assertNull(fromApp.getLocation());
    }
}
