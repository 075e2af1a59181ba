/*
 * Shows the favourite albums in a two-column grid, reading them from the local SQLite database.
 * onCreate prepares the database helper and reads the login flag from shared preferences, and
 * onCreateView wires the grid, adapter, swipe refresh and sign-in button. loadFragment opens the
 * database, runs loadFavorites (which asks picCount for each album's label and passes the albums
 * to updateList), then closes the database again. The isFragmentLoaded flag stops repeat loads, so
 * swipe refresh and the sign-in callback clear it before calling loadFragment. Ad placeholder
 * entries are mixed into galleryList, and adCount records how many so that real items can be
 * counted apart from them.
 */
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

public final class FavoritesPageFragment extends Fragment implements View.OnClickListener,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Number of ad placeholders counted into galleryList by updateList; subtracted from the list
     * size to get the real item count, and reset to zero on swipe refresh.
     */
    private int adCount;
    private SQLiteDatabase database;
    private DBHelper dbHelper;
    private DefaultObject defaultObject;
    /**
     * Set by loadFragment so that later calls do nothing until swipe refresh or the sign-in
     * callback clears it.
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
    /**
     * True while a pull-to-refresh reload is running; loadFavorites checks it to decide whether to
     * stop the spinner.
     */
    private boolean swipeRefresh;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MainFavoritesFragmentAdapter tabFragmentAdapter;
    private View view;

    public static final FavoritesPageFragment.Companion Companion = new FavoritesPageFragment.Companion();
    private PageTab pageTab = new PageTab();
    /**
     * The same list instance is handed to the adapter in onCreateView, so it is changed in place
     * and each insertion is reported to the adapter.
     */
    private ArrayList<GalleryList> galleryList = new ArrayList<>();

    private CreateService createService = ServiceGenerator.getClient().create(CreateService.class);

    /**
     * Needs database to be open; loadFragment opens it just before this call and closes it just
     * after.
     */
    private final void loadFavorites() {
        SQLiteDatabase db = this.database;
        Cursor cursor = null;
        if (db != null) {
            // Yields one row per album that has photos (columns: 0 json, 1 aid, 2 name, 3 id).
            // Under SQLite's bare-column rule, json comes from the row holding max(a.id), so each
            // album is shown by its highest-id photo, and albums are ordered by that id, highest
            // first.
            cursor = db.rawQuery("select json, a.aid, b.name, max(a.id) as id from photos a, album b where b.aid=a.aid group by a.aid order by id desc", null);
        }

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                this.no_result.setVisibility(View.GONE);
                ArrayList<GalleryList> list = new ArrayList<>();

                while (cursor.moveToNext()) {
                    // The stored JSON gives the base GalleryList; name and aid are then
                    // overwritten from the query columns, and info becomes the photo count label.
                    GalleryList galleryList = new Gson().fromJson(cursor.getString(0), GalleryList.class);
                    galleryList.setName(cursor.getString(2));
                    galleryList.setAid(cursor.getString(1));
                    galleryList.setInfo(this.picCount(galleryList.getAid()));
                    list.add(galleryList);
                }

                // updateList appends after whatever galleryList already holds; a swipe refresh
                // empties the list first, so the rows are not duplicated.
                this.updateList(list);
            } else {
                this.no_result.setVisibility(View.VISIBLE);
            }
        }

        // The spinner is stopped only when this load came from a swipe refresh; a first load
        // leaves it alone.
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
    private static final void onSwipeRefresh(FavoritesPageFragment fragment) {
        // A refresh when logged in empties the list and zeroes adCount, so ad placement starts
        // again at position 0. It tells the adapter at once so no stale rows remain, marks
        // swipeRefresh so loadFavorites stops the spinner, and clears isFragmentLoaded so
        // loadFragment does not return early.
        if (fragment.isLogged) {
            fragment.adCount = 0;
            fragment.getGalleryList().clear();
            RecyclerView.Adapter adapter = fragment.getTabFragmentAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            fragment.setSwipeRefresh(true);
            fragment.isFragmentLoaded = false;
            fragment.loadFragment();
        } else {
            fragment.hideSwipeRefresh();
        }

    }

    /**
     * Counts the photo rows stored for album aid and builds the label from that count. For
     * example, 3 rows give "Found 3 Photos", and 0 rows give null. Uses the open database, so it
     * only runs inside loadFragment's open-and-close window.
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
     * Puts LoginFragment over frame_holder and adds it to the back stack. When it finishes, the
     * login flag is read again from preferences and the page reloads; if the user is still logged
     * out, loadFragment does nothing.
     */
    private final void signIn() {
        FragmentManager fragmentManager = this.requireActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.frame_holder, LoginFragment.Companion.newInstance(new LoginFragment.LoginListener() {
            @Override
            public void onFinish() {
                FavoritesPageFragment.this.setLogged(FavoritesPageFragment.this.getMySharedPreferences().getBoolean("isLogged", false));
                FavoritesPageFragment.this.setFragmentLoaded(false);
                FavoritesPageFragment.this.loadFragment();
            }
        }));
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Appends a batch of albums with ad placeholders mixed in. Example with ads on, an empty list
     * and a batch of 10: count=0 and pos=0, so an ad goes to 0 (adCount 1, pos 1). Items 1 to 8
     * take positions 1 to 8; count hits 8, so an ad goes to 9 (adCount 2). Items 9 and 10 take 10
     * and 11. 10 % 8 = 2, so no trailing ad, giving 12 entries. A null or empty batch changes
     * nothing.
     */
    private final void updateList(List<GalleryList> list) {
        if (list != null && !list.isEmpty()) {
            // Number of real items already shown, so the every-eighth rule carries on from earlier
            // batches instead of starting again at zero.
            int count = galleryList.size() - this.adCount;
            int pos = galleryList.size();

            // An empty list starts with an ad slot
            if (!MainActivity.Companion.getNo_ads() && pos == 0) {
                GalleryList adView = new GalleryList();
                adView.setType("ad");
                galleryList.add(pos, adView);
                if (tabFragmentAdapter != null) {
                    tabFragmentAdapter.notifyItemInserted(pos);
                }

                ++adCount;
                ++pos;
            }

            for (GalleryList item : list) {
                this.galleryList.add(pos, item);
                if (tabFragmentAdapter != null) {
                    tabFragmentAdapter.notifyItemInserted(pos);
                }

                // count rises before the check below, so the ad follows the eighth item rather
                // than coming before it.
                ++count;
                ++pos;
                // An ad slot after every eighth item
                if (!MainActivity.Companion.getNo_ads() && count % 8 == 0) {
                    GalleryList adView = new GalleryList();
                    adView.setType("ad");
                    galleryList.add(pos, adView);
                    if (tabFragmentAdapter != null) {
                        tabFragmentAdapter.notifyItemInserted(pos);
                    }

                    ++adCount;
                    ++pos;
                }
            }

            if (!MainActivity.Companion.getNo_ads()) {
                // Uses this batch's size alone. A batch that leaves 4 to 7 items past a multiple
                // of 8 gets one more ad at the end: 12 items leave 4 and get one, 10 items leave 2
                // and get none.
                int remainder = list.size() % 8;

                if (4 <= remainder && remainder <= 7) {
                    GalleryList adView = new GalleryList();
                    adView.setType("ad");
                    galleryList.add(pos, adView);
                    if (tabFragmentAdapter != null) {
                        tabFragmentAdapter.notifyItemInserted(pos);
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
     * The swipeRefresh flag is cleared only when the layout exists; before onCreateView it stays
     * as it was.
     */
    public final void hideSwipeRefresh() {
        if (this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout.setRefreshing(false);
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
     * Loads only when logged in and not already loaded. The database is open only for the length
     * of loadFavorites, so anything that uses database must run inside this call.
     */
    public final void loadFragment() {
        if (!this.isFragmentLoaded && this.isLogged) {
            if (this.signInButton != null) {
                this.signInButton.setVisibility(View.GONE);
            }
            // The flag is set before loading begins, so a repeat call during the load returns at
            // once.
            this.isFragmentLoaded = true;
            SQLiteOpenHelper helper = this.dbHelper;
            SQLiteDatabase db = null;
            if (helper != null) {
                db = helper.getWritableDatabase();
            }

            this.database = db;
            this.loadFavorites();
            if (this.database != null) {
                this.database.close();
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mySharedPreferences = MySharedPreferences.getInstance(this.getActivity());
        this.dbHelper = new DBHelper(this.getActivity());
        // The database is opened here only to pass it to the helper's onCreate, and it is closed
        // again below; loadFragment opens it afresh for each load.
        this.database = this.dbHelper.getWritableDatabase();
        if (this.dbHelper != null) {
            this.dbHelper.onCreate(this.database);
        }

        this.pageTab.setName("Favorites");
        if (this.database != null) {
            this.database.close();
        }

        this.defaultObject = new DefaultObject(this.requireActivity());
        this.defaultObject.setAction("main_page");
        this.defaultObject.setType(this.pageTab.getName());

        // The login flag is read once here; after that, only the sign-in callback updates it.
        this.isLogged = this.mySharedPreferences.getBoolean("isLogged", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.main_fragment_page_favorites, container, false);
        View root = this.view;
        this.recyclerView = root == null ? null : root.findViewById(R.id.recyclerView);
        this.no_result = root == null ? null : root.findViewById(R.id.no_result);
        // The adapter gets galleryList itself, not a copy, which is why updateList can report
        // inserts by position.
        this.tabFragmentAdapter = new MainFavoritesFragmentAdapter(this.requireActivity(), this.galleryList, this.pageTab);
        if (this.recyclerView != null) {
            this.recyclerView.setItemAnimator(null);
        }

        this.tabFragmentAdapter.setOnItemClickListener(new MainFavoritesFragmentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GalleryList item) {
                FavoritesPageFragment.Listener listener = FavoritesPageFragment.this.getPageFragmentListener();
                if (listener != null) {
                    listener.onItemClick(item, FavoritesPageFragment.this);
                }

            }
        });
        SwipeRefreshLayout layout;
        if (root == null) {
            layout = null;
        } else {
            layout = root.findViewById(R.id.swipe_refresh_layout);
        }

        this.swipeRefreshLayout = layout;
        // Pull-to-refresh goes through onSwipeRefresh, which reloads only when logged in and
        // otherwise just stops the spinner.
        layout.setOnRefreshListener(() -> onSwipeRefresh(this));
        SignInButton button = null;
        if (root != null) {
            button = root.findViewById(R.id.sign_in_button);
        }

        this.signInButton = button;
        // Clicks from the sign-in button go to onClick, which starts signIn.
        button.setOnClickListener(this);
        // Two spans per row; the lookup below lets some view types take both spans.
        this.layoutManager = new GridLayoutManager(this.getActivity(), 2);
        // Items of view type 1 take the full row
        this.layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                MainFavoritesFragmentAdapter itemAdapter = FavoritesPageFragment.this.getTabFragmentAdapter();
                Integer viewType;
                if (itemAdapter == null) {
                    viewType = null;
                } else {
                    viewType = itemAdapter.getItemViewType(position);
                }

                // With no adapter, or any view type other than 1, the item takes one of the two
                // columns.
                if (viewType == null || viewType.intValue() != 1) {
                    return 1;
                }
                return 2;
            }
        });

        if (this.recyclerView != null) {
            this.recyclerView.setLayoutManager(this.layoutManager);
        }

        if (this.recyclerView != null) {
            this.recyclerView.swapAdapter(this.tabFragmentAdapter, true);
        }

        return this.view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the Rx subscription, if one was given through setSubscription, when the view
        // goes away.
        if (this.subscription != null) {
            this.subscription.unsubscribe();
        }

    }

    /**
     * visibility is a View visibility value such as View.VISIBLE or View.GONE. A null view is
     * ignored.
     */
    public final void progress(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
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

    public final void setListener(FavoritesPageFragment.Listener listener) {
        this.pageFragmentListener = listener;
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

    /**
     * Receives each grid item click together with the fragment it came from.
     */
    public interface Listener {
        void onItemClick(GalleryList item, Fragment fragment);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Builds the fragment with its click listener already set. The listener is stored in a
         * field and not in the fragment arguments.
         */
        public final FavoritesPageFragment newInstance(FavoritesPageFragment.Listener listener) {
            FavoritesPageFragment fragment = new FavoritesPageFragment();
            fragment.setListener(listener);
            return fragment;
        }
    }
}
