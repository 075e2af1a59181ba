package com.telriza.tamilactressalbum.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telriza.tamilactressalbum.R;

/**
 * Privacy policy screen, opened from the main menu. It shows R.string.privacy_policy in a
 * scrolling text view.
 */
public final class PrivacyPolicyFragment extends Fragment {

   public PrivacyPolicyFragment() {
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      ScrollView scrollView = new ScrollView(this.requireActivity());
      // It is added over the main screen, so it is opaque and takes the touches.
      scrollView.setBackgroundColor(Color.WHITE);
      scrollView.setClickable(true);
      TextView text = new TextView(this.requireActivity());
      int padding = (int) (16 * this.getResources().getDisplayMetrics().density);
      text.setPadding(padding, padding, padding, padding);
      text.setText(R.string.privacy_policy);
      scrollView.addView(text);
      return scrollView;
   }
}
