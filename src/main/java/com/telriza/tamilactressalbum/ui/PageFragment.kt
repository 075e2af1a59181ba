/*
 * Shows one tab's gallery as a two-column grid, fetched page by page from the server and mixed
 * with ad and loader rows. onCreate reads the tab from the arguments and builds the request
 * object. onCreateView wires up the adapter, pull-to-refresh and the scroll listener. Every fetch
 * goes through makeServerCall, and only one request is pending at a time. A successful response is
 * merged by updateList, and page takes the server's value. A failed one offers a retry snackbar.
 * The fields isLoading, page, adCount and loadmoreLoaderPosition are shared between the scroll
 * listener, the response callbacks and the refresh handler.
 */
package com.telriza.tamilactressalbum.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import com.telriza.tamilactressalbum.R
import com.telriza.tamilactressalbum.adapter.main.TabFragmentAdapter
import com.telriza.tamilactressalbum.models.GalleryList
import com.telriza.tamilactressalbum.models.GalleryListResponse
import com.telriza.tamilactressalbum.models.PageTab
import com.telriza.tamilactressalbum.network.CreateService
import com.telriza.tamilactressalbum.network.DefaultObject
import com.telriza.tamilactressalbum.network.ServiceGenerator
import com.telriza.tamilactressalbum.tools.MySharedPreferences
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class PageFragment : Fragment() {

    internal var recyclerView: RecyclerView? = null
    internal var no_result: RelativeLayout? = null
    internal var tabFragmentAdapter: TabFragmentAdapter? = null
    /**
     * Comes from the "page" argument. Only 0 fetches as soon as the view is built and updates the
     * rate and ad flags; other tabs wait for an outside call to loadFragment.
     */
    internal var tabPosition = 0
    internal var layoutManager: GridLayoutManager? = null
    /**
     * Set when a request starts and cleared on response, error or view destruction, so that
     * scrolling does not start a second request.
     */
    internal var isLoading = false
    /**
     * Page number sent with the next request, then replaced by the response's page. Scrolling
     * loads more only while it is above 1.
     */
    internal var page = 1
    lateinit var mySharedPreferences: MySharedPreferences
    internal var swipeRefresh = false
    /**
     * Makes loadFragment fetch only once until a refresh or an interrupted first load clears it.
     */
    internal var isFragmentLoaded = false
    internal var pageTab: PageTab? = null
    internal var swipeRefreshLayout: SwipeRefreshLayout? = null
    internal var defaultObject: DefaultObject? = null
    /**
     * Backs the adapter and mixes content with marker items: "2" is a load-more loader, "3" is an
     * in-list ad, "4" is a top ad and "ad" is a trailing ad. Every change is followed by a
     * matching notify call.
     */
    internal var galleryList: ArrayList<GalleryList> = ArrayList()
    internal var listener: Listener? = null
    var subscriptionListener: SubscriptionListener? = null
    internal var createService = ServiceGenerator.getClient().create(CreateService::class.java)
    internal var view: View? = null
    private var subscription: Subscription? = null
    internal var main_progress: ProgressBar? = null
    /**
     * Number of "3" ad rows inserted since the last refresh, so that updateList can count entries
     * without them.
     */
    var adCount = 0
    /**
     * Index of the pending load-more loader; 0 means no loader is shown.
     */
    var loadmoreLoaderPosition = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        //inflate fragment layout
        view = inflater.inflate(R.layout.main_fragment_page, container, false)

        recyclerView = view?.findViewById(R.id.recyclerView)
        recyclerView?.itemAnimator = null

        no_result = view?.findViewById(R.id.no_result)

        // pageTab is set in onCreate, which runs before this.
        tabFragmentAdapter = TabFragmentAdapter(requireActivity(), galleryList, pageTab!!)
        tabFragmentAdapter!!.setOnItemClickListener(object:TabFragmentAdapter.OnItemClickListener {
            override fun onName(item: GalleryList) {
                listener?.onName(item, this@PageFragment)
            }

            override fun onRemoveAds() {
                listener?.onRemoveAds()
            }

            // Title taps are forwarded through the same onName callback as name taps.
            override fun onTitle(item: GalleryList) {
                listener?.onName(item, this@PageFragment)
            }
        })

        /*
         * Load Swipe Refresh Layout
         */
        swipeRefreshLayout = view?.findViewById(R.id.swipe_refresh_layout)
        // Starts over from page 1 with a fresh ad count and re-read credentials. loadFragment then
        // issues a "reset" call, which also cancels any pending load-more.
        swipeRefreshLayout!!.setOnRefreshListener {
            page = 1
            adCount = 0
            swipeRefresh = true
            isFragmentLoaded = false
            refreshToken()
            loadFragment()
        }

        /*
         * Load Recycler view
         */
        layoutManager = GridLayoutManager(activity, 2)
        // Loader, ad-row and top-ad items span both columns, so each sits on its own row, while
        // gallery items take one column each.
        layoutManager!!.spanSizeLookup = object: GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // these item types take the full row
                return when (tabFragmentAdapter?.getItemViewType(position)) {
                    3 -> 2
                    2 -> 2 //for load-more loader
                    4 -> 2
                    else -> 1
                }
            }
        }
        recyclerView?.layoutManager = layoutManager

        initListViewScroll()

        recyclerView?.swapAdapter(tabFragmentAdapter, true)

        // The response is delivered on the main thread only after this method returns, so
        // main_progress is found below in time for onNext to hide it.
        if (tabPosition == 0) {
            loadFragment()
        }

        main_progress = view?.findViewById(R.id.main_progress)

        return view
    }

    private fun initListViewScroll() {
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                val childCount = layoutManager?.childCount!!
                val totalCount = layoutManager?.itemCount!!

                val firstVisibleItem = layoutManager?.findFirstVisibleItemPosition()!!
                // For example, with the first visible item at 10 and 6 children, lastItem is 16.
                // If the adapter holds 16 items, the end has been reached.
                val lastItem = firstVisibleItem + childCount
                if (!isLoading && page > 0) {
                    if (lastItem >= totalCount) {
                        if (!isLoading) {
                            if (page > 1) {
                                // A loader row is appended and its index recorded, so that onNext
                                // can remove it. makeServerCall sets isLoading, so further scroll
                                // events add no second loader.
                                val loader = GalleryList()
                                loader.type = "2"
                                galleryList.add(loader)
                                loadmoreLoaderPosition = galleryList.size - 1
                                tabFragmentAdapter?.notifyItemInserted(loadmoreLoaderPosition)
                                loadMore()
                            }
                        }
                    }
                }
            }
        })
    }

    fun loadFragment() {
        if (!isFragmentLoaded) {
            isFragmentLoaded = true
            // "reset" makes updateList clear the current items before inserting the response.
            makeServerCall("reset")
        }
    }

    private fun makeServerCall(action: String) {
        isLoading = true
        defaultObject?.page = page

        // A request still pending, such as a load-more when a refresh starts, is dropped for this one.
        subscription?.unsubscribe()
        subscription = createService.getList(defaultObject!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<GalleryListResponse>() {
                override fun onCompleted() {
                }

                // The action is kept so that RETRY repeats the same kind of load. A load-more
                // loader stays in the list until the next successful response removes it.
                override fun onError(e: Throwable) {
                    isLoading = false

                    retry(action)
                    if (swipeRefreshLayout != null) {
                        if (swipeRefreshLayout!!.isRefreshing) {
                            swipeRefreshLayout!!.isRefreshing = false
                        }
                    }
                }

                override fun onNext(galleryListResponse: GalleryListResponse) {
                    // The loader is removed before updateList runs, so new items are inserted
                    // where it was.
                    if (loadmoreLoaderPosition > 0) {
                        galleryList.removeAt(loadmoreLoaderPosition)
                        tabFragmentAdapter?.notifyItemRemoved(loadmoreLoaderPosition)
                        loadmoreLoaderPosition = 0
                    }
                    val result = galleryListResponse.result
                    // Only the fragment created with page 0 updates the rate dialog flag and the
                    // ad settings.
                    if (tabPosition == 0) {
                        //show_rate_dialog
                        if (result!!.app_rated == true) {
                            MainActivity.Companion!!.show_rate_dialog = false
                        }
                        // On the first page, the ad setting is stored in preferences and, while
                        // ads are allowed, the host activity is told to update its subscription.
                        if (page == 1) {
                            MainActivity.Companion!!.no_ads = result.no_ads
                            mySharedPreferences.add("no_ads", result.no_ads.toString(), "boolean")
                            if (!MainActivity.Companion!!.no_ads) {
                                subscriptionListener?.onUpdateSubscription()
                            }
                        }
                    }
                    // This runs before page is reassigned, because updateList checks page == 1 to
                    // decide on the top ad.
                    updateList(result!!.list, action)
                    if (page <= 1) {
                        progress(main_progress, View.GONE)
                    }
                    page = result.page
                    isLoading = false

                    if (swipeRefreshLayout != null) {
                        if (swipeRefreshLayout!!.isRefreshing) {
                            swipeRefreshLayout!!.isRefreshing = false
                        }
                    }
                }
            })

    }

    fun loadMore() {
        makeServerCall("add")
    }

    fun updateList(gList: List<GalleryList>?, action: String) {
        // An empty response returns before the "reset" clear, so a refresh that yields nothing
        // leaves the old items in place.
        if (gList.isNullOrEmpty()) return //somehow if list is empty, return
        if (action == "reset") {
            // The removal count is taken from the size before clearing.
            tabFragmentAdapter?.notifyItemRangeRemoved(0, galleryList.size)
            galleryList.clear()
        }
        //remove more
        if (galleryList.size - 1 != -1) {
            val last = galleryList[galleryList.size - 1]
            if (last.type == "2") {
                galleryList.removeAt(galleryList.size - 1)
            }
        }
        // posAd counts every entry except "3" ad rows, including a top ad, and drives when the
        // next ad row goes in.
        var posAd = galleryList.size - adCount

        var pos = galleryList.size

        var totalCount = 8
        // Ad rows come after every 8 counted entries, or every 30 on the "A-Z List" tab.
        if (pageTab?.name == "A-Z List") totalCount = 30

        // With ads on, page 1 starts with a top ad at index 0, and pos moves past it.
        if (page == 1 && !MainActivity.Companion!!.no_ads) {
            val ad = GalleryList()
            ad.type = "4"
            galleryList.add(0, ad)
            tabFragmentAdapter?.notifyItemInserted(0)
            pos += 1
        }
        for (g in gList) {

            galleryList.add(pos, g)
            tabFragmentAdapter?.notifyItemInserted(pos)
            posAd += 1
            pos += 1

            if (!MainActivity.Companion!!.no_ads) {
                // For example, on page 1 after a reset, posAd starts at 0 and the eighth item
                // makes it 8, so an ad row follows that item.
                if (posAd % totalCount == 0) {
                    val ad = GalleryList()
                    ad.type = "3"
                    galleryList.add(pos, ad)
                    tabFragmentAdapter?.notifyItemInserted(pos)
                    adCount += 1
                    pos += 1
                }
            }
        }
        // While no ad row has been inserted since the refresh, a trailing "ad" item is appended
        // after this batch instead.
        if (!MainActivity.Companion!!.no_ads) {
            if (adCount == 0) {
                val ad = GalleryList()
                ad.type = "ad"
                galleryList.add(pos, ad)
                tabFragmentAdapter?.notifyItemInserted(pos)
            }
        }
    }

    /**
     * requireArguments throws if the fragment was not created with arguments such as those from
     * newInstance. The host activity must implement SubscriptionListener, or the cast fails.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //getting values
        tabPosition = requireArguments().getInt("page")

        //to get Tab name and Image
        pageTab = requireArguments().getSerializable("item") as PageTab

        //json value get
        defaultObject = DefaultObject(requireActivity())
        defaultObject!!.action = "main_page"
        defaultObject?.type = pageTab!!.name
        mySharedPreferences = MySharedPreferences.getInstance(activity)
        subscriptionListener = activity as SubscriptionListener
        // Must follow the mySharedPreferences assignment, which it reads.
        refreshToken() //refresh token value
    }

    fun progress(view: View?, visibility: Int) {
        if (view != null) {
            view.visibility = visibility
        }
    }

    /**
     * Copies the stored account id and token into the request object, so every later request
     * carries them.
     */
    fun refreshToken() {
        val account_id = mySharedPreferences.getString("account_id")
        val token = mySharedPreferences.getString("token")
        defaultObject?.token = token
        defaultObject?.account_id = account_id
    }

    /**
     * Does nothing while detached. RETRY reissues the request with the page value current at the
     * time of the tap.
     */
    fun retry(action: String) {
        if (activity != null) {
            val parentLayout = requireActivity().findViewById<View>(R.id.parent)
            val snackbar = Snackbar.make(parentLayout, "Connection error!", Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction("RETRY", View.OnClickListener {
                makeServerCall(action)
            })
            snackbar.show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the pending request so its callbacks no longer update this view's list after the
        // view is destroyed; a new view fetches it again, a first page through loadFragment and a
        // later one by scrolling.
        subscription?.unsubscribe()
        // Unsubscribing stops onNext and onError, so the flags are reset here instead. Otherwise
        // isLoading would stay true and block scrolling in the next view.
        if (isLoading && page == 1) isFragmentLoaded = false
        isLoading = false
    }

    interface Listener {
        fun onTitle(item: GalleryList, fragment: Fragment)
        fun onName(item: GalleryList, fragment: Fragment)
        fun onRemoveAds()
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    interface SubscriptionListener {
        fun onUpdateSubscription()
    }

    companion object {
        /**
         * The listener is kept in a field, not in the arguments, so only this instance receives
         * it; calls through it use ?. and do nothing while it is null.
         */
        fun newInstance(pageTab: PageTab, page: Int, li: Listener): PageFragment {
            val bundle = Bundle()
            bundle.putSerializable("item", pageTab)
            bundle.putInt("page", page)

            //create and return TabFragment
            val frag = PageFragment()
            frag.setListener(li)
            frag.arguments = bundle
            return frag
        }
    }
}
