package me.actv8;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import me.actv8.core.impl.CoreLibrary;
import me.actv8.core.util.A8DataDic;

import standin.ServerStandIn;

/**
 * What the tests share: the server stand-in on this machine, and waiting for the SDK's
 * background work while the main looper runs.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** A started server stand-in that the app load points at. */
    public static ServerStandIn startServer() throws Exception {
        ServerStandIn server = new ServerStandIn();
        server.start();
        A8DataDic.appLoadApi = server.getUrl();
        return server;
    }

    /** Stops the SDK and the server after a test. */
    public static void stop(ServerStandIn server) {
        CoreLibrary.getInstance().shutdown(null);
        if (server != null) {
            server.stop();
        }
    }

    /** Waits up to 10 s for the condition, running the main looper meanwhile. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
