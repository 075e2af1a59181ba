/*
 * Serves as a placeholder pager page that only inflates the loader layout; it holds no state and
 * wires no views, so anything it shows comes from that layout.
 */
package com.telriza.tamilactressalbum.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.telriza.tamilactressalbum.R;

public final class SwipePageLoader extends Fragment {
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);
      return inflater.inflate(R.layout.swipe_pager_loader_layout, container, false);
   }
}
