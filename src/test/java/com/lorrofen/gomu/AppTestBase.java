package com.lorrofen.gomu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.ApiServer;

import com.lorrofen.gomu.service.Api;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Every test talks to a fresh stand-in server on a free loopback port, signed in as Ali.
 */
public abstract class AppTestBase {
    protected ApiServer server;
    protected PreferenceManager prefs;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(0, Path.of(ApiServer.DATA));
        prefs = new PreferenceManager(RuntimeEnvironment.getApplication());
        prefs.setUrl(server.getUrl());
        prefs.setAuthToken("token-ali");
        // The app's queue is a singleton; each test's application gets its own.
        Field instance = Api.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper, where Volley delivers its replies, until the condition holds.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
