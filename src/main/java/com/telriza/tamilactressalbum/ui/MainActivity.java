/*
 * Hosts the app's single fragment container and ties together ads, deep links and settings kept in
 * preferences. onCreate reads stored values into static fields that other code reaches through
 * Companion, builds the runnables that load interstitial and rewarded ads, and adds MainFragment;
 * once that fragment reports it is created, the launch intent is routed through
 * deeplink_notification. An interstitial is loaded by a posted runnable, counts as ready 5 s after
 * it loads, and is shown only while ads are enabled; dismissal schedules a reload after 55 s, and
 * a failed load or show retries after 30 s only while the activity is resumed. Rewarded ads load
 * on request through the RewardCallback methods and retry after 30 s on failure. onDestroy saves
 * the download count and releases ad views and pending load runnables.
 */
package com.telriza.tamilactressalbum.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.telriza.tamilactressalbum.R;
import com.telriza.tamilactressalbum.RewardCallback;
import com.telriza.tamilactressalbum.models.GalleryList;
import com.telriza.tamilactressalbum.models.GalleryListResponse;
import com.telriza.tamilactressalbum.network.CreateService;
import com.telriza.tamilactressalbum.network.DefaultObject;
import com.telriza.tamilactressalbum.network.ServiceGenerator;
import com.telriza.tamilactressalbum.tools.MySharedPreferences;
import com.telriza.tamilactressalbum.tools.NativeAds;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import dmax.dialog.SpotsDialog;

import java.util.List;

public final class MainActivity  extends AppCompatActivity  implements MainFragment.ShowFullScreenAdListener, PageFragment.SubscriptionListener, DetailFragment.ShowFullScreenAdListener, DetailFragment.MainActivityListener, FullscreenPager.MainActivityListener, SubscribeFragment.MainActivityListener, RewardCallback {
    /**
     * The only Companion instance, giving other classes get/set access to the static fields below;
     * the values are shared across all MainActivity instances in the process.
     */
    public static final Companion Companion = new Companion();
    /**
     * Loaded in onCreate from a preference key suffixed with the version code and written back in
     * onDestroy, so each app version keeps its own count.
     */
    private static int download_count = 0;
    /**
     * Starts at 9 and is changed here only through Companion.setReward_download_count.
     */
    private static int reward_download_count = 9;
    /**
     * Read from a key suffixed with the version code, so a newly installed version falls back to
     * the default true until it stores its own value.
     */
    private static boolean show_rate_dialog = true;
    /**
     * Replaced in onCreate by the stored preview quality when one exists; otherwise reset to "n".
     */
    private static String preview_quality = "n";
    /**
     * Overwritten in onCreate from the "no_ads" preference (default false); while true, initads
     * and showFullScreenAd do nothing.
     */
    private static boolean no_ads = true;
    /**
     * Album id from deep link path segment 1; the network subscriber reads this field rather than
     * a local copy, so it holds whatever the latest deep link set.
     */
    private String aid;
    private long bannerAdLoadedTime;
    private AdView bannerAdView;
    private boolean fullscreenBannerLoaded;
    private MainFragment mainFragment;
    private MySharedPreferences mySharedPreferences;
    public NativeAds nativeAds;
    private Intent newIntent;
    private Toast toast;
    private String title;
    private final long bannerRefreshTime = 90000;
    /**
     * The no-argument Handler binds to the thread that constructs the activity, the main thread,
     * so every runnable posted below runs there.
     */
    private final Handler handler = new Handler();
    /**
     * True between onResume and onPause; interstitial load and show failures only schedule a retry
     * while this is true.
     */
    private boolean appRunning = true;
    /**
     * True at start and after any interstitial load or show failure, false once one loads; initads
     * schedules a fetch only while it is true.
     */
    private boolean interstitalAdNoFill = true;
    /**
     * Network service used by deeplink to fetch an album's details.
     */
    private final CreateService createService = ServiceGenerator.getClient().create(CreateService.class);
    /**
     * Set true by interstitialAdReadyRunnable 5 s after an interstitial loads and cleared when the
     * ad is dismissed; showFullScreenAd requires it.
     */
    boolean interstitalIsReady;
    private SpotsDialog progressDialog;
    /**
     * Arms the two-press exit in onBackPressed; cleared 5 s after the first press, and set true
     * after a deep link so one back press from the root exits.
     */
    private boolean isBackPressed;
    private InterstitialAd mInterstitialAd;
    /**
     * Both runnables stay null until onCreate assigns them, so fetch or ready calls made earlier
     * do nothing.
     */
    private Runnable interstitialAdRunnable;
    private Runnable interstitialAdReadyRunnable;

    private Runnable rewardedAdRunnable;
    private RewardedAd mRewardedAd;

    /**
     * Keeps the loaded rewarded ad for callers of getMRewardedAd; on a failed load it drops the
     * reference and schedules another load after REWARD_RETRY_DELAY.
     */
    private RewardedAdLoadCallback rewardedAdLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(final RewardedAd rewardedAd) {
            MainActivity.this.setMRewardedAd(rewardedAd);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            MainActivity.this.setMRewardedAd(null);
            // The pending retry is removed first so at most one stays queued.
            if (MainActivity.this.getRewardedAdRunnable() != null) {
                Handler handler = MainActivity.this.getHandler();
                handler.removeCallbacks(MainActivity.this.getRewardedAdRunnable());
                handler.postDelayed(MainActivity.this.getRewardedAdRunnable(), REWARD_RETRY_DELAY);
            }
        }
    };

    /**
     * All delays are milliseconds for Handler.postDelayed: 55 s reload after a dismissed
     * interstitial, 30 s retry after a failed load or show, 5 s before a loaded interstitial
     * counts as ready, 5 s exit window for a second back press, and 30 s retry for a rewarded
     * load.
     */
    private static final int INTERSTITIAL_REFRESH_TIME = 55_000;
    private static final int INTERSTITIAL_RETRY_DELAY = 30_000;
    private static final int FULL_SCREEN_REFRESH_TIME = 5_000;
    private static final int BACK_PRESS_DURATION = 5_000;
    private static final int REWARD_RETRY_DELAY = 30_000;

    private InterstitialAdLoadCallback interstitialAdLoadCallback = new InterstitialAdLoadCallback() {

        @Override
        public void onAdLoaded(final InterstitialAd interstitialAd) {
            // Storing the ad, clearing the no-fill flag and starting the 5 s ready timer together
            // make the ad showable only after that delay.
            MainActivity.this.setMInterstitialAd(interstitialAd);
            MainActivity.this.setInterstitalAdNoFill(false);
            MainActivity.this.interstitialAdReady();
            // Each loaded ad gets its own content callback, which drives the reload cycle after
            // the ad is dismissed or fails to show.
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                @Override
                public void onAdDismissedFullScreenContent() {
                    //Called when ad is dismissed.
                    MainActivity.this.setMInterstitialAd(null);
                    // Clearing the flag makes the next ad wait its own 5 s ready delay; this
                    // reload is scheduled even while the activity is paused.
                    MainActivity.this.interstitalIsReady = false;
                    //load interstitial ad again
                    MainActivity.this.fetchInterstitialAd(INTERSTITIAL_REFRESH_TIME);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    //Called when fullscreen content failed to show.
                    MainActivity.this.setMInterstitialAd(null);
                    MainActivity.this.setInterstitalAdNoFill(true);
                    //load interstitial ad again
                    if (MainActivity.this.getAppRunning()) {
                        MainActivity.this.fetchInterstitialAd(INTERSTITIAL_RETRY_DELAY);
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    //Called when fullscreen content is shown.
                    //Make sure to set your reference to null so you don't
                    //show it a second time.
                    MainActivity.this.setMInterstitialAd(null);
                }
            });
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            //Handle the situation when ad request fails to load
            MainActivity.this.setMInterstitialAd(null);
            MainActivity.this.setInterstitalAdNoFill(true);
            //load Interstitial Ad again
            if (MainActivity.this.getAppRunning()) {
                MainActivity.this.fetchInterstitialAd(INTERSTITIAL_RETRY_DELAY);
            }
        }
    };

    /**
     * Adds a fresh MainFragment to frame_holder without a back stack entry, so the root screen
     * leaves the back stack count at 0 for onBackPressed. The launch intent is routed only in the
     * fragment's onCreated callback, because the deep link methods call into MainFragment to load
     * galleries. A failure shows a toast instead of crashing.
     */
    public final void loadFragment() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            mainFragment = new MainFragment();
            mainFragment.setListener(new MainFragment.MainActivityListener() {
                @Override
                public void onCreated() {
                    deeplink_notification(newIntent);
                }
            });
            fragmentTransaction.add(R.id.frame_holder, mainFragment);
            fragmentTransaction.commit();
        } catch (Exception e) {
            Toast.makeText(this, "Something went wrong. Click again", Toast.LENGTH_SHORT).show();
        }

    }

    public final boolean getAppRunning() {
        return this.appRunning;
    }

    public final void setAppRunning(boolean appRunning) {
        this.appRunning = appRunning;
    }

    public final Handler getHandler() {
        return this.handler;
    }

    public final AdView getBannerAdView() {
        return this.bannerAdView;
    }

    public final void setBannerAdView(AdView bannerAdView) {
        this.bannerAdView = bannerAdView;
    }

    public final InterstitialAd getMInterstitialAd() {
        return this.mInterstitialAd;
    }

    public final void setMInterstitialAd(InterstitialAd mInterstitialAd) {
        this.mInterstitialAd = mInterstitialAd;
    }

    public final boolean getInterstitalAdNoFill() {
        return this.interstitalAdNoFill;
    }

    public final void setInterstitalAdNoFill(boolean interstitalAdNoFill) {
        this.interstitalAdNoFill = interstitalAdNoFill;
    }

    public final MainFragment getMainFragment() {
        return this.mainFragment;
    }

    public final void setMainFragment(MainFragment mainFragment) {
        this.mainFragment = mainFragment;
    }

    public final MySharedPreferences getMySharedPreferences() {
        return this.mySharedPreferences;
    }

    public final void setMySharedPreferences(MySharedPreferences mySharedPreferences) {
        this.mySharedPreferences = mySharedPreferences;
    }

    public final NativeAds getNativeAds() {
        return this.nativeAds;
    }

    public final void setNativeAds(NativeAds nativeAds) {
        this.nativeAds = nativeAds;
    }

    public final InterstitialAdLoadCallback getInterstitialAdLoadCallback() {
        return this.interstitialAdLoadCallback;
    }

    public final void setInterstitialAdLoadCallback(InterstitialAdLoadCallback interstitialAdLoadCallback) {
        this.interstitialAdLoadCallback = interstitialAdLoadCallback;
    }

    public final RewardedAd getMRewardedAd() {
        return this.mRewardedAd;
    }

    public final void setMRewardedAd(RewardedAd mRewardedAd) {
        this.mRewardedAd = mRewardedAd;
    }

    public final RewardedAdLoadCallback getRewardedAdLoadCallback() {
        return this.rewardedAdLoadCallback;
    }

    public final void setRewardedAdLoadCallback(RewardedAdLoadCallback rewardedAdLoadCallback) {
        this.rewardedAdLoadCallback = rewardedAdLoadCallback;
    }

    public final Runnable getRewardedAdRunnable() {
        return this.rewardedAdRunnable;
    }

    public final void setRewardedAdRunnable(Runnable rewardedAdRunnable) {
        this.rewardedAdRunnable = rewardedAdRunnable;
    }

    public final boolean getFullscreenBannerLoaded() {
        return this.fullscreenBannerLoaded;
    }

    public final void setFullscreenBannerLoaded(boolean fullscreenBannerLoaded) {
        this.fullscreenBannerLoaded = fullscreenBannerLoaded;
    }

    public final Toast getToast() {
        return this.toast;
    }

    public final void setToast(Toast toast) {
        this.toast = toast;
    }


    /**
     * Removes pending interstitial-load and rewarded-load posts so neither runs after onDestroy,
     * which calls this.
     */
    private final void clearRunnable() {
        handler.removeCallbacks(this.interstitialAdRunnable);
        handler.removeCallbacks(this.rewardedAdRunnable);
    }

    /**
     * Builds a 300x250 AdView for the billboard unit, starts its load immediately and hands the
     * view to the shared NativeAds instance. nativeAds must already be set, as onCreate does
     * before calling this.
     */
    @SuppressLint("MissingPermission")
    private final void initBannerAd() {
        this.bannerAdView = new AdView(this);
        BaseAdView adView = this.bannerAdView;
        if (adView != null) {
            adView.setAdUnitId(this.getString(R.string.admob_billboard));
        }

        adView = this.bannerAdView;
        if (adView != null) {
            adView.setAdSize(new AdSize(300, 250));
        }

        adView = this.bannerAdView;
        if (adView != null) {
            adView.setAdListener( new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    String message = "billboard ad load failed " + adError.getResponseInfo();
                }
            });
        }

        adView = this.bannerAdView;
        if (adView != null) {
            adView.loadAd((new AdRequest.Builder()).build());
        }

        this.getNativeAds().setAdView(this.bannerAdView);
    }

    private final void initInterstitialAd() {
        InterstitialAd.load(this, this.getString(R.string.admob_interititalad), new AdRequest.Builder().build(), this.interstitialAdLoadCallback);
    }

    /**
     * Starts a rewarded load at once with the same callback the retry runnable uses, so a failure
     * here also enters the 30 s retry cycle.
     */
    private final void initRewardedAd() {
        RewardedAd.load(this, this.getString(R.string.admob_rewarded), new AdRequest.Builder().build(), this.rewardedAdLoadCallback);
    }

    /**
     * Schedules an interstitial load 2 s out only when ads are enabled and no interstitial is
     * currently loaded, meaning none has loaded yet or the last load or show failed.
     */
    public final void initads() {
        if (!no_ads) {
            if (this.interstitalAdNoFill) {
                this.fetchInterstitialAd(2000);
            }
        }
    }

    /**
     * Stores the current versionCode as a string under "version", falling back to "0" if the
     * package lookup fails.
     */
    private void updateVersion() {
        if (mySharedPreferences != null) {
            String version = "0";

            try {

                int versionCode = this.getApplicationContext().getPackageManager().getPackageInfo(this.getApplicationContext().getPackageName(), 0).versionCode;
                version = Integer.toString(versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            mySharedPreferences.add("version", version, "string");
        }

    }

    /**
     * Shows the preloaded interstitial only when ads are enabled, the 5 s ready delay has passed
     * and an ad is held. onAdShowedFullScreenContent nulls the reference, so repeated calls cannot
     * show the same ad twice; any exception from show is swallowed.
     */
    private void showFullScreenAd() {
        if (!no_ads) {
            if (interstitalIsReady) {
                // preloaded full screen ad show
                InterstitialAd interstitialAd = mInterstitialAd;
                if (interstitialAd != null) {
                    try {
                        interstitialAd.show(this);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Posts the interstitial load after time ms without removing earlier posts, so each call
     * queues one more load; it does nothing before onCreate creates the runnable.
     */
    public final void fetchInterstitialAd(long time) {
        Runnable runnable = interstitialAdRunnable;
        if (runnable != null) {
            handler.postDelayed(runnable, time);
        }
    }

    /**
     * Removes any queued rewarded load and posts one with zero delay, so it runs on the next pass
     * of the main loop and at most one stays queued.
     */
    public final void fetchRewardAd() {
        Runnable runnable = rewardedAdRunnable;
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 0);
        }
    }

    @Override
    public void onLoadNewAd() {
        fetchRewardAd();
    }

    /**
     * Schedules a rewarded retry 30 s out; unlike fetchRewardAd, earlier queued posts are not
     * removed first.
     */
    @Override
    public void onFailedRewardAd() {
        Runnable runnable = rewardedAdRunnable;
        if (runnable != null) {
            handler.postDelayed(runnable, REWARD_RETRY_DELAY);
        }
    }

    /**
     * Cancels only the queued interstitial loads; an ad already loaded stays held.
     */
    @Override
    public void onStopAds() {
        stopAds();
    }

    /**
     * Re-runs initads, which re-checks the static no_ads flag (changeable through
     * Companion.setNo_ads) and the no-fill flag.
     */
    @Override
    public void onUpdateSubscription() {
        this.initads();
    }

    @Override
    public void onFullScreenAd() {
        this.showFullScreenAd();
    }

    @Override
    public void onFullScreenImageViewer() {
    }

    /**
     * Order matters: preferences and NativeAds are set before updateVersion and initBannerAd use
     * them, and the ad runnables are created only after loadFragment. Banner and rewarded ads are
     * started before or after setContentView depending on no_ads, so both cases start them.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mySharedPreferences = MySharedPreferences.getInstance(this);
        newIntent = this.getIntent();
        setNativeAds(NativeAds.Companion.getInstance(this));
        updateVersion();
        MySharedPreferences preferences = mySharedPreferences;
        no_ads = preferences.getBoolean("no_ads", Boolean.FALSE);
        if (no_ads) {
            initBannerAd();
            initRewardedAd();
        }
        setContentView(R.layout.main_frame_holder);
        loadFragment();
        preferences = mySharedPreferences;

        // With versionCode 12 the key is "show_rate_dialog12"; a missing key yields true.
        show_rate_dialog = preferences.getBoolean("show_rate_dialog"+ getAppVersion(), Boolean.TRUE);
        preferences = mySharedPreferences;

        // getInt answers -1 for a key not stored yet: a fresh install has counted no download.
        download_count = Math.max(0, preferences.getInt("download_count"+getAppVersion()));
        // Together with the block above, exactly one of these two pairs of calls runs, whichever
        // way no_ads is set.
        if (!no_ads) {
            initBannerAd();
            initRewardedAd();
        }
        // Each lambda calls a static helper with this activity; from here on fetchInterstitialAd,
        // interstitialAdReady and fetchRewardAd can post real work.
        interstitialAdRunnable = () -> loadInterstitialAd(this);
        interstitialAdReadyRunnable = () -> markInterstitialReady(this);
        rewardedAdRunnable = () -> loadRewardedAd(this);
        String quality = null;
        if (mySharedPreferences != null) {
            preferences = mySharedPreferences;
            // The preference key is itself a string resource.
            quality = preferences.getString(this.getString(R.string.preview_quality));
        }
        if (quality != null) {
            preview_quality = quality;
        } else {
            preview_quality = "n";
        }
    }

    /**
     * Saves download_count as an "int" under the version-suffixed key, clears Fresco's memory
     * caches, and destroys both the activity's banner view and the one NativeAds holds.
     * NativeAds.onDestroy runs before its banner view is read, and the queued load runnables are
     * removed before the activity goes away.
     */
    @Override
    public void onDestroy() {
        mySharedPreferences.add("download_count" + getAppVersion(), String.valueOf(download_count), "int");
        if (toast != null) {
            toast.cancel();
        }
        bannerAdLoadedTime = 0L;
        // clear both memory caches (bitmap and encoded) of the shared image pipeline
        Fresco.getImagePipeline().clearMemoryCaches();
        getNativeAds().onDestroy();
        BaseAdView adView = this.bannerAdView;
        if (adView != null) {
            adView.destroy();
        }
        BaseAdView nativeBannerAdView = getNativeAds().getBannerAdView();
        if (nativeBannerAdView != null) {
            nativeBannerAdView.destroy();
        }
        clearRunnable();
        getNativeAds().setBannerAdView(null);
        super.onDestroy();
    }

    /**
     * Removing any pending post first restarts the 5 s countdown, so a newer load delays readiness
     * instead of letting an older timer mark it ready.
     */
    public final void interstitialAdReady() {
        if (interstitialAdReadyRunnable != null) {
            handler.removeCallbacks(interstitialAdReadyRunnable);
            handler.postDelayed(interstitialAdReadyRunnable, FULL_SCREEN_REFRESH_TIME);
        }

    }

    /**
     * Returns versionCode as text, e.g. 12 becomes "12", giving preference keys like
     * "download_count12"; a failed package lookup is rethrown unchecked.
     */
    public final String getAppVersion() {
        try {
            return String.valueOf(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            throw rethrow(e);
        }
    }

    // rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original exception object is thrown
        // unchanged, while the RuntimeException return type lets the caller write throw rethrow(e)
        // without a throws clause.
        throw (T) thrown;
    }

    @Override
    public void onPause() {
        // Also gates interstitial retries after a failed load or show.
        this.appRunning = false;
        super.onPause();
    }

    /**
     * Re-enables interstitial retries, but a retry skipped while paused is not rescheduled here;
     * the next one comes from a later fetch.
     */
    @Override
    public void onResume() {
        this.appRunning = true;
        super.onResume();
    }

    /**
     * A new intent delivered to the running activity is routed the same way as the launch intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        deeplink_notification(intent);
    }

    /**
     * With fragments on the back stack, a press pops one. At the root, the first press shows a
     * toast and arms isBackPressed for BACK_PRESS_DURATION; a second press within that window
     * cancels the toast and finishes the activity.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        int backStackSize = fragmentManager.getBackStackEntryCount();
        if (backStackSize == 0) {
            if (isBackPressed) {
                if (toast != null) {
                    toast.cancel();
                }
                finish();
                super.onBackPressed();
            } else {
                toast = Toast.makeText(this, "Press Back Again To Exit!", Toast.LENGTH_LONG);
                toast.show();
                this.isBackPressed = true;
                // This reset closes the exit window 5 s after the first press, so a later press
                // starts over.
                handler.postDelayed(() -> cancelBackPressToast(this), BACK_PRESS_DURATION);
            }

        } else {
            try {
                fragmentManager.popBackStack();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void stopAds() {
        handler.removeCallbacks(this.interstitialAdRunnable);
    }

    /**
     * Expects segments such as ["album", "123", "photos", "Some+Title"]: index 1 is the album id,
     * index 2 an action, and an optional index 3 a title. Fewer than 3 segments or an action of
     * "actress" does nothing; otherwise the album is fetched and opened in MainFragment. Segment 0
     * is not inspected.
     */
    public final void deeplink(List<String> pathSegments) {

        if (pathSegments==null){
            return;
        }
        DefaultObject defaultObject = new DefaultObject(this);
        defaultObject.setAction("album");

        if (pathSegments.size() >= 3) {
            aid = pathSegments.get(1);
            String action = pathSegments.get(2);
            String actionName = action.replace("/", "");
            if (!actionName.equals("actress")) {
                // The dialog cannot be dismissed by the user; it is cancelled in onError or at the
                // end of onNext.
                progressDialog = new SpotsDialog(this);
                progressDialog.setCancelable(false);
                progressDialog.show();
                defaultObject.setAid(aid);
                // The request runs on an IO thread and its result is delivered on the main thread,
                // where the fragment can be touched.
                this.createService.getList(defaultObject)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<GalleryListResponse>() {
                            @Override
                            public void onCompleted() {
                            }
                            @Override
                            public void onError(Throwable e) {
                                // This is how you process the error.
                                progressDialog.cancel();
                            }
                            @Override
                            public void onNext(GalleryListResponse response) {
                                // Only the album name is taken from the response; the opened
                                // GalleryList is built fresh from the path's aid and that name.
                                GalleryListResponse result = response.getResult();
                                GalleryList album = result.getAlbum();
                                GalleryList list = new GalleryList();
                                list.setAid(aid);
                                list.setName(album.getName());
                                // With exactly 4 segments the title is taken from segment 3 and the
                                // gallery is opened in MainFragment. With 3 segments the album is
                                // loaded straight into MainFragment at position 0.
                                if (pathSegments.size()==4) {
                                    list.setType("list");
                                    title = pathSegments.get(3);
                                    String titleWithoutSlashes = title.replace("/", "");
                                     // For the example path the title "Some+Title" becomes "Some
                                     // Title", since a plus in a path segment is not turned into a
                                     // space when decoded.
                                     title = titleWithoutSlashes.replace("+", " ");

                                    list.setTitle(title);
                                    MainFragment fragment = getMainFragment();
                                    if (fragment != null) {
                                        fragment.LoadGallery(list,null);
                                    }

                                } else {
                                    MainFragment fragment = getMainFragment();
                                    if (fragment != null) {
                                        fragment.LoadAlbum(list,0,null);
                                    }

                                }
                                progressDialog.cancel();
                            }
                        });
            }
        }

    }

    /**
     * Handles three independent parts of an intent, in this order: a data URI goes to deeplink, a
     * serializable "item" extra that must be a GalleryList is opened, and a "result" extra holding
     * GalleryList JSON is parsed with Gson and opened. One intent can trigger more than one of
     * these. A null intent does nothing.
     */
    public final void deeplink_notification(Intent intent) {
        if ((intent!=null?intent.getData():null) != null) {
            try {
                deeplink(intent.getData()!=null?intent.getData().getPathSegments():null);
                // Setting the flag after a deep link lets a single back press from the root exit
                // instead of needing two.
                this.isBackPressed = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Object item;
        if (intent!=null){
            item = intent.getSerializableExtra("item");
        }else{
            item=null;
        }


        if (item!=null) {
            GalleryList gallery = (GalleryList)item;
            MainFragment fragment = this.mainFragment;
            if (fragment != null) {
                fragment.LoadGallery(gallery,null);
            }
        }
        // Null stands for no intent, which the check below treats the same as a missing extra.
        Boolean hasResult;
        if (intent!=null){
            hasResult = intent.hasExtra("result");
        }else{
            hasResult = null;
        }

        if (hasResult!=null && hasResult) {
            String result = intent.getStringExtra("result");
            if (result!=null) {
                GalleryList resultItem = (new Gson()).fromJson(result, GalleryList.class);
                MainFragment fragment = this.mainFragment;
                if (fragment != null) {
                    fragment.LoadGallery(resultItem,null);
                }
            }
        }
    }

    /**
     * Static accessors only; every getter and setter reads or writes MainActivity's static fields,
     * so changes are seen by all instances.
     */
    public static final class Companion {

        public final int getDownload_count() {
            return download_count;
        }

        public final void setDownload_count(int count) {
            download_count = count;
        }

        public final int getReward_download_count() {
            return reward_download_count;
        }

        public final void setReward_download_count(int count) {
            reward_download_count = count;
        }

        public final boolean getShow_rate_dialog() {
            return show_rate_dialog;
        }

        public final void setShow_rate_dialog(boolean show) {
            show_rate_dialog = show;
        }

        public final String getPreview_quality() {
            return preview_quality;
        }

        public final void setPreview_quality(String quality) {
            preview_quality = quality;
        }

        public final boolean getNo_ads() {
            return no_ads;
        }

        public final void setNo_ads(boolean noAds) {
            no_ads = noAds;
        }

        /**
         * The private constructor keeps MainActivity.Companion as the only instance.
         */
        private Companion() {
        }
    }

    /**
     * Runs BACK_PRESS_DURATION after the first back press; the toast is never null here because it
     * is assigned just before this is posted.
     */
    static void cancelBackPressToast(MainActivity activity) {
        activity.isBackPressed = false;
        activity.getToast().cancel();

    }

    /**
     * Reads the callback through its getter at each load, so one replaced via
     * setInterstitialAdLoadCallback applies from the next load on.
     */
    static void loadInterstitialAd(MainActivity activity) {
        InterstitialAd.load(activity, activity.getString(R.string.admob_interititalad), new AdRequest.Builder().build(), activity.getInterstitialAdLoadCallback());
    }

    /**
     * Completes the 5 s delay started by interstitialAdReady, after which showFullScreenAd may
     * show the held ad.
     */
    static void markInterstitialReady(MainActivity activity) {
        activity.interstitalIsReady = true;
    }

    /**
     * Used by every rewarded retry and fetch; the load result goes to the current
     * rewardedAdLoadCallback.
     */
    static void loadRewardedAd(MainActivity activity) {
        RewardedAd.load(activity, activity.getString(R.string.admob_rewarded), new AdRequest.Builder().build(), activity.getRewardedAdLoadCallback());
    }
}
