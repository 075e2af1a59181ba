/*
 * Routes a click on a picture row of DetailTabFragmentAdapter to one of two static handlers on its
 * MyPicsViewHolder, passing the adapter, the holder and the clicked view along unchanged; the kind
 * fixed at construction picks the handler.
 */
package com.telriza.tamilactressalbum.adapter.main;

import android.view.View;

public final class DetailPicsPrimaryClickListener implements View.OnClickListener {
    public final int kind;
    public final DetailTabFragmentAdapter adapter;
    public final DetailTabFragmentAdapter.MyPicsViewHolder holder;
    
    public DetailPicsPrimaryClickListener(DetailTabFragmentAdapter adapter,
                                          DetailTabFragmentAdapter.MyPicsViewHolder holder,
                                          int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.holder = holder;
    }
    
    @Override
    public final void onClick(View view) {
        // Only 0 selects handleFavoriteClick; every other value, negative ones included, goes to
        // handleDownloadClick.
        switch (this.kind) {
            case 0:
                DetailTabFragmentAdapter.MyPicsViewHolder.handleFavoriteClick(this.adapter,
                        this.holder, view);
                return;
            default:
                DetailTabFragmentAdapter.MyPicsViewHolder.handleDownloadClick(this.adapter,
                        this.holder, view);
        }
    }
}
