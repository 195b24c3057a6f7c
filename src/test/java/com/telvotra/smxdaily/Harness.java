package com.telvotra.smxdaily;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import standin.PortalServer;

/**
 * Test support: the stand-in portal server behind the JVM's http proxy, and waiting for answers that background
 * threads post to the main looper.
 */
public final class Harness {
    private static PortalServer server;

    private Harness() {
    }

    public static synchronized void startServer() {
        // Started once per JVM and shared by all tests; port 0 takes a free port.
        if (server == null) {
            server = PortalServer.start(0);
        }
        // The proxy properties are set on every call, so a test run after breakNetwork or another
        // port gets this server back.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    /** Sends the app's requests to a port where nothing listens, so that they fail. */
    public static void breakNetwork() {
        System.setProperty("http.proxyPort", "1");
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The sleep lets background threads finish; idle then runs what they posted to the
                // main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
