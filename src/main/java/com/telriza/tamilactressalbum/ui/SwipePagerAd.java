/*
 * Shows the app's shared native ad as a pager page: onCreate fetches the NativeAds instance,
 * onCreateView inflates the page and wires the skip button, and onViewCreated moves the ad view
 * into this page's container. The skip button's SkipAdClickHandler and the static onSkipAdClick
 * lead to skipAd, which asks the listener for the next page.
 */
package com.telriza.tamilactressalbum.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.telriza.tamilactressalbum.R;
import com.telriza.tamilactressalbum.tools.NativeAds;

public final class SwipePagerAd extends Fragment {
   public static final SwipePagerAd.Companion Companion = new SwipePagerAd.Companion();
   private SwipePagerAd.Listener listener;
   private boolean adShown;
   private NativeAds nativeAds;
   private FrameLayout layout;

   public SwipePagerAd() {
   }

   public final boolean getAdShown() {
      return this.adShown;
   }

   public final void setAdShown(boolean adShown) {
      this.adShown = adShown;
   }

   public final SwipePagerAd.Listener getListener() {
      return this.listener;
   }

   public final void setListener(SwipePagerAd.Listener listener) {
      this.listener = listener;
   }

   public final NativeAds getNativeAds() {
      return this.nativeAds;
   }

   public final void setNativeAds(NativeAds nativeAds) {
      this.nativeAds = nativeAds;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // requireActivity throws if the fragment is not attached.
      this.nativeAds = NativeAds.Companion.getInstance(this.requireActivity());
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);
      View view = inflater.inflate(R.layout.swipe_pager_ad_layout, container, false);
      this.layout = view.findViewById(R.id.layout);
      Button skipButton = view.findViewById(R.id.skip_ad);
      skipButton.setOnClickListener(new SkipAdClickHandler(this));
      return view;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Runs here, after onCreateView has set layout, so the ad has a container.
      this.populateAd();
   }

   // Moves the shared native ad view from its previous parent into this page.
   private final void populateAd() {
      NativeAds ads = this.nativeAds;
      ViewGroup adView;
      if (ads == null) {
         adView = null;
      } else {
         adView = ads.getAdView();
      }

      FrameLayout container = this.layout;
      if (container != null) {
         // Clears anything left in this page's container before adding the ad.
         container.removeAllViews();
      }

      ViewParent parent;
      // With no ad view, the container stays empty.
      if (adView == null) {
         parent = null;
      } else {
         parent = adView.getParent();
      }

      ViewGroup parentGroup;
      if (parent == null) {
         parentGroup = null;
      } else {
         parentGroup = (ViewGroup)parent;
      }

      if (parentGroup != null) {
         // A View with a parent cannot be added elsewhere, so the old parent is emptied first;
         // this removes every child of that parent, not only the ad.
         parentGroup.removeAllViews();
      }

      if (adView != null) {
         container = this.layout;
         if (container != null) {
            container.addView(adView);
         }

         container = this.layout;
         if (container != null) {
            container.requestFocus();
         }
      }

   }

   /**
    * With no listener set, skip does nothing.
    */
   private static void skipAd(SwipePagerAd fragment, View view) {
      SwipePagerAd.Listener listener = fragment.getListener();
      if (listener != null) {
         listener.onNext();
      }

   }

   /**
    * Public static entry for click handler classes; forwards to the private skipAd.
    */
   public static void onSkipAdClick(SwipePagerAd fragment, View view) {
      skipAd(fragment, view);
   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * The listener is held only on this instance, so a page the system rebuilds has none and
       * skip does nothing.
       */
      public final SwipePagerAd newInstance(SwipePagerAd.Listener listener) {
         SwipePagerAd fragment = new SwipePagerAd();
         fragment.setListener(listener);
         return fragment;
      }
   }

   public interface Listener {
      void onNext();
   }
}
