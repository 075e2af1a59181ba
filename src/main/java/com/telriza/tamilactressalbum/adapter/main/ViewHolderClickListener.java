/*
 * One click listener class is used by three adapters: each constructor stores the owner adapter
 * and holder as plain objects and fixes a kind, and onClick switches on that kind to cast them
 * back and call the matching static entry point. Kind 0 serves TabFragmentAdapter name clicks, 1
 * serves DetailTabFragmentAdapter rows, and 2 serves SubscribeItemAdapter item rows.
 */
package com.telriza.tamilactressalbum.adapter.main;

import android.view.View;

public final class ViewHolderClickListener implements View.OnClickListener {
    /**
     * Never passed in by callers; each constructor sets it to match its owner and holder types,
     * which keeps the casts in onClick consistent.
     */
    public final int kind;
    public final Object holder;
    public final Object owner;
    
    public ViewHolderClickListener(TabFragmentAdapter tabFragmentAdapter,
                                   TabFragmentAdapter.MyViewHolder myViewHolder) {
        this.kind = 0;
        this.owner = tabFragmentAdapter;
        this.holder = myViewHolder;
    }
    
    public ViewHolderClickListener(DetailTabFragmentAdapter detailTabFragmentAdapter,
                                   DetailTabFragmentAdapter.MyViewHolder myViewHolder) {
        this.kind = 1;
        this.owner = detailTabFragmentAdapter;
        this.holder = myViewHolder;
    }
    
    public ViewHolderClickListener(SubscribeItemAdapter subscribeItemAdapter,
                                   SubscribeItemAdapter.MainViewHolder mainViewHolder) {
        this.kind = 2;
        this.owner = subscribeItemAdapter;
        this.holder = mainViewHolder;
    }
    
    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                TabFragmentAdapter.MyViewHolder.onNameClick((TabFragmentAdapter) this.owner,
                        (TabFragmentAdapter.MyViewHolder) this.holder, view);
                return;
            case 1:
                DetailTabFragmentAdapter.MyViewHolder.handleItemClick((DetailTabFragmentAdapter) this.owner,
                        (DetailTabFragmentAdapter.MyViewHolder) this.holder, view);
                return;
            // Only kind 2 reaches this branch, since no constructor sets any other value.
            default:
                SubscribeItemAdapter.MainViewHolder.dispatchItemClick((SubscribeItemAdapter) this.owner,
                        (SubscribeItemAdapter.MainViewHolder) this.holder, view);
        }
    }
}
