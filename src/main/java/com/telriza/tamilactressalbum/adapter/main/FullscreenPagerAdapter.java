/*
 * Fullscreen pager over GalleryList items that chooses a page fragment from each item's type. Type
 * "ad" gets a SwipePagerAd whose onNext is forwarded to the Listener, type "2" gets a
 * SwipePageLoader, and any other type gets a FullScreenImageViewerFragment for that item and the
 * album, with touches forwarded. Because getItemPosition returns POSITION_NONE, every page is
 * rebuilt from the current items after notifyDataSetChanged.
 */
package com.telriza.tamilactressalbum.adapter.main;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.telriza.tamilactressalbum.models.GalleryList;
import com.telriza.tamilactressalbum.ui.FullScreenImageViewerFragment;
import com.telriza.tamilactressalbum.ui.SwipePageLoader;
import com.telriza.tamilactressalbum.ui.SwipePagerAd;

import java.util.List;

public final class FullscreenPagerAdapter extends FragmentStatePagerAdapter {

    private final List<GalleryList> items;
    private final GalleryList album;
    private Listener listener;

    public Fragment getItem(int position) {
        // A null type matches neither literal, since equals is called on the literal, so it falls
        // through to the image viewer.
        String type = this.items.get(position).getType();

        return "ad".equals(type)
                ? SwipePagerAd.Companion.newInstance(new SwipePagerAd.Listener() {

                    public void onNext() {
                        // The listener is read at event time and checked for null, so ad pages
                        // work with no listener set.
                        FullscreenPagerAdapter.Listener listener = FullscreenPagerAdapter.this.listener;
                        if (listener != null) {
                            listener.onNext();
                        }
                    }
                })
                : ("2".equals(type)
                ? new SwipePageLoader()
                : FullScreenImageViewerFragment.Companion.createInstance(this.items.get(position), this.album, new FullScreenImageViewerFragment.Listener() {
            public void onTouch() {
                FullscreenPagerAdapter.Listener listener = FullscreenPagerAdapter.this.listener;
                listener.onTouch();
            }
        }));
    }

    public int getCount() {
        return this.items.size();
    }

    public final List<GalleryList> getItems() {
        return this.items;
    }

    // POSITION_NONE: pages are always recreated on notifyDataSetChanged
    public int getItemPosition( Object object) {
        return POSITION_NONE;
    }

    public final void setListener(FullscreenPagerAdapter.Listener callback) {
        this.listener = callback;
    }

    public FullscreenPagerAdapter(FragmentManager fm,  List<GalleryList> items,  GalleryList album,  Listener listener) {
        super(fm);
        // Items are kept by reference; after editing that list, call notifyDataSetChanged so
        // getCount and the pages follow it.
        this.items = items;
        this.album = album;
        this.listener = listener;
    }

    public interface Listener {
        void onTouch();

        void onNext();

        void onFragmentClosed();
    }
}
