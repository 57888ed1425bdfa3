package com.garmenia.reader;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Shared set-up of the job tests: the server stand-in on 127.0.0.1 (once per JVM), and helpers
 * that let the app's main looper run while it waits for the network.
 */
public abstract class JobTestSupport {
    protected static StubServer server;

    protected static synchronized StubServer server() {
        if (server == null) {
            try (Socket ignored = new Socket("127.0.0.1", 8189)) {
                fail("port 8189 is taken by another server");
            } catch (java.io.IOException free) {
                server = StubServer.start("127.0.0.1", 8189, 8080, 6222);
            }
        }
        return server;
    }

    protected JobTestSupport() {
        server();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The next activity the app started, created and shown as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext(Class<T> expected) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
