package com.telriza.tamilactressalbum.ui;

import android.view.View;

// Forwards a click on the ad page's skip button to SwipePagerAd.onSkipAdClick.
public final class SkipAdClickHandler implements View.OnClickListener {
   public final SwipePagerAd fragment;

   public SkipAdClickHandler(SwipePagerAd fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      SwipePagerAd.onSkipAdClick(this.fragment, view);
   }
}
