/*
 * Pager adapter that builds one DetailPageFragment per PageTab in tabList, handing each the album,
 * its position and the default tab. Each fragment gets an anonymous listener that forwards
 * download, favorite, item-click and share events to this adapter's Listener. Created fragments
 * are cached by position so getFragment can return them later, and getPageTitle reads tab names
 * from the same list that getCount sizes.
 */
package com.telriza.tamilactressalbum.adapter.main;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.telriza.tamilactressalbum.models.GalleryList;
import com.telriza.tamilactressalbum.models.PageTab;
import com.telriza.tamilactressalbum.ui.DetailPageFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class DetailPagerAdapter extends FragmentStatePagerAdapter {

    private GalleryList album;

    private int defaultTab;
    private Listener listener;

    private List<PageTab> tabList;

    /**
     * Maps a position to the fragment getItem most recently built for it. Entries are overwritten
     * on rebuild and never removed, so a fragment the manager has destroyed can still be returned.
     */
    private final HashMap<Integer,Fragment> fragments;

    public final GalleryList getAlbum() {
        return this.album;
    }

    public int getCount() {
        return this.tabList.size();
    }

    public final int getDefaultTab() {
        return this.defaultTab;
    }

    /**
     * Returns null for any position getItem has not yet built.
     */
    public final Fragment getFragment(int position) {
        if (this.fragments.containsKey(position)) {
            return this.fragments.get(position);
        }
        return null;
    }

    @Override
    public Fragment getItem(final int position) {
        // The forwarding listener calls getListener() on each event instead of capturing the
        // listener now, so a later setListener also redirects events from fragments that already
        // exist. A listener must therefore be set whenever those events can fire.
        final DetailPageFragment fragment = DetailPageFragment.Companion.newInstance(this.tabList.get(position), this.album, position, this.defaultTab, new DetailPageFragment.DetailPageFragmentListener()  {

            public void onDownload(GalleryList item) {
                DetailPagerAdapter.this.getListener().onDownload(item);
            }

            public void onFavorite(GalleryList item, int position, RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
                DetailPagerAdapter.this.getListener().onFavorite(item, position, adapter);
            }

            public void onItemClick(GalleryList item, DetailPageFragment fragment, int position) {
                DetailPagerAdapter.this.getListener().onItemClick(item, fragment, position);
            }

            public void onShare(GalleryList item) {
                DetailPagerAdapter.this.getListener().onShare(item);
            }
        });
        // Recorded after creation so getFragment returns the newest instance for this position.
        this.fragments.put(position, fragment);
        return fragment;
    }

    public final Listener getListener() {
        return this.listener;
    }

    public  CharSequence  getPageTitle(int position) {
        return this.tabList.get(position).getName();
    }

    public final List<PageTab> getTabList() {
        return this.tabList;
    }

    public final void setAlbum( GalleryList  album) {
        this.album = album;
    }

    public final void setDefaultTab(int defaultTab) {
        this.defaultTab = defaultTab;
    }

    public final void setListener( DetailPagerAdapter.Listener  listener) {
        this.listener = listener;
    }

    /**
     * Swaps the list without notifying the pager, so getCount and getPageTitle only reflect it
     * once the pager next refreshes.
     */
    public final void setTabList( List<PageTab>  tabList) {
        this.tabList = tabList;
    }

    public DetailPagerAdapter( FragmentManager  fm, List<PageTab>  tabList, GalleryList  album, int defaultTab,  Listener listener) {
        super(fm);
        this.album = album;
        this.defaultTab = defaultTab;
        this.listener = listener;
        this.tabList = new ArrayList<>();
        this.fragments = new HashMap<>();
        // The caller's list is stored by reference, so later edits to it change getCount and the
        // tab titles.
        this.tabList = tabList;
    }

    public interface Listener {
        void onDownload( GalleryList item);

        void onFavorite( GalleryList item, int position,  RecyclerView.Adapter<RecyclerView.ViewHolder>  adapter);

        void onItemClick( GalleryList item,  DetailPageFragment fragment, int position);

        void onShare( GalleryList item);
    }
}
