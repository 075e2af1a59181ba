/*
 * Each of the three constructors ties a fixed kind to one target type and one extra type, and
 * onClick casts both back by kind: kind 0 passes a rewarded ad to the detail screen's view-ad
 * handler, while kinds 1 and 2 pass an option array to a quality handler.
 */
package com.telriza.tamilactressalbum.ui;

import android.content.DialogInterface;

import com.google.android.gms.ads.rewarded.RewardedAd;

// Forwards a dialog click, together with its extra data, to the screen selected by kind.
public final class DialogItemClickHandler implements DialogInterface.OnClickListener {
   public final int kind;
   public final Object target;
   /**
    * Held as Object, so the rewarded ad or the CharSequence options array is recovered only
    * through the kind-matched cast in onClick.
    */
   public final Object extra;

   public DialogItemClickHandler(DetailFragment target, RewardedAd extra) {
      this.kind = 0;
      this.target = target;
      this.extra = extra;
   }

   public DialogItemClickHandler(FullScreenImageViewerFragment_BK2 target, CharSequence[] extra) {
      this.kind = 1;
      this.target = target;
      this.extra = extra;
   }

   public DialogItemClickHandler(FullscreenPager target, CharSequence[] extra) {
      this.kind = 2;
      this.target = target;
      this.extra = extra;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch (this.kind) {
         case 0:
            DetailFragment.onViewAdClick((DetailFragment)this.target, (RewardedAd)this.extra, dialog, which);
            break;
         case 1:
            FullScreenImageViewerFragment_BK2.onQualityChosen((FullScreenImageViewerFragment_BK2)this.target, (CharSequence[])this.extra, dialog, which);
            break;
         default:
            FullscreenPager.onQualityChosen((FullscreenPager)this.target, (CharSequence[])this.extra, dialog, which);
      }

   }
}
