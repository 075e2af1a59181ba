/*
 * RecyclerView adapter that shows GalleryList entries for one PageTab section with native ad slots
 * mixed in. getItemViewType maps "ad" entries to type 1 and others to 0, and onCreateViewHolder
 * and onBindViewHolder branch on the same split: ad slots receive the shared native ad view, and
 * other rows get name, info and an image loaded through Fresco. In the "A-Z List" section the
 * holders only look up the name view, so binding checks each view for null. Row clicks pass the
 * item at the holder's adapter position to OnItemClickListener.
 */
package com.telriza.tamilactressalbum.adapter.main;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.telriza.tamilactressalbum.R;
import com.telriza.tamilactressalbum.models.GalleryList;
import com.telriza.tamilactressalbum.models.PageTab;
import com.telriza.tamilactressalbum.tools.NativeAds;

import java.util.ArrayList;

public final class MainFavoritesFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Obtained from NativeAds.Companion.getInstance for this activity, and its ad view is moved
     * into whichever ad slot is bound most recently.
     */
    private final NativeAds nativeAds;
    private OnItemClickListener onItemClickListener;
    private final Activity activity;
    private final ArrayList<GalleryList> itemList;
    private final PageTab section;

    /**
     * Must agree with onBindViewHolder's "ad" test, or a holder would be cast to the wrong class.
     */
    public int getItemViewType( int position) {
        GalleryList item = this.itemList.get(position);
        return "ad".equals(item.getType()) ? 1 : 0;
    }

    public final void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Appends "&t=p" to the URL, so "img?id=5" is requested as "img?id=5&t=p", and a null URL
     * becomes the string "null&t=p". Progressive rendering lets partial JPEGs show while loading.
     */
    private final void showImage( String imageUrl, SimpleDraweeView draweeView) {
        try {
            ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl + "&t=p"));
            requestBuilder.setProgressiveRenderingEnabled(true);
            ImageRequest imageRequest = requestBuilder.build();
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
            controllerBuilder.setImageRequest(imageRequest);
            // Passing the holder's old controller lets Fresco reuse it when a recycled row is
            // rebound. For a null view, as in an A-Z List row, the request is built but never
            // attached.
            controllerBuilder.setOldController(draweeView == null ? null : draweeView.getController());
            AbstractDraweeController controller = controllerBuilder.build();
            if (draweeView != null) {
                draweeView.setController(controller);
            }

        } catch (Exception e) {
            // Any failure, including OutOfMemoryError below, is only printed, so the row stays
            // without an image.
            e.printStackTrace();
        }
        catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears this slot, then detaches the shared ad view from its current parent, since Android
     * throws if a view with a parent is added elsewhere. That empties the slot that held the ad
     * before. With no ad view loaded, the slot stays empty.
     */
    private final void populateAd( AdViewHolder adViewHolder) {
        ViewGroup adView = this.nativeAds.getAdView();
        adViewHolder.getLayout().removeAllViews();

        ViewParent parent = adView == null ? null : adView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeAllViews();
        }

        if (adView != null) {
            adViewHolder.getLayout().addView(adView);
        }

    }

    public int getItemCount() {
        return this.itemList.size();
    }

    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {
        GalleryList item = this.itemList.get(position);
        if ("ad".equals(item.getType())) {
            // The cast relies on getItemViewType having returned 1 for this same "ad" item.
            this.populateAd((AdViewHolder)holder);
        } else {
            MyViewHolder itemHolder = (MyViewHolder) holder;
            TextView name = itemHolder.getName();
            // Null checks cover holders whose views were not looked up, as in the A-Z List
            // section.
            if (name != null) {
                name.setText(item.getName());
            }

            TextView info = itemHolder.getInfo();
            if (info != null) {
                info.setText(item.getInfo());
            }
            this.showImage(item.getImage(), itemHolder.getImage());
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        View view;
        if (viewType == 1) {
            view = inflater.inflate( R.layout.native_ads_layout, parent, false);
            return new MainFavoritesFragmentAdapter.AdViewHolder(view);
        } else {
            view = inflater.inflate( R.layout.main_favorite_item_card, parent, false);
            return new MainFavoritesFragmentAdapter.MyViewHolder(view);
        }
    }

    /**
     * The item list is held by reference, so the caller must call notify methods after changing
     * it.
     */
    public MainFavoritesFragmentAdapter( Activity activity,  ArrayList<GalleryList> itemList,  PageTab section) {
        super();
        this.activity = activity;
        this.itemList = itemList;
        this.section = section;
        this.nativeAds = NativeAds.Companion.getInstance(activity);
    }

    public interface OnItemClickListener {
        void onItemClick( GalleryList item);
    }

    /**
     * Holds the FrameLayout into which populateAd moves the shared ad view.
     */
    public  final  class AdViewHolder extends RecyclerView.ViewHolder {
         private FrameLayout layout;

        public final FrameLayout getLayout() {
            return this.layout;
        }

        public final void setLayout( FrameLayout  layout) {
            this.layout = layout;
        }

        public AdViewHolder( View itemView) {
            super(itemView);
            this.layout = itemView.findViewById(R.id.nativeAdLayout);
        }
    }

    public  final  class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private  SimpleDraweeView image;

        private TextView info;
         private TextView name;

        public final SimpleDraweeView getImage() {
            return this.image;
        }

        public final TextView getInfo() {
            return this.info;
        }

        public final TextView getName() {
            return this.name;
        }

        public final void setImage( SimpleDraweeView  image) {

            this.image = image;
        }

        public final void setInfo( TextView  info) {

            this.info = info;
        }

        public final void setName( TextView  name) {

            this.name = name;
        }

        /**
         * During layout changes getAdapterPosition can return -1. The get then throws, the empty
         * catch swallows it, and the click is ignored.
         */
        public void onClick( View view) {
            if (MainFavoritesFragmentAdapter.this.onItemClickListener != null) {
                try {
                    OnItemClickListener listener = MainFavoritesFragmentAdapter.this.onItemClickListener;
                    if (listener != null) {
                        GalleryList item = MainFavoritesFragmentAdapter.this.itemList.get(this.getAdapterPosition());
                        listener.onItemClick(item);
                    }
                } catch (Exception e) {
                }
            }

        }

        /**
         * Inner class, so it can read the enclosing adapter's section and choose which views to
         * look up.
         */
        public MyViewHolder( View itemView) {
            super(itemView);
            this.name = itemView.findViewById(R.id.name);
            itemView.setOnClickListener(this);
            // the "A-Z List" section uses a name-only layout
            if (!"A-Z List".equals(MainFavoritesFragmentAdapter.this.section.getName())) {
                this.image = itemView.findViewById(R.id.image);
                this.info = itemView.findViewById(R.id.info);
            }  }
    }
}
