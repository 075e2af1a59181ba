// Stand-in for the Google Mobile Ads SDK's RewardItem: the reward a RewardedAd grants when shown;
// the app reads nothing from it.
package com.google.android.gms.ads.rewarded;

public final class RewardItem {

    RewardItem() {
    }
}
