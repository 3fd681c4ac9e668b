/*
 * Tests the Gimbal and Kontakt beacon services on Robolectric, with the beacon libraries' managers
 * driven by hand. sight() delivers a sighting straight to BeaconManager's listeners, PlaceManager
 * is fed visits directly, and ProximityManagerFactory exposes the last manager a service created.
 * The sighting test inits CoreLibrary against a local server with a trigger TTL and a daily touch
 * limit, then checks which sightings come back as caught offers. tearDown resets the offer
 * listener and the static A8DataDic fields these tests change.
 */
package me.actv8.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.gimbal.android.Beacon;
import com.gimbal.android.BeaconManager;
import com.gimbal.android.BeaconSighting;
import com.gimbal.android.Place;
import com.gimbal.android.PlaceManager;
import com.gimbal.android.Visit;
import com.kontakt.sdk.android.ble.filter.eddystone.EddystoneFilter;
import com.kontakt.sdk.android.ble.manager.ProximityManager;
import com.kontakt.sdk.android.ble.manager.ProximityManagerFactory;
import com.kontakt.sdk.android.common.profile.IEddystoneDevice;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import me.actv8.TestSupport;
import me.actv8.core.classes.DigitalOffer;
import me.actv8.core.impl.CoreLibrary;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.ServerStandIn;

/**
 * The beacon services: Gimbal sightings become catches, place visits are logged,
 * the Kontakt scan is set up and torn down.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconServicesTest {

    /**
     * Trigger TTL in milliseconds for the server; the app load copies it into
     * A8DataDic.triggerTTL, as the test asserts.
     */
    private static final int TTL = 60000;

    private ServerStandIn server;

    @After
    public void tearDown() {
        // CoreLibrary is a singleton, so without this the listener would outlive the test.
        CoreLibrary.getInstance().setOfferListener(null);
        TestSupport.stop(server);
        A8DataDic.triggerTTL = 0;
        A8DataDic.namespaceId = null;
    }

    /**
     * Sightings inside -78 < rssi < -60 and older than triggerTTL reach the server as catches;
     * a destroyed service hears none.
     */
    @Test
    public void gimbalSightingsInRssiWindowAndOutsideTtlAreCaught() throws Exception {
        server = TestSupport.startServer();
        long expires = System.currentTimeMillis() + 86400000L;
        for (String beacon : new String[] {"gimbal-A", "gimbal-B", "gimbal-C"}) {
            server.addPromotion(beacon, "offer-" + beacon, "title", "brand", expires);
        }
        server.setTriggerTTL(TTL);
        // A high daily limit, so the touch cap does not stop the repeated catches this test
        // expects.
        server.setTouchLimitPerDay(1000);
        final List<String> caught = new CopyOnWriteArrayList<>();
        CoreLibrary core = CoreLibrary.getInstance();
        core.setOfferListener((offers, status) -> {
            // A null offer list marks a failed catch; its error code is recorded, so an unexpected
            // failure shows up in the final list comparison.
            if (offers == null) {
                caught.add("error " + status.getErrorCode().errorCode);
            } else {
                for (DigitalOffer offer : offers) {
                    caught.add(offer.getOfferInfoLight().getOfferId());
                }
            }
        });
        Context context = RuntimeEnvironment.getApplication();
        // Inits with the application context rather than an activity; waitUntil then blocks until
        // the app load has finished.
        core.init("app", "1.0", "key", context.getPackageName(), context);
        TestSupport.waitUntil(core::isInitialized);
        assertEquals(TTL, A8DataDic.triggerTTL);
        ServiceController<GimbalBeaconService> service = Robolectric.buildService(GimbalBeaconService.class).create();
        long now = System.currentTimeMillis();
        // -61 lies inside the window, and exactly one listener, the created service, hears the
        // sighting.
        assertEquals(1, sight("gimbal-A", -61, now));
        TestSupport.waitUntil(() -> caught.contains("offer-gimbal-A"));
        // window edges, then the same beacon again within the TTL: no catch
        sight("gimbal-C", -60, now);
        sight("gimbal-C", -78, now);
        sight("gimbal-A", -70, now);
        // sighted longer than the TTL ago: caught again
        sight("gimbal-B", -77, now - 2 * TTL);
        sight("gimbal-B", -70, now);
        TestSupport.waitUntil(() -> Collections.frequency(caught, "offer-gimbal-B") == 2);
        // The exact order and count show that none of the rejected sightings produced a catch or
        // an error entry.
        assertEquals(Arrays.asList("offer-gimbal-A", "offer-gimbal-B", "offer-gimbal-B"), caught);
        service.destroy();
        // After destroy no listener hears the sighting, so the service has unregistered.
        assertEquals(0, sight("gimbal-C", -70, now));
    }

    /** Visits are logged newest first, 100 at most, and a restarted service goes on from them. */
    @Test
    public void placeVisitsAreLoggedNewestFirstCappedAndKeptAcrossRestart() {
        Context context = RuntimeEnvironment.getApplication();
        ServiceController<GimbalBeaconService> first = Robolectric.buildService(GimbalBeaconService.class).create();
        PlaceManager places = PlaceManager.getInstance();
        // The loop makes 105 enters at 0 to 104000 ms, and the exit below makes 106 events;
        // keeping the 100 newest drops place-0 to place-5, so the last kept is the place-6 enter
        // at 6000.
        for (int i = 0; i < 105; i++) {
            places.visitStarted(new Visit(new Place("place-" + i, null), 1000L * i, 0));
        }
        // An ended visit is logged as an exit at its departure time, 200000, while its enter keeps
        // the arrival time, 104000.
        places.visitEnded(new Visit(new Place("place-104", null), 104000, 200000));
        List<GimbalEvent> events = GimbalDAO.getEvents(context);
        assertEquals(100, events.size());
        assertEvent(events.get(0), GimbalEvent.TYPE.PLACE_EXIT, "place-104", 200000);
        assertEvent(events.get(1), GimbalEvent.TYPE.PLACE_ENTER, "place-104", 104000);
        assertEvent(events.get(99), GimbalEvent.TYPE.PLACE_ENTER, "place-6", 6000);

        first.destroy();
        // A visit after destroy is not logged: the newest event is still the place-104 exit.
        places.visitStarted(new Visit(new Place("after-destroy", null), 300000, 0));
        assertEvent(GimbalDAO.getEvents(context).get(0), GimbalEvent.TYPE.PLACE_EXIT, "place-104", 200000);

        // A new service goes on from the stored log: one more enter pushes out the place-6 enter,
        // which leaves place-7 last and the size at 100.
        ServiceController<GimbalBeaconService> second = Robolectric.buildService(GimbalBeaconService.class).create();
        places.visitStarted(new Visit(new Place("restarted", null), 400000, 0));
        events = GimbalDAO.getEvents(context);
        assertEquals(100, events.size());
        assertEvent(events.get(0), GimbalEvent.TYPE.PLACE_ENTER, "restarted", 400000);
        assertEvent(events.get(1), GimbalEvent.TYPE.PLACE_EXIT, "place-104", 200000);
        assertEvent(events.get(99), GimbalEvent.TYPE.PLACE_ENTER, "place-7", 7000);
        second.destroy();
    }

    /** The namespace filter follows A8DataDic.namespaceId; the scan starts when the service is ready. */
    @Test
    public void kontaktFiltersByNamespaceScansWhenReadyAndStopsOnDestroy() {
        // The filter should accept a device with this namespace and reject one with a different
        // namespace.
        A8DataDic.namespaceId = "f7826da6bc5b71e0893e";
        ServiceController<KontaktBeaconService> service = Robolectric.buildService(KontaktBeaconService.class).create();
        ProximityManager manager = ProximityManagerFactory.getLastCreated();
        List<EddystoneFilter> filters = manager.getEddystoneFilters();
        assertEquals(1, filters.size());
        assertTrue(filters.get(0).apply(eddystone("f7826da6bc5b71e0893e")));
        assertFalse(filters.get(0).apply(eddystone("00000000000000000000")));
        // After create the manager is connected but not scanning; scanning begins once
        // serviceReady is called.
        assertTrue(manager.isConnected());
        assertFalse(manager.isScanning());
        manager.serviceReady();
        assertTrue(manager.isScanning());
        service.destroy();
        assertFalse(manager.isScanning());
        assertFalse(manager.isConnected());

        // With namespaceId set to an empty string, the new manager gets no Eddystone filter.
        A8DataDic.namespaceId = "";
        service = Robolectric.buildService(KontaktBeaconService.class).create();
        assertTrue(ProximityManagerFactory.getLastCreated().getEddystoneFilters().isEmpty());
        service.destroy();
    }

    /** The radio's part: one sighting; returns how many listeners heard it. */
    private static int sight(String beacon, int rssi, long time) {
        return BeaconManager.deliverSighting(new BeaconSighting(new Beacon(beacon), rssi, time));
    }

    private static void assertEvent(GimbalEvent event, GimbalEvent.TYPE type, String name, long time) {
        assertEquals(type, event.getType());
        assertEquals(name, event.getName());
        assertEquals(time, event.getDate().getTime());
    }

    /**
     * A minimal device for the filter; only the namespace varies between calls, and the instance
     * id is fixed.
     */
    private static IEddystoneDevice eddystone(final String namespace) {
        return new IEddystoneDevice() {
            @Override
            public String getNamespace() {
                return namespace;
            }

            @Override
            public String getInstanceId() {
                return "instance";
            }
        };
    }
}
