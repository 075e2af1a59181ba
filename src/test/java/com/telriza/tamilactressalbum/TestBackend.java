package com.telriza.tamilactressalbum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingStore;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.FirebaseApp;
import com.telriza.tamilactressalbum.db.DBHelper;
import com.telriza.tamilactressalbum.models.ListItem;
import com.telriza.tamilactressalbum.models.LoginResponse;
import com.telriza.tamilactressalbum.network.CreateService;
import com.telriza.tamilactressalbum.network.DefaultObject;
import com.telriza.tamilactressalbum.network.ServiceGenerator;
import com.telriza.tamilactressalbum.tools.MySharedPreferences;
import com.telriza.tamilactressalbum.tools.NativeAds;
import com.telriza.tamilactressalbum.ui.MainActivity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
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

    /**
     * Starts the app as Android does, with the process's statics as a new process has them, and
     * runs the main looper until its first screen has its tabs and the first tab its albums.
     */
    public static MainActivity startMainActivity(Intent intent) throws Exception {
        start();
        MainActivity.Companion.setNo_ads(true);
        MainActivity.Companion.setDownload_count(0);
        MainActivity.Companion.setReward_download_count(9);
        MainActivity.Companion.setShow_rate_dialog(true);
        MainActivity.Companion.setPreview_quality("n");
        Field instance = NativeAds.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // FileProvider keeps the folders it serves from its first use; each test has its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idleUntil(() -> texts(activity.getWindow().getDecorView()).size() > 10);
        return activity;
    }

    /** The texts of the shown text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The shown view under root, of any visibility, whose text is text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Logs the account in with the backend and stores the sign-in as LoginFragment does; returns the account. */
    public static String logIn(Context context, String accountId) {
        DefaultObject body = new DefaultObject(context);
        body.setAction("login");
        body.setEmail(accountId + "@mail.example");
        body.setAccount_id(accountId);
        LoginResponse result = ServiceGenerator.getClient().create(CreateService.class).login(body).toBlocking().first().getResult();
        MySharedPreferences.getInstance(context).add("no_ads", String.valueOf(result.getNo_ads()), "boolean");
        storeSignIn(context, accountId, result.getToken());
        return accountId;
    }

    /** Stores a sign-in as LoginFragment does after the backend's login answered this token. */
    public static void storeSignIn(Context context, String accountId, String token) {
        MySharedPreferences prefs = MySharedPreferences.getInstance(context);
        prefs.add("account_id", accountId, "string");
        prefs.add("token", token, "string");
        prefs.add("isLogged", "true", "boolean");
    }

    /** Google sign-in's part: answers its intent with the signed-in account, as Android does. */
    public static void answerGoogleSignIn(Activity activity, Intent signIn, String account, String email) {
        GoogleSignInAccount google = GoogleSignInAccount.zab(account, null, email, "Reader",
                "Reader", null, null, Long.MAX_VALUE / 2000, account, new HashSet<>());
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", google));
    }

    /** Stores a favorite photo of an album as sign-in's favorites sync writes it. */
    public static void storeFavorite(Context context, String aid, String name, String pid) {
        ListItem album = new ListItem();
        album.setAid(aid);
        album.setTitle(name);
        ListItem photo = new ListItem();
        photo.setAid(aid);
        photo.setPid(pid);
        photo.setImage(server.baseUrl() + "/img/p" + pid + ".png?size=m");
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        helper.addFavoriteAlbum(db, album);
        helper.addFavorite(db, photo, album);
        db.close();
    }

    /** The screen on top, in MainActivity's frame holder. */
    public static Fragment top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_holder);
    }

    /**
     * Sets Fresco up again as the app does, but in this host's terms, so that its image fetches
     * complete: the JVM lacks the native library of Fresco's default memory chunks, and
     * Robolectric's LEGACY graphics ignores the inBitmap that Fresco's own decoder reuses.
     */
    public static void frescoOnThisHost() {
        Application app = RuntimeEnvironment.getApplication();
        Fresco.shutDown();
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageDecoder((image, length, quality, options) -> new CloseableStaticBitmap(
                        BitmapFactory.decodeStream(image.getInputStream()), SimpleBitmapReleaser.getInstance(), quality, 0))
                .build());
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
     * Takes the device off the network: clients made from now on reach a port on this machine
     * where nothing answers yet, so their requests fail. Returns that port, where a test brings
     * the network back by starting a BackendServer; online() undoes this.
     */
    public static int offline() throws IOException, ReflectiveOperationException {
        start();
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        useBaseUrl("http://127.0.0.1:" + port);
        return port;
    }

    /** Points clients made from now on at this sandbox's backend again. */
    public static void online() throws ReflectiveOperationException {
        useBaseUrl(server.baseUrl());
    }

    // ServiceGenerator keeps the Retrofit it built first; the next one reads api.base.url again
    private static void useBaseUrl(String url) throws ReflectiveOperationException {
        System.setProperty("api.base.url", url);
        Field retrofit = ServiceGenerator.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        retrofit.set(null, null);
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
