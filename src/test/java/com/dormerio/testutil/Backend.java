/*
 * One static BackendServer serves the whole test run: start stops the previous one, starts another
 * on port 0 so the system picks a free port, and writes its address into the three system
 * properties the app reads. waitFor is how tests let asynchronous replies land, since callbacks
 * run on Robolectric's main looper, which advances only when idled. signUp needs a started server
 * and then uses waitFor to block until the account exists and the device is registered.
 */
package com.dormerio.testutil;

import android.content.Context;
import android.os.Looper;

import com.dormerio.util.DBManager;
import com.dormerio.util.NetworkManager;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: a fresh backend stand-in for each call to start(), on a free port of this machine, with the app's
 * server setting (com.dormerio.util.Servers) pointed at it; and waitFor(), which idles the main looper, where
 * Retrofit and the app deliver their callbacks, until a condition holds; signUp(), an account made through the app.
 */
public class Backend {

    private static BackendServer server;

    public static synchronized BackendServer start() {
        // Stopping first frees the old port and drops its accounts, so no test sees another test's
        // data.
        if (server != null) server.stop();
        server = BackendServer.start(0);
        String address = "http://127.0.0.1:" + server.port();
        System.setProperty("haamim.api", address);
        System.setProperty("haamim.appHost", address);
        System.setProperty("haamim.devices", address);
        return server;
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // Wall-clock deadline of 10000 ms; each round idles the looper, tests the condition and
        // sleeps 20 ms so network threads can deliver, so a condition already true returns after
        // one idle.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in time");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs up through the app's own NetworkManager.signUp and waits until the app is signed in and registered. */
    public static void signUp(Context context, String phone, String password) {
        // A one-element array, because the anonymous callback can only change state it reaches
        // through an effectively final variable.
        boolean[] done = {false};
        NetworkManager.signUp(context, "علی", "رضایی", phone, password, "male", new NetworkManager.OnSignup() {
            @Override
            public void onError(String error) {
                // Thrown inside the callback while waitFor idles the looper, so the error surfaces
                // in the calling test instead of leaving it to time out.
                throw new AssertionError(error);
            }

            @Override
            public void onSuccess(String token) {
                done[0] = true;
            }
        });
        // Device registration under the phone number finishes after the sign-up reply, so both are
        // awaited.
        waitFor(() -> done[0] && DBManager.isGCMUsername(phone));
    }
}
