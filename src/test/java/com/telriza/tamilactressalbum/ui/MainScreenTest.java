/*
 * Robolectric tests that start MainActivity against a local backend server through TestBackend.
 * Each test then acts on the activity's tabs, album grids, toolbar menu and back button, and
 * asserts on views, preferences, toasts, dialogs, started intents and the request the server last
 * recorded for an action. Comparing lastRequest results by identity (assertSame or assertNotSame)
 * shows whether the app sent a new request in between. The static helpers find a tab's grid, count
 * album rows by view type, tap cards, fire a pull-to-refresh, and advance the shadow clock before
 * idling. Tests that take the backend offline restore it in a finally block, so a failed assertion
 * still leaves it online for later tests.
 */
package com.telriza.tamilactressalbum.ui;

import static com.telriza.tamilactressalbum.TestBackend.top;
import static com.telriza.tamilactressalbum.TestBackend.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.telriza.tamilactressalbum.R;
import com.telriza.tamilactressalbum.TestBackend;
import com.telriza.tamilactressalbum.network.CreateService;
import com.telriza.tamilactressalbum.network.DefaultObject;
import com.telriza.tamilactressalbum.network.ServiceGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import server.BackendServer;

/**
 * Robolectric builds the activity, its fragments and dialogs on the JVM and supplies the shadows
 * used below for the clock, toasts, dialogs, permissions and started activities.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** The first tab's album grid. */
    static RecyclerView firstGrid(MainActivity activity) {
        // This takes the pager's first child view rather than looking up a page by tab index, and
        // it is used only right after start; grid() finds a tab by its fragment argument instead.
        ViewPager pager = activity.findViewById(R.id.view_pager);
        return ((ViewGroup) pager.getChildAt(0)).findViewById(R.id.recyclerView);
    }

    /** The album grid of the main screen's tab at index. */
    static RecyclerView grid(MainActivity activity, int tab) {
        // Only pages the pager has already created are child fragments here, so a test opens a tab
        // before asking for its grid, as azListTabShowsNameRows does with tab 2.
        for (Fragment page : activity.getMainFragment().getChildFragmentManager().getFragments()) {
            // A page is matched by the integer "page" in its arguments, not by its position in the
            // fragment list.
            if (page instanceof PageFragment && page.requireArguments().getInt("page") == tab) {
                return page.requireView().findViewById(R.id.recyclerView);
            }
        }
        // This is reached when the tab's page has not been created, and it fails the test.
        throw new AssertionError("no tab " + tab);
    }

    /** How many rows of the grid are albums (not loader, ad or banner rows). */
    static int albums(RecyclerView grid) {
        // View type 0 marks an album row. In the Latest grid after start, row 0 is type 4 (the
        // banner with R.id.banner), row 9 is type 3 (an ad row), and this count gives 8.
        int n = 0;
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            n += grid.getAdapter().getItemViewType(i) == 0 ? 1 : 0;
        }
        return n;
    }

    static View decor(MainActivity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Taps the album card named name in the grid, and lets the app act on it. */
    static void tapAlbum(RecyclerView grid, String name) {
        // Only the cards currently laid out as child views are searched, not every adapter item,
        // so the named album must be on screen.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View card = grid.getChildAt(i);
            TextView label = card.findViewById(R.id.name);
            // Non-album rows have no R.id.name view; the null check skips them.
            if (label != null && name.contentEquals(label.getText())) {
                // The click goes to the card's image view, not the card itself, and the idle
                // afterwards lets the resulting fragment transaction run.
                card.findViewById(R.id.image).performClick();
                TestBackend.idleBriefly();
                return;
            }
        }
        throw new AssertionError("no card " + name);
    }

    /**
     * Advancing the shadow clock makes delayed work due, such as ad readiness or the back-press
     * window; the idle then runs it.
     */
    static void later(Duration time) {
        ShadowSystemClock.advanceBy(time);
        TestBackend.idleBriefly();
    }

    @Test
    public void appStartsWithToolbarTabsAndTheFirstTabsAlbums() throws Exception {
        MainActivity activity = TestBackend.startMainActivity(null);

        assertNotNull(activity.findViewById(R.id.toolbar));
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // There are four tabs, and labels are checked for indexes 0, 2 and 3.
        assertEquals(4, tabs.getTabCount());
        assertEquals("Latest", tabs.getTabAt(0).getText().toString());
        assertEquals("A-Z List", tabs.getTabAt(2).getText().toString());
        assertEquals("Favorites", tabs.getTabAt(3).getText().toString());
        List<String> grid = TestBackend.texts(firstGrid(activity));
        assertTrue(grid.toString(), grid.contains("Anjali Menon"));
        assertTrue(grid.toString(), grid.contains("Priya Anand"));
        assertEquals(View.VISIBLE, firstGrid(activity).getVisibility());
    }

    @Test
    public void tabsAreFetchedOnFirstStartThenReadFromTheirCache() throws Exception {
        BackendServer server = TestBackend.start();
        // This is captured before the activity starts, so a different object afterwards proves
        // that start sent its own tab request.
        JsonObject before = server.lastRequest("main_tab_sections");
        MainActivity first = TestBackend.startMainActivity(null);
        JsonObject fetched = server.lastRequest("main_tab_sections");
        assertNotNull(fetched);
        assertNotSame(before, fetched);
        // The fetched tabs are cached as JSON under "main_tabs_v2"; the check is that the cache
        // includes the "A-Z List" tab name.
        String cached = PreferenceManager.getDefaultSharedPreferences(first).getString("main_tabs_v2", null);
        assertTrue(cached, cached != null && cached.contains("\"A-Z List\""));

        MainActivity second = TestBackend.startMainActivity(null);
        // The same object as after the first start means the second start sent no tab request, yet
        // still shows all four tabs from the cache.
        assertSame(fetched, server.lastRequest("main_tab_sections"));
        TabLayout tabs = second.findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Favorites", tabs.getTabAt(3).getText().toString());
    }

    @Test
    public void failedTabFetchShowsConnectionErrorWhoseRetryFetchesAgain() throws Exception {
        // offline() returns the port the app keeps using, so a server started on it later answers
        // the retry.
        int port = TestBackend.offline();
        BackendServer back = null;
        try {
            MainActivity activity = TestBackend.startMainActivity(null);
            TabLayout tabs = activity.findViewById(R.id.tab_layout);
            // With the tab fetch failed, there are no tabs and the connection error with its RETRY
            // action is shown.
            assertEquals(0, tabs.getTabCount());
            assertNotNull(withText(decor(activity), "Connection error!"));

            // The backend is brought back on that same port with the app's own auth_key string
            // before RETRY is tapped.
            back = BackendServer.start(port, activity.getString(R.string.auth_key));
            withText(decor(activity), "RETRY").performClick();
            TestBackend.idleUntil(() -> tabs.getTabCount() == 4);
            assertEquals(4, tabs.getTabCount());
            assertNotNull(back.lastRequest("main_tab_sections"));
        } finally {
            // back stays null if anything fails before the server started, so only a started
            // server is stopped.
            if (back != null) {
                back.stop();
            }
            TestBackend.online();
        }
    }

    @Test
    public void scrollingToTheEndPagesToTheBackendsLastPage() throws Exception {
        BackendServer server = TestBackend.start();
        MainActivity activity = TestBackend.startMainActivity(null);
        RecyclerView grid = grid(activity, 0);
        // The first page request carries page 1 and yields 8 albums.
        assertEquals(8, albums(grid));
        assertEquals(1, server.lastRequest("main_page").get("page").getAsInt());

        // Scrolling to the last adapter position triggers the next page; page 2 adds 4 albums, so
        // 8 + 4 = 12.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        TestBackend.idleUntil(() -> albums(grid) == 12);
        assertEquals(12, albums(grid));
        assertEquals(2, server.lastRequest("main_page").get("page").getAsInt());

        // the backend said page 2 was the last one
        JsonObject last = server.lastRequest("main_page");
        // Scrolling to the end again must send no further main_page request, which assertSame
        // checks, and the count stays at 12; waiting for "Nithya Ram" only ensures the end rows
        // were laid out.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        TestBackend.idleUntil(() -> TestBackend.texts(grid).contains("Nithya Ram"));
        assertTrue(TestBackend.texts(grid).contains("Nithya Ram"));
        assertSame(last, server.lastRequest("main_page"));
        assertEquals(12, albums(grid));
    }

    @Test
    public void swipeRefreshReloadsTheGridFromPageOne() throws Exception {
        BackendServer server = TestBackend.start();
        MainActivity activity = TestBackend.startMainActivity(null);
        RecyclerView grid = grid(activity, 0);
        // This is the total row count including banner and ad rows; matching it after the refresh
        // shows page one replaced the rows rather than being appended.
        int rows = grid.getAdapter().getItemCount();
        JsonObject first = server.lastRequest("main_page");

        SwipeRefreshLayout swipe = pullToRefresh(grid);
        TestBackend.idleUntil(() -> !swipe.isRefreshing());

        assertFalse(swipe.isRefreshing());
        // A new request object with page 1 shows the refresh reloads from the start instead of
        // repeating the last page.
        assertNotSame(first, server.lastRequest("main_page"));
        assertEquals(1, server.lastRequest("main_page").get("page").getAsInt());
        assertEquals(rows, grid.getAdapter().getItemCount());
        assertEquals(8, albums(grid));
    }

    @Test
    public void refreshAfterPagingShowsPageOneEachTime() throws Exception {
        MainActivity activity = TestBackend.startMainActivity(null);
        RecyclerView grid = grid(activity, 0);
        // The row count of the freshly started grid is the shape every refresh below must return
        // to.
        int rows = grid.getAdapter().getItemCount();
        grid.scrollToPosition(rows - 1);
        TestBackend.idleUntil(() -> albums(grid) == 12);
        grid.scrollToPosition(0);
        TestBackend.idleBriefly();

        // The refresh runs twice, so a refresh that follows another refresh must also restore page
        // one: same row count, 8 albums, and the type 4 banner at row 0.
        for (int i = 0; i < 2; i++) {
            SwipeRefreshLayout swipe = pullToRefresh(grid);
            TestBackend.idleUntil(() -> !swipe.isRefreshing());
            assertNull(withText(decor(activity), "Connection error!"));
            assertEquals(rows, grid.getAdapter().getItemCount());
            assertEquals(8, albums(grid));
            assertEquals(4, grid.getAdapter().getItemViewType(0));
        }
    }

    @Test
    public void refreshWhileTheNextPageLoadsShowsPageOneOnly() throws Exception {
        BackendServer server = TestBackend.start();
        MainActivity activity = TestBackend.startMainActivity(null);
        RecyclerView grid = grid(activity, 0);
        int rows = grid.getAdapter().getItemCount();
        SwipeRefreshLayout swipe;
        // the backend answers one request at a time: holding it keeps page 2 from arriving
        synchronized (server) {
            grid.scrollToPosition(rows - 1);
            // Growing past the start count shows the next-page load has begun in the grid while
            // the held server still cannot send page 2.
            TestBackend.idleUntil(() -> grid.getAdapter().getItemCount() > rows);
            grid.scrollToPosition(0);
            TestBackend.idleBriefly();
            // The refresh is fired while page 2 is still pending, so both replies arrive only
            // after the lock is released.
            swipe = pullToRefresh(grid);
        }
        TestBackend.idleUntil(() -> !swipe.isRefreshing());
        TestBackend.idleBriefly();

        assertNull(withText(decor(activity), "Connection error!"));
        // The refresh request is the last one the server sees, and the late page 2 reply must not
        // add rows to the refreshed grid.
        assertEquals(1, server.lastRequest("main_page").get("page").getAsInt());
        assertEquals(rows, grid.getAdapter().getItemCount());
        assertEquals(8, albums(grid));
        assertEquals(4, grid.getAdapter().getItemViewType(0));
    }

    /** What a pull-down on the grid ends in: the spinner shows and the grid's refresh listener runs. */
    static SwipeRefreshLayout pullToRefresh(RecyclerView grid) throws ReflectiveOperationException {
        // The grid's direct parent must be the SwipeRefreshLayout; any other parent makes this
        // cast throw.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) grid.getParent();
        // SwipeRefreshLayout keeps its refresh listener in the private field mListener, so it is
        // read by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // setRefreshing(true) only shows the spinner and does not notify the listener, so the
        // listener is called directly afterwards, as a finished pull gesture would do.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        return swipe;
    }

    @Test
    public void failedGridLoadOffersRetry() throws Exception {
        TestBackend.start();
        // Pre-caching two tabs means start needs no tab fetch, so the connection error comes only
        // from the grid's page load.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("main_tabs_v2", "[{\"name\":\"Latest\"},{\"name\":\"Popular\"}]").commit();
        int port = TestBackend.offline();
        BackendServer back = null;
        try {
            MainActivity activity = TestBackend.startMainActivity(null);
            RecyclerView grid = grid(activity, 0);
            // The failed page load leaves the first tab's adapter with no rows at all, not even
            // banner or ad rows.
            assertEquals(0, grid.getAdapter().getItemCount());
            assertNotNull(withText(decor(activity), "Connection error!"));

            back = BackendServer.start(port, activity.getString(R.string.auth_key));
            withText(decor(activity), "RETRY").performClick();
            TestBackend.idleUntil(() -> albums(grid) == 8);
            assertEquals(8, albums(grid));
            // The page request's "type" is the tab's name from the cached list.
            assertEquals("Latest", back.lastRequest("main_page").get("type").getAsString());
        } finally {
            if (back != null) {
                back.stop();
            }
            TestBackend.online();
        }
    }

    @Test
    public void azListTabShowsNameRows() throws Exception {
        MainActivity activity = TestBackend.startMainActivity(null);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // Clicking the A-Z List tab creates its page, which grid() can then find by index 2.
        tabs.getTabAt(2).view.performClick();
        RecyclerView grid = grid(activity, 2);
        // Name rows in this tab also count as view type 0.
        TestBackend.idleUntil(() -> albums(grid) > 0);

        List<String> names = TestBackend.texts(grid);
        int first = names.indexOf("Anjali Menon");
        assertTrue(names.toString(), first >= 0);
        // Three consecutive rows must be in alphabetical order, starting where "Anjali Menon"
        // appears.
        assertEquals(List.of("Anjali Menon", "Bhavana Rao", "Chitra Devi"), names.subList(first, first + 3));
        for (int i = 0; i < grid.getChildCount(); i++) {
            // No row in this tab has an image view, so these are name-only rows, unlike the album
            // cards.
            assertNull(grid.getChildAt(i).findViewById(R.id.image));
        }
    }

    @Test
    public void firstPageOfTheFirstTabSetsAppRatedAndNoAds() throws Exception {
        TestBackend.start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // a device whose rating the backend has recorded, and which had ads off at its last start
        prefs.edit().putString("secure_android_id", "t5-rated-device").putBoolean("no_ads", true)
                .putString("version", "63").commit();
        // The rating is sent through the app's own service client and blocked on, so the backend
        // records this device as rated before the activity starts.
        DefaultObject rating = new DefaultObject(RuntimeEnvironment.getApplication());
        rating.setAction("update_rating");
        ServiceGenerator.getClient().create(CreateService.class).updateRating(rating).toBlocking().first();

        MainActivity activity = TestBackend.startMainActivity(null);

        // After the first tab's first page loads, the rate dialog flag is off, and no_ads is false
        // both in the companion and in the stored preference that was set to true before.
        assertFalse(MainActivity.Companion.getShow_rate_dialog());
        assertFalse(MainActivity.Companion.getNo_ads());
        assertFalse(prefs.getBoolean("no_ads", true));
        // Row 0 of the first grid is the type 4 banner row.
        assertEquals(4, grid(activity, 0).getAdapter().getItemViewType(0));
    }

    @Test
    public void tappingAnAlbumOpensIt() throws Exception {
        MainActivity activity = TestBackend.startMainActivity(null);
        tapAlbum(grid(activity, 0), "Anjali Menon");

        assertTrue(top(activity) instanceof DetailFragment);
        TextView title = top(activity).requireView().findViewById(R.id.toolbar_title);
        assertEquals("Anjali Menon", title.getText().toString());
        // Opening an album adds exactly one back stack entry, and the detail toolbar shows the
        // album's name.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void gridsShowAdRowsAndTheRemoveAdsBanner() throws Exception {
        MainActivity activity = TestBackend.startMainActivity(null);
        // the banner ad loaded at start is the view the grids' ad rows show
        AdView adView = activity.getBannerAdView();
        // The activity's banner AdView uses the admob_billboard unit.
        assertEquals(activity.getString(R.string.admob_billboard), adView.getAdUnitId());

        RecyclerView latest = grid(activity, 0);
        assertEquals(4, latest.getAdapter().getItemViewType(0));
        // In Latest, the banner is row 0 and an ad row (type 3) is row 9.
        assertEquals(3, latest.getAdapter().getItemViewType(9));

        // fewer albums than an ad's spacing: one "ad" row closes the grid, bound as an ad row
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).view.performClick();
        RecyclerView popular = grid(activity, 1);
        // The Popular tab loads 5 albums.
        TestBackend.idleUntil(() -> albums(popular) == 5);
        int last = popular.getAdapter().getItemCount() - 1;
        popular.scrollToPosition(last);
        TestBackend.idleUntil(() -> popular.findViewHolderForAdapterPosition(last) != null);
        View adRow = popular.findViewHolderForAdapterPosition(last).itemView;
        // The activity's single AdView is attached to the ad row that was bound, so the row's
        // itemView becomes its parent.
        assertSame(adRow, adView.getParent());

        popular.scrollToPosition(0);
        TestBackend.idleUntil(() -> popular.findViewHolderForAdapterPosition(0) != null);
        // Tapping the banner in row 0 opens the login screen.
        popular.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.banner).performClick();
        TestBackend.idleBriefly();
        assertTrue(top(activity) instanceof LoginFragment);
    }

    @Test
    public void interstitialIsShownWhenAnAlbumOpensOnceLoadedAndReady() throws Exception {
        MainActivity activity = TestBackend.startMainActivity(null);
        later(Duration.ofSeconds(2));
        // Two seconds after start, an interstitial has been loaded.
        assertNotNull(activity.getMInterstitialAd());

        // loaded but not yet ready
        tapAlbum(grid(activity, 0), "Anjali Menon");
        // At this point the ad is loaded but not yet ready, so opening an album leaves it in place
        // instead of showing it.
        assertNotNull(activity.getMInterstitialAd());
        activity.onBackPressed();
        TestBackend.idleBriefly();

        later(Duration.ofSeconds(5));
        // Five more seconds (seven after start) make it ready; opening an album now shows it,
        // consumes it, and the detail screen still opens.
        tapAlbum(grid(activity, 0), "Anjali Menon");
        assertTrue(top(activity) instanceof DetailFragment);
        assertNull(activity.getMInterstitialAd());
    }

    @Test
    public void rewardedAdIsLoadedAndFetchedAgainOnceShown() throws Exception {
        MainActivity activity = TestBackend.startMainActivity(null);
        // Storage permission is granted so that tapping download goes ahead rather than asking for
        // permission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RewardedAd shown = activity.getMRewardedAd();
        assertNotNull(shown);

        tapAlbum(grid(activity, 0), "Anjali Menon");
        View album = top(activity).requireView();
        TestBackend.idleUntil(() -> album.findViewById(R.id.download) != null);
        album.findViewById(R.id.download).performClick();
        TestBackend.idleBriefly();
        // After one download the counter reads 10, and the next tap shows the reward offer dialog
        // instead of downloading.
        assertEquals(10, MainActivity.Companion.getReward_download_count());
        album.findViewById(R.id.download).performClick();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the offer shows the rewarded ad; afterwards a different RewardedAd object must
        // be loaded in its place.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.idleBriefly();

        // the reward reset the count, then its download counted
        assertEquals(1, MainActivity.Companion.getReward_download_count());
        assertNotNull(activity.getMRewardedAd());
        assertNotSame(shown, activity.getMRewardedAd());
    }

    @Test
    public void menuItemsOpenTheirScreenOrIntent() throws Exception {
        MainActivity activity = TestBackend.startMainActivity(null);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        Menu menu = toolbar.getMenu();

        // Each screen-opening item pushes its fragment on top, and a back press pops it before the
        // next item is tried.
        menu.performIdentifierAction(R.id.search, 0);
        TestBackend.idleBriefly();
        assertTrue(top(activity) instanceof SearchFragment);
        activity.onBackPressed();
        menu.performIdentifierAction(R.id.settings, 0);
        TestBackend.idleBriefly();
        assertTrue(top(activity) instanceof SettingsFragment);
        activity.onBackPressed();
        menu.performIdentifierAction(R.id.remove_ads, 0);
        TestBackend.idleBriefly();
        assertTrue(top(activity) instanceof LoginFragment);
        activity.onBackPressed();
        menu.performIdentifierAction(R.id.privacy, 0);
        TestBackend.idleBriefly();
        assertTrue(top(activity) instanceof PrivacyPolicyFragment);

        menu.performIdentifierAction(R.id.rate, 0);
        // getNextStartedActivity removes the intent it returns from the queue, so each check reads
        // only the intent its own menu item started.
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate item opens the market details page for this app's package name.
        assertEquals("market://details?id=" + activity.getPackageName(), rate.getDataString());
        menu.performIdentifierAction(R.id.feedback, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The feedback item wraps an ACTION_SEND mail intent with a fixed subject inside a
        // chooser.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Feedback About Tamil Actress App", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void backPopsTheTopScreenThenAsksOnceBeforeExiting() throws Exception {
        MainActivity activity = TestBackend.startMainActivity(null);
        tapAlbum(grid(activity, 0), "Anjali Menon");

        // The first back press only pops the album detail screen; no toast is shown while a screen
        // is stacked above MainFragment.
        activity.onBackPressed();
        TestBackend.idleBriefly();
        assertTrue(top(activity) instanceof MainFragment);
        assertEquals(0, ShadowToast.shownToastCount());

        activity.onBackPressed();
        // On the main screen, the first back press only shows a toast and does not finish the
        // activity.
        assertEquals("Press Back Again To Exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // the second press must come within 5 s
        later(Duration.ofSeconds(5));
        // The earlier toast has expired, so this press counts as a first press again: it shows a
        // second toast and still does not finish.
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        // This press comes within the window of the previous one, so the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
