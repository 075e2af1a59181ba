/*
 * Keeps one shared holder for a content ad view, a banner ad view and a rewarded ad, reached
 * through Companion.getInstance. Callers store ads through either the setters or the cache
 * methods, which assign the same fields, and read them back through the getters. onDestroy
 * releases the two views but keeps the rewarded ad, so that ad can outlive the screens that
 * created it.
 */
package com.telriza.tamilactressalbum.tools;

import com.google.android.gms.ads.BaseAdView;

public final class NativeAds {
    /**
     * Slot for the non-banner view, read by getAdView and written by both setAdView and cacheAd.
     */
    private com.google.android.gms.ads.AdView adView;
    private com.google.android.gms.ads.AdView bannerAdView;
    private com.google.android.gms.ads.rewarded.RewardedAd rewardedAd;
    @org.jetbrains.annotations.NotNull()
    public static final com.telriza.tamilactressalbum.tools.NativeAds.Companion Companion = new Companion();
    /**
     * Shared instance, created on the first getInstance call and reused by every later call.
     */
    private static com.telriza.tamilactressalbum.tools.NativeAds instance;
    
    public NativeAds() {
        super();
    }
    
    @org.jetbrains.annotations.Nullable()
    public final com.google.android.gms.ads.AdView getAdView() {
        return adView;
    }
    
    public final void setAdView(@org.jetbrains.annotations.Nullable()
    com.google.android.gms.ads.AdView adView) {
        this.adView = adView;
    }
    
    @org.jetbrains.annotations.Nullable()
    public final com.google.android.gms.ads.AdView getBannerAdView() {
        return bannerAdView;
    }
    
    public final void setBannerAdView(@org.jetbrains.annotations.Nullable()
    com.google.android.gms.ads.AdView bannerAdView) {
        this.bannerAdView = bannerAdView;
    }
    
    public final void setRewardedAd(@org.jetbrains.annotations.Nullable()
    com.google.android.gms.ads.rewarded.RewardedAd rewardedAd) {
        this.rewardedAd = rewardedAd;
    }
    
    @org.jetbrains.annotations.Nullable()
    public final com.google.android.gms.ads.rewarded.RewardedAd getRewardedAd() {
        return rewardedAd;
    }
    
    /**
     * Replaces the stored view; the previous one is not destroyed here.
     */
    public final void cacheAd(@org.jetbrains.annotations.Nullable()
    com.google.android.gms.ads.AdView ad) {
        this.adView = ad;
    }
    
    public final void cacheBannerAd(@org.jetbrains.annotations.Nullable()
    com.google.android.gms.ads.AdView ad) {
        this.bannerAdView = ad;
    }
    
    public final void cacheRewardedAd(@org.jetbrains.annotations.Nullable()
    com.google.android.gms.ads.rewarded.RewardedAd ad) {
        this.rewardedAd = ad;
    }
    
    /**
     * Destroys both views and drops them, so the shared instance keeps no destroyed view. The
     * rewarded ad is left as it is.
     */
    public final void onDestroy() {
        // Each field is read once into a local, so the null check and the destroy call act on the
        // same view.
        BaseAdView adView = this.adView;
        if (adView != null) {
            adView.destroy();
        }
        BaseAdView bannerAdView = this.bannerAdView;
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        this.adView = null;
        this.bannerAdView = null;
    }
    
    /**
     * Reached only through the static Companion field; its private constructor keeps other code
     * from creating more.
     */
    public static final class Companion {
        
        private Companion() {
            super();
        }
        
        // Lazily creates the shared instance; the activity is not used
        @org.jetbrains.annotations.NotNull()
        public final com.telriza.tamilactressalbum.tools.NativeAds getInstance(@org.jetbrains.annotations.NotNull()
        android.app.Activity activity) {
            if (NativeAds.instance != null) {
                return NativeAds.instance;
            }
            NativeAds.instance = new NativeAds();
            return NativeAds.instance;
        }
    }
}
