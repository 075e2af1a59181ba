package com.telriza.tamilactressalbum.ui;

import static com.telriza.tamilactressalbum.TestBackend.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telriza.tamilactressalbum.R;
import com.telriza.tamilactressalbum.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void albumCardsShareFetchesThePhotoAndStartsAChooserWithIt() throws Exception {
        MainActivity activity = TestBackend.startMainActivity(null);
        TestBackend.frescoOnThisHost();
        DetailPageFragment photos = openAlbum(activity);

        card(photos, "10101").findViewById(R.id.share).performClick();
        assertChooserFor(activity, "10101");
    }

    @Test
    public void pagersShareAsksForTheStoragePermissionThenSharesThePhoto() throws Exception {
        MainActivity activity = TestBackend.startMainActivity(null);
        TestBackend.frescoOnThisHost();
        card(openAlbum(activity), "10103").performClick();
        TestBackend.idleUntil(() -> top(activity) instanceof FullscreenPager && top(activity).getView() != null);
        FullscreenPager pager = (FullscreenPager) top(activity);

        pager.requireView().findViewById(R.id.share).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        TestBackend.idleBriefly();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // the host: the user allows it
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertChooserFor(activity, "10103");
    }

    @Test
    public void cancellingTheProgressDialogDropsTheShare() throws Exception {
        BackendServer server = TestBackend.start();
        MainActivity activity = TestBackend.startMainActivity(null);
        TestBackend.frescoOnThisHost();
        DetailPageFragment photos = openAlbum(activity);

        // the backend answers one request at a time: holding it keeps the photo from arriving
        synchronized (server) {
            card(photos, "10101").findViewById(R.id.share).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            progress.cancel();
            TestBackend.idleBriefly();
            assertFalse(progress.isShowing());
        }
        // a later share, fetched after the dropped one, is the only one that reaches a chooser
        card(photos, "10102").findViewById(R.id.share).performClick();
        assertChooserFor(activity, "10102");
    }

    /** Waits for the next started activity: a chooser sending the photo's JPEG from the cache. */
    private static void assertChooserFor(MainActivity activity, String pid) throws InterruptedException {
        TestBackend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no chooser", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(pid, send.getStringExtra("pid"));
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(pid + ".jpg", file.getName());
        assertTrue(file.toString(), file.length() > 0);
        TestBackend.idleBriefly();
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    /** Opens album 101 from the first tab's grid; its Photos tab once it lists photos. */
    private static DetailPageFragment openAlbum(MainActivity activity) throws InterruptedException {
        RecyclerView grid = MainScreenTest.firstGrid(activity);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView label = grid.getChildAt(i).findViewById(R.id.name);
            if (label != null && "Anjali Menon".contentEquals(label.getText())) {
                grid.getChildAt(i).findViewById(R.id.image).performClick();
            }
        }
        TestBackend.idleUntil(() -> photos(activity) != null);
        assertNotNull("album photos", photos(activity));
        return photos(activity);
    }

    /** The album's Photos tab, once it lists photos. */
    private static DetailPageFragment photos(MainActivity activity) {
        if (!(top(activity) instanceof DetailFragment)) {
            return null;
        }
        for (Fragment page : top(activity).getChildFragmentManager().getFragments()) {
            if (page instanceof DetailPageFragment && page.requireArguments().getInt("page") == 0
                    && !((DetailPageFragment) page).getList().isEmpty()) {
                return (DetailPageFragment) page;
            }
        }
        return null;
    }

    /** The card of the photo, scrolled into view. */
    private static View card(DetailPageFragment photos, String pid) throws InterruptedException {
        int position = 0;
        while (!pid.equals(photos.getList().get(position).getPid())) {
            position++;
        }
        int at = position;
        RecyclerView list = photos.requireView().findViewById(R.id.recyclerView);
        list.scrollToPosition(at);
        TestBackend.idleUntil(() -> list.findViewHolderForAdapterPosition(at) != null);
        return list.findViewHolderForAdapterPosition(at).itemView;
    }

}
