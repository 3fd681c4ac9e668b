/*
 * Runs the example end to end under Robolectric. It starts a local server with two promotions and
 * points the app load at it. It then builds and resumes the host activity, waits for init to
 * finish, enters one daily code and waits for a caught offer. The server is stopped in a finally
 * block, so a timeout or failure still shuts it down.
 */
package me.actv8.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import me.actv8.core.util.A8DataDic;
import me.actv8.core.util.DailyTrigger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.ServerStandIn;

/**
 * Starts the server stand-in and the example host app under Robolectric: the app starts
 * the SDK, and a daily code is caught.
 * Run: mvn -q test -Dtest=ExampleStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {

    @Test
    public void run() throws Exception {
        ServerStandIn server = new ServerStandIn();
        // 7 × 24 × 3600 × 1000 = 604,800,000 ms, so both promotions expire one week from now.
        long inAWeek = System.currentTimeMillis() + 7L * 24 * 3600 * 1000;
        server.addPromotion("DAILY-CODE-1", "offer-1", "Free coffee", "Corner Cafe", inAWeek);
        server.addPromotion("DAILY-CODE-2", "offer-2", "Two movies for one", "City Cinema", inAWeek);
        server.start();
        // CoreLibrary.init reads appLoadApi when it queues the app load, so this is set before the
        // activity is built.
        A8DataDic.appLoadApi = server.getUrl();
        try {
            ActivityController<ExampleHostActivity> app = Robolectric.buildActivity(ExampleHostActivity.class).create().start().resume();
            final ExampleHostActivity host = app.get();
            // Ends once either INITIALIZED or FAILED is recorded, so a failed init also passes
            // this wait.
            waitFor(() -> host.initState != null);

            System.out.println("daily code DAILY-CODE-1 entered");
            new DailyTrigger().onTriggerData("DAILY-CODE-1");
            // Waits until processNewOffer has stored the offer caught for the code.
            waitFor(() -> host.lastOffer != null);

            app.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }

    /**
     * Polls the condition about every 20 ms for up to 20 s. Each pass idles the main looper so
     * that posted callbacks can run. The last idle runs work posted after the condition became
     * true.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                // AssertionError makes JUnit report the test as failed.
                throw new AssertionError("the example timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
