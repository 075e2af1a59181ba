package com.telriza.tamilactressalbum.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telriza.tamilactressalbum.R;
import com.telriza.tamilactressalbum.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** The first tab's album grid. */
    static RecyclerView firstGrid(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        return ((ViewGroup) pager.getChildAt(0)).findViewById(R.id.recyclerView);
    }

    @Test
    public void appStartsWithToolbarTabsAndTheFirstTabsAlbums() throws Exception {
        MainActivity activity = TestBackend.startMainActivity(null);

        assertNotNull(activity.findViewById(R.id.toolbar));
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Latest", tabs.getTabAt(0).getText().toString());
        assertEquals("A-Z List", tabs.getTabAt(2).getText().toString());
        assertEquals("Favorites", tabs.getTabAt(3).getText().toString());
        List<String> grid = TestBackend.texts(firstGrid(activity));
        assertTrue(grid.toString(), grid.contains("Anjali Menon"));
        assertTrue(grid.toString(), grid.contains("Priya Anand"));
        assertEquals(View.VISIBLE, firstGrid(activity).getVisibility());
    }
}
