package com.telriza.tamilactressalbum;

import android.content.Context;
import android.provider.Settings;

import com.google.firebase.FirebaseApp;
import com.telriza.tamilactressalbum.tools.MySharedPreferences;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/**
 * One stand-in backend per test sandbox, with the app pointed at it through api.base.url (read
 * where Retrofit's base URL is set), and fresh preferences for each test.
 */
public final class TestBackend {
    private static BackendServer server;

    public static BackendServer start() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        // the host's part: on a device FirebaseInitProvider does this before the app starts
        FirebaseApp.initializeApp(app);
        // a device always has one
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2a9b7d3e41");
        if (server == null) {
            server = BackendServer.start(0, app.getString(R.string.auth_key));
            System.setProperty("api.base.url", server.baseUrl());
        }
        // MySharedPreferences keeps the first application's preferences in static fields
        MySharedPreferences.ourInstance = null;
        return server;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
