/*
 * Runs the main tabbed screen. Its pager of tabs is filled from a JSON copy cached in shared
 * preferences or, if there is none, from a background server request. Toolbar menu actions stack
 * detail, search, settings, login, subscription and privacy screens over the shared frame_holder
 * container. onCreateView builds the pager and adapter over the pageTabs list and then calls
 * buildTabFetchUrl, so updateTabs can refill that same list in place and notify the adapter.
 * Callbacks from the adapter, search and detail screens route back into LoadAlbum, LoadGallery,
 * removeAds and the host activity's full-screen ad listener. onStart and onStop bracket an
 * app-indexing view action built from the title and URL set in onCreate.
 */
package com.telriza.tamilactressalbum.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.firebase.appindexing.Action
import com.google.firebase.appindexing.FirebaseAppIndex
import com.google.firebase.appindexing.FirebaseUserActions
import com.google.firebase.appindexing.Indexable
import com.google.firebase.appindexing.builders.Actions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.telriza.tamilactressalbum.R
import com.telriza.tamilactressalbum.adapter.main.MainPagerAdapter
import com.telriza.tamilactressalbum.models.GalleryList
import com.telriza.tamilactressalbum.models.PageTab
import com.telriza.tamilactressalbum.models.PageTabResponse
import com.telriza.tamilactressalbum.network.CreateService
import com.telriza.tamilactressalbum.network.DefaultObject
import com.telriza.tamilactressalbum.network.ServiceGenerator
import com.telriza.tamilactressalbum.tools.MySharedPreferences
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Toolbar item clicks arrive through onMenuItemClick. onCreate casts the host activity to
 * ShowFullScreenAdListener, so any activity hosting this fragment must implement that interface or
 * onCreate throws ClassCastException.
 */
class MainFragment : Fragment(), Toolbar.OnMenuItemClickListener {

    /**
     * Built once when the fragment is constructed; only makeServerCall uses it, to request the tab
     * list.
     */
    internal var createService = ServiceGenerator.getClient().create(CreateService::class.java)
    lateinit var tabLayout: TabLayout
    lateinit var mainPagerAdapter: MainPagerAdapter
    internal var toolBar: Toolbar? = null
    /**
     * TITLE and INDEX_URL are set in onCreate, and the action and indexable getters dereference
     * them with !!, so those getters must not be read before onCreate.
     */
    private var TITLE: String? = null
    private var INDEX_URL: String? = null
    internal var main_tabs: String? = null
    /**
     * This exact list instance is handed to MainPagerAdapter in onCreateView; updateTabs clears
     * and refills it instead of reassigning it, so the adapter keeps seeing the current tabs.
     */
    internal var pageTabs: MutableList<PageTab> = ArrayList()

    lateinit var mySharedPreferences: MySharedPreferences
    lateinit var pager: ViewPager
    internal var parent_layout: CoordinatorLayout? = null
    /**
     * Kept so that onDestroyView can dismiss a snackbar that is still showing.
     */
    var retrySnack: Snackbar? = null
    internal var progress_layout: RelativeLayout? = null
    internal var mainActivityListener: MainActivityListener? = null
    /**
     * Each makeServerCall overwrites this with the newest request.
     */
    private var subscription: Subscription? = null

    interface MainActivityListener {
        fun onCreated()
    }

    interface ShowFullScreenAdListener {
        fun onFullScreenAd()
    }

    var showFullScreenAdListener: ShowFullScreenAdListener? = null

    /**
     * Passed to MainPagerAdapter so taps inside tab pages open detail screens or the remove-ads
     * flow through this fragment.
     */
    val listener: MainPagerAdapter.Listener = object : MainPagerAdapter.Listener {
        override fun onRemoveAds() {
            removeAds()
        }

        override fun onTitle(item: GalleryList, fragment: Fragment?) {
            val name = item.getTitle()
            // A non-null blank title opens the album at position 0, and a null or non-blank title
            // opens the gallery. For example, a title of "" goes to LoadAlbum, while null or
            // "Stills" goes to LoadGallery.
            if (name != null && name.isBlank()) {
                LoadAlbum(item, 0, fragment)
            } else {
                LoadGallery(item, fragment)
            }
        }

        override fun onName(item: GalleryList, pos: Int, fragment: Fragment?) {
            LoadAlbum(item, pos, fragment)
        }
    }

    /**
     * Shows the progress layout and sends the request with the fixed action "main_tab_sections".
     * The action parameter is only handed to retry, so the RETRY button repeats the same call.
     * Work runs on the io scheduler and results are delivered on the main thread, where the view
     * updates happen.
     */
    private fun makeServerCall(action: String) {
        progress(progress_layout, View.VISIBLE)

        val activity = requireActivity()
        val defaultObject = DefaultObject(activity)
        defaultObject.setAction("main_tab_sections")

        subscription = createService.getTabItems(defaultObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<PageTabResponse> {
                    override fun onCompleted() {
                    }

                    // Any failure shows the retry snackbar, and the progress layout stays as it
                    // was.
                    override fun onError(e: Throwable) {
                        retry(action)
                    }

                    override fun onNext(pageTabResponse: PageTabResponse) {
                        val tabs = pageTabResponse.getResult().getTabs()
                        // A non-empty result is cached as JSON under "main_tabs_v2" before the
                        // tabs are updated, so the next buildTabFetchUrl reads it without a
                        // request. An empty list leaves the cache, the tabs and the progress
                        // layout unchanged.
                        if (!tabs.isEmpty()) {
                            mySharedPreferences.add("main_tabs_v2", Gson().toJson(tabs),"string")
                            updateTabs(tabs)
                            progress(progress_layout, View.GONE)
                        }
                    }
                })
    }

    /**
     * Adds, rather than replaces, a DetailFragment over frame_holder and puts it on the back
     * stack, so Back returns to the pager. It passes the given position and false, where
     * LoadGallery passes 0 and true. Once the detail view is created, the full-screen ad listener
     * fires. Any exception, such as a commit after the state is saved, is swallowed and nothing
     * opens.
     */
    fun LoadAlbum(item: GalleryList, position: Int = 0, fragment: Fragment?) {
        try {
            val fragmentManager = parentFragmentManager
            val transaction = fragmentManager.beginTransaction()
            transaction.add(R.id.frame_holder, DetailFragment.createInstance(fragment, item, position, false, object : DetailFragment.Listener {
                override fun onViewCreated() {
                    showFullScreenAdListener?.onFullScreenAd()
                }
            }))
            transaction.addToBackStack(null)
            transaction.commit()
        } catch (e: Exception) {

        }

    }

    /**
     * Same transaction as LoadAlbum, but always position 0 with the flag set to true.
     */
    fun LoadGallery(item: GalleryList, fragment: Fragment?) {
        try {
            val fragmentManager = parentFragmentManager
            val transaction = fragmentManager.beginTransaction()
            transaction.add(R.id.frame_holder, DetailFragment.createInstance(fragment, item, 0, true, object : DetailFragment.Listener {
                override fun onViewCreated() {
                    showFullScreenAdListener?.onFullScreenAd()
                }
            }))
            transaction.addToBackStack(null)
            transaction.commit()
        } catch (e: Exception) {

        }

    }

    fun buildTabFetchUrl() {
        // Cached tabs are used when present, otherwise they are fetched from the server
        main_tabs = mySharedPreferences.getString("main_tabs_v2")
        if (main_tabs != null) {
            // The TypeToken subclass gives Gson the full generic type List<PageTab>, which a plain
            // class literal cannot carry because of erasure.
            val items = Gson().fromJson<List<PageTab>>(main_tabs, object : TypeToken<List<PageTab>>() {

            }.type)
            updateTabs(items)
        } else {
            makeServerCall("list_main_sections")
        }
    }

    /**
     * Opens a chooser for a plain-text send intent with a preset recipient, subject and greeting
     * body; the user picks the mail app.
     */
    fun feedback() {
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "text/plain"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@mail.example"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback About Tamil Actress App")
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Hi Team,\n\n")
        startActivity(Intent.createChooser(emailIntent, "Send mail..."))
    }

    /**
     * Builds a new view Action on each read. onStart and onStop each get their own instance, with
     * the same title and URL.
     */
    val action: Action
        get() = Actions.newView(TITLE!!, INDEX_URL!!)

    val indexable: Indexable
        get() = Indexable.Builder()
                .setName(TITLE!!)
                .setUrl(INDEX_URL!!)
                .build()

    fun setListener(li: MainActivityListener) {
        mainActivityListener = li
    }

    /**
     * Only when attached to an activity is a new indefinite snackbar built on the activity's
     * R.id.parent view. Its RETRY button calls makeServerCall again with the same action.
     */
    fun retry(action: String) {
        if (getActivity()!=null) {
            val snackbar = Snackbar.make(requireActivity().findViewById(R.id.parent), "Connection error!", Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction("RETRY") { view -> makeServerCall(action) }
            retrySnack = snackbar
        }
        retrySnack?.show()
    }

    /**
     * A null view is ignored, so calls made before onCreateView or after the layout is missing do
     * nothing.
     */
    fun progress(view: View?, visibility: Int) {
        view?.setVisibility(visibility)
    }

    /**
     * First tries the market: URI. If no installed app handles it, the ActivityNotFoundException
     * path opens the https store page instead. The flags launch the store in a new task of its own
     * and keep it out of the history stack.
     */
    fun rateApp() {
        val uri = Uri.parse("market://details?id=" + requireActivity().packageName)
        val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, uri)
        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        try {
            startActivity(myAppLinkToMarket)
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + requireActivity().packageName)))
        }

    }

    /**
     * If the "isLogged" preference is true, this opens the subscription screen, tagged and
     * back-stacked as "SubscriptionFragment". Otherwise it opens the login screen, whose onFinish
     * calls removeAds again, so after login the flag is re-checked and the subscription screen
     * follows.
     */
    fun removeAds() {
        try {
            val fragmentManager = parentFragmentManager
            val transaction = fragmentManager.beginTransaction()
            if (mySharedPreferences.getBoolean("isLogged", false)) {
                transaction.add(R.id.frame_holder, SubscribeFragment.newInstance(object : SubscribeFragment.Listener {
                    override fun onFinish() {
                        MainActivity.Companion!!.no_ads
                    }

                    override fun onNotLogged() {
                        Toast.makeText(getActivity(),"Unable to login!",Toast.LENGTH_SHORT).show()
                    }
                }), "SubscriptionFragment")
                transaction.addToBackStack("SubscriptionFragment")
            } else {
                transaction.add(R.id.frame_holder, LoginFragment.Companion!!.newInstance(object : LoginFragment.LoginListener {
                    override fun onFinish() {
                        removeAds()
                    }
                }))
                transaction.addToBackStack(null)
            }
            transaction.commit()
        } catch (e: Exception) {

        }
    }

    /**
     * The quality chosen in settings is passed to the pager adapter's refreshFragment when that
     * screen finishes.
     */
    fun settings() {
        val fragmentManager = parentFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.add(R.id.frame_holder, SettingsFragment.Companion!!.newInstance(object : SettingsFragment.Listener {
            override fun onFinish(quality: String) {
                mainPagerAdapter.refreshFragment(quality)
            }
        }))
        transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * A null or empty list is ignored, so the current tabs stay. The off-screen page limit is set
     * to the tab count so every tab page is kept alive. With 5 tabs, the limit is 5.
     */
    fun updateTabs(pageTabs: List<PageTab>?) {
        if (pageTabs != null && !pageTabs.isEmpty()) {
            this.pageTabs.clear()
            this.pageTabs.addAll(pageTabs)
            mainPagerAdapter.notifyDataSetChanged()
            pager.offscreenPageLimit = pageTabs.size
        }
    }

    /**
     * The listener must be registered through setListener before this point, or onCreated is never
     * delivered.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (mainActivityListener !=null) {
            mainActivityListener?.onCreated()
        }
    }

    /**
     * Fetches the shared preferences wrapper and turns on the options menu. It also sets the
     * indexing title and URL and casts the host activity to the full-screen ad listener.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val activity = getActivity()
        mySharedPreferences = MySharedPreferences.getInstance(activity)

        setHasOptionsMenu(true)

        TITLE = "Tamil Actress Photos"
        INDEX_URL = "https://gallery.example/celebs/tamil/actress/"
        showFullScreenAdListener = getActivity() as ShowFullScreenAdListener
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.main, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Order matters here. The adapter is created before pager.setAdapter, the tab layout is wired
     * only after the pager has its adapter, and buildTabFetchUrl runs last because updateTabs
     * needs the lateinit mainPagerAdapter and pager.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.activity_main, container, false)
        parent_layout = view.findViewById(R.id.parent)
        tabLayout = view.findViewById(R.id.tab_layout)
        progress_layout = view.findViewById(R.id.progress_layout)
        pager = view.findViewById(R.id.view_pager)
        toolBar = view.findViewById(R.id.toolbar)
        toolBar?.setTitle("Tamil Actress")

        (getActivity() as AppCompatActivity).setSupportActionBar(toolBar)
        toolBar?.setOnMenuItemClickListener(this)
        mainPagerAdapter = MainPagerAdapter(childFragmentManager, pageTabs, listener)
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Gets the fragment at the selected position from the adapter. A PageFragment or
            // FavoritesPageFragment is told to load, and its inner adapter is refreshed when
            // present. Any exception is ignored, so a missing page leaves the selection unchanged.
            override fun onPageSelected(position: Int) {
                val fragment: Fragment?
                try {
                    fragment = mainPagerAdapter.currentFragment(position)
                    if (fragment is PageFragment) {
                        fragment.loadFragment()
                        if (fragment.tabFragmentAdapter != null) {
                            fragment.tabFragmentAdapter!!.notifyDataSetChanged()
                        }
                    }
                    if (fragment is FavoritesPageFragment) {
                        fragment.loadFragment()
                        if (fragment.tabFragmentAdapter != null) {
                            fragment.tabFragmentAdapter!!.notifyDataSetChanged()
                        }
                    }
                } catch (e: Exception) {
                }

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        pager.setAdapter(mainPagerAdapter)
        tabLayout.setupWithViewPager(pager)

        buildTabFetchUrl()
        return view
    }

    /**
     * Dismissing here stops the retry snackbar from outliving the view it was attached to.
     */
    override fun onDestroyView() {
        retrySnack?.dismiss()
        // A pending tab request would fill the pager of a gone view; a new view fetches again.
        subscription?.unsubscribe()
        super.onDestroyView()
    }

    /**
     * Search, rate, feedback and privacy return true after handling the click. Any id not matched
     * by the when block returns false.
     */
    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        when (menuItem.getItemId()) {
            R.id.search -> {
                try {
                    val fragmentManager = parentFragmentManager
                    val transaction = fragmentManager.beginTransaction()
                    // A search result opens as an album at position 0, the same way a blank-titled
                    // tab item does.
                    transaction.add(R.id.frame_holder, SearchFragment.Companion!!.newInstance(object : SearchFragment.Listener {
                        override fun ItemClick(item: GalleryList, fragment: Fragment?) {
                            LoadAlbum(item, 0, fragment)
                        }
                    }))
                    transaction.addToBackStack(null)
                    transaction.commit()
                } catch (e: Exception) {
                }
                return true
            }
            R.id.settings -> {
                settings()
            }
            R.id.remove_ads -> {
                removeAds()
            }
            R.id.rate -> {
                rateApp()
                return true
            }
            R.id.feedback -> {
                feedback()
                return true
            }
            R.id.privacy -> {
                try {
                    val fragmentManager = parentFragmentManager
                    val transaction = fragmentManager.beginTransaction()
                    transaction.add(R.id.frame_holder, PrivacyPolicyFragment())
                    transaction.addToBackStack(null)
                    transaction.commit()
                } catch (e: Exception) {
                }
                return true
            }
        }
        return false
    }

    /**
     * Pushes the indexable page to the app index and starts the user view action. onStop ends that
     * action, so start and end bracket the time the fragment is visible.
     */
    override fun onStart() {
        super.onStart()
        val task = FirebaseAppIndex.getInstance(requireActivity()).update(indexable)
        FirebaseUserActions.getInstance(requireActivity()).start(action)
        task.addOnSuccessListener(requireActivity()) {
            "App Indexing API: Successfully ended view action on " + INDEX_URL!!
        }
    }

    override fun onStop() {
        FirebaseUserActions.getInstance(requireActivity()).end(action)
        super.onStop()
    }

}
