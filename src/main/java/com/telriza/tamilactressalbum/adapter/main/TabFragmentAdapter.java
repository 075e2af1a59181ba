/*
 * Binds one tab's GalleryList items to RecyclerView rows: getItemViewType turns each item's type
 * string into a view type, onCreateViewHolder inflates a loader, native ad, remove-ads banner or
 * gallery layout for it, and onBindViewHolder fills the row, loading card images through Fresco
 * and moving the native ad view into ad slots. Gallery row holders wire their name and image views
 * to the shared listener classes, which call back into static handlers here that report the
 * clicked item to the OnItemClickListener. The tab name is checked during creation, binding and
 * holder setup to choose between name-only rows and image cards.
 */
package com.telriza.tamilactressalbum.adapter.main;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.telriza.tamilactressalbum.R;
import com.telriza.tamilactressalbum.models.GalleryList;
import com.telriza.tamilactressalbum.models.PageTab;
import com.telriza.tamilactressalbum.tools.NativeAds;
import com.telriza.tamilactressalbum.ui.ImageLoadProgressBar;
import com.telriza.tamilactressalbum.ui.MainActivity;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

/**
 * Adapter for one tab's gallery list. Each item has a string type: "2" is a loader row, "3" or
 * "ad" a native ad slot, "4" a remove-ads banner, and anything else, null included, is a gallery
 * entry.
 * The tab named "A-Z List" shows name-only rows, and every other tab shows image cards.
 */
public final class TabFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    private final Activity activity;
    private final ArrayList<GalleryList> itemList;
    private final PageTab section;
    /**
     * Obtained once per adapter from NativeAds.Companion.getInstance; populateAd moves its ad view
     * into each ad slot as that slot is bound.
     */
    private final NativeAds nativeAds;
    /**
     * Set through setOnItemClickListener; while it is null, taps on names, images and the
     * remove-ads banner do nothing.
     */
    private OnItemClickListener onItemClickListener;
    /**
     * Starts from MainActivity's value at construction and can be replaced by setPreview_quality
     * or setQuality, which both write this field.
     */
    private String preview_quality;
    private final Uri loaderUri;
    
    public TabFragmentAdapter(Activity activity, ArrayList<GalleryList> itemList, PageTab section) {
        super();
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(itemList, "itemList");
        Intrinsics.checkNotNullParameter(section, "section");
        this.activity = activity;
        this.itemList = itemList;
        this.section = section;
        // Every ad slot in this tab draws from this one NativeAds reference.
        this.nativeAds = NativeAds.Companion.getInstance(activity);
        this.preview_quality = MainActivity.Companion.getPreview_quality();
        Uri parse = Uri.parse("https://media.example/Eclipse.gif");
        Intrinsics.checkNotNullExpressionValue(parse, "parse(\"https://media.example/Eclipse.gif\")");
        this.loaderUri = parse;
    }
    
    private final void populateAd(AdViewHolder holder) {
        ViewGroup adView = nativeAds.getAdView();
        // Clears the slot first, so a recycled ad holder ends up with at most one ad view.
        holder.getLayout().removeAllViews();
        // A view can have only one parent, and adding one that already has a parent throws, so the
        // ad view is first detached from the slot that showed it before; that earlier slot is
        // emptied entirely.
        ViewParent parent = adView == null ? null : adView.getParent();
        if (!(parent == null)) {
            ((ViewGroup) parent).removeAllViews();
        }
        // When no ad view is available, the slot stays empty.
        if (adView != null) {
            holder.getLayout().addView(adView);
        }
    }
    
    private final void showImage(String url, SimpleDraweeView image) {
        try {
            // Appends "&t=p" to the stored URL, so "img?id=7" is requested as "img?id=7&t=p".
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(Intrinsics.stringPlus(url, "&t=p"))).build();
            // Shows an ImageLoadProgressBar in the view while the request loads.
            image.getHierarchy().setProgressBarImage(new ImageLoadProgressBar());
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
            controllerBuilder.setImageRequest(imageRequest);
            controllerBuilder.setAutoPlayAnimations(true);
            // Passing the old controller lets Fresco reuse it when a recycled view is rebound.
            controllerBuilder.setOldController(image.getController());
            image.setController(controllerBuilder.build());
        } catch (Exception exception) {
            exception.printStackTrace();
        } catch (OutOfMemoryError outofmemoryerror) {
            outofmemoryerror.printStackTrace();
        }
    }
    
    @Override
    public int getItemCount() {
        return this.itemList.size();
    }
    
    @Override
    public int getItemViewType(int position) {
        // "2", "3" and "4" map to the same numbers and "ad" to 3. Any other string or a null type
        // gives 0, the gallery row, and onCreateViewHolder must agree with this mapping.
        GalleryList galleryList = this.itemList.get(position);
        Intrinsics.checkNotNullExpressionValue(galleryList, "itemList.get(position)");
        String type = galleryList.getType();
        if (type != null) {
            switch (type) {
                case "2":
                    return 2;
                case "ad":
                case "3":
                    return 3;
                case "4":
                    return 4;
            }
        }
        return 0;
    }
    
    public final NativeAds getNativeAds() {
        return this.nativeAds;
    }
    
    public final String getPreview_quality() {
        return this.preview_quality;
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        GalleryList galleryItem = this.itemList.get(position);
        Intrinsics.checkNotNullExpressionValue(galleryItem, "itemList[position]");
        // Both tab styles treat non-gallery types the same way; they differ only in what a gallery
        // row shows.
        if (Intrinsics.areEqual(this.section.getName(), "A-Z List")) {
            String type = galleryItem.getType();
            if (type != null) {
                switch (type) {
                    case "2":
                        // Loader rows have nothing to bind.
                        return;
                    case "ad":
                    case "3":
                        // The cast holds because view type 3 is always inflated as an
                        // AdViewHolder.
                        populateAd((AdViewHolder)holder);
                        return;
                    case "4":
                        // The remove-ads banner's tap is wired in its holder's constructor, so
                        // binding does nothing here.
                        return;
                }
            }
            // A-Z rows show only the name; their holder never looks up an image view.
            TextView name = ((MyViewHolder) holder).getName();
            if (name != null) {
                name.setText(galleryItem.getName());
            }
        } else {
            String type = galleryItem.getType();
            if (type != null) {
                switch (type) {
                    case "2":
                        return;
                    case "ad":
                    case "3":
                        populateAd((AdViewHolder)holder);
                        return;
                    case "4":
                        return;
                }
            }
            // Every type other than the four handled above reaches this point, so the holder must
            // be a MyViewHolder.
            MyViewHolder cardHolder = (MyViewHolder) holder;
            TextView name = cardHolder.getName();
            if (name != null) {
                name.setText(galleryItem.getName());
            }
            SimpleDraweeView image = cardHolder.getImage();
            if (image != null) {
                // Card gallery items must carry a non-null aspect ratio; checkNotNull throws if it
                // is missing.
                Float aspect = galleryItem.getAspect();
                Intrinsics.checkNotNull(aspect);
                // The ratio is width over height, so a view 300 wide with aspect 1.5 is laid out
                // 200 high.
                image.setAspectRatio(aspect.floatValue());
            }
            // Both the image URL and the image view must be present here, otherwise checkNotNull
            // throws before showImage runs.
            String imageUrl = galleryItem.getImage();
            Intrinsics.checkNotNull(imageUrl);
            SimpleDraweeView imageView = cardHolder.getImage();
            Intrinsics.checkNotNull(imageView);
            showImage(imageUrl, imageView);
        }
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // A fresh LayoutInflater is taken from the activity on each call.
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        // The two branches map view types identically; only the default gallery layout differs, a
        // plain list row for the A-Z tab and a card for every other tab.
        if (Intrinsics.areEqual(this.section.getName(), "A-Z List")) {
            switch (viewType) {
                case 2: {
                    // Inflating with attachToRoot false leaves adding the row to the RecyclerView.
                    View view = inflater.inflate(R.layout.loadmore_loader, parent, false);
                    Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou…re_loader, parent, false)");
                    return new LoaderViewHolder(view);
                }
                case 3: {
                    View view = inflater.inflate(R.layout.native_ads_layout, parent, false);
                    Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou…ds_layout, parent, false)");
                    return new AdViewHolder(view);
                }
                case 4: {
                    View view = inflater.inflate(R.layout.remove_ad_banner, parent, false);
                    Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou…ad_banner, parent, false)");
                    return new RemoveViewHolder(view);
                }
                // Every view type not listed above, 0 included, becomes a gallery row.
                default: {
                    View view = inflater.inflate(R.layout.main_fragment_page_list_view_item, parent, false);
                    Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou…view_item, parent, false)");
                    return new MyViewHolder(view);
                }
            }
        } else {
            switch (viewType) {
                case 2: {
                    View view = inflater.inflate(R.layout.loadmore_loader, parent, false);
                    Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou…re_loader, parent, false)");
                    return new LoaderViewHolder(view);
                }
                case 3: {
                    View view = inflater.inflate(R.layout.native_ads_layout, parent, false);
                    Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou…ds_layout, parent, false)");
                    return new AdViewHolder(view);
                }
                case 4: {
                    View view = inflater.inflate(R.layout.remove_ad_banner, parent, false);
                    Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou…ad_banner, parent, false)");
                    return new RemoveViewHolder(view);
                }
                default: {
                    View view = inflater.inflate(R.layout.main_item_card, parent, false);
                    Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou…item_card, parent, false)");
                    return new MyViewHolder(view);
                }
            }
        }
    }
    
    /**
     * Rejects null, so once a listener is set it can only be replaced, not cleared.
     */
    public final void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        Intrinsics.checkNotNullParameter(onItemClickListener, "onItemClickListener");
        this.onItemClickListener = onItemClickListener;
    }
    
    /**
     * Writes the same field as setQuality; both throw on null through the Intrinsics check.
     */
    public final void setPreview_quality(String previewQuality) {
        Intrinsics.checkNotNullParameter(previewQuality, "<set-?>");
        this.preview_quality = previewQuality;
    }
    
    public final void setQuality(String quality) {
        Intrinsics.checkNotNullParameter(quality, "quality");
        this.preview_quality = quality;
    }
    
    /**
     * Callbacks for row taps: gallery name and image taps arrive through onName, and banner taps
     * through onRemoveAds.
     */
    public interface OnItemClickListener {
        void onName(GalleryList item);
        
        void onRemoveAds();
        
        void onTitle(GalleryList item);
    }
    
    public final class AdViewHolder extends RecyclerView.ViewHolder {
        
        /**
         * Looked up by id in the constructor, so it is null if the layout has no nativeAdLayout
         * view.
         */
        private FrameLayout layout;
        
        public AdViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            this.layout = itemView.findViewById(R.id.nativeAdLayout);
        }
        
        public final FrameLayout getLayout() {
            return this.layout;
        }
        
        public final void setLayout(FrameLayout frameLayout) {
            this.layout = frameLayout;
        }
    }
    
    /**
     * Holder for the loader row; it binds nothing.
     */
    public final class LoaderViewHolder extends RecyclerView.ViewHolder {
        
        public LoaderViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
        }
    }
    
    public final class MyViewHolder extends RecyclerView.ViewHolder {
        
        /**
         * Stays null on the A-Z tab, where the constructor never looks it up.
         */
        private SimpleDraweeView image;
        private TextView name;
        
        public MyViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            this.name = itemView.findViewById(R.id.name);
            // Reads the outer adapter's section, so the row style is fixed when the holder is
            // created.
            if (Intrinsics.areEqual(section.getName(), "A-Z List")) {
                TextView name = this.name;
                if (name != null) {
                    // Kind 0 routes A-Z name taps to onAzNameClick.
                    name.setOnClickListener(new SearchAndTabClickListener(TabFragmentAdapter.this, this, 0));
                }
            } else {
                this.name = itemView.findViewById(R.id.name);
                this.image = itemView.findViewById(R.id.image);
                TextView name = this.name;
                if (name != null) {
                    // Card name taps go through ViewHolderClickListener kind 0 to onNameClick.
                    name.setOnClickListener(new ViewHolderClickListener(TabFragmentAdapter.this, this));
                }
                ImageView imageView = this.image;
                if (imageView != null) {
                    // Kind 1 routes card image taps to onImageClick.
                    imageView.setOnClickListener(new SearchAndTabClickListener(TabFragmentAdapter.this, this, 1));
                }
            }
        }
        
        /**
         * Looks up the item at the holder's current adapter position and passes it to onName; any
         * exception, such as an out-of-range position once the row has left the adapter, is
         * swallowed and the tap is dropped.
         */
        private static final void handleAzNameClick(TabFragmentAdapter adapter, MyViewHolder holder, View view) {
            Intrinsics.checkNotNullParameter(adapter, "this$0");
            Intrinsics.checkNotNullParameter(holder, "this$1");
            try {
                OnItemClickListener listener = adapter.onItemClickListener;
                if (listener != null) {
                    GalleryList item = adapter.itemList.get(holder.getAdapterPosition());
                    Intrinsics.checkNotNullExpressionValue(item, "itemList.get(adapterPosition)");
                    listener.onName(item);
                }
            } catch (Exception unused) {
            }
        }
        
        /**
         * Same lookup and error handling as the A-Z handler, reached from a card's name view.
         */
        private static final void handleNameClick(TabFragmentAdapter adapter, MyViewHolder holder, View view) {
            Intrinsics.checkNotNullParameter(adapter, "this$0");
            Intrinsics.checkNotNullParameter(holder, "this$1");
            try {
                OnItemClickListener listener = adapter.onItemClickListener;
                if (listener != null) {
                    GalleryList item = adapter.itemList.get(holder.getAdapterPosition());
                    Intrinsics.checkNotNullExpressionValue(item, "itemList.get(adapterPosition)");
                    listener.onName(item);
                }
            } catch (Exception unused) {
            }
        }
        
        /**
         * Reached from a card's image view; it also reports the item through onName.
         */
        private static final void handleImageClick(TabFragmentAdapter adapter, MyViewHolder holder, View view) {
            Intrinsics.checkNotNullParameter(adapter, "this$0");
            Intrinsics.checkNotNullParameter(holder, "this$1");
            try {
                OnItemClickListener listener = adapter.onItemClickListener;
                if (listener != null) {
                    GalleryList item = adapter.itemList.get(holder.getAdapterPosition());
                    Intrinsics.checkNotNullExpressionValue(item, "itemList.get(adapterPosition)");
                    listener.onName(item);
                }
            } catch (Exception unused) {
            }
        }
        
        public final SimpleDraweeView getImage() {
            return this.image;
        }
        
        public final TextView getName() {
            return this.name;
        }
        
        public final void setImage(SimpleDraweeView simpleDraweeView) {
            this.image = simpleDraweeView;
        }
        
        public final void setName(TextView textView) {
            this.name = textView;
        }
        
        // Entry points used by the click listener classes
        public static void onNameClick(TabFragmentAdapter adapter, MyViewHolder holder, View view) {
            handleNameClick(adapter, holder, view);
        }
        
        public static void onImageClick(TabFragmentAdapter adapter, MyViewHolder holder, View view) {
            handleImageClick(adapter, holder, view);
        }
        
        public static void onAzNameClick(TabFragmentAdapter adapter, MyViewHolder holder, View view) {
            handleAzNameClick(adapter, holder, view);
        }
    }
    
    public final class RemoveViewHolder extends RecyclerView.ViewHolder {
        
        public RemoveViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            ((ImageView) itemView.findViewById(R.id.banner))
                    .setOnClickListener(view -> handleRemoveAdsClick(TabFragmentAdapter.this, view));
        }
        
        /**
         * Reports a banner tap through onRemoveAds; nothing happens while no listener is set.
         */
        private static final void handleRemoveAdsClick(TabFragmentAdapter tabFragmentAdapter,
                                                        View view) {
            Intrinsics.checkNotNullParameter(tabFragmentAdapter, "this$0");
            OnItemClickListener listener = tabFragmentAdapter.onItemClickListener;
            if (listener != null) {
                listener.onRemoveAds();
            }
        }
    }
}
