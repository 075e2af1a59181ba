/*
 * Keeps a detail screen, the bottom sheet it opened and a kind code, and on each click hands all
 * three plus the clicked view to one of two static handlers on DetailFragment.
 */
package com.telriza.tamilactressalbum.ui;

import android.view.View;

// Forwards a bottom sheet button click to the detail screen; kind selects the button.
public final class BottomSheetClickHandler implements View.OnClickListener {
   public final int kind;
   public final DetailFragment fragment;
   public final com.google.android.material.bottomsheet.BottomSheetDialog sheet;

   public BottomSheetClickHandler(DetailFragment fragment, com.google.android.material.bottomsheet.BottomSheetDialog sheet, int kind) {
      this.kind = kind;
      this.fragment = fragment;
      this.sheet = sheet;
   }

   @Override
   public final void onClick(View view) {
      // Kind 0 is the no-thanks path; any other value, not only 1, runs rate-now.
      switch (this.kind) {
         case 0:
            DetailFragment.onNoThanksClick(this.fragment, this.sheet, view);
            break;
         default:
            DetailFragment.onRateNowClick(this.fragment, this.sheet, view);
      }

   }
}
