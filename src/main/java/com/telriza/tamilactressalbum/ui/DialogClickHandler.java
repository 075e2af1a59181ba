/*
 * Each constructor fixes kind from the target's type, so the cast in onClick always matches; the
 * dialog and the pressed button code which are passed on unchanged to that screen's static
 * remove-ads handler.
 */
package com.telriza.tamilactressalbum.ui;

import android.content.DialogInterface;

// Forwards a dialog button click to the screen selected by kind.
public final class DialogClickHandler implements DialogInterface.OnClickListener {
   public final int kind;
   public final Object target;

   public DialogClickHandler(DetailFragment target) {
      this.kind = 0;
      this.target = target;
   }

   public DialogClickHandler(FullscreenPager target) {
      this.kind = 1;
      this.target = target;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // Kind 1, the FullscreenPager target, takes the default branch.
      switch (this.kind) {
         case 0:
            DetailFragment.onRemoveAdsClick((DetailFragment)this.target, dialog, which);
            break;
         default:
            FullscreenPager.onRemoveAdsClick((FullscreenPager)this.target, dialog, which);
      }

   }
}
