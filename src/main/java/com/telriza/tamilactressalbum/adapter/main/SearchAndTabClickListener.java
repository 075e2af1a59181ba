/*
 * One click listener serves both the tab list and the search list: each constructor records an
 * owner adapter, a holder and a kind, and onClick casts the stored objects back and calls the
 * matching static entry point on the holder class. Kinds 0 and 1 belong to TabFragmentAdapter
 * rows, and kind 2 to SearchAdapter rows.
 */
package com.telriza.tamilactressalbum.adapter.main;

import android.view.View;

public final class SearchAndTabClickListener implements View.OnClickListener {
    public final int kind;
    public final Object holder;
    public final Object owner;
    
    /**
     * Callers pass 0 for an A-Z name or 1 for a card image; any other value reaches the default
     * branch, which casts the owner to SearchAdapter.
     */
    public SearchAndTabClickListener(TabFragmentAdapter tabFragmentAdapter,
                                     TabFragmentAdapter.MyViewHolder myViewHolder,
                                     int kind) {
        this.kind = kind;
        this.owner = tabFragmentAdapter;
        this.holder = myViewHolder;
    }
    
    public SearchAndTabClickListener(SearchAdapter searchAdapter,
                                     SearchAdapter.MyViewHolder myViewHolder) {
        this.kind = 2;
        this.owner = searchAdapter;
        this.holder = myViewHolder;
    }
    
    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                TabFragmentAdapter.MyViewHolder.onAzNameClick((TabFragmentAdapter) this.owner,
                        (TabFragmentAdapter.MyViewHolder) this.holder, view);
                return;
            case 1:
                TabFragmentAdapter.MyViewHolder.onImageClick((TabFragmentAdapter) this.owner,
                        (TabFragmentAdapter.MyViewHolder) this.holder, view);
                return;
            default:
                SearchAdapter.MyViewHolder.handleItemClick((SearchAdapter) this.owner,
                        (SearchAdapter.MyViewHolder) this.holder, view);
        }
    }
}
