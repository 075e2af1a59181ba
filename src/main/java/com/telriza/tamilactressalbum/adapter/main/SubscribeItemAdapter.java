/*
 * Shows SubscribeItem entries in a RecyclerView as two row kinds, section headers and priced
 * items, chosen by each item's own type. getItemViewType hands that type to onCreateViewHolder,
 * which inflates a header or an item layout, and onBindViewHolder casts the holder back by the
 * same test, so the two must stay in step. Item rows report taps through ViewHolderClickListener
 * to dispatchItemClick, which looks up the tapped item and passes it to the Listener set with
 * setListener, if there is one.
 */
package com.telriza.tamilactressalbum.adapter.main;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telriza.tamilactressalbum.R;
import com.telriza.tamilactressalbum.models.SubscribeItem;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class SubscribeItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    private final Activity activity;
    private final List<SubscribeItem> list;
    /**
     * Optional; while it is null, taps on item rows are ignored.
     */
    private Listener listener;
    /**
     * Built once from the activity in the constructor and reused for every onCreateViewHolder
     * call.
     */
    private final LayoutInflater inflater;
    
    public SubscribeItemAdapter(Activity activity, List<SubscribeItem> list) {
        super();
        this.activity = activity;
        this.list = list;
        LayoutInflater from = LayoutInflater.from(activity);
        Intrinsics.checkNotNullExpressionValue(from, "from(activity)");
        this.inflater = from;
    }
    
    public final LayoutInflater getInflater() {
        return this.inflater;
    }
    
    @Override
    public int getItemCount() {
        return this.list.size();
    }
    
    @Override
    public int getItemViewType(int position) {
        // Returns the model's type unchanged, so onCreateViewHolder sees 1 for headers and any
        // other number for item rows.
        return this.list.get(position).getItemType();
    }
    
    public final Listener getListener() {
        return this.listener;
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        SubscribeItem item = this.list.get(position);
        // item type 1 is a section header
        if (item.getItemType() == 1) {
            ((HeaderViewHolder) holder).getTitle().setText(item.getTitle());
        } else {
            // Any type other than 1 was created as a MainViewHolder; this cast relies on
            // getItemViewType and onCreateViewHolder using the same test.
            MainViewHolder mainHolder = (MainViewHolder) holder;
            String title = item.getTitle();
            // Removes every case-sensitive occurrence of the album suffix, so "Some Name (Actress
            // Photos Album)" shows as "Some Name"; a null title clears the text.
            mainHolder.getTitle().setText(title == null ? null : StringsKt.replace(title, " (Actress Photos Album)", "", false));
            mainHolder.getPrice().setText(item.getPrice());
        }
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        if (viewType == 1) {
            // Inflated with attachToRoot false so that the RecyclerView attaches the row itself.
            View v = inflater.inflate(R.layout.header_middle_text_with_line, parent, false);
            Intrinsics.checkNotNullExpressionValue(v, "v");
            return new HeaderViewHolder(v);
        }
        // Every view type other than 1 gets the item layout.
        View v = inflater.inflate(R.layout.subscribe_item, parent, false);
        Intrinsics.checkNotNullExpressionValue(v, "v");
        return new MainViewHolder(v);
    }
    
    public final void setListener(Listener listener) {
        this.listener = listener;
    }
    
    /**
     * Callback that receives the SubscribeItem behind a tapped item row.
     */
    public interface Listener {
        void onClick(SubscribeItem item);
    }
    
    public final class HeaderViewHolder extends RecyclerView.ViewHolder {
        
        private final TextView title;
        
        public HeaderViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            // checkNotNullExpressionValue throws if the inflated layout has no view with this id.
            View findViewById = itemView.findViewById(R.id.title);
            Intrinsics.checkNotNullExpressionValue(findViewById,
                    "itemView.findViewById(R.id.title)");
            this.title = (TextView) findViewById;
        }
        
        public final TextView getTitle() {
            return this.title;
        }
    }
    
    public final class MainViewHolder extends RecyclerView.ViewHolder {
        
        private final TextView price;
        private final TextView title;
        
        public MainViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            View findViewById = itemView.findViewById(R.id.title);
            Intrinsics.checkNotNullExpressionValue(findViewById,
                    "itemView.findViewById(R.id.title)");
            this.title = (TextView) findViewById;
            View findViewById2 = itemView.findViewById(R.id.price);
            Intrinsics.checkNotNullExpressionValue(findViewById2,
                    "itemView.findViewById(R.id.price)");
            this.price = (TextView) findViewById2;
            // Only item rows get a click listener; header rows do not respond to taps.
            itemView.setOnClickListener(new ViewHolderClickListener(SubscribeItemAdapter.this, this));
        }
        
        private static final void dispatchClick(SubscribeItemAdapter adapter, MainViewHolder holder, View view) {
            Intrinsics.checkNotNullParameter(adapter, "this$0");
            Intrinsics.checkNotNullParameter(holder, "this$1");
            // The listener is read at click time, so one that is set after the rows were bound
            // still receives their taps.
            Listener listener = adapter.getListener();
            if (listener != null) {
                // getAdapterPosition gives the row's current position, so the reported item
                // follows the list even after rows have shifted.
                listener.onClick(adapter.list.get(holder.getAdapterPosition()));
            }
        }
        
        public final TextView getPrice() {
            return this.price;
        }
        
        public final TextView getTitle() {
            return this.title;
        }
        
        // Entry point used by ViewHolderClickListener
        public static void dispatchItemClick(SubscribeItemAdapter adapter, MainViewHolder holder, View view) {
            dispatchClick(adapter, holder, view);
        }
    }
}
