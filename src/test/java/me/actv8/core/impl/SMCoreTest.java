/*
 * Drives SMCore workers from ModuleFactory against a local test server. Each test gets a
 * SessionManager initialised with a PrefsUserData user, a PlatformLocation and the app identity.
 * startCore binds a worker to that session, starts it and records it. Tests then queue SMState
 * items whose callbacks report results. tearDown queues an all-null state to every recorded worker
 * so each one exits, and it resets the debug flag. Error counting and CLog's printing are checked
 * without starting a worker.
 */
package me.actv8.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import me.actv8.TestSupport;
import me.actv8.core.classes.User;
import me.actv8.core.util.A8DataDic;
import me.actv8.core.util.CLog;

import module.session.SessionInterface.*;
import module.session.impl.SessionManager;
import module.session.postdata.AppIdentityPostData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ServerStandIn;

/** The SMCore worker that ModuleFactory gives, its throttle and error counts, and CLog. */
@RunWith(RobolectricTestRunner.class)
public class SMCoreTest {

    private ServerStandIn server;
    private SessionManager session;
    /**
     * Every started worker is kept here so tearDown can end each one.
     */
    private final List<SMCore> cores = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        Context context = RuntimeEnvironment.getApplication();
        CoreLibrary core = CoreLibrary.getInstance();
        session = new SessionManager();
        session.init(context, new User(new PrefsUserData(core, context), new PlatformLocation(core, context)),
                new AppIdentityPostData("app-1", "1.0", "key-1", "me.actv8.test"));
    }

    @After
    public void tearDown() {
        // the workers share one thread: each must end for the next to run
        for (SMCore core : cores) {
            // An SMState whose callback, task type and parameters are all null ends a worker's
            // run.
            core.addState(new SMCore.SMState(null, null, null));
        }
        TestSupport.stop(server);
        // clogPrintsOnlyInDebug turns debug on, so it is turned off again for later tests.
        A8DataDic.isDebugActive = false;
    }

    private SMCore startCore() {
        // The worker is bound to the shared session, then started, and recorded for tearDown.
        SMCore core = ModuleFactory.getInstance().getSMModule();
        core.init(session);
        core.start();
        cores.add(core);
        return core;
    }

    /** A login, which gives a token, queued to the core with the callback. */
    private void login(SMCore core, LoginStatusCallback callback) {
        // A LOGINTASK posts the session's login data to the server; the callback receives a
        // LoginStatus carrying the token.
        core.addState(new SMCore.SMState(callback, NetworkTaskType.LOGINTASK, new NetworkRequestParam(server.getUrl(), session.loginPostData())));
    }

    @Test
    public void queuedStatesReachTheirCallbacksAndRequestFromServerIsThrottled() throws Exception {
        SMCore core = startCore();
        AtomicInteger asked = new AtomicInteger();
        List<LoginStatus> logins = new CopyOnWriteArrayList<>();
        RequestFromServerCallBack counter = status -> asked.incrementAndGet();
        // Two REQUESTFROMSERVER states are queued back to back. Waiting for the login answer and
        // at least one count, then finding exactly 1, shows the second request was not run.
        core.addState(new SMCore.SMState(counter, NetworkTaskType.REQUESTFROMSERVER, null));
        core.addState(new SMCore.SMState(counter, NetworkTaskType.REQUESTFROMSERVER, null));
        login(core, logins::add);
        TestSupport.waitUntil(() -> logins.size() == 1 && asked.get() >= 1);
        assertEquals(0, logins.get(0).getErrorCode().errorCode);
        assertNotNull(logins.get(0).getToken());
        // the second request within 2 s was dropped
        assertEquals(1, asked.get());
    }

    @Test
    public void anEmptyStateEndsTheWorkerUntilItStartsAgain() throws Exception {
        SMCore first = startCore();
        List<LoginStatus> late = new CopyOnWriteArrayList<>();
        // The ending state is queued ahead of the login, so this worker stops without answering it
        // and late stays empty.
        first.addState(new SMCore.SMState(null, null, null));
        login(first, late::add);
        // a second worker runs only once the first has left the shared thread
        List<LoginStatus> other = new CopyOnWriteArrayList<>();
        login(startCore(), other::add);
        TestSupport.waitUntil(() -> other.size() == 1);
        assertTrue(late.isEmpty());
        // Ends the second worker so the restarted first worker can take the shared thread and
        // answer its queued login.
        cores.get(1).addState(new SMCore.SMState(null, null, null));
        first.start();
        TestSupport.waitUntil(() -> late.size() == 1);
    }

    @Test
    public void errorCountsPerTaskType() {
        SMCore core = ModuleFactory.getInstance().getSMModule();
        // Counts are kept per task type and work on a worker that was never started. Two CATCHTASK
        // increments give 2, LOGINTASK stays 0, and a reset returns CATCHTASK to 0.
        core.increaseErrorCount(NetworkTaskType.CATCHTASK);
        core.increaseErrorCount(NetworkTaskType.CATCHTASK);
        assertEquals(2, core.getErrorCount(NetworkTaskType.CATCHTASK));
        assertEquals(0, core.getErrorCount(NetworkTaskType.LOGINTASK));
        core.resetErrorCount(NetworkTaskType.CATCHTASK);
        assertEquals(0, core.getErrorCount(NetworkTaskType.CATCHTASK));
    }

    @Test
    public void clogPrintsOnlyInDebug() {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        try {
            // Both streams are captured with autoflush on. They are restored in finally so later
            // tests print normally even if CLog throws.
            System.setOut(new PrintStream(printed, true));
            System.setErr(new PrintStream(errors, true));
            // These calls run with debug off, so nothing tagged "quiet" may appear in either
            // stream.
            CLog.i("quiet", "info");
            CLog.e("quiet", "error");
            A8DataDic.isDebugActive = true;
            CLog.i("info-tag", "info");
            CLog.e("error-tag", "error");
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        // the logger class is a hidden name, so CLog prints: to System.out, errors to System.err
        assertTrue(printed.toString(), printed.toString().contains("info-tag") && !printed.toString().contains("quiet"));
        assertTrue(errors.toString(), errors.toString().contains("error-tag") && !errors.toString().contains("quiet"));
    }
}
