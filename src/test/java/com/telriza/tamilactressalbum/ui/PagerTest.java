/*
 * Robolectric tests for the full-screen photo pager. Each test starts MainActivity through
 * TestBackend, opens the album grid with openPager or tapPhoto, then clicks views or sends touch
 * events and checks the pager, its current page fragment and the stored preferences. The helpers
 * at the bottom find the ViewPager and its current page, read the image URI a page shows, and
 * build single- and multi-pointer MotionEvents. The preferences and the MainActivity.Companion
 * values outlive a closed pager, so some tests reopen a pager or the activity to check what was
 * remembered.
 */
package com.telriza.tamilactressalbum.ui;

import static com.telriza.tamilactressalbum.TestBackend.top;
import static com.telriza.tamilactressalbum.TestBackend.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.telriza.tamilactressalbum.R;
import com.telriza.tamilactressalbum.TestBackend;
import com.telriza.tamilactressalbum.adapter.main.FullscreenPagerAdapter;
import com.telriza.tamilactressalbum.models.GalleryList;
import com.telriza.tamilactressalbum.tools.MySharedPreferences;
import com.telriza.tamilactressalbum.zoomable.ZoomableDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.List;

/**
 * The full-screen photo pager, opened as the app opens it: the first tab's "Anjali Menon" album,
 * then a photo in its "Photos" tab. Ads are on (no purchase), so the album's list starts with an
 * ad page and has one after every 8 photos.
 */
@RunWith(RobolectricTestRunner.class)
public class PagerTest {

    @Test
    public void opensAtTheTappedPhotoAndSwipesAndArrowsMove() throws Exception {
        MainActivity activity = TestBackend.startMainActivity(null);
        // Grid position and pager index line up because both lists begin with the same ad row, so
        // tapping position 3 should open the pager at item 3.
        FullscreenPager pager = openPager(activity, 3);
        ViewPager viewPager = viewPager(pager);

        assertEquals(3, viewPager.getCurrentItem());
        // The URI is passed as the message so a failed check prints the whole address.
        assertTrue(imageUri(pager).toString(), imageUri(pager).getPath().endsWith("/img/p10103.png"));
        assertEquals(View.VISIBLE, pager.requireView().findViewById(R.id.left).getVisibility());
        assertEquals(View.VISIBLE, pager.requireView().findViewById(R.id.right).getVisibility());

        // idleBriefly lets the ViewPager build the new page's fragment before its URI is read.
        viewPager.setCurrentItem(4);
        TestBackend.idleBriefly();
        assertTrue(imageUri(pager).getPath().endsWith("/img/p10104.png"));
        pager.requireView().findViewById(R.id.right).performClick();
        TestBackend.idleBriefly();
        assertEquals(5, viewPager.getCurrentItem());
        // Each arrow click moves one page, so two left clicks from 5 land on 3.
        pager.requireView().findViewById(R.id.left).performClick();
        pager.requireView().findViewById(R.id.left).performClick();
        TestBackend.idleBriefly();
        assertEquals(3, viewPager.getCurrentItem());
        assertTrue(imageUri(pager).getPath().endsWith("/img/p10103.png"));
    }

    @Test
    public void aTapOnThePhotoHidesOrShowsTheMenuRememberedUnderShowMenu() throws Exception {
        MainActivity activity = TestBackend.startMainActivity(null);
        FullscreenPager pager = openPager(activity, 1);
        View menu = pager.requireView().findViewById(R.id.menu);
        assertEquals(View.VISIBLE, menu.getVisibility());

        // tap sends a down and an up at one spot, which the photo view takes as a single tap that
        // toggles the pager's menu.
        tap(photo(pager));
        assertEquals(View.GONE, menu.getVisibility());
        tap(photo(pager));
        assertEquals(View.VISIBLE, menu.getVisibility());
        tap(photo(pager));
        assertEquals(View.GONE, menu.getVisibility());
        // a hidden menu stays hidden on the next photo
        viewPager(pager).setCurrentItem(2);
        TestBackend.idleBriefly();
        assertEquals(View.GONE, menu.getVisibility());

        activity.onBackPressed();
        // Waiting until the pager's view is gone means the preference has been written by the time
        // it is read.
        TestBackend.idleUntil(() -> pager.getView() == null);
        // The default of true makes a missing key read as "shown", so reading false proves the key
        // was written.
        assertFalse(MySharedPreferences.getInstance(activity).getBoolean("showMenu", true));
        // and the next pager opens with it hidden
        FullscreenPager next = tapPhoto(activity, 1);
        assertEquals(View.GONE, next.requireView().findViewById(R.id.menu).getVisibility());
    }

    @Test
    public void theQualityChoiceIsRememberedUnderGalleryQualityAndUsedInTheImageUrl() throws Exception {
        MainActivity activity = TestBackend.startMainActivity(null);
        FullscreenPager pager = openPager(activity, 1);
        // no quality chosen yet: the chooser opens at once and the photo loads at VHQ
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(chooser.isShowing());
        // With nothing stored, the first load uses VHQ while the chooser is still open.
        assertEquals("VHQ", imageUri(pager).getQueryParameter("type"));

        // Item index 2 is the third entry, which the next checks show is LQ; index 1 below is HQ.
        shadowOf(chooser).clickOnItem(2);
        TestBackend.idleBriefly();
        assertEquals("LQ", MySharedPreferences.getInstance(activity).getString("gallery_quality"));
        assertEquals("LQ", imageUri(pager).getQueryParameter("type"));

        // The preview button reopens the same dialog instance, which is why chooser is checked
        // again.
        pager.requireView().findViewById(R.id.preview).performClick();
        assertTrue(chooser.isShowing());
        shadowOf(chooser).clickOnItem(1);
        TestBackend.idleBriefly();
        assertEquals("HQ", imageUri(pager).getQueryParameter("type"));
        // getQuery compares the whole query string, so the parameter order and size=m are fixed
        // too.
        assertEquals("size=m&type=HQ", imageUri(pager).getQuery());

        // the next pager asks no more and loads at the remembered quality
        activity.onBackPressed();
        TestBackend.idleUntil(() -> pager.getView() == null);
        FullscreenPager next = tapPhoto(activity, 2);
        // The latest dialog is still the old, closed instance, which shows the second pager opened
        // no chooser.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == chooser && !chooser.isShowing());
        assertEquals("HQ", imageUri(next).getQueryParameter("type"));
    }

    @Test
    public void theAdPagesSkipMovesOn() throws Exception {
        MainActivity activity = TestBackend.startMainActivity(null);
        FullscreenPager pager = openPager(activity, 1);
        ViewPager viewPager = viewPager(pager);

        // From item 1 the left arrow reaches the leading ad at index 0.
        pager.requireView().findViewById(R.id.left).performClick();
        TestBackend.idleBriefly();
        assertEquals(0, viewPager.getCurrentItem());
        assertTrue(page(pager) instanceof SwipePagerAd);
        assertEquals(View.GONE, pager.requireView().findViewById(R.id.left).getVisibility());
        assertEquals(View.GONE, pager.requireView().findViewById(R.id.right).getVisibility());
        assertEquals(View.GONE, pager.requireView().findViewById(R.id.menu).getVisibility());

        // The skip button belongs to the ad page's own view, not to the pager's view.
        page(pager).requireView().findViewById(R.id.skip_ad).performClick();
        TestBackend.idleBriefly();
        assertEquals(1, viewPager.getCurrentItem());
        assertTrue(page(pager) instanceof FullScreenImageViewerFragment);
        assertEquals(View.VISIBLE, pager.requireView().findViewById(R.id.menu).getVisibility());
    }

    @Test
    public void pinchZoomScalesThePhotoAndATapOnAZoomedPhotoLeavesTheMenu() throws Exception {
        MainActivity activity = TestBackend.startMainActivity(null);
        FullscreenPager pager = openPager(activity, 1);
        FullScreenImageViewerFragment page = (FullScreenImageViewerFragment) page(pager);
        // The delta of 0 asks for a scale of exactly 1 before any gesture.
        assertEquals(1f, page.getZoomableController$tamilactressalbum().getScaleFactor(), 0f);

        // The span grows from 200 to 500 pixels, a ratio of 2.5, and the check below only asks for
        // more than 1.5.
        pinch(photo(pager), 200, 500);
        float scale = page.getZoomableController$tamilactressalbum().getScaleFactor();
        assertTrue("scale " + scale, scale > 1.5f);

        tap(photo(pager));
        // The menu was visible before the tap and is still visible after it, so a tap on a zoomed
        // photo does not toggle it.
        assertEquals(View.VISIBLE, pager.requireView().findViewById(R.id.menu).getVisibility());
    }

    @Test
    public void theLastLoadedPageLoadsTheNextSetAndTheLastPhotoHidesTheRightArrow() throws Exception {
        MainActivity activity = TestBackend.startMainActivity(null);
        FullscreenPager pager = openPager(activity, 1);
        ViewPager viewPager = viewPager(pager);
        // The list is read again after more photos load, so the test relies on it being the same
        // list the adapter shows.
        List<GalleryList> items = ((FullscreenPagerAdapter) viewPager.getAdapter()).getItems();
        // page 1: an ad, 8 photos and an ad
        assertEquals(10, items.size());
        assertEquals(8, photos(items));

        // No idling follows: the jump to index 9, the trailing ad, must add the loader at once.
        viewPager.setCurrentItem(items.size() - 1);
        // asked at once by the pager, not later by the album grid scrolling along: the host's
        // list gets its loader row, and the pager a loader page, while page 2 comes
        assertEquals(11, viewPager.getAdapter().getCount());
        // Type "2" marks the loader row appended at index 10.
        assertEquals("2", items.get(10).getType());
        viewPager.setCurrentItem(10);
        assertTrue(page(pager) instanceof SwipePageLoader);
        // Page 2 brings 2 photos: 10 rows plus 2 photos gives the 12 pages below, so the loader
        // row is gone once the photos arrive.
        TestBackend.idleUntil(() -> photos(items) == 10);
        assertEquals(10, photos(items));
        assertEquals(12, viewPager.getAdapter().getCount());

        // Index 11 is the last photo, p10110, so the right arrow hides while the left one stays.
        viewPager.setCurrentItem(11);
        TestBackend.idleBriefly();
        assertTrue(imageUri(pager).getPath().endsWith("/img/p10110.png"));
        assertEquals(View.GONE, pager.requireView().findViewById(R.id.right).getVisibility());
        assertEquals(View.VISIBLE, pager.requireView().findViewById(R.id.left).getVisibility());
    }

    @Test
    public void downloadEnqueuesThePhotoWithoutAskingForStorage() throws Exception {
        MainActivity activity = TestBackend.startMainActivity(null);
        FullscreenPager pager = openPager(activity, 2);
        Application app = RuntimeEnvironment.getApplication();
        // The shadow of the system DownloadManager records every request enqueued through it.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));

        // Android 13 and later grant no app the storage permission; a download to Pictures needs none
        pager.requireView().findViewById(R.id.download).performClick();
        TestBackend.idleBriefly();
        // A null last requested permission means no runtime permission request was made.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(1, downloads.getRequestCount());
        // Request ids are not known ahead, so the loop scans upward from 0; the count of 1 checked
        // above means some id is found.
        long id = 0;
        while (downloads.getRequest(id) == null) {
            id++;
        }
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        Uri uri = request.getUri();
        assertEquals("https", uri.getScheme());
        assertTrue(uri.toString(), uri.getPath().endsWith("/img/p10102.png"));
        // The download address carries t=d, while the viewer's address uses size and type.
        assertEquals("d", uri.getQueryParameter("t"));
        // The title joins the album name, with an underscore for its space, and the photo number,
        // and ends in .jpg even though the path ends in .png.
        assertEquals("Anjali_Menon 10102.jpg", request.getTitle().toString());
        // counted towards the rewarded-ad offer, which starts at 9
        assertEquals(10, MainActivity.Companion.getReward_download_count());
    }

    @Test
    public void noThanksOnThePagersRatingSheetIsReadBackAtTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.start();
        // The count key carries the version code, so each app version keeps its own count.
        int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // 19 downloads counted so far
        MySharedPreferences.getInstance(app).add("download_count" + versionCode, "19", "int");
        MainActivity activity = TestBackend.startMainActivity(null);
        assertTrue(MainActivity.Companion.getShow_rate_dialog());
        FullscreenPager pager = openPager(activity, 1);
        // Granting the permission up front keeps this test from depending on whether the download
        // asks for it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        pager.requireView().findViewById(R.id.download).performClick();
        TestBackend.idleBriefly();
        // the 20th download shows the rating sheet
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        sheet.findViewById(R.id.no_thanks).performClick();
        TestBackend.idleBriefly();
        assertFalse(sheet.isShowing());

        // show_rate_dialog is a Companion value that outlives the activity, so it reading false
        // after a fresh start must come from the stored "no thanks".
        activity.finish();
        TestBackend.startMainActivity(null);
        assertFalse(MainActivity.Companion.getShow_rate_dialog());
    }

    // ------------------------------------------------------------------------------------------

    /** Opens "Anjali Menon" from the first tab's grid, then taps the photo at position. */
    private static FullscreenPager openPager(MainActivity activity, int position) throws Exception {
        // Child 0 of the main ViewPager is taken as the first tab, and its recyclerView holds the
        // album grid.
        View grid = ((ViewGroup) ((ViewPager) activity.findViewById(R.id.view_pager)).getChildAt(0)).findViewById(R.id.recyclerView);
        withText(grid, "Anjali Menon").performClick();
        // The album opens asynchronously, so this waits until its Photos page lists a first page.
        TestBackend.idleUntil(() -> photosPage(activity) != null);
        assertNotNull("album photos", photosPage(activity));
        return tapPhoto(activity, position);
    }

    private static FullscreenPager tapPhoto(MainActivity activity, int position) throws Exception {
        RecyclerView photos = photosPage(activity).requireView().findViewById(R.id.recyclerView);
        // The row at position must be laid out and bound before it can be clicked.
        TestBackend.idleUntil(() -> photos.findViewHolderForAdapterPosition(position) != null);
        photos.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The wait also requires a built page, so callers can use page(pager) straight away.
        TestBackend.idleUntil(() -> top(activity) instanceof FullscreenPager && page((FullscreenPager) top(activity)) != null);
        return (FullscreenPager) top(activity);
    }

    /** The album's "Photos" page once its first page of photos is listed. */
    private static DetailPageFragment photosPage(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DetailFragment) {
                for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
                    // Ten rows are an ad, 8 photos and an ad; a page listing fewer is passed over,
                    // and the first match wins.
                    if (page instanceof DetailPageFragment && ((DetailPageFragment) page).getList().size() >= 10) {
                        return (DetailPageFragment) page;
                    }
                }
            }
        }
        return null;
    }

    private static ViewPager viewPager(FullscreenPager pager) {
        return pager.requireView().findViewById(R.id.viewpager);
    }

    /** The pager's current page, null until the ViewPager has made its pages. */
    private static Fragment page(FullscreenPager pager) {
        ViewPager viewPager = viewPager(pager);
        // Before the adapter has made its pages the ViewPager has no children, and null tells
        // idleUntil to keep waiting.
        if (viewPager.getChildCount() == 0) {
            return null;
        }
        // a FragmentStatePagerAdapter hands back the page it already holds
        return (Fragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
    }

    private static Uri imageUri(FullscreenPager pager) {
        // The cast fails on an ad or loader page, so callers use this only while a photo is shown.
        return ((FullScreenImageViewerFragment) page(pager)).getSelectUri$tamilactressalbum();
    }

    private static ZoomableDraweeView photo(FullscreenPager pager) {
        return page(pager).requireView().findViewById(R.id.image);
    }

    /**
     * Only rows typed "photo" count; ad and loader rows are skipped.
     */
    private static int photos(List<GalleryList> items) {
        int n = 0;
        for (GalleryList item : items) {
            if ("photo".equals(item.getType())) {
                n++;
            }
        }
        return n;
    }

    private static void tap(View view) {
        // Both events share one downTime and the up follows 50 ms later, a short press at (100,
        // 100) in the view's own coordinates.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /** Two fingers on a horizontal line, spread from one span to another. */
    private static void pinch(View view, float fromSpan, float toSpan) {
        long down = SystemClock.uptimeMillis();
        // The centre stays fixed at (200, 300) and the fingers sit either side of it, so only the
        // span changes and the focus point does not move.
        float cx = 200, cy = 300;
        view.dispatchTouchEvent(event(down, down, MotionEvent.ACTION_DOWN, cx - fromSpan / 2, cy));
        // The pointer index 1 shifted into the action marks the second finger going down.
        view.dispatchTouchEvent(event(down, down + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                cx - fromSpan / 2, cy, cx + fromSpan / 2, cy));
        long t = down + 10;
        for (int step = 1; step <= 5; step++) {
            // From 200 to 500 over five steps the spans are 260, 320, 380, 440 and 500, each 20 ms
            // apart.
            float span = fromSpan + (toSpan - fromSpan) * step / 5;
            t += 20;
            view.dispatchTouchEvent(event(down, t, MotionEvent.ACTION_MOVE, cx - span / 2, cy, cx + span / 2, cy));
        }
        // The second finger lifts first, then ACTION_UP carries only the remaining finger.
        view.dispatchTouchEvent(event(down, t + 10, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                cx - toSpan / 2, cy, cx + toSpan / 2, cy));
        view.dispatchTouchEvent(event(down, t + 20, MotionEvent.ACTION_UP, cx - toSpan / 2, cy));
    }

    private static MotionEvent event(long down, long time, int action, float... xy) {
        // xy holds x,y pairs, one pointer per pair; an odd trailing value is dropped by the
        // integer division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids equal the indices, so a pointer keeps the same id across every event of one
            // gesture.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // After the arrays come metaState 0, buttonState 0, x and y precision 1, deviceId 0,
        // edgeFlags 0, source 0 and flags 0.
        return MotionEvent.obtain(down, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
