/*
 * Supplies one fragment per PageTab to a FragmentStatePagerAdapter: the tab named Favorites gets a
 * FavoritesPageFragment and every other tab a PageFragment. Each fragment's callbacks are wrapped
 * and forwarded to the one Listener given at construction. Fragments built by getItem are
 * remembered by position, so currentFragment and refreshFragment can reach them later.
 */
package com.telriza.tamilactressalbum.adapter.main

import android.annotation.SuppressLint

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.telriza.tamilactressalbum.models.GalleryList
import com.telriza.tamilactressalbum.models.PageTab
import com.telriza.tamilactressalbum.ui.FavoritesPageFragment
import com.telriza.tamilactressalbum.ui.PageFragment

class MainPagerAdapter(
    fm: FragmentManager,
    pageTabs: List<PageTab>,
    val listener: Listener,
) :
    FragmentStatePagerAdapter(fm) {
    /**
     * Set from the constructor argument in init; its size is the page count and each entry's name
     * is that page's title.
     */
    internal var pageTabs: List<PageTab> = ArrayList()
    /**
     * Fragments are kept by position, in whatever order getItem is called.
     */
    internal var fragmentList: MutableMap<Int, Fragment> = HashMap()

    /**
     * This returns null while no fragment has been created for the position.
     */
    fun currentFragment(position: Int): Fragment? {
        // Entries are never removed here, so a position can still map to a fragment the pager has
        // already destroyed.
        if (fragmentList.size > 0) {
            return fragmentList[position]
        }
        return null
    }


    override fun getCount(): Int {
        return pageTabs.size
    }

    override fun getItem(position: Int): Fragment {

        // Only a tab named exactly "Favorites" gets the favorites page. Its clicks reach onName
        // with pos 1, and every other tab passes 0.
        val fragment =
            if (pageTabs[position].name == "Favorites") {
                FavoritesPageFragment.Companion!!.newInstance(
                    object : FavoritesPageFragment.Listener {
                        override fun onItemClick(item: GalleryList, fragment: Fragment) {
                            listener.onName(item, 1, fragment)
                        }
                    }
                )
            } else {
                // The tab and its position go to the new page, and onTitle and onRemoveAds are
                // forwarded unchanged.
                PageFragment.newInstance(pageTabs[position], position,
                    object : PageFragment.Listener {
                        override fun onName(item: GalleryList, fragment: Fragment) {
                            listener.onName(item, 0, fragment)
                        }

                        override fun onTitle(item: GalleryList, fragment: Fragment) {
                            listener.onTitle(item, fragment)
                        }

                        override fun onRemoveAds() {
                            listener.onRemoveAds()
                        }
                    }
                )
            }
        // A page built again replaces the fragment stored for its position.
        fragmentList[position] = fragment
        return fragment
    }


    override fun getPageTitle(position: Int): CharSequence {
        return pageTabs[position].name
    }

    interface Listener {
        fun onTitle(item: GalleryList, fragment: Fragment?)
        fun onName(item: GalleryList, pos: Int = 0, fragment: Fragment?)
        fun onRemoveAds()
    }

    init {
        this.pageTabs = pageTabs
    }
    /**
     * Gives each stored PageFragment's tabFragmentAdapter the new quality and redraws all its
     * rows; other fragment types and a null adapter are skipped.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun refreshFragment(quality: String) {
        for (fragment in fragmentList.values) {
            if (fragment is PageFragment) {
                fragment.tabFragmentAdapter?.setQuality(quality)
                fragment.tabFragmentAdapter?.notifyDataSetChanged()
            }

        }
    }

}
