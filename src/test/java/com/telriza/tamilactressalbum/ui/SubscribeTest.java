/*
 * Drives the "remove ads" flow end to end against the test backend and the in-process
 * BillingStore. The toolbar menu action puts a screen into frame_holder: LoginFragment when no
 * sign-in is stored, otherwise a SubscribeFragment that checks the account with check_subscription
 * and lists the store's packs. An unpaid store refuses the buy, and the screen returns to the pack
 * list. A paid store answers with a buy intent run through ProxyBillingActivity, whose purchase is
 * posted as update_purchase and sets the static no_ads flag. Each test starts the server and
 * installs the store before starting MainActivity.
 */
package com.telriza.tamilactressalbum.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingStore;
import com.android.billingclient.api.ProxyBillingActivity;
import com.google.gson.JsonObject;
import com.telriza.tamilactressalbum.R;
import com.telriza.tamilactressalbum.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import dmax.dialog.SpotsDialog;

import java.util.Arrays;
import java.util.List;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {
    /**
     * The exact row texts in order, a header followed by title and price pairs, so an equality
     * check also proves nothing else is shown.
     */
    private static final List<String> PACKS = Arrays.asList("Subscription Packs",
            "Monthly Pack", "₹49.00", "3 Months Pack", "₹129.00", "6 Months Pack", "₹229.00");

    /** Chooses "remove ads" in the main screen's menu and returns the screen it opens. */
    private static Fragment removeAds(MainActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.remove_ads, 0);
        // Lets the fragment transaction from the menu action run before frame_holder is read.
        TestBackend.idleBriefly();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_holder);
    }

    private static RecyclerView packList(Fragment screen) {
        return screen.requireView().findViewById(R.id.list_view);
    }

    /** Lays the list out and clicks the row showing the given title. */
    private static void clickPack(RecyclerView list, String title) {
        // A RecyclerView attaches rows only once laid out, so a fixed 1080 by 1920 frame is given
        // before the children are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestBackend.texts(list.getChildAt(i)).contains(title)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        // The message lists every text the list shows, so a wrong title or a missing row is
        // visible in the failure.
        throw new AssertionError(title + " not in " + TestBackend.texts(list));
    }

    @Test
    public void signedOutRemoveAdsAsksForSignInFirst() throws Exception {
        MainActivity activity = TestBackend.startMainActivity(null);

        // No sign-in was stored, so the menu action leads to login instead of the packs.
        assertTrue(removeAds(activity) instanceof LoginFragment);
    }

    @Test
    public void signedInListsTheStorePacksAndTheUnpaidStoreRefusesTheBuy() throws Exception {
        BackendServer server = TestBackend.start();
        TestBackend.installBillingStore();
        MainActivity activity = TestBackend.startMainActivity(null);
        String account = TestBackend.logIn(RuntimeEnvironment.getApplication(), "subscriber-unpaid");
        // Kept so the assertSame below can prove that the refused buy sent no new update_purchase
        // request.
        JsonObject purchaseBefore = server.lastRequest("update_purchase");

        Fragment screen = removeAds(activity);
        assertTrue(screen instanceof SubscribeFragment);
        RecyclerView list = packList(screen);
        // The subscription check and the SKU query answer asynchronously, so the rows appear only
        // after both.
        TestBackend.idleUntil(() -> TestBackend.texts(list).containsAll(PACKS));
        JsonObject check = server.lastRequest("check_subscription");
        assertEquals(account, check.get("account_id").getAsString());
        assertEquals(PACKS, TestBackend.texts(list));

        clickPack(list, "3 Months Pack");
        SpotsDialog progress = ((SubscribeFragment) screen).progressDialog;
        // The dialog shows while the buy is asked for; its closing with the packs listed again
        // marks the store's refusal.
        TestBackend.idleUntil(() -> !progress.isShowing() && TestBackend.texts(list).equals(PACKS));

        // refused: no buy screen, the packs listed once again, nothing recorded, ads stay on
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(progress.isShowing());
        assertEquals(PACKS, TestBackend.texts(list));
        assertSame(purchaseBefore, server.lastRequest("update_purchase"));
        assertFalse(MainActivity.Companion.getNo_ads());
    }

    @Test
    public void unknownTokenIsAnswered404AndTheScreenReportsNotLoggedIn() throws Exception {
        BackendServer server = TestBackend.start();
        // The stored token is one the backend does not know, so check_subscription fails.
        TestBackend.storeSignIn(RuntimeEnvironment.getApplication(), "subscriber-expired", "no-such-token");
        TestBackend.installBillingStore();
        MainActivity activity = TestBackend.startMainActivity(null);

        Fragment screen = removeAds(activity);
        TestBackend.idleUntil(() -> "Unable to login!".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("no-such-token", server.lastRequest("check_subscription").get("token").getAsString());
        assertEquals("Unable to login!", ShadowToast.getTextOfLatestToast());
        // A failed check leaves the adapter with no rows at all, not even the header.
        assertEquals(0, packList(screen).getAdapter().getItemCount());
    }

    @Test
    public void aPaidPurchaseIsSentWithUpdatePurchaseAndTurnsAdsOff() throws Exception {
        BackendServer server = TestBackend.start();
        BillingStore store = TestBackend.installBillingStore();
        // Set before the activity starts, so the store answers the first buy with a BUY_INTENT.
        store.paid = true;
        MainActivity activity = TestBackend.startMainActivity(null);
        String account = TestBackend.logIn(RuntimeEnvironment.getApplication(), "subscriber-paid");
        Fragment screen = removeAds(activity);
        RecyclerView list = packList(screen);
        TestBackend.idleUntil(() -> TestBackend.texts(list).containsAll(PACKS));

        clickPack(list, "Monthly Pack");
        Intent buy = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProxyBillingActivity.class.getName(), buy.getComponent().getClassName());
        // the host runs the store's buy screen, which reports the purchase
        Robolectric.buildActivity(ProxyBillingActivity.class, buy).create();
        // The method reference is the wait condition: it turns true only after the purchase has
        // reached the app and been sent to the backend.
        TestBackend.idleUntil(MainActivity.Companion::getNo_ads);

        JsonObject sent = server.lastRequest("update_purchase");
        assertEquals(account, sent.get("account_id").getAsString());
        // "Monthly Pack" is the row for the monthly_subscription SKU; the purchase JSON sent as
        // data must name it.
        assertTrue(sent.get("data").getAsString(), sent.get("data").getAsString().contains("\"productId\":\"monthly_subscription\""));
        assertTrue(MainActivity.Companion.getNo_ads());
    }
}
