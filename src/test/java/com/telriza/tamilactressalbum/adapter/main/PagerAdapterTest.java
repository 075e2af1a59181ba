package com.telriza.tamilactressalbum.adapter.main;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import androidx.fragment.app.Fragment;

import com.telriza.tamilactressalbum.TestBackend;
import com.telriza.tamilactressalbum.models.GalleryList;
import com.telriza.tamilactressalbum.models.PageTab;
import com.telriza.tamilactressalbum.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The tab pagers find a page's fragment by its position, whatever order the pages were built in. */
@RunWith(RobolectricTestRunner.class)
public class PagerAdapterTest {

    @Test
    public void mainTabsPageBuiltAgainIsTheOneFoundAtItsPosition() throws Exception {
        MainActivity activity = TestBackend.startMainActivity(null);
        MainPagerAdapter tabs = activity.getMainFragment().getMainPagerAdapter();

        // as the pager does when it builds a destroyed page again
        Fragment rebuilt = tabs.getItem(2);
        // getItem(2) has just built a new fragment, so the lookup by position must return that
        // same instance.
        assertSame(rebuilt, tabs.currentFragment(2));
    }

    @Test
    public void albumPagerOpenedAtAHighTabFindsItsBuiltPagesOnly() throws Exception {
        MainActivity activity = TestBackend.startMainActivity(null);
        List<PageTab> names = new ArrayList<>();
        for (String name : new String[]{"Photos", "Gallery", "Favorites", "Videos"}) {
            PageTab tab = new PageTab();
            tab.setName(name);
            names.add(tab);
        }
        GalleryList album = new GalleryList();
        album.setAid("101");
        album.setName("Anjali Menon");
        // The adapter is built directly, outside any ViewPager, over four tabs, so positions run
        // from 0 to 3.
        DetailPagerAdapter pages = new DetailPagerAdapter(activity.getSupportFragmentManager(), names, album, 3, null);

        Fragment last = pages.getItem(3);
        // Position 2 is built after position 3, and position 0 is never built, so its lookup must
        // give null.
        pages.getItem(2);
        assertSame(last, pages.getFragment(3));
        assertNull(pages.getFragment(0));
    }
}
