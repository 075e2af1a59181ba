/*
 * Shows a two-column grid of gallery items for one album entry and loads them page by page from
 * the server. onCreate builds the request object from the "item" argument and the stored account,
 * and onCreateView wires the adapter, grid and scroll listener before starting the first request.
 * A scroll that reaches the end appends a placeholder row, requests the next page, and the
 * response removes the placeholder and merges items through updateList, which inserts ad rows
 * among them. The grid adapter, an optional fullscreen pager and the listener are all notified
 * from the same shared galleryList. App indexing views are opened in onStart and closed in onStop.
 */
package com.telriza.tamilactressalbum.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.appindexing.Action
import com.google.firebase.appindexing.FirebaseAppIndex
import com.google.firebase.appindexing.FirebaseUserActions
import com.google.firebase.appindexing.Indexable
import com.google.firebase.appindexing.builders.Actions
import com.telriza.tamilactressalbum.R
import com.telriza.tamilactressalbum.adapter.main.DetailTabFragmentAdapter
import com.telriza.tamilactressalbum.models.GalleryList
import com.telriza.tamilactressalbum.models.GalleryListResponse
import com.telriza.tamilactressalbum.network.CreateService
import com.telriza.tamilactressalbum.network.DefaultObject
import com.telriza.tamilactressalbum.network.ServiceGenerator
import com.telriza.tamilactressalbum.tools.MySharedPreferences
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class GalleryViewFragment : Fragment() {

    /**
     * Read from shared preferences in onCreate and copied into defaultObject, so every request
     * carries them.
     */
    var account_id: String? = null
    var token: String? = null
    lateinit var defaultObject: DefaultObject

    /**
     * Holds content items together with ad rows and the type "2" placeholder row, so positions
     * here match adapter positions.
     */
    internal var galleryList = ArrayList<GalleryList>()
    internal var item: GalleryList? = null

    internal var mySharedPreferences: MySharedPreferences? = null

    internal var recyclerView: RecyclerView? = null
    internal var listener: GalleryViewFragmentListener? = null
    var fullscreenPagerFrag: FullscreenPager? = null

    internal var layoutManager: GridLayoutManager? = null
    internal var detailTabFragmentAdapter: DetailTabFragmentAdapter? = null

    internal var isLoading: Boolean = false
    var retrySnack: Snackbar? = null
    internal var main_progress: ProgressBar? = null
    private var toolbar_title: TextView? = null

    private var subscription: Subscription? = null
    internal var createService = ServiceGenerator.getClient().create(CreateService::class.java)

    var loadImages: Boolean = true
    /**
     * Page value for the next load-more request, taken from each response; -1 stops loadNextSet
     * from loading further.
     */
    internal var loadmore_page = 1
    /**
     * Index of the placeholder row while a load-more request is pending, reset to 0 once it is
     * removed.
     */
    var loadmoreLoaderPosition = 0
    var refFragment: Fragment? = null

    private var INDEX_URL: String? = null
    private var TITLE: String? = null
    /**
     * Number of ad rows currently in galleryList, used to count only content items when placing
     * ads.
     */
    var adCount: Int = 0

    interface GalleryViewFragmentListener {
        fun onViewCreated()
        fun onDownload(item: GalleryList)
        fun onFavorite(item: GalleryList, position: Int, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>)
        fun onShare(item: GalleryList)
        fun onItemClick(position: Int, item: GalleryList, fragment: GalleryViewFragment)
        fun onClose()
    }

    /**
     * Scrolls the grid so the given galleryList index is shown; the index counts ad and
     * placeholder rows too.
     */
    fun callback(position: Int) {
        layoutManager?.scrollToPosition(position)
    }

    fun getAction(): Action {
        return Actions.newView(TITLE!!, INDEX_URL!!)
    }

    fun getIndexable(): Indexable {
        return Indexable.Builder()
            .setName(TITLE!!)
            .setUrl(INDEX_URL!!)
            .setDescription(TITLE!!)
            .build()
    }

    /**
     * Returns the same list object this fragment mutates, not a copy.
     */
    fun getList(): ArrayList<GalleryList> {
        return this.galleryList
    }

    fun initScroll() {

        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Runs on every scroll event, so at the end of the list it fires repeatedly;
            // loadNextSet's isLoading check keeps this to one request at a time.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val visibleItemCount = layoutManager!!.childCount
                val totalItemCount = layoutManager!!.itemCount
                val pastVisibleItems = layoutManager!!.findFirstVisibleItemPosition()

                // reached the end of the list: fetch the next page
                if (pastVisibleItems + visibleItemCount >= totalItemCount) {
                    loadNextSet()
                }
            }
        })
    }

    fun loadFragment() {
        // A reload starts again from the first page.
        defaultObject.page = 1
        makeServerCall("reset")
    }

    fun loadMore() {
        // Requests the page value returned by the previous response, so with a last response of
        // page 2 this sends page 2.
        defaultObject.page = this.loadmore_page
        makeServerCall("add")
    }

    fun loadNextSet() {
        // isLoading is cleared only in onNext, so after a failed call no new page is queued until
        // a retried call succeeds.
        if (!this.isLoading && this.loadmore_page != -1) {
            // type "2" is the load-more placeholder row
            this.galleryList.add(GalleryList().apply { this.type = "2" })
            // Recorded so onNext can remove exactly this row before merging the new items.
            this.loadmoreLoaderPosition = this.galleryList.size - 1
            detailTabFragmentAdapter?.notifyItemInserted(this.loadmoreLoaderPosition)
            fullscreenPagerFrag?.notifyChanged()
            loadMore()
        }
    }

    fun makeServerCall(action: String) {
        // Set before subscribing so scroll events during the request do not start another one.
        this.isLoading = true
        // Runs the request on the io scheduler and delivers callbacks on the main thread, where
        // the list and adapter are changed; only the latest subscription is kept for onDestroyView
        // to cancel.
        subscription = this.createService.getList(this.defaultObject)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<GalleryListResponse>() {
                override fun onCompleted() {
                }

                override fun onError(e: Throwable) {
                    // Keeps the same action, so a retried first load still clears the list and a
                    // retried load-more still appends.
                    retry(action)
                }

                override fun onNext(response: GalleryListResponse) {
                    val listResult = response.result
                    isLoading = false

                    main_progress?.visibility = View.GONE
                    // Only a positive index counts as a pending placeholder, so 0, as at first and
                    // once the placeholder is removed, removes nothing.
                    if (loadmoreLoaderPosition > 0) {
                        galleryList.removeAt(loadmoreLoaderPosition)
                        detailTabFragmentAdapter?.notifyItemRemoved(loadmoreLoaderPosition)
                        fullscreenPagerFrag?.notifyChanged()
                        loadmoreLoaderPosition = 0
                    }
                    // The returned page is stored before merging, and a missing result throws
                    // here.
                    loadmore_page = listResult!!.page
                    updateList(listResult.list, action)
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment has no arguments or "item" is absent, so instances should come
        // from createInstance.
        item = requireArguments().getSerializable("item") as GalleryList
        setHasOptionsMenu(true)

        defaultObject = DefaultObject(requireActivity())
        defaultObject.titleid = item?.titleid
        defaultObject.action = "detail_page"
        defaultObject.aid = item?.aid
        defaultObject.type = "gallery_view"
        // At creation loadmore_page is still 1, so the first request asks for page 1.
        defaultObject.page = this.loadmore_page

        TITLE = item?.title
        // The indexing URL is built from the item's aid and its title with spaces replaced by plus
        // signs.
        INDEX_URL = "https://gallery.example/celebs/" + item?.aid + "/photos/" + TITLE?.replace(" ", "+") + "/"

        // An empty title keeps the non-null assertions in getAction and getIndexable from
        // throwing.
        if (TITLE == null) {
            TITLE = ""
        }

        setHasOptionsMenu(true)
        mySharedPreferences = MySharedPreferences.getInstance(requireActivity())
        account_id = mySharedPreferences?.getString("account_id")
        token = mySharedPreferences?.getString("token")

        defaultObject.token = token
        defaultObject.account_id = account_id
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.gallery_view_activity, container, false)

        // List Loading
        main_progress = rootView.findViewById(R.id.main_progress)

        // List
        recyclerView = rootView.findViewById(R.id.recyclerView)
        // Removing the animator avoids item animations as rows are inserted and removed one at a
        // time.
        recyclerView?.setItemAnimator(null)
        // The adapter gets galleryList itself, so updateList and loadNextSet change its data and
        // then send matching notifications.
        this.detailTabFragmentAdapter = DetailTabFragmentAdapter(requireActivity(), this.galleryList, this.loadImages)
        this.detailTabFragmentAdapter?.setOnItemClickListener(object : DetailTabFragmentAdapter.OnItemClickListener {
            override fun onDownload(item: GalleryList, position: Int) {
                listener?.onDownload(item)
            }

            override fun onFavorite(item: GalleryList, position: Int) {
                // Passes the adapter so the listener can refresh the changed row itself.
                listener?.onFavorite(item, position, detailTabFragmentAdapter!!)
            }

            override fun onItemClick(item: GalleryList, position: Int) {
                listener?.onItemClick(position, item, this@GalleryViewFragment)
            }

            override fun onShare(item: GalleryList, position: Int) {
                listener?.onShare(item)
            }
        })

        layoutManager = GridLayoutManager(activity, 2)
        // view types 2 and 4 take the full row
        layoutManager!!.setSpanSizeLookup(object: GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Any other view type, including a missing adapter, takes one of the two columns.
                when (detailTabFragmentAdapter?.getItemViewType(position)) {
                    2 -> return 2
                    4 -> return 2
                }
                return 1
            }
        })

        recyclerView?.setLayoutManager(layoutManager)
        recyclerView?.swapAdapter(detailTabFragmentAdapter, true)
        // The scroll listener is attached before the first load, and loadFragment runs each time
        // the view is created, restarting from page 1.
        initScroll()
        loadFragment()

        toolbar_title = rootView.findViewById(R.id.toolbar_title)
        toolbar_title!!.setText(item?.title)

        return rootView
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onDestroyView() {
        retrySnack?.dismiss()
        // Cancels an in-flight request so its callbacks no longer touch this view or list.
        subscription?.unsubscribe()
        listener?.onClose()

        // The referring detail page is told to rebind all its rows once this view closes.
        if(refFragment is DetailPageFragment){
            (refFragment as DetailPageFragment).detailTabFragmentAdapter?.notifyDataSetChanged()
        }

        super.onDestroyView()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Hides the search menu item while this fragment is shown.
        menu.findItem(R.id.search)?.setVisible(false)
    }

    override fun onStart() {
        super.onStart()
        // Publishes this album's indexable entry and starts a view action with the same title and
        // URL.
        val update = FirebaseAppIndex.getInstance(requireActivity()).update(getIndexable())

        FirebaseUserActions.getInstance(requireActivity()).start(getAction())

        update.addOnSuccessListener(requireActivity()) { aVoid ->
            val infoMessage = "App Indexing API: Successfully ended view action on " + INDEX_URL!!
            infoMessage.toString()
        }
    }

    override fun onStop() {
        // Ends the view action with a freshly built Action carrying the same title and URL as the
        // one started in onStart.
        FirebaseUserActions.getInstance(requireContext()).end(getAction())
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        listener?.onViewCreated()
    }

    fun retry(action: String) {
        // The snackbar is attached to the activity's parent view and stays until dismissed; RETRY
        // repeats the same request, since defaultObject.page is unchanged.
        if (activity != null) {
            val activityRootView = requireActivity().findViewById<View>(R.id.parent)
            val snackMsg: String = "Error while connecting..."
            retrySnack = Snackbar.make(activityRootView, snackMsg, Snackbar.LENGTH_INDEFINITE)

            retrySnack?.setAction("RETRY") {
                makeServerCall(action)
            }
        }
        retrySnack?.show()
    }

    fun setListener(listener: GalleryViewFragmentListener) {
        this.listener = listener
    }

    fun setFullscreenPagerFragment(fullscreenPagerFragment: FullscreenPager?) {
        this.fullscreenPagerFrag = fullscreenPagerFragment
    }

    /**
     * Merges a page into galleryList with ad rows mixed in; a null or empty list changes nothing,
     * even for "reset". Example with ads on: a reset with 10 items gives an ad, 8 items, an ad, 2
     * items (adCount 2); a next page of 10 starts counter at 12 - 2 = 10 and adds an ad after its
     * 6th item, when counter reaches 16.
     */
    public fun updateList(list: List<GalleryList>?, action: String) {
        if (list != null) {
            if(!list.isEmpty()) {
                if (action == "reset") {
                    this.galleryList.clear()
                    adCount = 0
                }

                // drop the trailing load-more placeholder
                val lastPosition = galleryList.size - 1
                // Normally onNext has already removed the placeholder, so this covers a type "2"
                // row still at the end.
                if (lastPosition != -1) {
                    val previousItem = galleryList.get(lastPosition)
                    if (previousItem.type == "2") {
                        galleryList.removeAt(lastPosition)
                    }
                }
                // count of content items, ads excluded
                var counter = galleryList.size - adCount

                var position = galleryList.size
                // A leading ad is added only when the list starts empty, as after a reset.
                if (!MainActivity.Companion!!.no_ads && position == 0) {
                    var model = GalleryList()
                    model.type = "ad"
                    this.galleryList.add(position, model)
                    detailTabFragmentAdapter?.notifyItemInserted(position)
                    adCount++
                    position++
                }

                for (item in list) {
                    this.galleryList.add(position, item)
                    detailTabFragmentAdapter?.notifyItemInserted(position)

                    counter++
                    position++

                    // an ad after every eighth item
                    if (!MainActivity.Companion!!.no_ads) {
                        // counter continues across pages, so ads follow every eighth content item
                        // of the whole list, not of each page.
                        if (counter % 8 == 0) {
                            var model = GalleryList()
                            model.type = "ad"
                            this.galleryList.add(position, model)
                            detailTabFragmentAdapter?.notifyItemInserted(position)
                            adCount++
                            position++
                        }
                    }
                }

                if (!MainActivity.Companion!!.no_ads) {
                    // A trailing ad follows pages whose size leaves a remainder of 4 to 7 after
                    // dividing by 8; a page of 12 gets one, a page of 10 does not.
                    if (list.size % 8 >= 4) {
                        var model = GalleryList()
                        model.setType("ad")
                        this.galleryList.add(position, model)
                        detailTabFragmentAdapter?.notifyItemInserted(position)
                        adCount++
                    }
                }
                // The pager is notified once per merge, while the grid adapter gets one insert per
                // row.
                fullscreenPagerFrag?.notifyChanged()
            }
        }
    }

    companion object {

        /**
         * The item goes into the arguments bundle, while the listener and referring fragment are
         * only kept in fields of the new instance.
         */
        fun createInstance(item: GalleryList, fragment: Fragment?, listener: GalleryViewFragmentListener): GalleryViewFragment {
            val fragmentFirst = GalleryViewFragment()
            val arguments = Bundle()
            arguments.putSerializable("item", item)
            fragmentFirst.setListener(listener)
            fragmentFirst.arguments = arguments
            fragmentFirst.refFragment = fragment
            return fragmentFirst
        }
    }
}
