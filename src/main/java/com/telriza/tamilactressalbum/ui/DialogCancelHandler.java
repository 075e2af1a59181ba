/*
 * The target is kept as Object; onCancel casts it back to the type its kind implies and calls that
 * screen's static cancel handler with the dialog.
 */
package com.telriza.tamilactressalbum.ui;

import android.content.DialogInterface;

// Forwards a dialog cancel to the screen selected by kind.
public final class DialogCancelHandler implements DialogInterface.OnCancelListener {
   public final int kind;
   public final Object target;

   /**
    * Kind 2 is fixed here so the login screen reaches the default branch.
    */
   public DialogCancelHandler(LoginFragment target) {
      this.kind = 2;
      this.target = target;
   }

   /**
    * Only kind 0 or 1 fits here: any other value reaches the login branch, whose cast of this
    * DataSource to LoginFragment throws.
    */
   public DialogCancelHandler(com.facebook.datasource.DataSource target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      switch (this.kind) {
         case 0:
            DetailFragment.onShareCancel((com.facebook.datasource.DataSource)this.target, dialog);
            break;
         case 1:
            FullscreenPager.onShareCancel((com.facebook.datasource.DataSource)this.target, dialog);
            break;
         default:
            LoginFragment.onLoginDialogDismiss((LoginFragment)this.target, dialog);
      }

   }
}
