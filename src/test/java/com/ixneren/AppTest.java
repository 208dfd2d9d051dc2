package com.ixneren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iwanvi.common.network.CommUrlManager;
import com.ixneren.server.ReaderServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/**
 * Runs the tests against one server replacement, started where the app's setting points and kept
 * for the whole run: the app's own singletons (the account above all) outlive a test too, so the
 * server keeps its users as the app keeps its account. Tests assert changes, not seed values.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static ReaderServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new ReaderServer().start(CommUrlManager.getZwscCreadRootUrl());
        }
    }

    /** Runs the main looper until the condition holds; fails after thirty seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
