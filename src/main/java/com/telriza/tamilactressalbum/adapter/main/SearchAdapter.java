/*
 * RecyclerView adapter for search results in which type "2" entries are ad slots. addItems appends
 * results to the shared list with ad placeholders interleaved, then refreshes the whole view.
 * Binding either moves the shared native ad view into a slot or shows the item name with a square
 * image loaded through Fresco. Clicks are wired per holder through SearchAndTabClickListener, and
 * handleItemClick resolves the clicked item from the holder's adapter position.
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
import com.telriza.tamilactressalbum.tools.NativeAds;
import com.telriza.tamilactressalbum.ui.ImageLoadProgressBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final NativeAds nativeAds;
    private final Activity context;

   /**
    * Same list object the caller passed in, so entries added by addItems also appear in the
    * caller's list.
    */
   private final ArrayList<GalleryList> galleryList ;
    private final Listener listener;

    /**
     * Type "2" marks an ad slot (view type 1). It must agree with onBindViewHolder's test and
     * onCreateViewHolder's branch.
     */
    public int getItemViewType( int position) {
        GalleryList item = this.galleryList.get(position);
        return "2".equals(item.getType()) ? 1 : 0;
    }

    public final Listener getListener() {
        return this.listener;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        GalleryList item = this.galleryList.get(position);
        if ("2".equals(item.getType()))
        {
            populateAd((AdViewHolder)viewHolder);
        }
        else {
            MyViewHolder holder = (SearchAdapter.MyViewHolder) viewHolder;

            // main_item_card supplies both views, so no null checks are made here.
            holder.getName().setText(item.getName());
            // An aspect ratio of 1.0 makes the image height equal its width.
            holder.getImage().setAspectRatio(1.0F);
            try {
                String image = item.getImage();
                // A null image URL throws here and is caught below, leaving the row with its name
                // but no image or progress bar.
                Objects.requireNonNull(image);
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(image + "&t=p")).build();
                PipelineDraweeControllerBuilder requestBuilder;
                // A progress drawable shows while the request loads.
                holder.getImage().getHierarchy().setProgressBarImage(new ImageLoadProgressBar());

                requestBuilder = Fresco.newDraweeControllerBuilder();
                requestBuilder.setImageRequest(imageRequest);
                // Reusing the old controller lets Fresco recycle it when this row is rebound.
                requestBuilder.setOldController(holder.getImage().getController());
                AbstractDraweeController controller = requestBuilder.build();
                holder.getImage().setController(controller);


            }
            catch (Exception e) {
            }
            catch (OutOfMemoryError e) {
            }
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View view;

            if (viewType == 1) {
                view = inflater.inflate(R.layout.native_ads_layout, parent, false);
                return new AdViewHolder(view);
            } else {
                view = inflater.inflate(R.layout.main_item_card, parent, false);
                return new MyViewHolder(view);
            }
    }

    // an ad placeholder precedes the results and follows every eighth item
    public final void addItems(List<GalleryList> list) {
        // An empty list adds nothing, not even the leading ad. For 17 results the list gains an
        // ad, items 0–7, an ad, items 8–15, an ad and item 16, which is 20 entries. Each call
        // restarts the count at 0 and adds its own leading ad.
        if (!list.isEmpty()) {
            GalleryList adsItemFirst = new GalleryList();
            adsItemFirst.setType("2");
            this.galleryList.add(adsItemFirst);
            Iterator<GalleryList> iterator = list.iterator();

            int index = 0;
            while(iterator.hasNext()) {
                GalleryList item = iterator.next();
                if (index % 8 == 0 && index > 0) {
                    GalleryList adsItem = new GalleryList();
                    adsItem.setType("2");
                    this.galleryList.add(adsItem);
                }

                this.galleryList.add(item);
                ++index;
            }

            // A full refresh, not a range insert, so every visible row rebinds.
            this.notifyDataSetChanged();
        }

    }

    public int getItemCount() {
        return this.galleryList.size();
    }

    /**
     * Clears this slot, then detaches the shared ad view from its current parent, since Android
     * throws if a view with a parent is added elsewhere. The ad view therefore shows only in the
     * slot bound most recently.
     */
    private final void populateAd( AdViewHolder adViewHolder) {
        ViewGroup adView = this.nativeAds.getAdView();
        adViewHolder.getLayout().removeAllViews();
        ViewParent parent = adView == null ? null : adView.getParent();
        if (parent != null) {
            ((ViewGroup)parent).removeAllViews();
        }

        if (adView != null) {
            adViewHolder.getLayout().addView(adView);
        }

    }

    public SearchAdapter( Activity context,  ArrayList<GalleryList> galleryList,  Listener listener) {
        super();
        this.context = context;
        this.galleryList = galleryList;
        this.listener = listener;
        // Shared NativeAds instance for this activity, and its single ad view is passed between ad
        // slots.
        this.nativeAds = NativeAds.Companion.getInstance(context);

    }

    public interface Listener {
        void onItemClick( GalleryList item);
    }
    public final class MyViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView image;

        private TextView name;

        public final SimpleDraweeView getImage() {
            return this.image;
        }

        public final TextView getName() {
            return this.name;
        }

        /**
         * Any exception, such as a -1 adapter position or a null listener, is swallowed, so the
         * click just does nothing.
         */
        static final void handleItemClick(final SearchAdapter adapter, final MyViewHolder holder, final View it) {
            try {
                Listener listener = adapter.getListener();
                GalleryList item = adapter.galleryList.get(holder.getAdapterPosition());
                listener.onItemClick(item);
            } catch (Exception e) {
            }

        }

        public final void setImage( SimpleDraweeView  image) {
            this.image = image;
        }

        public final void setName( TextView  name) {
            this.name = name;
        }

        public MyViewHolder( View itemView) {
            super(itemView);
            View view = itemView.findViewById(R.id.name);
            this.name = (TextView)view;

            view = itemView.findViewById(R.id.image);
            this.image = (SimpleDraweeView)view;

            // SearchAndTabClickListener is given this adapter and this holder.
            itemView.setOnClickListener(new SearchAndTabClickListener(SearchAdapter.this, this));
        }
    }

    public  final class AdViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout layout;

        public final FrameLayout getLayout() {
            return this.layout;
        }

        public final void setLayout( FrameLayout  layout) {

            this.layout = layout;
        }

        /**
         * Holds the FrameLayout into which populateAd moves the shared ad view.
         */
        public AdViewHolder( View itemView) {
            super(itemView);
            this.layout = itemView.findViewById(R.id.nativeAdLayout);
        }
    }
}
