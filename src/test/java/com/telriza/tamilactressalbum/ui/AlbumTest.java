/*
 * Exercises album screens: tabs from detail_photos_tabs and their preference cache, photo pages
 * from detail_page with paging and ad rows, the Favorites tab read from the local database,
 * galleries, hearts with sign-in and replay, and downloads with reward and interstitial ads and
 * the rating sheet. Tests open an album by tapping it in the main grid, find tab pages by their
 * "page" argument, reduce lists to content-row ids with rows(), and reach a row's card by
 * scrolling its RecyclerView to it. Backend calls are checked by the identity of lastRequest
 * results: the same object means no new request, a different one means one was sent. Some helpers
 * are package-visible and used by other tests.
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
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.telriza.tamilactressalbum.BuildConfig;
import com.telriza.tamilactressalbum.R;
import com.telriza.tamilactressalbum.TestBackend;
import com.telriza.tamilactressalbum.db.DBHelper;
import com.telriza.tamilactressalbum.models.GalleryList;
import com.telriza.tamilactressalbum.network.DefaultObject;
import com.telriza.tamilactressalbum.tools.MySharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    /** Anjali Menon's first photo, the first card of her "Photos" tab. */
    private static final String PHOTO = "10101";

    @Test
    public void albumTabsComeFromDetailPhotosTabsAndLaterFromTheirCache() throws Exception {
        BackendServer server = TestBackend.start();
        // A snapshot of the latest tabs request before this test, so a new object afterwards
        // proves a fetch happened.
        JsonObject before = server.lastRequest("detail_photos_tabs");
        MainActivity activity = TestBackend.startMainActivity(null);
        DetailFragment first = openAlbum(activity, "Anjali Menon");
        JsonObject fetched = server.lastRequest("detail_photos_tabs");
        assertNotSame(before, fetched);
        assertEquals(List.of("Photos", "Stills", "Favorites"), tabs(first));
        // The fetched tabs are cached as JSON under detail_tabs_v2; the assertion message prints
        // what was cached.
        String cached = PreferenceManager.getDefaultSharedPreferences(activity).getString("detail_tabs_v2", null);
        assertTrue(cached, cached != null && cached.contains("\"Stills\""));

        activity.onBackPressed();
        TestBackend.idleUntil(() -> top(activity) instanceof MainFragment);
        DetailFragment second = openAlbum(activity, "Priya Anand");
        // The same request object after opening another album: its tabs came from the cache, not
        // the backend.
        assertSame(fetched, server.lastRequest("detail_photos_tabs"));
        assertEquals(List.of("Photos", "Stills", "Favorites"), tabs(second));
        assertEquals("Priya Anand", ((TextView) second.requireView().findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void aTabsPhotosComeFromDetailPageAndPageOnScrollingToTheLast() throws Exception {
        BackendServer server = TestBackend.start();
        MainActivity activity = TestBackend.startMainActivity(null);
        DetailPageFragment photos = page(openAlbum(activity, "Anjali Menon"), 0);
        // The first page holds eight photos, requested as page 1 of the Photos type for aid 101.
        assertEquals(List.of("10101", "10102", "10103", "10104", "10105", "10106", "10107", "10108"), rows(photos.getList()));
        JsonObject sent = server.lastRequest("detail_page");
        assertEquals("Photos", sent.get("type").getAsString());
        assertEquals("101", sent.get("aid").getAsString());
        assertEquals(1, sent.get("page").getAsInt());

        RecyclerView list = photos.requireView().findViewById(R.id.recyclerView);
        // Scrolling to the last position makes the page ask for the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestBackend.idleUntil(() -> rows(photos.getList()).size() == 10);
        // The two photos of page 2 are appended after the first eight.
        assertEquals(List.of("10109", "10110"), rows(photos.getList()).subList(8, 10));
        JsonObject last = server.lastRequest("detail_page");
        assertEquals(2, last.get("page").getAsInt());

        // the backend's last page: no more requests
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestBackend.idleBriefly();
        // The same request object: the scroll sent nothing new, and the list stays at ten.
        assertSame(last, server.lastRequest("detail_page"));
        assertEquals(10, rows(photos.getList()).size());
    }

    @Test
    public void favoritesTabListsTheAlbumsPhotosFromTheDatabase() throws Exception {
        BackendServer server = TestBackend.start();
        MainActivity activity = TestBackend.startMainActivity(null);
        // as sign-in's favorites sync writes them
        TestBackend.storeFavorite(activity, "101", "Anjali Menon", "10103");
        // A favorite of another album must not show in this album's tab.
        TestBackend.storeFavorite(activity, "102", "Priya Anand", "10201");
        DetailFragment album = openAlbum(activity, "Anjali Menon");
        JsonObject photosRequest = server.lastRequest("detail_page");

        // Index 2 is the Favorites tab.
        selectTab(album, 2);
        DetailPageFragment favorites = page(album, 2);
        TestBackend.idleUntil(() -> !rows(favorites.getList()).isEmpty());
        assertEquals(List.of("10103"), rows(favorites.getList()));
        // Rows read from the database come out already marked as favorites.
        assertTrue(item(favorites, "10103").getFavorite());
        // The Favorites tab reads the database and sends no detail_page of its own.
        assertSame(photosRequest, server.lastRequest("detail_page"));
    }

    @Test
    public void favoritesTabReadsPhotosPastItsFirst20OnScrollingToTheLastWithAnAdEvery8() throws Exception {
        MainActivity activity = TestBackend.startMainActivity(null);
        List<String> newestFirst = new ArrayList<>();
        // Stores 25 photos in ascending order; inserting each at the front leaves newestFirst in
        // reverse order, from 10125 down to 10101.
        for (int pid = 10101; pid <= 10125; pid++) {
            TestBackend.storeFavorite(activity, "101", "Anjali Menon", String.valueOf(pid));
            newestFirst.add(0, String.valueOf(pid));
        }
        DetailFragment album = openAlbum(activity, "Anjali Menon");
        selectTab(album, 2);
        DetailPageFragment favorites = page(album, 2);
        TestBackend.idleUntil(() -> !rows(favorites.getList()).isEmpty());
        assertEquals(newestFirst.subList(0, 20), rows(favorites.getList()));

        RecyclerView list = favorites.requireView().findViewById(R.id.recyclerView);
        // Scrolling to the end reads the last five stored photos.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestBackend.idleUntil(() -> rows(favorites.getList()).size() == 25);
        assertEquals(newestFirst, rows(favorites.getList()));
        // the ad that closes the first 20 is counted as an ad: the next still comes after photo 24
        assertEquals(List.of(0, 8, 16, 20, 24, 25), adsAfter(favorites.getList()));
    }

    @Test
    public void aPageWhoseViewIsMadeAgainWhileItsNextPageLoadsAsksForItAgain() throws Exception {
        BackendServer server = TestBackend.start();
        MainActivity activity = TestBackend.startMainActivity(null);
        DetailFragment album = openAlbum(activity, "Anjali Menon");
        DetailPageFragment photos = page(album, 0);

        // the backend answers one request at a time: holding it keeps page 2 from arriving
        synchronized (server) {
            RecyclerView list = photos.requireView().findViewById(R.id.recyclerView);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            // Lets the scroll send its page 2 request, which the held server cannot answer yet.
            TestBackend.idleBriefly();
            // Destroys and rebuilds the page's view while page 2 is still pending.
            remakeView(album.getChildFragmentManager(), photos);
        }
        // Once the server is released page 2 arrives; the list must hold the ten photos in order,
        // with no duplicates.
        TestBackend.idleUntil(() -> rows(photos.getList()).size() == 10);
        assertEquals(List.of("10101", "10102", "10103", "10104", "10105", "10106", "10107", "10108", "10109", "10110"), rows(photos.getList()));
        // Type "2" marks a loader row; none may be left behind after the rebuild.
        assertTrue(photos.getList().stream().noneMatch(row -> "2".equals(row.getType())));
    }

    @Test
    public void failedTabOrPhotoLoadOffersRetryWhichLoadsIt() throws Exception {
        MainActivity activity = TestBackend.startMainActivity(null);
        View decor = activity.getWindow().getDecorView();
        int port = TestBackend.offline();
        // null until a server is started, so finally stops only one that exists.
        BackendServer back = null;
        try {
            // no tabs cached yet: the tab fetch fails
            MainScreenTest.tapAlbum(MainScreenTest.firstGrid(activity), "Anjali Menon");
            TestBackend.idleUntil(() -> withText(decor, "RETRY") != null);
            assertNotNull(withText(decor, "Connection error!"));
            DetailFragment album = (DetailFragment) top(activity);
            // A failed tab fetch leaves the album with no tabs at all.
            assertEquals(List.of(), tabs(album));

            back = BackendServer.start(port, activity.getString(R.string.auth_key));
            withText(decor, "RETRY").performClick();
            // RETRY must fetch the tabs and then the first tab's photos.
            TestBackend.idleUntil(() -> page(album, 0) != null && !rows(page(album, 0).getList()).isEmpty());
            assertEquals(List.of("Photos", "Stills", "Favorites"), tabs(album));
            assertNotNull(back.lastRequest("detail_photos_tabs"));
            back.stop();
            // Cleared so finally does not stop the same server twice.
            back = null;
            activity.onBackPressed();
            // Back closes the album, and the failure prompt goes with it.
            TestBackend.idleUntil(() -> withText(decor, "RETRY") == null);

            // tabs from the cache, the photo page fails
            MainScreenTest.tapAlbum(MainScreenTest.firstGrid(activity), "Anjali Menon");
            TestBackend.idleUntil(() -> withText(decor, "RETRY") != null);
            assertNotNull(withText(decor, "Connection error!"));
            DetailFragment again = (DetailFragment) top(activity);
            assertEquals(List.of("Photos", "Stills", "Favorites"), tabs(again));
            // The tabs exist but the first page's list is empty after the failed load.
            assertEquals(List.of(), rows(page(again, 0).getList()));

            back = BackendServer.start(port, activity.getString(R.string.auth_key));
            withText(decor, "RETRY").performClick();
            // RETRY loads the first page of eight photos, again page 1 of Photos.
            TestBackend.idleUntil(() -> rows(page(again, 0).getList()).size() == 8);
            assertEquals("Photos", back.lastRequest("detail_page").get("type").getAsString());
            assertEquals(1, back.lastRequest("detail_page").get("page").getAsInt());
        } finally {
            TestBackend.online();
            if (back != null) {
                back.stop();
            }
        }
    }

    @Test
    public void listItemOpensItsGalleryFromDetailPageAndBackReturnsToTheAlbum() throws Exception {
        BackendServer server = TestBackend.start();
        MainActivity activity = TestBackend.startMainActivity(null);
        DetailFragment album = openAlbum(activity, "Anjali Menon");
        GalleryViewFragment gallery = openGallery(activity, album, "Audio Launch");
        // The gallery shows its own three photos, titled after the row that opened it.
        assertEquals(List.of("10151", "10152", "10153"), rows(gallery.getList()));
        assertEquals("Audio Launch", ((TextView) gallery.requireView().findViewById(R.id.toolbar_title)).getText().toString());
        JsonObject sent = server.lastRequest("detail_page");
        assertEquals("gallery_view", sent.get("type").getAsString());
        // The gallery asks detail_page with type gallery_view, its row's titleid, the album's aid
        // and page 1.
        assertEquals("1011", sent.get("titleid").getAsString());
        assertEquals("101", sent.get("aid").getAsString());
        assertEquals(1, sent.get("page").getAsInt());

        // the backend's only page: scrolling asks for no more
        RecyclerView list = gallery.requireView().findViewById(R.id.recyclerView);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestBackend.idleBriefly();
        // The same request object: no further page was asked for.
        assertSame(sent, server.lastRequest("detail_page"));

        activity.onBackPressed();
        // Back pops the gallery and leaves the album it came from on top, visible again.
        TestBackend.idleUntil(() -> top(activity) == album);
        assertSame(album, top(activity));
        assertFalse(gallery.isAdded());
        assertEquals(View.VISIBLE, album.requireView().getVisibility());
    }

    @Test
    public void aLinkedGalleryClosesIntoItsAlbumWhoseTabsLoadOnce() throws Exception {
        MainActivity activity = TestBackend.startMainActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://celebrity-album.example/celebs/101/list/Audio+Launch")));
        // The link opens the gallery straight away; back must then show its album beneath it.
        TestBackend.idleUntil(() -> top(activity) instanceof GalleryViewFragment);
        activity.onBackPressed();
        // Waits for exactly three tabs, so tabs loaded twice would keep this waiting until it
        // fails.
        TestBackend.idleUntil(() -> top(activity) instanceof DetailFragment && tabs((DetailFragment) top(activity)).size() == 3);
        DetailFragment album = (DetailFragment) top(activity);
        assertEquals(List.of("Photos", "Stills", "Favorites"), tabs(album));

        // a gallery opened from the album's own tab closes back to the same tabs
        openGallery(activity, album, "Audio Launch");
        activity.onBackPressed();
        TestBackend.idleUntil(() -> top(activity) == album);
        TestBackend.idleBriefly();
        // After closing the gallery the album still lists each tab once.
        assertEquals(List.of("Photos", "Stills", "Favorites"), tabs(album));
    }

    @Test
    public void reloadReplacesTheListInsteadOfAppendingItsFirstPageAgain() throws Exception {
        MainActivity activity = TestBackend.startMainActivity(null);
        DetailFragment album = openAlbum(activity, "Anjali Menon");
        GalleryViewFragment gallery = openGallery(activity, album, "Audio Launch");
        DetailPageFragment stills = page(album, 1);
        // The Stills tab lists a gallery row by its title, then two photos.
        assertEquals(List.of("Audio Launch", "10111", "10112"), rows(stills.getList()));

        // what the gallery's onCreateView runs whenever its view is made
        reload(gallery.getList(), gallery::loadFragment);
        // A reload replaces the gallery's rows instead of appending page 1 again.
        assertEquals(List.of("10151", "10152", "10153"), rows(gallery.getList()));
        // an album tab loads once; clearing that flag is the only way to load it again
        reload(stills.getList(), () -> {
            stills.setFragmentLoaded$tamilactressalbum(false);
            stills.loadFragment();
        });
        // The Stills tab likewise ends with the same three rows, not six.
        assertEquals(List.of("Audio Launch", "10111", "10112"), rows(stills.getList()));
    }

    @Test
    public void aGalleryMadeAgainAfterItsNextPageReloadsFromItsFirstPage() throws Exception {
        MainActivity activity = TestBackend.startMainActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://celebrity-album.example/celebs/101/list/Audio+Launch")));
        GalleryViewFragment gallery = galleryOnTop(activity);
        RecyclerView list = gallery.requireView().findViewById(R.id.recyclerView);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Page 2 brings the gallery to 15 photos, with ads at the start, after 8, and closing the
        // list after 15.
        TestBackend.idleUntil(() -> rows(gallery.getList()).size() == 15);
        assertEquals(List.of(0, 8, 15), adsAfter(gallery.getList()));

        // the view is made again twice, as when the screens beneath a replacing one come back
        for (int i = 0; i < 2; i++) {
            // reload waits until the last row is a different object, so this holds until the
            // rebuilt view's load has landed.
            reload(gallery.getList(), () -> remakeView(activity.getSupportFragmentManager(), gallery));
            // A rebuild must not show a failure prompt.
            assertNull(withText(activity.getWindow().getDecorView(), "RETRY"));
            // Each rebuild starts over from page 1: eight photos and ads after 0 and 8.
            assertEquals(List.of("10101", "10102", "10103", "10104", "10105", "10106", "10107", "10108"), rows(gallery.getList()));
            assertEquals(List.of(0, 8), adsAfter(gallery.getList()));
        }
    }

    @Test
    public void signedInHeartStoresThePhotoSendsSaveOrRemoveAndFlipsOnTheAnswer() throws Exception {
        BackendServer server = TestBackend.start();
        MainActivity activity = TestBackend.startMainActivity(null);
        // A fresh account id per run, so the backend holds a new session for it.
        String account = TestBackend.logIn(activity, "reader-" + System.nanoTime());
        DetailPageFragment photos = page(openAlbum(activity, "Anjali Menon"), 0);
        GalleryList photo = item(photos, PHOTO);

        card(photos, PHOTO).findViewById(R.id.favorite).performClick();
        // The tap writes the photo to the database at once, but its favorite flag waits for the
        // backend's answer.
        assertEquals(List.of(PHOTO), storedPhotos(activity));
        assertFalse(photo.getFavorite());
        TestBackend.idleUntil(photo::getFavorite);
        // The save request carries the photo's pid, its album's aid and the signed-in account.
        JsonObject saved = server.lastRequest("save_favorite");
        assertEquals(PHOTO, saved.get("pid").getAsString());
        assertEquals("101", saved.get("aid").getAsString());
        assertEquals(account, saved.get("account_id").getAsString());
        // Lets the card rebind so its heart shows the new state.
        TestBackend.idleBriefly();
        assertTrue(card(photos, PHOTO).findViewById(R.id.favorite).isSelected());

        card(photos, PHOTO).findViewById(R.id.favorite).performClick();
        // The second tap deletes the stored photo at once; the flag clears only after
        // remove_favorite is answered.
        assertEquals(List.of(), storedPhotos(activity));
        assertTrue(photo.getFavorite());
        TestBackend.idleUntil(() -> !photo.getFavorite());
        assertEquals(PHOTO, server.lastRequest("remove_favorite").get("pid").getAsString());
        TestBackend.idleBriefly();
        assertFalse(card(photos, PHOTO).findViewById(R.id.favorite).isSelected());
    }

    @Test
    public void unknownTokenSignsOutOpensSignInAndReplaysTheFavoriteAfterSignIn() throws Exception {
        BackendServer server = TestBackend.start();
        MainActivity activity = TestBackend.startMainActivity(null);
        MySharedPreferences prefs = MySharedPreferences.getInstance(activity);
        // Signed in on this device with a token the backend never issued.
        prefs.add("account_id", "reader-1", "string");
        prefs.add("token", "token-the-backend-never-issued", "string");
        prefs.add("isLogged", "true", "boolean");
        DetailFragment album = openAlbum(activity, "Anjali Menon");
        DetailPageFragment photos = page(album, 0);
        GalleryList photo = item(photos, PHOTO);

        card(photos, PHOTO).findViewById(R.id.favorite).performClick();
        TestBackend.idleUntil(() -> top(activity) instanceof LoginFragment);
        assertTrue(top(activity) instanceof LoginFragment);
        // The rejected token signs the app out: isLogged is false and the sign-in screen opens,
        // with the photo still not a favorite.
        assertFalse(prefs.getBoolean("isLogged", true));
        assertFalse(photo.getFavorite());

        String account = signIn(activity);
        // After signing in, the pending save is replayed and the album returns to the top.
        TestBackend.idleUntil(photo::getFavorite);
        assertSame(album, top(activity));
        // The replayed save goes out under the new account, for the same photo.
        JsonObject replayed = server.lastRequest("save_favorite");
        assertEquals(account, replayed.get("account_id").getAsString());
        assertEquals(PHOTO, replayed.get("pid").getAsString());
        assertTrue(prefs.getBoolean("isLogged", false));
    }

    @Test
    public void signedOutHeartOpensSignInFirst() throws Exception {
        BackendServer server = TestBackend.start();
        // Snapshot of the latest save before the test, to prove none is sent.
        JsonObject before = server.lastRequest("save_favorite");
        MainActivity activity = TestBackend.startMainActivity(null);
        DetailPageFragment photos = page(openAlbum(activity, "Anjali Menon"), 0);

        card(photos, PHOTO).findViewById(R.id.favorite).performClick();
        TestBackend.idleUntil(() -> top(activity) instanceof LoginFragment);
        assertTrue(top(activity) instanceof LoginFragment);
        // Signed out, the heart sends nothing, stores nothing and leaves the photo unmarked.
        assertSame(before, server.lastRequest("save_favorite"));
        assertEquals(List.of(), storedPhotos(activity));
        assertFalse(item(photos, PHOTO).getFavorite());
    }

    @Test
    public void aFailedSaveLeavesThePhotoOutOfTheStoredFavoritesAndRetryStoresAndSendsItAgain() throws Exception {
        MainActivity activity = TestBackend.startMainActivity(null);
        View decor = activity.getWindow().getDecorView();
        int port = TestBackend.offline();
        // A server on the offline port lets logIn and the album load succeed before the network is
        // cut.
        BackendServer back = BackendServer.start(port, activity.getString(R.string.auth_key));
        try {
            TestBackend.logIn(activity, "reader-" + System.nanoTime());
            DetailPageFragment photos = page(openAlbum(activity, "Anjali Menon"), 0);
            GalleryList photo = item(photos, PHOTO);
            // Stopped before the tap, so the save fails.
            back.stop();

            card(photos, PHOTO).findViewById(R.id.favorite).performClick();
            // A failed save shows "Unable to do!" and leaves neither a stored row nor the favorite
            // flag.
            TestBackend.idleUntil(() -> withText(decor, "Unable to do!") != null);
            assertEquals(List.of(), storedPhotos(activity));
            assertFalse(photo.getFavorite());

            // the backend is back, with its sessions gone: the retried save asks to sign in again
            back = BackendServer.start(port, activity.getString(R.string.auth_key));
            withText(decor, "RETRY").performClick();
            TestBackend.idleUntil(() -> top(activity) instanceof LoginFragment);
            // Signing in replays the save; only then is the photo stored and marked.
            String account = signIn(activity);
            TestBackend.idleUntil(photo::getFavorite);
            assertEquals(List.of(PHOTO), storedPhotos(activity));
            assertEquals(account, back.lastRequest("save_favorite").get("account_id").getAsString());
            assertEquals(PHOTO, back.lastRequest("save_favorite").get("pid").getAsString());
        } finally {
            TestBackend.online();
            // back now refers to the second server started above.
            back.stop();
        }
    }

    @Test
    public void anAlbumWhoseViewIsMadeAgainShowsItsTabsOnceAndStoresFavorites() throws Exception {
        BackendServer server = TestBackend.start();
        MainActivity activity = TestBackend.startMainActivity(null);
        DetailFragment album = openAlbum(activity, "Anjali Menon");
        // Tapping the card opens the full-screen pager on that photo.
        card(page(album, 0), PHOTO).performClick();
        TestBackend.idleUntil(() -> top(activity) instanceof FullscreenPager && top(activity).getView() != null);
        View download = top(activity).requireView().findViewById(R.id.download);
        // The first download is counted, so the next one reaches the reward offer.
        download.performClick();
        TestBackend.idleBriefly();
        // with ten downloads counted the next offers the rewarded ad; Remove Ads, signed out,
        // puts the sign-in screen in place of the album and the pager
        download.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestBackend.idleUntil(() -> top(activity) instanceof LoginFragment);
        // The album's view is destroyed while the sign-in screen replaces it.
        assertNull(album.getView());
        // the user closes the sign-in dialog, then the pager
        ShadowDialog.getLatestDialog().cancel();
        TestBackend.idleUntil(() -> top(activity) instanceof FullscreenPager);
        // Back from the pager brings the album back with a new view.
        activity.onBackPressed();
        TestBackend.idleUntil(() -> top(activity) == album && album.getView() != null);
        // The rebuilt view lists its tabs once.
        assertEquals(List.of("Photos", "Stills", "Favorites"), tabs(album));

        // the Photos page the album's new view shows
        DetailPageFragment photos = (DetailPageFragment) album.getDetailPagerAdapter$tamilactressalbum().getFragment(0);
        TestBackend.idleUntil(() -> !rows(photos.getList()).isEmpty());
        card(photos, PHOTO).findViewById(R.id.favorite).performClick();
        TestBackend.idleUntil(() -> top(activity) instanceof LoginFragment);
        signIn(activity);
        // After sign-in the save is replayed on this page's item, and the photo is stored.
        TestBackend.idleUntil(() -> item(photos, PHOTO).getFavorite());
        assertEquals(List.of(PHOTO), storedPhotos(activity));
        assertEquals(PHOTO, server.lastRequest("save_favorite").get("pid").getAsString());
    }

    @Test
    public void downloadEnqueuesTheImageWithoutAskingForStorageAndCountsIt() throws Exception {
        MainActivity activity = TestBackend.startMainActivity(null);
        DetailPageFragment photos = page(openAlbum(activity, "Anjali Menon"), 0);
        ShadowDownloadManager downloads = shadowOf(activity.getSystemService(DownloadManager.class));
        // The interstitial must be loaded and ready before the download.
        interstitialReady(activity);

        // Android 13 and later grant no app the storage permission; a download to Pictures needs none
        card(photos, PHOTO).findViewById(R.id.download).performClick();
        TestBackend.idleBriefly();
        // No permission request was made before enqueuing.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        // The expected download URI is the item's image URL switched to https, with the suffix
        // below appended.
        String image = item(photos, PHOTO).getImage().replace("http://", "https://");
        assertEquals(Uri.parse(image + "&t=d&av=35"), shadowOf(request).getUri());
        // The file title is the album name with spaces turned to underscores, the pid and ".jpg".
        assertEquals("Anjali_Menon " + PHOTO + ".jpg", shadowOf(request).getTitle().toString());
        // One download leaves the reward count at 10.
        assertEquals(10, MainActivity.Companion.getReward_download_count());
        // the interstitial follows the download
        assertNull(activity.getMInterstitialAd());
    }

    @Test
    public void tenthCountedDownloadOffersTheRewardDialogWhoseViewAdDownloadsAndRemoveAdsSignsIn() throws Exception {
        MainActivity activity = TestBackend.startMainActivity(null);
        // The storage permission is granted so that only the reward logic decides.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DetailFragment album = openAlbum(activity, "Anjali Menon");
        DetailPageFragment photos = page(album, 0);
        ShadowDownloadManager downloads = shadowOf(activity.getSystemService(DownloadManager.class));
        assertNotNull(activity.getMRewardedAd());

        card(photos, PHOTO).findViewById(R.id.download).performClick();
        TestBackend.idleBriefly();
        // One download enqueued and the reward count at 10, which makes the next download show the
        // offer.
        assertEquals(1, downloads.getRequestCount());
        assertEquals(10, MainActivity.Companion.getReward_download_count());

        AlertDialog offer = downloadOffersAd(photos);
        assertEquals("Remove Ads", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Remove Ads while signed out opens sign-in and enqueues nothing.
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestBackend.idleUntil(() -> top(activity) instanceof LoginFragment);
        assertTrue(top(activity) instanceof LoginFragment);
        assertEquals(1, downloads.getRequestCount());
        // the user closes the sign-in dialog
        ShadowDialog.getLatestDialog().cancel();
        TestBackend.idleUntil(() -> top(activity) == album);

        // The count is still 10, so the next tap offers the ad again.
        offer = downloadOffersAd(photos);
        assertEquals("View Ad", offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.idleBriefly();
        // View Ad enqueues the second download, and the reward count then reads 1.
        assertEquals(2, downloads.getRequestCount());
        assertEquals(1, MainActivity.Companion.getReward_download_count());
    }

    @Test
    public void aFreshInstallCountsDownloadsFromNone() throws Exception {
        TestBackend.startMainActivity(null);
        // so the 20th counted download is the one that reaches 20 and shows the rating sheet
        assertEquals(0, MainActivity.Companion.getDownload_count());
    }

    @Test
    public void ratingSheetsNoThanksStopsItShowingAgain() throws Exception {
        MainActivity activity = twentiethDownloadShowsTheRatingSheet();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();

        // No Thanks closes the sheet and clears show_rate_dialog, stored per version code.
        sheet.findViewById(R.id.no_thanks).performClick();
        TestBackend.idleBriefly();
        assertFalse(sheet.isShowing());
        assertFalse(MainActivity.Companion.getShow_rate_dialog());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("show_rate_dialog" + BuildConfig.VERSION_CODE, true));
        // nor at the next start
        TestBackend.startMainActivity(null);
        assertFalse(MainActivity.Companion.getShow_rate_dialog());
    }

    @Test
    public void ratingSheetsRateNowSendsTheRatingOpensTheStoreAndStopsItShowingAgain() throws Exception {
        BackendServer server = TestBackend.start();
        // Snapshot to detect the rating request by identity.
        JsonObject before = server.lastRequest("update_rating");
        MainActivity activity = twentiethDownloadShowsTheRatingSheet();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();

        sheet.findViewById(R.id.rate_now).performClick();
        // Rate Now sends update_rating, closes the sheet and opens the store page.
        TestBackend.idleUntil(() -> server.lastRequest("update_rating") != before);
        assertNotSame(before, server.lastRequest("update_rating"));
        assertFalse(sheet.isShowing());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent targets this app's package id.
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), store.getData());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("show_rate_dialog" + BuildConfig.VERSION_CODE, true));
    }

    /**
     * On a device the backend has not seen rate the app (its id as DefaultObject keeps it), with
     * 19 downloads counted (as MainActivity keeps the count between starts), downloads once more
     * from the album while the interstitial is ready: the rating sheet shows in its place.
     */
    private static MainActivity twentiethDownloadShowsTheRatingSheet() throws Exception {
        TestBackend.start();
        MySharedPreferences prefs = MySharedPreferences.getInstance(RuntimeEnvironment.getApplication());
        // A unique secure_android_id per run, so the backend treats it as a device it has not
        // seen.
        prefs.add("secure_android_id", "album-" + System.nanoTime(), "string");
        // The download count is kept per version code; 19 makes the next download the 20th.
        prefs.add("download_count" + BuildConfig.VERSION_CODE, "19", "int");
        MainActivity activity = TestBackend.startMainActivity(null);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DetailPageFragment photos = page(openAlbum(activity, "Anjali Menon"), 0);
        interstitialReady(activity);

        card(photos, PHOTO).findViewById(R.id.download).performClick();
        TestBackend.idleBriefly();
        // The 20th download shows the rating sheet.
        assertEquals(20, MainActivity.Companion.getDownload_count());
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog);
        assertTrue(sheet.isShowing());
        assertNotNull(sheet.findViewById(R.id.rate_now));
        // The interstitial is still held, since the sheet was shown in its place.
        assertNotNull(activity.getMInterstitialAd());
        return activity;
    }

    /** Taps the photo's download while the reward count is 10: the reward dialog, nothing enqueued. */
    private static AlertDialog downloadOffersAd(DetailPageFragment photos) throws InterruptedException {
        // Snapshot of the latest alert, so a new dialog can be told apart from an old one.
        Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        card(photos, PHOTO).findViewById(R.id.download).performClick();
        TestBackend.idleBriefly();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(before, offer);
        assertTrue(offer.isShowing());
        return offer;
    }

    /** Signs in with Google from the sign-in dialog on top, as a new account; returns it. */
    private static String signIn(MainActivity activity) {
        // A fresh account per call, made unique by the clock.
        String account = "reader-" + System.nanoTime();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        TestBackend.idleBriefly();
        // The next intent started for a result is the Google sign-in; answering it completes the
        // login.
        TestBackend.answerGoogleSignIn(activity, shadowOf(activity).getNextStartedActivityForResult().intent, account, account + "@mail.example");
        return account;
    }

    /** Runs the clock on until MainActivity holds a loaded interstitial that is ready to show. */
    private static void interstitialReady(MainActivity activity) {
        // Up to five rounds of 60 s clock advance, stopping as soon as an ad is loaded and ready.
        for (int i = 0; i < 5 && !(activity.getMInterstitialAd() != null && activity.interstitalIsReady); i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
            TestBackend.idleBriefly();
        }
        // Fails if five minutes of clock did not yield a ready interstitial.
        assertNotNull(activity.getMInterstitialAd());
        assertTrue(activity.interstitalIsReady);
    }

    /** Runs a reload of a list and waits until its answer has replaced or extended the list. */
    private static void reload(List<GalleryList> list, Runnable reload) throws InterruptedException {
        // The list must not be empty; its last row's identity is the marker for change.
        GalleryList last = list.get(list.size() - 1);
        reload.run();
        // A different last object means the answer replaced or extended the list.
        TestBackend.idleUntil(() -> !list.isEmpty() && list.get(list.size() - 1) != last);
    }

    /** Destroys the fragment's view and makes it again, as its manager does for a screen that is replaced and comes back. */
    private static void remakeView(FragmentManager manager, Fragment fragment) {
        // commitNow runs each step at once: detach destroys the view, attach makes it again.
        manager.beginTransaction().detach(fragment).commitNow();
        manager.beginTransaction().attach(fragment).commitNow();
    }

    /** How many content rows come before each ad of the list. */
    private static List<Integer> adsAfter(List<GalleryList> list) {
        List<Integer> after = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // Counts content rows before each ad with rows(), so earlier ads and loaders are not
            // counted. For [ad, 8 photos, ad] the result is [0, 8].
            if ("ad".equals(list.get(i).getType())) {
                after.add(rows(list.subList(0, i)).size());
            }
        }
        return after;
    }

    /** The pids in the favorites database. */
    private static List<String> storedPhotos(Context context) {
        List<String> pids = new ArrayList<>();
        // The photos table ordered by id, so rows come in insertion order.
        SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
        try (Cursor rows = db.rawQuery("select pid from photos order by id", null)) {
            while (rows.moveToNext()) {
                pids.add(rows.getString(0));
            }
        }
        // The cursor is closed by try-with-resources, the database here.
        db.close();
        return pids;
    }

    /** Opens the album and waits for its first tab's photos. */
    static DetailFragment openAlbum(MainActivity activity, String name) throws InterruptedException {
        MainScreenTest.tapAlbum(MainScreenTest.firstGrid(activity), name);
        // Waits until the album is on top and its first tab's page exists with at least one row.
        TestBackend.idleUntil(() -> top(activity) instanceof DetailFragment && page((DetailFragment) top(activity), 0) != null
                && !rows(page((DetailFragment) top(activity), 0).getList()).isEmpty());
        assertTrue(top(activity) instanceof DetailFragment);
        return (DetailFragment) top(activity);
    }

    /** Selects the album's Stills tab and taps its gallery row titled title. */
    private static GalleryViewFragment openGallery(MainActivity activity, DetailFragment album, String title) throws InterruptedException {
        // Index 1 is the Stills tab, which lists galleries by title.
        selectTab(album, 1);
        DetailPageFragment stills = page(album, 1);
        TestBackend.idleUntil(() -> rows(stills.getList()).contains(title));
        // Tapping the gallery row's card opens that gallery on top.
        card(stills, title).performClick();
        return galleryOnTop(activity);
    }

    /** The gallery on top, once its first page is in. */
    static GalleryViewFragment galleryOnTop(MainActivity activity) throws InterruptedException {
        // Waits until the gallery has loaded its first page.
        TestBackend.idleUntil(() -> top(activity) instanceof GalleryViewFragment && !rows(((GalleryViewFragment) top(activity)).getList()).isEmpty());
        assertTrue(top(activity) instanceof GalleryViewFragment);
        return (GalleryViewFragment) top(activity);
    }

    /**
     * Clicks the tab's view as a user tap would, then lets the page switch settle.
     */
    private static void selectTab(DetailFragment album, int index) {
        ((TabLayout) album.requireView().findViewById(R.id.tab_layout)).getTabAt(index).view.performClick();
        TestBackend.idleBriefly();
    }

    /**
     * The album's tab names in order; empty when the tab fetch failed.
     */
    private static List<String> tabs(DetailFragment album) {
        TabLayout tabs = album.requireView().findViewById(R.id.tab_layout);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(tabs.getTabAt(i).getText().toString());
        }
        return names;
    }

    /** The album's photo tab page at index, once built. */
    static DetailPageFragment page(DetailFragment album, int index) {
        for (Fragment page : album.getChildFragmentManager().getFragments()) {
            // Pages are told apart by their "page" argument; requireArguments throws if a page has
            // none.
            if (page instanceof DetailPageFragment && page.requireArguments().getInt("page") == index) {
                return (DetailPageFragment) page;
            }
        }
        // null until the album has built the page.
        return null;
    }

    /** The list's content rows (not ads or loaders): a photo's pid, a gallery's title. */
    static List<String> rows(List<GalleryList> list) {
        List<String> rows = new ArrayList<>();
        for (GalleryList row : list) {
            if (!"ad".equals(row.getType()) && !"2".equals(row.getType())) {
                // A photo row gives its pid; a gallery row without a pid gives its title.
                rows.add(row.getPid() != null ? row.getPid() : row.getTitle());
            }
        }
        return rows;
    }

    private static GalleryList item(DetailPageFragment page, String row) {
        for (GalleryList item : page.getList()) {
            // && binds before ||: a pid match, or a title match only on a row without a pid.
            if (row.equals(item.getPid()) || row.equals(item.getTitle()) && item.getPid() == null) {
                return item;
            }
        }
        // Fails the test when no row matches.
        throw new AssertionError("no row " + row);
    }

    /** The card of a row of the page's list, scrolled into view. */
    static View card(DetailPageFragment page, String row) throws InterruptedException {
        // The row's adapter position is its index in the page's list.
        int position = page.getList().indexOf(item(page, row));
        RecyclerView list = page.requireView().findViewById(R.id.recyclerView);
        list.scrollToPosition(position);
        // Waits until the scroll has bound a view holder at that position.
        TestBackend.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

}
