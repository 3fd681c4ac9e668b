/*
 * Exercises Actv8SDK, the helper a plain Activity calls from its own lifecycle methods, and its
 * static toBundle conversion. The lifecycle test seeds a last-known GPS fix in Robolectric's
 * location manager. It then steps the helper through create, resume, pause, stop and destroy,
 * checking CoreLibrary's flags, the Google API client connection and the location the helper
 * picked up.
 */
package me.actv8.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.ConnectionResult;

import me.actv8.TestSupport;
import me.actv8.core.impl.CoreLibrary;

import module.session.SessionInterface;
import module.session.objects.GetWalletObjectRequest;
import module.session.objects.RequestFromServerObjectRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class Actv8SDKTest {

    private ServerStandIn server;

    @After
    public void stop() {
        TestSupport.stop(server);
    }

    /** An activity that can't extend Actv8Activity runs the SDK through Actv8SDK's lifecycle calls. */
    @Test
    public void lifecycleCallsDriveCoreLibrary() throws Exception {
        server = TestSupport.startServer();
        // setup() takes the activity through create, start and resume before the SDK is attached
        // to it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Location known = new Location(LocationManager.GPS_PROVIDER);
        known.setTime(System.currentTimeMillis());
        // The seeded fix is expected back as the very same object in sdk.location after the first
        // resume.
        shadowOf(activity.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, known);
        CoreLibrary core = CoreLibrary.getInstance();
        Actv8SDK sdk = new Actv8SDK();

        sdk.Actv8OnCreate(null, activity);
        TestSupport.waitUntil(core::isInitialized);
        sdk.Actv8onResume();
        // The first resume after create leaves foreground off; a later resume that follows a pause
        // turns it on.
        assertFalse("not on the first resume", core.isForeground());
        assertTrue(sdk.mGoogleApiClient.isConnected());
        assertSame(known, sdk.location);
        sdk.Actv8OnPause();
        sdk.Actv8onResume();
        assertTrue("foreground when back", core.isForeground());
        sdk.Actv8OnPause();
        assertFalse(core.isForeground());
        // Stop disconnects the Google API client that resume had connected.
        sdk.Actv8OnStop();
        assertFalse(sdk.mGoogleApiClient.isConnected());
        // a failed connection waits for the next resume
        sdk.onConnectionFailed(new ConnectionResult(1));
        assertFalse(sdk.mGoogleApiClient.isConnected());
        sdk.Actv8OnDestroy();
        assertFalse(core.isInitialized());
    }

    @Test
    public void toBundleHoldsRequestOrError() {
        // The same key expression the activity test uses to read the bundle entry.
        String key = GetWalletObjectRequest.setWallet("");
        RequestFromServerObjectRequest request = new RequestFromServerObjectRequest();
        request.requirements = new RequestFromServerObjectRequest.Requirements();
        request.requirements.onUserRejectMessage = "Later then.";
        SessionInterface.ErrorCode ok = new SessionInterface.ErrorCode(0, null);
        // every value goes under the one hidden key: the last one put stays
        assertEquals("Later then.", Actv8SDK.toBundle(new SessionInterface.RequestFromServerStatus(null, true, ok, request)).getString(key));
        SessionInterface.ErrorCode failed = SessionInterface.ErrorCode.ERROR_SERVERTIMEOUT;
        assertEquals(failed.errorMsg, Actv8SDK.toBundle(new SessionInterface.RequestFromServerStatus(null, false, failed, null)).getString(key));
        // A status that is not a server-request status gives an empty bundle, even though it
        // carries an error.
        assertTrue("other answers give an empty bundle", Actv8SDK.toBundle(new SessionInterface.NetworkRequestStatus(null, false, failed)).isEmpty());
    }
}
