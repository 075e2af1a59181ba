package com.telriza.tamilactressalbum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;

import com.android.billingclient.api.BillingStore;
import com.google.firebase.FirebaseApp;
import com.telriza.tamilactressalbum.tools.MySharedPreferences;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/**
 * The host's part for tests and the launcher: one stand-in backend per test sandbox, with the app
 * pointed at it through api.base.url (read where Retrofit's base URL is set), what a device has
 * before the app starts, and fresh preferences for each test.
 */
public final class TestBackend {
    private static BackendServer server;

    public static BackendServer start() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // on a device FirebaseInitProvider does this before the app starts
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

    /** Installs the Play Store's billing service, which the subscription screen binds to. */
    public static BillingStore installBillingStore() {
        Application app = RuntimeEnvironment.getApplication();
        BillingStore store = new BillingStore(app);
        ComponentName service = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        try {
            shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
            shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(bind.getAction()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind.setComponent(service), service, store);
        return store;
    }

    /**
     * Runs the main looper's due tasks until the condition holds, for at most ten seconds. It
     * runs them one by one: idle() never returns while a SpotsDialog animates.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idleBriefly();
            Thread.sleep(10);
        }
    }

    /** Runs at most a few hundred of the main looper's due tasks. */
    public static void idleBriefly() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int j = 0; j < 300 && !looper.isIdle(); j++) {
            looper.runOneTask();
        }
    }
}
