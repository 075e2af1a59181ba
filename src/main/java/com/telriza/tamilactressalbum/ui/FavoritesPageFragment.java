package com.telriza.tamilactressalbum.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.telriza.tamilactressalbum.R;
import com.telriza.tamilactressalbum.adapter.main.MainFavoritesFragmentAdapter;
import com.telriza.tamilactressalbum.db.DBHelper;
import com.telriza.tamilactressalbum.models.GalleryList;
import com.telriza.tamilactressalbum.models.PageTab;
import com.telriza.tamilactressalbum.network.CreateService;
import com.telriza.tamilactressalbum.network.DefaultObject;
import com.telriza.tamilactressalbum.network.ServiceGenerator;
import com.telriza.tamilactressalbum.tools.MySharedPreferences;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * Favorites tab: shows one entry per album from the local photos table, newest first, with ad
 * slots mixed in. Nothing loads until the user is logged in. Until then the sign-in button stays
 * visible.
 */
public final class FavoritesPageFragment extends Fragment implements View.OnClickListener,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Ad slots counted in galleryList. updateList subtracts this to get the real item count. The
     * trailing ad is not counted.
     */
    private int adCount;
    private SQLiteDatabase database;
    private DBHelper dbHelper;
    private DefaultObject defaultObject;
    /**
     * Blocks loadFragment from running again. Clear it before calling loadFragment to force a
     * reload.
     */
    private boolean isFragmentLoaded;
    private boolean isLogged;
    private GridLayoutManager layoutManager;
    private MySharedPreferences mySharedPreferences;
    private TextView no_result;
    private FavoritesPageFragment.Listener pageFragmentListener;
    private RecyclerView recyclerView;
    private SignInButton signInButton;
    private Subscription subscription;
    private boolean swipeRefresh;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MainFavoritesFragmentAdapter tabFragmentAdapter;
    private View view;

    public static final FavoritesPageFragment.Companion Companion = new FavoritesPageFragment.Companion();
    private PageTab pageTab = new PageTab();
    private ArrayList<GalleryList> galleryList = new ArrayList<>();

    private CreateService createService = ServiceGenerator.getClient().create(CreateService.class);

    /**
     * Expects this.database to be open. With no database nothing is shown and no_result is left as
     * it was.
     */
    private final void loadFavorites() {
        SQLiteDatabase db = this.database;
        Cursor cursor = null;
        if (db != null) {
            // One row per album: its newest photo's json, chosen by the highest photo id, joined
            // to the album name. Albums with no photos do not appear.
            cursor = db.rawQuery("select json, a.aid, b.name, max(a.id) as id from photos a, album b where b.aid=a.aid group by a.aid order by id desc", null);
        }

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                TextView noResult = this.no_result;
                // 8 is View.GONE. 0, used below, is View.VISIBLE.
                noResult.setVisibility(8);
                ArrayList<GalleryList> list = new ArrayList<>();

                while (cursor.moveToNext()) {
                    // Column indexes follow the select list: 0 json, 1 aid, 2 name.
                    GalleryList galleryList = new Gson().fromJson(cursor.getString(0), GalleryList.class);
                    galleryList.setName(cursor.getString(2));
                    galleryList.setAid(cursor.getString(1));
                    galleryList.setInfo(this.picCount(galleryList.getAid()));
                    list.add(galleryList);
                }

                this.updateList(list);
            } else {
                TextView noResult = this.no_result;
                noResult.setVisibility(0);
            }
        }

        // Only a swipe refresh sets this flag, so the spinner is stopped only when one started the
        // load.
        if (this.swipeRefresh) {
            this.hideSwipeRefresh();
        }

        if (cursor != null) {
            cursor.close();
        }

    }

    /**
     * Swipe refresh handler. When logged out it only stops the spinner.
     */
    private static final void onCreateView$lambda_0(FavoritesPageFragment fragment) {
        if (fragment.isLogged) {
            // Ad spacing restarts from zero because the list is emptied next.
            fragment.adCount = 0;
            fragment.getGalleryList().clear();
            RecyclerView.Adapter adapter = fragment.getTabFragmentAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            fragment.setSwipeRefresh(true);
            // Without clearing this flag, loadFragment would return without reloading.
            fragment.isFragmentLoaded = false;
            fragment.loadFragment();
        } else {
            fragment.hideSwipeRefresh();
        }

    }

    /**
     * Returns "Found N Photos" for the album, or null when it has no photos.
     */
    private final String picCount(String aid) {
        SQLiteDatabase db = this.database;
        Cursor cursor;
        if (db == null) {
            cursor = null;
        } else {
            cursor = db.rawQuery("select id from photos where aid=?", new String[]{aid});
        }

        Integer count;
        if (cursor == null) {
            count = null;
        } else {
            count = cursor.getCount();
        }

        String pic = null;
        if (count > 0) {
            pic = "Found " + cursor.getCount() + " Photos";
        }

        cursor.close();
        return pic;
    }

    /**
     * Shows the login screen in R.id.frame_holder.
     */
    private final void signIn() {
        FragmentManager fragmentManager = this.requireActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.frame_holder, LoginFragment.Companion.newInstance(new LoginFragment.LoginListener() {
            @Override
            public void onFinish() {
                FavoritesPageFragment fragment = FavoritesPageFragment.this;
                MySharedPreferences preferences = fragment.getMySharedPreferences();
                fragment.setLogged(preferences.getBoolean("isLogged", false));
                FavoritesPageFragment.this.setFragmentLoaded(false);
                FavoritesPageFragment.this.loadFragment();
            }
        }));
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Appends a batch to galleryList and adds ad slots unless ads are off. A null or empty batch
     * changes nothing. Example: 13 items into an empty list gives an ad at 0, items at 1 to 8, an
     * ad at 9, items at 10 to 14 and an ad at 15. That is 16 entries, with adCount 2.
     */
    private final void updateList(List<GalleryList> list) {
        if (list != null && !list.isEmpty()) {
            // Real items already in the list, so the every-eighth spacing continues across
            // batches.
            int count = galleryList.size() - this.adCount;
            int pos = galleryList.size();

            // An empty list starts with an ad slot
            if (!MainActivity.Companion.getNo_ads() && pos == 0) {
                GalleryList adView = new GalleryList();
                adView.setType("ad");
                galleryList.add(pos, adView);
                RecyclerView.Adapter adapter = tabFragmentAdapter;
                if (adapter != null) {
                    adapter.notifyItemInserted(pos);
                }

                ++adCount;
                ++pos;
            }

            for (GalleryList list1 : list) {
                // Each insert is reported at its own position right away, so adapter positions
                // match galleryList at every step.
                this.galleryList.add(pos, list1);
                RecyclerView.Adapter adapter = tabFragmentAdapter;
                if (adapter != null) {
                    adapter.notifyItemInserted(pos);
                }

                ++count;
                ++pos;
                // An ad slot after every eighth item
                if (!MainActivity.Companion.getNo_ads() && count % 8 == 0) {
                    GalleryList adView = new GalleryList();
                    adView.setType("ad");
                    galleryList.add(pos, adView);
                    RecyclerView.Adapter adAdapter = tabFragmentAdapter;
                    if (adAdapter != null) {
                        adAdapter.notifyItemInserted(pos);
                    }

                    ++adCount;
                    ++pos;
                }
            }

            if (!MainActivity.Companion.getNo_ads()) {
                // The trailing ad depends only on this batch's size. 4 to 7 leftover items get one
                // more ad at the end, and 0 to 3 do not.
                int remainder = list.size() % 8;
                boolean isTrue = 4 <= remainder && remainder <= 7;

                if (isTrue) {
                    GalleryList adView = new GalleryList();
                    adView.setType("ad");
                    galleryList.add(pos, adView);
                    RecyclerView.Adapter adapter = tabFragmentAdapter;
                    if (adapter != null) {
                        adapter.notifyItemInserted(pos);
                    }
                }
            }

        }
    }

    public final int getAdCount() {
        return this.adCount;
    }

    public final CreateService getCreateService() {
        return this.createService;
    }

    public final SQLiteDatabase getDatabase() {
        return this.database;
    }

    public final DBHelper getDbHelper() {
        return this.dbHelper;
    }

    public final DefaultObject getDefaultObject() {
        return this.defaultObject;
    }

    public final ArrayList<GalleryList> getGalleryList() {
        return this.galleryList;
    }

    public final GridLayoutManager getLayoutManager() {
        return this.layoutManager;
    }

    public final MySharedPreferences getMySharedPreferences() {
        return this.mySharedPreferences;
    }

    public final TextView getNo_result() {
        return this.no_result;
    }

    public final FavoritesPageFragment.Listener getPageFragmentListener() {
        return this.pageFragmentListener;
    }

    public final PageTab getPageTab() {
        return this.pageTab;
    }

    public final RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    public final SignInButton getSignInButton() {
        return this.signInButton;
    }

    public final Subscription getSubscription() {
        return this.subscription;
    }

    public final boolean getSwipeRefresh() {
        return this.swipeRefresh;
    }

    public final SwipeRefreshLayout getSwipeRefreshLayout() {
        return this.swipeRefreshLayout;
    }

    public final MainFavoritesFragmentAdapter getTabFragmentAdapter() {
        return this.tabFragmentAdapter;
    }

    public final View getPageView() {
        return this.view;
    }

    /**
     * The flag is cleared only when the layout exists.
     */
    public final void hideSwipeRefresh() {
        SwipeRefreshLayout layout = this.swipeRefreshLayout;
        if (layout != null) {
            layout.setRefreshing(false);
            this.swipeRefresh = false;
        }

    }

    public final boolean isFragmentLoaded() {
        return this.isFragmentLoaded;
    }

    public final boolean isLogged() {
        return this.isLogged;
    }

    /**
     * Runs once per loaded state and only when logged in. It opens the database, fills the list
     * and closes the database again.
     */
    public final void loadFragment() {
        if (!this.isFragmentLoaded && this.isLogged) {
            SignInButton button = this.signInButton;
            if (button != null) {
                button.setVisibility(8);
            }
            // Set before loading, so a call made during the load does not start a second one.
            this.isFragmentLoaded = true;
            SQLiteOpenHelper helper = this.dbHelper;
            SQLiteDatabase db = null;
            if (helper != null) {
                db = helper.getWritableDatabase();
            }

            // This field keeps the database object after it is closed below. loadFavorites and
            // picCount must run before the close.
            this.database = db;
            this.loadFavorites();
            SQLiteDatabase openDatabase = this.database;
            if (openDatabase != null) {
                openDatabase.close();
            }
        }

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sign_in_button) {
            this.signIn();
        }

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Opens the database to run the helper's setup, then closes it. loadFragment reopens it later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mySharedPreferences = MySharedPreferences.getInstance(this.getActivity());
        FragmentActivity activity = this.getActivity();
        DBHelper helper = new DBHelper(activity);
        this.dbHelper = helper;
        SQLiteDatabase db = helper.getWritableDatabase();
        this.database = db;
        DBHelper currentHelper = this.dbHelper;
        if (currentHelper != null) {
            // Called directly, so it runs on every fragment creation and not only when the
            // database file is first made.
            currentHelper.onCreate(db);
        }

        // Must be set before pageTab.getName() is passed to setType below.
        this.pageTab.setName("Favorites");
        SQLiteDatabase openDatabase = this.database;
        if (openDatabase != null) {
            openDatabase.close();
        }

        activity = this.requireActivity();
        this.defaultObject = new DefaultObject(activity);
        DefaultObject object = this.defaultObject;
        if (object != null) {
            object.setAction("main_page");
        }

        object = this.defaultObject;
        if (object != null) {
            object.setType(this.pageTab.getName());
        }

        MySharedPreferences preferences = this.mySharedPreferences;
        this.isLogged = preferences.getBoolean("isLogged", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.main_fragment_page_favorites, container, false);
        View root = this.view;
        this.recyclerView = root == null ? null : (RecyclerView) root.findViewById(R.id.recyclerView);
        root = this.view;
        this.no_result = root == null ? null : (TextView) root.findViewById(R.id.no_result);
        FragmentActivity activity = this.requireActivity();
        ArrayList<GalleryList> list = this.galleryList;
        PageTab tab = this.pageTab;
        // The adapter is given galleryList itself. updateList changes that same list and reports
        // each insert.
        this.tabFragmentAdapter = new MainFavoritesFragmentAdapter(activity, list, tab);
        RecyclerView recycler = this.recyclerView;
        if (recycler != null) {
            // With no item animator, the many single-item inserts show at once.
            recycler.setItemAnimator(null);
        }

        MainFavoritesFragmentAdapter adapter = this.tabFragmentAdapter;
        adapter.setOnItemClickListener(new MainFavoritesFragmentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GalleryList item) {
                FavoritesPageFragment.Listener listener = FavoritesPageFragment.this.getPageFragmentListener();
                if (listener != null) {
                    listener.onItemClick(item, FavoritesPageFragment.this);
                }

            }
        });
        root = this.view;
        SwipeRefreshLayout layout;
        if (root == null) {
            layout = null;
        } else {
            layout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_layout);
        }

        this.swipeRefreshLayout = layout;
        layout.setOnRefreshListener(() -> onCreateView$lambda_0(this));
        root = this.view;
        SignInButton button = null;
        if (root != null) {
            button = (SignInButton) root.findViewById(R.id.sign_in_button);
        }

        this.signInButton = button;
        button.setOnClickListener(this);
        FragmentActivity lifecycleActivity = this.getActivity();
        GridLayoutManager manager = new GridLayoutManager(lifecycleActivity, 2);
        this.layoutManager = manager;
        // Items of view type 1 take the full row
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                MainFavoritesFragmentAdapter itemAdapter = FavoritesPageFragment.this.getTabFragmentAdapter();
                Integer viewType;
                if (itemAdapter == null) {
                    viewType = null;
                } else {
                    viewType = itemAdapter.getItemViewType(position);
                }

                if (viewType == null || viewType.intValue() != 1) {
                    return 1;
                }
                return 2;
            }
        });

        RecyclerView recyclerView1 = this.recyclerView;
        if (recyclerView1 != null) {
            recyclerView1.setLayoutManager(this.layoutManager);
        }

        RecyclerView recyclerView2 = this.recyclerView;
        if (recyclerView2 != null) {
            // true removes and recycles the views of any adapter already attached.
            recyclerView2.swapAdapter(this.tabFragmentAdapter, true);
        }

        return this.view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribes when the view goes, if a subscription was set.
        Subscription currentSubscription = this.subscription;
        if (currentSubscription != null) {
            currentSubscription.unsubscribe();
        }

    }

    public void _$_clearFindViewByIdCache() {
    }

    /**
     * show is a View visibility value such as 0 or 8. A null view is ignored.
     */
    public final void progress(View view, int show) {
        if (view != null) {
            view.setVisibility(show);
        }

    }

    public final void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public final void setCreateService(CreateService createService) {
        this.createService = createService;
    }

    public final void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    public final void setDbHelper(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public final void setDefaultObject(DefaultObject defaultObject) {
        this.defaultObject = defaultObject;
    }

    public final void setFragmentLoaded(boolean isFragmentLoaded) {
        this.isFragmentLoaded = isFragmentLoaded;
    }

    public final void setGalleryList(ArrayList<GalleryList> galleryList) {
        this.galleryList = galleryList;
    }

    public final void setLayoutManager(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public final void setListener(FavoritesPageFragment.Listener li) {
        this.pageFragmentListener = li;
    }

    public final void setLogged(boolean isLogged) {
        this.isLogged = isLogged;
    }

    public final void setMySharedPreferences(MySharedPreferences mySharedPreferences) {
        this.mySharedPreferences = mySharedPreferences;
    }

    public final void setNo_result(TextView no_result) {
        this.no_result = no_result;
    }

    public final void setPageFragmentListener(FavoritesPageFragment.Listener pageFragmentListener) {
        this.pageFragmentListener = pageFragmentListener;
    }

    public final void setPageTab(PageTab pageTab) {
        this.pageTab = pageTab;
    }

    public final void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public final void setSignInButton(SignInButton signInButton) {
        this.signInButton = signInButton;
    }

    public final void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    public final void setSwipeRefresh(boolean swipeRefresh) {
        this.swipeRefresh = swipeRefresh;
    }

    public final void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    public final void setTabFragmentAdapter(MainFavoritesFragmentAdapter tabFragmentAdapter) {
        this.tabFragmentAdapter = tabFragmentAdapter;
    }

    public final void setPageView(View view) {
        this.view = view;
    }

    public interface Listener {
        void onItemClick(GalleryList item, Fragment fragment);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The listener is only a field, so a fragment the system recreates has none. Its item
         * clicks are then ignored.
         */
        public final FavoritesPageFragment newInstance(FavoritesPageFragment.Listener listener) {
            FavoritesPageFragment data = new FavoritesPageFragment();
            data.setListener(listener);
            return data;
        }
    }
}
