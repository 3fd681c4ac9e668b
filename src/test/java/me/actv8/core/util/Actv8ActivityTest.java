/*
 * Drives the SDK's activity base class through an example host subclass under Robolectric, against
 * a local test server seeded with three promotions. Setup creates, starts and resumes the host,
 * then waits until proceedOnInitDone has reported an init state. The tests then poll what the Host
 * subclass has recorded. They check that lifecycle steps switch CoreLibrary's initialized and
 * foreground flags, and that caught offers, server requests and errors reach the host's hooks.
 * They also check that displayDialog maps names to fragments and that the wallet adapter splits
 * offers into active and expired rows.
 */
package me.actv8.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import me.actv8.TestSupport;
import me.actv8.core.CoreInterface;
import me.actv8.core.classes.DigitalOfferLight;
import me.actv8.core.classes.impl.DigitalOfferXT;
import me.actv8.core.impl.CoreLibrary;
import me.actv8.core.util.impl.WalletAdapter;
import me.actv8.example.ExampleHostActivity;

import module.MediaPool.MediaPoolInterface;
import module.session.SessionInterface;
import module.session.objects.GetWalletObjectRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class Actv8ActivityTest {

    /** The example host, recording what the SDK hands it; "info" maps to a dialog, "notADialog" to no dialog. */
    public static class Host extends ExampleHostActivity {
        /**
         * Volatile, like the copy-on-write lists below, so values written by SDK callbacks are
         * visible to the test thread polling them with waitUntil.
         */
        volatile CoreInterface.InitState state;
        /**
         * False by default, so the first failed catch in errorsReachProcessErrorByTheRules is
         * withheld from processError until the test sets it.
         */
        volatile boolean promotionErrors;
        final List<DigitalOfferXT> offers = new CopyOnWriteArrayList<>();
        final List<String> errors = new CopyOnWriteArrayList<>();
        final List<Bundle> requests = new CopyOnWriteArrayList<>();

        @Override
        protected HashMap<String, Class<?>> getDialogs() {
            HashMap<String, Class<?>> dialogs = new HashMap<>();
            dialogs.put("info", DialogFragment.class);
            // Maps to a class that is not a DialogFragment, which lets the dialog test check for
            // the ClassCastException.
            dialogs.put("notADialog", String.class);
            return dialogs;
        }

        @Override
        public void proceedOnInitDone(CoreInterface.InitState initType) {
            state = initType;
        }

        @Override
        public void processNewOffer(DigitalOfferXT newOffer) {
            offers.add(newOffer);
        }

        @Override
        public boolean canProcessPromotionError() {
            return promotionErrors;
        }

        @Override
        public boolean processError(int errorCode, String errorMessage) {
            // Each entry is code and message joined by one space, such as "9001 wrong password";
            // the returned value is List.add's result, which is true for this list.
            return errors.add(errorCode + " " + errorMessage);
        }

        @Override
        public void processRequestFromServer(Bundle msg) {
            requests.add(msg);
        }
    }

    /** the name toBundle puts the server's values under */
    private static final String KEY = GetWalletObjectRequest.setWallet("");
    /**
     * One day in milliseconds: 24 * 3600 = 86400, times 1000L gives 86,400,000 in long arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private ServerStandIn server;
    private ActivityController<Host> app;
    private Host host;
    /**
     * The same singleton the SDK uses, so the assertions read the state that the host's lifecycle
     * set.
     */
    private final CoreLibrary core = CoreLibrary.getInstance();

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer();
        long now = System.currentTimeMillis();
        // Two unexpired promotions share CODE-1, and one under CODE-OLD expired a day ago; the
        // adapter test relies on this split into active and expired offers.
        server.addPromotion("CODE-1", "offer-1", "Free coffee", "Corner Cafe", now + DAY);
        server.addPromotion("CODE-1", "offer-2", "Apple pie", "Corner Cafe", now + DAY);
        server.addPromotion("CODE-OLD", "offer-3", "Old deal", "City Cinema", now - DAY);
        // A full create, start and resume, so the host is in the foreground; init finishes
        // asynchronously, hence the wait on state.
        app = Robolectric.buildActivity(Host.class).create().start().resume();
        host = app.get();
        TestSupport.waitUntil(() -> host.state != null);
    }

    @After
    public void stop() {
        // Shuts the server down after each test, so the next setup starts a fresh one.
        TestSupport.stop(server);
    }

    @Test
    public void lifecycleDrivesCoreLibrary() {
        assertEquals(CoreInterface.InitState.INITIALIZED, host.state);
        assertTrue(core.isInitialized());
        assertTrue(core.isForeground());
        // Pause clears the foreground flag and resume sets it again; initialization ends after the
        // pause, stop, destroy chain below.
        app.pause();
        assertFalse(core.isForeground());
        app.resume();
        assertTrue("foreground again when back", core.isForeground());
        app.pause().stop().destroy();
        assertFalse(core.isInitialized());
    }

    @Test
    public void caughtOfferAndServerRequestReachHost() throws Exception {
        // The expired code still yields an offer and a server request; the test waits only for the
        // request before reading offers.get(0), so the offer must arrive no later than the
        // request.
        new DailyTrigger().onTriggerData("CODE-OLD");
        TestSupport.waitUntil(() -> !host.requests.isEmpty());
        assertEquals("offer-3", host.offers.get(0).getOfferInfoLight().getOfferId());
        // the stand-in asks a user without email for it; its last value wins the one hidden key
        assertEquals("You can add your email later.", host.requests.get(0).getString(KEY));
    }

    @Test
    public void errorsReachProcessErrorByTheRules() throws Exception {
        SessionInterface.ErrorCode wrongPassword = new SessionInterface.ErrorCode(9001, "wrong password");
        // A failed login reaches processError even while promotionErrors is still false.
        host.onLogin(new SessionInterface.LoginStatus(null, false, wrongPassword, null, null, 0, 0, null, false, false, null));
        assertEquals(List.of("9001 wrong password"), host.errors);

        SessionInterface.ErrorCode noPromotion = new SessionInterface.ErrorCode(9010, "no promotion");
        SessionInterface.CatchItemStatus failedCatch = new SessionInterface.CatchItemStatus(null, false, noPromotion, null, null, null, 0, 0, false, null);
        // With canProcessPromotionError false, a failed catch adds nothing to errors; after it is
        // switched on, the same failure arrives as the second entry.
        host.onNewOffer(null, failedCatch);
        assertEquals("promotion errors not wanted", 1, host.errors.size());
        host.promotionErrors = true;
        host.onNewOffer(null, failedCatch);
        assertEquals("9010 no promotion", host.errors.get(1));

        // A failed server-request status still reaches processRequestFromServer, with the error
        // message under KEY.
        host.onRequestFromServerStatus(new SessionInterface.RequestFromServerStatus(null, false, SessionInterface.ErrorCode.ERRORACCESSSERVER, null));
        assertEquals(SessionInterface.ErrorCode.ERRORACCESSSERVER.errorMsg, host.requests.get(0).getString(KEY));
    }

    @Test
    public void displayDialogShowsMappedFragmentUntilPause() throws Exception {
        // An unmapped name throws exactly Exception, not a subclass, which the getClass comparison
        // checks.
        assertEquals(Exception.class, assertThrows(Exception.class, () -> host.displayDialog("unknown")).getClass());
        assertThrows(ClassCastException.class, () -> host.displayDialog("notADialog"));
        Bundle args = new Bundle();
        DialogFragment first = host.displayDialog("info", args);
        // Fragment transactions are queued on the main looper, so it is drained before the
        // fragment is inspected.
        idle();
        assertSame(args, first.getArguments());
        assertSame(first, host.getFragmentManager().findFragmentByTag("info"));
        assertTrue(first.getDialog().isShowing());
        // Showing the same name again removes the first fragment held under that tag.
        DialogFragment second = host.displayDialog("info");
        idle();
        assertFalse("replaced by the next dialog", first.isAdded());
        assertTrue(second.isAdded());
        // Pausing the host removes the dialog fragment that is showing.
        app.pause();
        idle();
        assertFalse(second.isAdded());
    }

    @Test
    public void listAdapterHasOneRowPerWalletOffer() throws Exception {
        // Catches both CODE-1 offers and the expired CODE-OLD one; all three must reach the host
        // before the adapter is built.
        new DailyTrigger().onTriggerData("CODE-1");
        new DailyTrigger().onTriggerData("CODE-OLD");
        TestSupport.waitUntil(() -> host.offers.size() == 3);
        MediaPoolInterface.ImageResource size = new MediaPoolInterface.ImageResource(32, 32);
        // The id mapper resolves only title and thumbnail and returns 0 for any other field;
        // OrderType.TITLE puts the active offers in title order, so Apple pie comes before Free
        // coffee.
        WalletAdapter adapter = host.getListAdapter(host, KEY, null, null, android.R.layout.activity_list_item,
                android.R.layout.simple_list_item_1, android.R.layout.simple_list_item_1, android.R.layout.simple_list_item_1,
                name -> "title".equals(name) ? android.R.id.text1 : "thumbnail".equals(name) ? android.R.id.icon : 0,
                null, size, null, WalletAdapter.OrderType.TITLE, null, null, null);
        // active separator, active offers by title, expired separator, expired offer in the last-item layout
        assertEquals(5, adapter.getCount());
        // Positions 0 and 3 are the separator rows, and both report as disabled.
        assertFalse(adapter.isEnabled(0));
        assertEquals("Apple pie", title(adapter, 1));
        assertEquals("Free coffee", title(adapter, 2));
        assertFalse(adapter.isEnabled(3));
        FrameLayout parent = new FrameLayout(host);
        // The expired row uses simple_list_item_1, whose root view is a TextView, hence the direct
        // cast.
        assertEquals("Old deal", ((TextView) adapter.getView(4, null, parent)).getText().toString());
        // the thumbnail is fetched from the offer's URL and kept in the media pool
        ImageView thumbnail = adapter.getView(1, null, parent).findViewById(android.R.id.icon);
        // The thumbnail loads asynchronously, so the test polls until the drawable holds a bitmap.
        TestSupport.waitUntil(() -> ((BitmapDrawable) thumbnail.getDrawable()).getBitmap() != null);
        String url = ((DigitalOfferLight) adapter.getItem(1)).getThumbnailUrl();
        // The pool returns the same bitmap instance for that URL and size, which shows the adapter
        // stored what it fetched.
        assertSame(((BitmapDrawable) thumbnail.getDrawable()).getBitmap(), core.getMediaPoolManager().getImage(host, url, size));
    }

    /**
     * Renders the row without a recycled view and reads its text1 child, the view the mapper gives
     * for the title.
     */
    private String title(WalletAdapter adapter, int position) {
        TextView view = adapter.getView(position, null, new FrameLayout(host)).findViewById(android.R.id.text1);
        return view.getText().toString();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so posted fragment transactions take effect.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
