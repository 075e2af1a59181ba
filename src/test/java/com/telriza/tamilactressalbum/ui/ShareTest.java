package com.telriza.tamilactressalbum.ui;

import static com.telriza.tamilactressalbum.TestBackend.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.OpenableColumns;

import com.telriza.tamilactressalbum.R;
import com.telriza.tamilactressalbum.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /** As Android has it for an app that targets API 24 or later: a file:// Uri sent to another app throws. */
    @Before
    public void fileUrisStayInTheApp() {
        StrictMode.enableDeathOnFileUriExposure();
    }

    @Test
    public void albumCardsShareFetchesThePhotoAndStartsAChooserWithIt() throws Exception {
        MainActivity activity = TestBackend.startMainActivity(null);
        TestBackend.frescoOnThisHost();
        DetailPageFragment photos = openAlbum(activity);

        AlbumTest.card(photos, "10101").findViewById(R.id.share).performClick();
        assertChooserFor(activity, "10101");
    }

    @Test
    public void pagersShareSharesThePhotoWithoutAskingForStorage() throws Exception {
        MainActivity activity = TestBackend.startMainActivity(null);
        TestBackend.frescoOnThisHost();
        AlbumTest.card(openAlbum(activity), "10103").performClick();
        TestBackend.idleUntil(() -> top(activity) instanceof FullscreenPager && top(activity).getView() != null);
        FullscreenPager pager = (FullscreenPager) top(activity);

        // Android 13 and later grant no app the storage permission; a share from the cache needs none
        pager.requireView().findViewById(R.id.share).performClick();
        assertChooserFor(activity, "10103");
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void cancellingTheProgressDialogDropsTheShare() throws Exception {
        BackendServer server = TestBackend.start();
        MainActivity activity = TestBackend.startMainActivity(null);
        TestBackend.frescoOnThisHost();
        DetailPageFragment photos = openAlbum(activity);

        // the backend answers one request at a time: holding it keeps the photo from arriving
        synchronized (server) {
            AlbumTest.card(photos, "10101").findViewById(R.id.share).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            progress.cancel();
            TestBackend.idleBriefly();
            assertFalse(progress.isShowing());
        }
        // a later share, fetched after the dropped one, is the only one that reaches a chooser
        AlbumTest.card(photos, "10102").findViewById(R.id.share).performClick();
        assertChooserFor(activity, "10102");
    }

    /** Waits for the next started activity: a chooser sending the photo's JPEG, as the chosen app finds it through a ContentResolver. */
    private static void assertChooserFor(MainActivity activity, String pid) throws InterruptedException {
        TestBackend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no chooser", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(pid, send.getStringExtra("pid"));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (Cursor shared = activity.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(stream.toString(), shared.moveToFirst());
            assertEquals(pid + ".jpg", shared.getString(shared.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertTrue(stream.toString(), shared.getLong(shared.getColumnIndexOrThrow(OpenableColumns.SIZE)) > 0);
        }
        TestBackend.idleBriefly();
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    /** Opens album 101 from the first tab's grid; its Photos tab once it lists photos. */
    private static DetailPageFragment openAlbum(MainActivity activity) throws InterruptedException {
        return AlbumTest.page(AlbumTest.openAlbum(activity, "Anjali Menon"), 0);
    }

}
