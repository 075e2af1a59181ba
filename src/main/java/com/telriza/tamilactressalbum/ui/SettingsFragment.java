/*
 * Shows one toggle for preview quality and keeps it in step with stored preferences: onCreate
 * reads the stored quality and notification flag, the view checks the toggle only when the stored
 * quality is "m", and each toggle click stores "m" or "n", copies it to MainActivity's static
 * preview quality and reports it to the listener.
 */
package com.telriza.tamilactressalbum.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.telriza.tamilactressalbum.R;
import com.telriza.tamilactressalbum.tools.MySharedPreferences;

public final class SettingsFragment extends Fragment implements View.OnClickListener {
   public static final SettingsFragment.Companion Companion = new SettingsFragment.Companion();
   private ToggleButton preview;
   private MySharedPreferences mySharedPreferences;
   /**
    * Stored preview quality read in onCreate; null leaves the toggle unchecked.
    */
   private String quality;
   private boolean allowNotifications;
   private SettingsFragment.Listener defaultListener;

   public final void setListener(SettingsFragment.Listener listener) {
      this.defaultListener = listener;
   }

   public SettingsFragment() {
   }

   public final SettingsFragment.Listener getDefaultListener() {
      return this.defaultListener;
   }

   public final void setDefaultListener(SettingsFragment.Listener defaultListener) {
      this.defaultListener = defaultListener;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Set in onCreate; onClick uses it without a null check, so clicks rely on onCreate having
      // run.
      this.mySharedPreferences = MySharedPreferences.getInstance(this.getActivity());
      this.quality = this.mySharedPreferences.getString(this.getString(R.string.preview_quality));
      // Defaults to true when nothing is stored.
      this.allowNotifications = this.mySharedPreferences.getBoolean(this.getString(R.string.push_notifications), true);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);
      View view = inflater.inflate(R.layout.settings_fragment, container, false);
      this.preview = view.findViewById(R.id.togglePreview);
      if (this.quality == null) {
         this.preview.setChecked(false);
      } else {
         // Example: stored "m" checks the toggle; "n" or any other value leaves the layout's
         // default state.
         if (this.quality.equals("m")) {
            this.preview.setChecked(true);
         }
      }

      // The fragment itself handles the click, and onClick filters by view id.
      this.preview.setOnClickListener(this);

      return view;
   }

   /**
    * Writes value under key tagged as "boolean"; does nothing if onCreate has not set the
    * preferences yet.
    */
   private final void updatePreference(String key, String value) {
      MySharedPreferences preferences = this.mySharedPreferences;
      if (preferences != null) {
         preferences.add(key, value, "boolean");
      }
   }

   @Override
   public void onClick(View view) {
      if (view.getId() == R.id.togglePreview) {
         // ToggleButton flips its state before calling click listeners, so this is the new state.
         boolean checked = this.preview.isChecked();
         SettingsFragment.Listener listener;
         if (checked) {
            // The third argument tags the stored value's type, here "string".
            this.mySharedPreferences.add(this.getString(R.string.preview_quality), "m", "string");
            MainActivity.Companion.setPreview_quality("m");
            listener = this.defaultListener;
            if (listener != null) {
               listener.onFinish("m");
            }
         } else {
            this.mySharedPreferences.add(this.getString(R.string.preview_quality), "n", "string");
            MainActivity.Companion.setPreview_quality("n");
            listener = this.defaultListener;
            if (listener != null) {
               listener.onFinish("n");
            }
         }
      }

   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * The listener is held only on this instance, so a fragment the system rebuilds reports
       * nothing.
       */
      public final SettingsFragment newInstance(SettingsFragment.Listener listener) {
         SettingsFragment fragment = new SettingsFragment();
         fragment.setListener(listener);
         return fragment;
      }
   }

   public interface Listener {
      void onFinish(String quality);
   }
}
