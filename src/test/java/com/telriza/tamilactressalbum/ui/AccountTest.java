/*
 * Drives the main activity under Robolectric against a local test backend to check search, the
 * preview-quality toggle, the Favorites tab, Google sign-in with its favorites sync, and routing
 * of links and notification extras. Most tests start the backend through TestBackend and start
 * MainActivity, then act on views. They wait with idleUntil or idleBriefly before asserting on
 * views, shared preferences and the body of the most recent request the backend recorded for an
 * action. Failure tests take the backend offline before a screen builds its client, then start a
 * BackendServer on the returned port so that RETRY reaches it. Private helpers find the top
 * fragment's views, tap rows by their text, and walk the sign-in dialog to the sign-in intent it
 * starts.
 */
package com.telriza.tamilactressalbum.ui;

import static com.telriza.tamilactressalbum.TestBackend.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.telriza.tamilactressalbum.R;
import com.telriza.tamilactressalbum.TestBackend;
import com.telriza.tamilactressalbum.adapter.main.TabFragmentAdapter;
import com.telriza.tamilactressalbum.models.GalleryList;
import com.telriza.tamilactressalbum.network.CreateService;
import com.telriza.tamilactressalbum.network.DefaultObject;
import com.telriza.tamilactressalbum.network.ServiceGenerator;
import com.telriza.tamilactressalbum.tools.DeepLinkIndex;
import com.telriza.tamilactressalbum.tools.DeeplinkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/** Search, settings, the favorites tab, sign-in and deep links, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Account id fed back as the Google sign-in result; tests compare the login request's
     * account_id and the stored "account_id" preference against it.
     */
    private static final String ACCOUNT = "110248379615";

    @Test
    public void searchFromTheMenuShowsMatchesWithAdRowsOrNoResultAndOpensAnAlbum() throws Exception {
        BackendServer server = TestBackend.start();
        MainActivity activity = TestBackend.startMainActivity(null);
        View screen = searchScreen(activity);
        SearchView searchView = screen.findViewById(R.id.search_view);
        RecyclerView results = screen.findViewById(R.id.listview);
        TextView noResult = screen.findViewById(R.id.no_result);

        // A query no celebrity matches: the screen must show its no-result view and leave the
        // adapter with zero items.
        searchView.setQuery("zzz", true);
        TestBackend.idleUntil(() -> noResult.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, noResult.getVisibility());
        assertEquals(0, results.getAdapter().getItemCount());

        // The same search view is reused, so the wait is on a name from the new answer rather than
        // on the no-result view changing.
        searchView.setQuery("priya", true);
        TestBackend.idleUntil(() -> TestBackend.texts(results).contains("Lakshmi Priya"));
        // lastRequest returns the JSON body of the latest "search" call, which must carry the
        // typed query and the celebs type.
        JsonObject sent = server.lastRequest("search");
        assertEquals("priya", sent.get("q").getAsString());
        assertEquals("celebs", sent.get("type").getAsString());
        assertEquals(View.GONE, noResult.getVisibility());
        // an ad row first, then the two matches
        assertEquals(3, results.getAdapter().getItemCount());
        // View type 1 is what the adapter reports for the leading ad row; the text list below sees
        // only the two names.
        assertEquals(1, results.getAdapter().getItemViewType(0));
        assertEquals(List.of("Priya Anand", "Lakshmi Priya"), TestBackend.texts(results));

        // rowWithText hands back the RecyclerView's row, so the click reaches the row's own
        // listener; detailTitle stays null until an album screen with a view is on top.
        rowWithText(results, "Priya Anand").performClick();
        TestBackend.idleUntil(() -> "Priya Anand".equals(detailTitle(activity)));
        assertEquals("Priya Anand", detailTitle(activity));
    }

    @Test
    public void searchSubmittedWhileAnEarlierOneIsPendingShowsOnlyItsOwnMatches() throws Exception {
        BackendServer server = TestBackend.start();
        MainActivity activity = TestBackend.startMainActivity(null);
        View screen = searchScreen(activity);
        SearchView searchView = screen.findViewById(R.id.search_view);
        RecyclerView results = screen.findViewById(R.id.listview);
        // the backend answers one request at a time: holding it keeps the first search pending
        synchronized (server) {
            searchView.setQuery("priya", true);
            searchView.setQuery("nair", true);
        }
        // Waits for the later query's match, then idles a little more so the earlier query's late
        // answer can arrive; the list must still hold only the later match, not a mix.
        TestBackend.idleUntil(() -> TestBackend.texts(results).contains("Meera Nair"));
        TestBackend.idleBriefly();
        assertEquals(List.of("Meera Nair"), TestBackend.texts(results));
    }

    @Test
    public void failedSearchOffersRetryWhichRepeatsTheQuery() throws Exception {
        MainActivity activity = TestBackend.startMainActivity(null);
        // the search screen's client is built when it opens, while no backend listens on port
        int port = TestBackend.offline();
        // finally restores the backend even if opening the menu throws; the search screen keeps
        // the client it already built for the dead port.
        try {
            menu(activity, R.id.search);
        } finally {
            TestBackend.online();
        }
        TestBackend.idleUntil(() -> top(activity) instanceof SearchFragment);
        View screen = top(activity).getView();
        RecyclerView results = screen.findViewById(R.id.listview);
        ((SearchView) screen.findViewById(R.id.search_view)).setQuery("nair", true);
        // The failure message and its RETRY action are searched for across the whole window, not
        // only inside the search fragment's view.
        View decor = activity.getWindow().getDecorView();
        TestBackend.idleUntil(() -> TestBackend.texts(decor).contains("RETRY"));
        assertTrue(TestBackend.texts(decor).contains("Connection error!"));
        // After the failure the progress indicator must be hidden, not left spinning.
        assertEquals(View.GONE, screen.findViewById(R.id.main_progress).getVisibility());

        // A new server on the exact port the search screen's client targets, keyed with the app's
        // auth_key resource so it accepts the app's requests.
        BackendServer up = BackendServer.start(port, activity.getString(R.string.auth_key));
        try {
            rowWithText(decor, "RETRY").performClick();
            TestBackend.idleUntil(() -> TestBackend.texts(results).contains("Meera Nair"));
            // The retried request must repeat the last query, so RETRY resends "nair" rather than
            // starting a new search.
            assertEquals("nair", up.lastRequest("search").get("q").getAsString());
            assertEquals(List.of("Meera Nair"), TestBackend.texts(results));
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            up.stop();
        }
    }

    @Test
    public void previewToggleStoresTheQualityHandsItToTheGridsAndReloadsThem() throws Exception {
        MainActivity activity = TestBackend.startMainActivity(null);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The first pager page is the first image grid; its first image's controller id is the
        // baseline for detecting a reload.
        RecyclerView grid = pager.getChildAt(0).findViewById(R.id.recyclerView);
        String before = controllerId(grid);
        menu(activity, R.id.settings);
        TestBackend.idleUntil(() -> top(activity) instanceof SettingsFragment);
        ToggleButton toggle = activity.findViewById(R.id.togglePreview);
        // The toggle starts unchecked before any preference is stored.
        assertFalse(toggle.isChecked());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        toggle.performClick();
        // Any change of the controller id means the grid reloaded its images after the toggle.
        TestBackend.idleUntil(() -> !before.equals(controllerId(grid)));
        // Checking the toggle must store "m" under the preview_quality key and push the same value
        // to the activity's companion and the grid adapter.
        assertEquals("m", prefs.getString(activity.getString(R.string.preview_quality), null));
        assertEquals("m", MainActivity.Companion.getPreview_quality());
        assertEquals("m", ((TabFragmentAdapter) grid.getAdapter()).getPreview_quality());
        assertNotEquals(before, controllerId(grid));

        toggle.performClick();
        // Unchecking stores "n" again; only the stored value and the adapter's copy are checked,
        // not another reload.
        TestBackend.idleBriefly();
        assertEquals("n", prefs.getString(activity.getString(R.string.preview_quality), null));
        assertEquals("n", ((TabFragmentAdapter) grid.getAdapter()).getPreview_quality());
    }

    @Test
    public void signedInFavoritesTabListsTheStoredAlbumsWithPhotoCountsAndOpensOne() throws Exception {
        BackendServer server = TestBackend.start();
        // what an earlier sign-in left on the device
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("isLogged", true).commit();
        Context app = RuntimeEnvironment.getApplication();
        // Two photos of album 101 and one of album 103 in the local favorites table; the tab shows
        // one entry per album with its photo count.
        TestBackend.storeFavorite(app, "101", "Anjali Menon", "10101");
        TestBackend.storeFavorite(app, "101", "Anjali Menon", "10102");
        TestBackend.storeFavorite(app, "103", "Meera Nair", "10301");

        MainActivity activity = TestBackend.startMainActivity(null);
        RecyclerView list = favoritesList(activity);
        // Waits on the count text, which appears only once the album with two photos is listed.
        TestBackend.idleUntil(() -> TestBackend.texts(list).contains("Found 2 Photos"));
        // With isLogged set, the tab hides its sign-in button.
        assertEquals(View.GONE, activity.getMainFragment().getView().findViewById(R.id.sign_in_button).getVisibility());
        // newest first
        assertEquals(List.of("Meera Nair", "Found 1 Photos", "Anjali Menon", "Found 2 Photos"), TestBackend.texts(list));

        rowWithText(list, "Anjali Menon").performClick();
        TestBackend.idleUntil(() -> "Anjali Menon".equals(detailTitle(activity)));
        assertEquals("Anjali Menon", detailTitle(activity));
    }

    @Test
    public void signInFromTheFavoritesTabLogsInStoresTheSessionAndSyncsFavorites() throws Exception {
        BackendServer server = TestBackend.start();
        MainActivity activity = TestBackend.startMainActivity(null);
        // the account saved two photos on another device
        CreateService service = ServiceGenerator.getClient().create(CreateService.class);
        // DefaultObject is reused as the request body: a login first to obtain a token, then
        // save_favorite for album 104; toBlocking().first() blocks until each answer arrives, so
        // both photos are saved before the app signs in.
        DefaultObject body = new DefaultObject(activity);
        body.setAction("login");
        body.setAccount_id(ACCOUNT);
        body.setToken(service.login(body).toBlocking().first().getResult().getToken());
        body.setAction("save_favorite");
        body.setAid("104");
        for (String pid : new String[]{"10401", "10402"}) {
            body.setPid(pid);
            service.saveFavorite(body).toBlocking().first();
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Removes no_ads so the test can see the login answer write it.
        prefs.edit().remove("no_ads").commit();

        RecyclerView list = favoritesList(activity);
        Intent signIn = signInFromFavoritesTab(activity);
        // The sign-in screen must start Google's sign-in activity.
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());
        // Feeds the sign-in result back with ACCOUNT and an email, which makes the app send its
        // login request.
        TestBackend.answerGoogleSignIn(activity, signIn, ACCOUNT, "reader@mail.example");
        TestBackend.idleUntil(() -> TestBackend.texts(list).contains("Found 2 Photos"));
        // the screen closed, and the tab's listener reloaded it from the synced database
        assertEquals(List.of("Divya Krishnan", "Found 2 Photos"), TestBackend.texts(list));
        assertFalse(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LoginFragment));

        // The login body carries the account id and email taken from the sign-in result.
        JsonObject login = server.lastRequest("login");
        assertEquals(ACCOUNT, login.get("account_id").getAsString());
        assertEquals("reader@mail.example", login.get("email").getAsString());
        assertEquals(ACCOUNT, prefs.getString("account_id", null));
        // The stored token must be the one the app then sent with sync_favorites, i.e. the token
        // the login answer returned.
        assertEquals(server.lastRequest("sync_favorites").get("token").getAsString(), prefs.getString("token", null));
        assertTrue(prefs.getBoolean("isLogged", false));
        // After login no_ads is present and false, so the login answer wrote it.
        assertTrue(prefs.contains("no_ads"));
        assertFalse(prefs.getBoolean("no_ads", true));
    }

    @Test
    public void failedLoginOffersRetryWhichSignsInWithTheSameAccount() throws Exception {
        MainActivity activity = TestBackend.startMainActivity(null);
        // Selecting the Favorites tab first puts its sign-in button on screen.
        favoritesList(activity);
        // The backend goes offline before the sign-in screen opens, so the client that screen
        // builds targets the dead port.
        int port = TestBackend.offline();
        Intent signIn = signInWhileOffline(activity);
        TestBackend.answerGoogleSignIn(activity, signIn, ACCOUNT, "reader@mail.example");
        View decor = activity.getWindow().getDecorView();
        TestBackend.idleUntil(() -> TestBackend.texts(decor).contains("RETRY"));
        // A failed login shows "Network Failure!" with RETRY and keeps the sign-in screen on top.
        assertTrue(TestBackend.texts(decor).contains("Network Failure!"));
        assertTrue(top(activity) instanceof LoginFragment);

        BackendServer up = BackendServer.start(port, activity.getString(R.string.auth_key));
        try {
            // RETRY must resend the login for the same account without a new Google sign-in
            // answer.
            rowWithText(decor, "RETRY").performClick();
            // Success closes the sign-in screen and stores isLogged.
            TestBackend.idleUntil(() -> !(top(activity) instanceof LoginFragment));
            assertEquals(ACCOUNT, up.lastRequest("login").get("account_id").getAsString());
            assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isLogged", false));
            assertFalse(top(activity) instanceof LoginFragment);
        } finally {
            up.stop();
        }
    }

    @Test
    public void loginFailingAfterTheDeviceTurnsLeavesTheAppRunning() throws Exception {
        // false: the network goes silent from the login request on.
        failAfterTheDeviceTurns(false);
    }

    @Test
    public void favoritesSyncFailingAfterTheDeviceTurnsLeavesTheAppRunning() throws Exception {
        // true: the login is answered, then the favorites sync is the request left pending.
        failAfterTheDeviceTurns(true);
    }

    /**
     * Signs in from the Favorites tab while the network takes requests and answers none, from
     * the login on or, once the backend answered the login, from the favorites sync on. The
     * device turns (the activity and its screens are made anew), then the network drops, so the
     * pending request fails for the sign-in screen that is gone; the app must not crash.
     */
    private static void failAfterTheDeviceTurns(boolean loginAnswered) throws Exception {
        MainActivity activity = TestBackend.startMainActivity(null);
        favoritesList(activity);
        int port = TestBackend.offline();
        Intent signIn = signInWhileOffline(activity);
        // A real server answers only the login, then stops, so the sync that follows goes to the
        // silent socket below.
        if (loginAnswered) {
            BackendServer up = BackendServer.start(port, activity.getString(R.string.auth_key));
            TestBackend.answerGoogleSignIn(activity, signIn, ACCOUNT, "reader@mail.example");
            // The login is handled on the server's own thread, so the test polls until it is
            // recorded before stopping that server.
            while (up.lastRequest("login") == null) {
                Thread.sleep(10);
            }
            up.stop();
        }
        // from here on the network takes requests and answers none, until it drops once the device has turned
        ServerSocket silent = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        // accept gives up after 10 s, so the thread does not wait forever if no request is sent.
        silent.setSoTimeout(10_000);
        Thread drop = new Thread(() -> {
            try (Socket pending = silent.accept()) {
                // Holds the accepted connection open until recreate has destroyed the old
                // activity, so the failure lands after the device turns.
                while (!activity.isDestroyed()) {
                    Thread.sleep(10);
                }
                // Closing the listener first keeps the rebuilt activity's requests from being
                // accepted and held.
                silent.close();
                // closing resets the connection
                pending.setSoLinger(true, 0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        drop.start();
        if (loginAnswered) {
            // the login's answer is stored, then the sync is sent
            TestBackend.idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isLogged", false));
        } else {
            // Without a login answer, the sign-in result sends the login now, straight to the
            // silent socket.
            TestBackend.answerGoogleSignIn(activity, signIn, ACCOUNT, "reader@mail.example");
        }
        // a fault in a result's callback reaches the main thread's handler, which ends the app
        List<Throwable> crashes = new ArrayList<>();
        // The main thread's handler is saved and replaced by one that records the fault instead of
        // ending the app; finally puts it back.
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // recreate destroys the activity and builds a new one; join waits for the reset
            // connection, and idleBriefly lets the failure callback run on the main looper.
            activity.recreate();
            TestBackend.idleUntil(activity::isDestroyed);
            drop.join();
            TestBackend.idleBriefly();
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(handler);
        }
        assertTrue(activity.isDestroyed());
        // An empty list means no callback threw after its screen was gone.
        assertEquals(List.of(), crashes);
    }

    @Test
    public void deeplinkActivityRoutesADetailLinkToItsAlbumAndOtherPathsToTheMainScreen() throws Exception {
        BackendServer server = TestBackend.start();
        // A detail link with only an aid, and an unrelated path, both route to MainActivity
        // without an "item" extra.
        for (String other : new String[]{"https://celebrity-album.example/detail/103", "https://celebrity-album.example/about"}) {
            Intent routed = route(other);
            assertEquals(MainActivity.class.getName(), routed.getComponent().getClassName());
            assertFalse(routed.hasExtra("item"));
        }

        // A detail link with aid and name is routed with its item, and the routed intent starts
        // MainActivity directly on that album.
        MainActivity activity = TestBackend.startMainActivity(route("https://celebrity-album.example/detail/103/Meera%20Nair"));
        // The gallery on top holds album 103's photos, fetched with detail_page for that aid and
        // the gallery_view type.
        assertEquals(List.of("10301", "10302", "10303", "10304", "10305", "10306"), AlbumTest.rows(AlbumTest.galleryOnTop(activity).getList()));
        JsonObject sent = server.lastRequest("detail_page");
        assertEquals("103", sent.get("aid").getAsString());
        assertEquals("gallery_view", sent.get("type").getAsString());
        // The album screen may not be on top here, so it is searched among all the activity's
        // fragments; get() fails if none exists.
        DetailFragment album = (DetailFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DetailFragment).findFirst().get();
        assertEquals("Meera Nair", ((TextView) album.getView().findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void appLinkWithThreeSegmentsOpensTheAlbumItNames() throws Exception {
        BackendServer server = TestBackend.start();
        // A link with celebs, an aid and "album" opens that album and sends an "album" request for
        // aid 104.
        MainActivity activity = TestBackend.startMainActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://celebrity-album.example/celebs/104/album")));
        TestBackend.idleUntil(() -> "Divya Krishnan".equals(detailTitle(activity)));
        assertEquals("Divya Krishnan", detailTitle(activity));
        assertEquals("104", server.lastRequest("album").get("aid").getAsString());
    }

    @Test
    public void appLinkWithFourSegmentsOpensTheGalleryWithItsTitle() throws Exception {
        MainActivity activity = TestBackend.startMainActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://celebrity-album.example/celebs/101/list/Audio+Launch")));
        // the link names no gallery: the album's photos, a page at a time
        assertEquals(List.of("10101", "10102", "10103", "10104", "10105", "10106", "10107", "10108"), AlbumTest.rows(AlbumTest.galleryOnTop(activity).getList()));
        // The fourth segment becomes the toolbar title, with "+" read as a space.
        assertEquals("Audio Launch", ((TextView) top(activity).getView().findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void notificationResultExtraOpensItsGallery() throws Exception {
        TestBackend.start();
        // The "result" extra is JSON naming aid, titleid, title, name and a list type, as a
        // notification would carry it.
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("result", "{\"aid\":\"104\",\"titleid\":\"1041\",\"title\":\"Press Meet\",\"name\":\"Divya Krishnan\",\"type\":\"list\"}");
        MainActivity activity = TestBackend.startMainActivity(notification);
        // Waits for the view too, since the gallery can be on top before its view is built.
        TestBackend.idleUntil(() -> top(activity) instanceof GalleryViewFragment && top(activity).getView() != null);
        assertEquals("Press Meet", ((TextView) top(activity).getView().findViewById(R.id.toolbar_title)).getText().toString());
        // the album's own tabs ask for detail_page too, so the gallery's rows show what it asked for
        assertEquals(List.of("10451", "10452", "10453"), AlbumTest.rows(AlbumTest.galleryOnTop(activity).getList()));
    }

    @Test
    public void deepLinkIndexReadsItsLinksAidTypeAndTitle() {
        // DeepLinkIndex reads aid, type and title from the link's three path segments, decoding
        // "+" in the title.
        DeepLinkIndex index = Robolectric.buildActivity(DeepLinkIndex.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://gallery.example/104/list/Press+Meet"))).setup().get();
        assertEquals("104", index.aid);
        assertEquals("list", index.type);
        assertEquals("Press Meet", index.title);

        index = Robolectric.buildActivity(DeepLinkIndex.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://gallery.example/104"))).setup().get();
        // A single path segment yields no aid.
        assertNull(index.aid);
    }

    /** Opens search from the main menu and returns its screen. */
    private static View searchScreen(MainActivity activity) throws InterruptedException {
        menu(activity, R.id.search);
        TestBackend.idleUntil(() -> top(activity) instanceof SearchFragment);
        return top(activity).getView();
    }

    /** Chooses a main-menu item as a tap on it does. */
    private static void menu(MainActivity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        // Lets the fragment transaction the menu handler starts run before the caller looks for
        // the new screen.
        TestBackend.idleBriefly();
    }

    /** The album name an open album screen shows, or null. */
    private static String detailTitle(MainActivity activity) {
        Fragment top = top(activity);
        // The top fragment can exist before its view does, so both checks are needed before
        // reading the title.
        if (!(top instanceof DetailFragment) || top.getView() == null) {
            return null;
        }
        return ((TextView) top.getView().findViewById(R.id.toolbar_title)).getText().toString();
    }

    /** The shown view under root holding a text view with that text, as its direct row or itself. */
    private static View rowWithText(View root, String text) {
        // Depth-first: a text view with exactly this text is itself the match.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = rowWithText(group.getChildAt(i), text);
                if (found != null) {
                    // Inside a RecyclerView the matching row, the direct child, is returned so
                    // clicks hit the row's listener; elsewhere the deeper match passes up
                    // unchanged. For RecyclerView > row > TextView the result is the row.
                    return root instanceof RecyclerView ? group.getChildAt(i) : found;
                }
            }
        }
        // No match anywhere below root gives null, so a following click throws.
        return null;
    }

    /** The id of the controller on the first image of a grid; a new load gives a new id. */
    private static String controllerId(RecyclerView grid) {
        // findViewById returns the first matching image in the grid's traversal, which is the
        // first card.
        SimpleDraweeView image = grid.findViewById(R.id.image);
        // A new image load gives the card a new controller, and so a new id.
        return ((AbstractDraweeController<?, ?>) image.getController()).getId();
    }

    /** Selects the Favorites tab and returns its list. */
    private static RecyclerView favoritesList(MainActivity activity) throws InterruptedException {
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // The Favorites tab is at index 3 of the main tab strip.
        tabs.getTabAt(3).select();
        TestBackend.idleBriefly();
        // The page fragment lives in the main fragment's child manager; get() fails if the tab has
        // not built it.
        Fragment page = activity.getMainFragment().getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FavoritesPageFragment).findFirst().get();
        return page.getView().findViewById(R.id.recyclerView);
    }

    /**
     * Taps the Favorites tab's sign-in button, then the sign-in dialog's, and returns the Google
     * sign-in intent the screen started.
     */
    private static Intent signInFromFavoritesTab(MainActivity activity) throws InterruptedException {
        Fragment page = activity.getMainFragment().getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FavoritesPageFragment).findFirst().get();
        ViewGroup tabButton = page.getView().findViewById(R.id.sign_in_button);
        assertEquals(View.VISIBLE, tabButton.getVisibility());
        // The tab's sign-in button is a group, and its first child is what takes the click.
        tabButton.getChildAt(0).performClick();
        // Waits until the sign-in screen is on top and its dialog is showing.
        TestBackend.idleUntil(() -> top(activity) instanceof LoginFragment && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        TestBackend.idleBriefly();
        // Starting sign-in dismisses the dialog.
        assertFalse(dialog.isShowing());
        // Robolectric records the intent the activity started for a result instead of launching
        // it.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        return started.intent;
    }

    /**
     * Taps sign-in as signInFromFavoritesTab does while the device is off the network, so the
     * sign-in screen's client, built when it opens, reaches the port where nothing listens yet.
     */
    private static Intent signInWhileOffline(MainActivity activity) throws Exception {
        // The caller has already taken the backend offline; finally brings it back even if the
        // taps fail.
        try {
            return signInFromFavoritesTab(activity);
        } finally {
            TestBackend.online();
        }
    }

    /** The intent DeeplinkActivity starts for a link. */
    private static Intent route(String link) {
        DeeplinkActivity router = Robolectric.buildActivity(DeeplinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        // The router must finish right after starting its target.
        assertTrue(router.isFinishing());
        return shadowOf(router).getNextStartedActivity();
    }

}
