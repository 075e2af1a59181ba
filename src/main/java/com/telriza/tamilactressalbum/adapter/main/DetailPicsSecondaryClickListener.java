/*
 * Forwards a click on a DetailTabFragmentAdapter picture row to a static handler on
 * MyPicsViewHolder, passing the adapter, holder and view through unchanged; the kind chosen when
 * the listener is built decides which handler runs.
 */
package com.telriza.tamilactressalbum.adapter.main;

import android.view.View;

public final class DetailPicsSecondaryClickListener implements View.OnClickListener {
    public final int kind;
    public final DetailTabFragmentAdapter adapter;
    public final DetailTabFragmentAdapter.MyPicsViewHolder holder;
    
    public DetailPicsSecondaryClickListener(DetailTabFragmentAdapter adapter,
                                            DetailTabFragmentAdapter.MyPicsViewHolder holder, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.holder = holder;
    }
    
    @Override
    public final void onClick(View view) {
        // Kind 0 calls handleShareClick; any other value falls through to handleItemClick.
        switch (this.kind) {
            case 0:
                DetailTabFragmentAdapter.MyPicsViewHolder.handleShareClick(this.adapter,
                        this.holder, view);
                return;
            default:
                DetailTabFragmentAdapter.MyPicsViewHolder.handleItemClick(this.adapter, this.holder,
                        view);
        }
    }
}
