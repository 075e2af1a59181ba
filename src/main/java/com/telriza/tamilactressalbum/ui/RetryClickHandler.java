package com.telriza.tamilactressalbum.ui;

import android.view.View;

// RETRY action of SearchFragment's connection-error bar: repeats the search for q.
public final class RetryClickHandler implements View.OnClickListener {
   public final SearchFragment fragment;
   public final String q;

   public RetryClickHandler(SearchFragment fragment, String q) {
      this.fragment = fragment;
      this.q = q;
   }

   @Override
   public final void onClick(View view) {
      SearchFragment.onRetryClick(this.fragment, this.q, view);
   }
}
