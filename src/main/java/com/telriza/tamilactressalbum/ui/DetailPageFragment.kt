/*
 * Shows one tab of an album's detail screen as a two-column grid of GalleryList items, loaded page
 * by page from the server or, for the tab named "Favorites", from the local photos table. onCreate
 * builds a DefaultObject request from the fragment arguments and the stored account_id and token.
 * onCreateView builds the grid and adapter, and starts the first load only for the default tab;
 * other tabs wait for loadFragment. Reaching the end of the list calls loadNextSet, and every
 * result goes through updateList, which interleaves ad rows and notifies the adapter and any
 * FullscreenPager. galleryList, isLoading and loadmore_page are the state these paths share, and
 * -1 in loadmore_page ends paging.
 */
package com.telriza.tamilactressalbum.ui

import android.annotation.SuppressLint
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
import com.google.gson.Gson
import com.telriza.tamilactressalbum.R
import com.telriza.tamilactressalbum.adapter.main.DetailTabFragmentAdapter
import com.telriza.tamilactressalbum.db.DBHelper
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

class DetailPageFragment : Fragment() {
        /**
         * Index in galleryList of the placeholder row added by loadNextSet; onNext removes that
         * row only when this value is above zero.
         */
        var loadmoreLoaderPosition: Int = 0
        internal var page: Int = 0
        internal var pageTab: PageTab? = null
        internal var album: GalleryList? = null
        private var defaultTab: Int = 0
        lateinit var layoutManager: GridLayoutManager
        /**
         * The current server request; onDestroyView unsubscribes it so that no reply is handled
         * after the view is gone.
         */
        private var subscription: Subscription? = null

        internal var recyclerView: RecyclerView? = null
        internal var swipeRefreshLayout: SwipeRefreshLayout? = null
        internal var main_progress: ProgressBar? = null

        internal var no_result: RelativeLayout? = null

        internal var detailTabFragmentAdapter: DetailTabFragmentAdapter? = null
        /**
         * Page number sent with the next request, starting at 1. The server reply replaces it and
         * the Favorites query advances it, and -1 means there is nothing more to load.
         */
        internal var loadmore_page: Int = 1
        /**
         * Guards loadFragment so the first load of a tab happens at most once per instance.
         */
        internal var isFragmentLoaded = false
        /**
         * True from the start of makeServerCall until its reply is handled or it fails;
         * loadNextSet starts no new load while it is set.
         */
        internal var isLoading = false
        /**
         * The list the adapter is built with. updateList and the placeholder logic change it in
         * place and notify the adapter at the same indices.
         */
        internal var galleryList: ArrayList<GalleryList> = ArrayList()
        internal var defaultObject: DefaultObject? = null

        internal var mySharedPreferences: MySharedPreferences? = null
        var retrySnack: Snackbar? = null
        var token: String? = null
        var account_id: String? = null

        /**
         * Number of ad rows inserted so far. updateList subtracts it from the list size so that
         * only content rows count when ads are spaced.
         */
        private var adCount :Int=0
        internal var createService: CreateService = ServiceGenerator.getClient().create(CreateService::class.java)

        internal var detailPageFragmentListener: DetailPageFragmentListener? = null

        var fullscreenPagerFrag: FullscreenPager? = null
        private var fullscreenPager:FullscreenPager?=null

        private lateinit var dbHelper: DBHelper

        /**
         * Read only when the adapter is created in onCreateView, so a later change does not reach
         * an existing adapter.
         */
        var loadImages=true

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Reads the keys that newInstance stores. requireArguments throws if the arguments are
            // absent, and the casts below throw if item or album is missing.
            page = requireArguments().getInt("page")

            dbHelper = DBHelper(activity)

            pageTab = requireArguments().getSerializable("item") as PageTab
            album = requireArguments().getSerializable("album") as GalleryList
            defaultTab = requireArguments().getInt("defaultTab")

            // Request body for every getList call. It carries the action, tab name, album aid,
            // token and account_id, and makeServerCall sets the page before each call.
            defaultObject = DefaultObject(requireActivity())
            defaultObject!!.action = "detail_page"

            if (defaultObject != null)
                defaultObject!!.type = pageTab?.name

            if (defaultObject != null)
                defaultObject!!.aid = album?.aid

            mySharedPreferences = MySharedPreferences.getInstance(requireActivity())
            account_id = mySharedPreferences?.getString("account_id")

            token= mySharedPreferences?.getString("token")

            if (defaultObject != null)
                defaultObject!!.token = token

            if (defaultObject != null)
                defaultObject!!.account_id = account_id
        }

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {

            val rootView =
                inflater.inflate(R.layout.detail_main_fragment_page, container, false)
            no_result = rootView.findViewById(R.id.no_result)
            main_progress = rootView.findViewById(R.id.main_progress)

            recyclerView = rootView.findViewById(R.id.recyclerView)

            recyclerView?.itemAnimator = null

            // Two columns. Rows whose adapter view type is 2 or 4 span both columns and all others
            // take one; the lookup queries the adapter at layout time, so rows added later are
            // covered.
            layoutManager = GridLayoutManager(activity, 2)
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return when (detailTabFragmentAdapter?.getItemViewType(position)) {
                        2-> 2
                        4 -> 2
                        else -> 1
                    }
                }
            }
            swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout)
            // Pull-to-refresh is off, so loading happens only through the first load and the
            // end-of-list scroll.
            swipeRefreshLayout?.isEnabled = false

            detailTabFragmentAdapter = DetailTabFragmentAdapter(requireActivity(), galleryList,loadImages)

            // Each action is forwarded to detailPageFragmentListener when one is set and dropped
            // otherwise; onFavorite also hands over the adapter.
            detailTabFragmentAdapter!!.setOnItemClickListener(object : DetailTabFragmentAdapter.OnItemClickListener {
                override fun onItemClick(item: GalleryList, position: Int) {

                    if (detailPageFragmentListener != null) {
                        detailPageFragmentListener!!.onItemClick(item, this@DetailPageFragment, position)
                    }
                }

                override fun onShare(item: GalleryList, position: Int) {

                    if (detailPageFragmentListener != null) {
                        detailPageFragmentListener!!.onShare(item)
                    }
                }

                override fun onDownload(item: GalleryList, position: Int) {

                    if (detailPageFragmentListener != null) {
                        detailPageFragmentListener!!.onDownload(item)
                    }
                }

                override fun onFavorite(item: GalleryList, position: Int) {
                    if (detailPageFragmentListener != null) {
                        detailPageFragmentListener!!.onFavorite(item,position, detailTabFragmentAdapter!!)
                    }
                }
            })

            if (recyclerView != null)
                recyclerView!!.layoutManager = layoutManager
            if (recyclerView != null)
                recyclerView!!.swapAdapter(detailTabFragmentAdapter, true)


            initScroll()

            // A request that onDestroyView cancelled is sent again; on an empty list "add" loads
            // as "reset" does.
            if (isLoading)
                makeServerCall("add")

            // Only the tab shown first loads by itself; other pages stay empty until loadFragment
            // is called.
            if (page == defaultTab)
                loadFragment()

            return rootView
        }

        private fun initScroll() {
            if (recyclerView != null) {
                recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        // Load the next page once the end of the list becomes visible
                        if ((layoutManager.childCount + layoutManager.findFirstVisibleItemPosition()) >= layoutManager.itemCount) {
                            // Example: 6 children shown, first visible at 14 and 20 items gives 6
                            // + 14 = 20, which passes the test. The listener fires on every scroll
                            // step, so loadNextSet's guards must stop duplicate loads.
                            loadNextSet()
                        }
                    }
                })
            }
        }

        fun loadNextSet() {

            // Both guards matter because scrolling calls this repeatedly: isLoading blocks a
            // second server request, and -1 means the last page has been reached.
            if (isLoading)
                return

            if (loadmore_page == -1)
                return

            // Only non-Favorites pages append a placeholder; Favorites pages are read at once.
            if (pageTab?.name != "Favorites") {

                // The placeholder has type "2", and its index is kept in loadmoreLoaderPosition;
                // updateList drops a trailing row of that type before appending.
                val loadNextItem = GalleryList()
                loadNextItem.type = "2"
                galleryList.add(loadNextItem)

                loadmoreLoaderPosition = galleryList.size - 1
                detailTabFragmentAdapter?.notifyItemInserted(loadmoreLoaderPosition)
                fullscreenPagerFrag?.notifyChanged()
            }
            loadMore()
        }

        private fun loadMore() {
            if (pageTab?.name == "Favorites") {
                loadFavorites()
            } else {
                makeServerCall("add")
            }
        }

        private fun loadFavorites() {
            // Pages hold 20 rows, newest id first, with an offset of (loadmore_page - 1) * 20.
            // Page 1 reads rows 0-19 and page 3 reads rows 40-59. The aid is bound as a parameter,
            // while the numbers are concatenated into the query.
            val selectQuery = "select json from photos where aid=? and pid>0 order by id desc limit " + ((loadmore_page - 1) * 20) + ", " + 20
            val db = dbHelper.writableDatabase
            val cursor = db.rawQuery(selectQuery, arrayOf(album?.aid!!))

            // Runs synchronously on the calling thread and never sets isLoading.
            if (cursor != null && loadmore_page != -1) {
                if (cursor.count > 0) {
                    no_result!!.visibility = View.GONE
                    val items = java.util.ArrayList<GalleryList>()
                    while (cursor.moveToNext()) {
                        // Each row holds one GalleryList as JSON, and favorite is set to true on
                        // every parsed item.
                        val item = Gson().fromJson(cursor.getString(0), GalleryList::class.java)
                        item.favorite=true
                        items.add(item)
                    }
                    updateList(items,  "add")

                    // Only the first page hides the main spinner; after a non-empty read the page
                    // number advances by one.
                    if (loadmore_page <= 1)
                        progress(main_progress, View.GONE)
                    loadmore_page += 1
                } else if (loadmore_page <= 1) {
                    if (no_result != null) {
                        progress(main_progress, View.GONE)
                        no_result!!.visibility = View.VISIBLE
                        loadmore_page = -1
                    }
                } else {
                    loadmore_page = -1
                }
            }
            // The cursor and the database are closed on every path, and the main spinner is hidden
            // even when nothing was read.
            cursor?.close()
            db.close()
            if (main_progress != null)
                main_progress!!.visibility = View.GONE
        }


        private fun makeServerCall(action: String) {

            // Set before the request so that loadNextSet, and onCreateView after a view rebuild,
            // can see a pending call.
            isLoading = true

            if (defaultObject != null)
                defaultObject!!.page = loadmore_page

            // The call runs on the IO scheduler and its callbacks run on the main thread, so
            // onNext and onError change the list and views directly.
            subscription = createService.getList(defaultObject!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<GalleryListResponse>() {
                    override fun onCompleted() {

                    }

                    // Clears isLoading and offers a retry that repeats the same action with the
                    // current loadmore_page.
                    override fun onError(e: Throwable) {
                        isLoading = false
                        retry(action)
                    }

                    override fun onNext(response: GalleryListResponse) {
                        // Removes the placeholder that loadNextSet added before the new rows are
                        // inserted.
                        if (loadmoreLoaderPosition > 0) {
                            galleryList.removeAt(loadmoreLoaderPosition)
                            detailTabFragmentAdapter?.notifyItemRemoved(loadmoreLoaderPosition)
                            fullscreenPagerFrag?.notifyChanged()
                        }

                        val list = response.result!!.list
                        val nextPage = response.result!!.page

                        if (loadmore_page <= 1) {
                            progress(main_progress, View.GONE)
                        }


                        // The server decides the next page number; if it answers -1, loadNextSet
                        // stops asking.
                        loadmore_page = nextPage
                        updateList(list, action)

                        isLoading = false
                    }
                })
        }

        fun loadFragment() {

            // Favorites tabs read the first database page. Other tabs ask the server with "reset",
            // which clears the list before filling it.
            if (!isFragmentLoaded) {
                isFragmentLoaded = true

                if (pageTab?.name == "Favorites")
                    loadFavorites()
                else
                    makeServerCall("reset")
            }
        }

        /**
         * Implemented by the host. The fragment forwards the adapter's item actions to it, and on
         * clicks it also passes itself and the position.
         */
        interface DetailPageFragmentListener {
            fun onItemClick(item: GalleryList, fragment: DetailPageFragment, position: Int)
            fun onShare(item: GalleryList)
            fun onDownload(item: GalleryList)
            fun onFavorite(item: GalleryList, position: Int, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>)
        }

        @SuppressLint("ShowToast")
        fun retry(action: String) {

            // Without an activity no new Snackbar is built, and an earlier one is shown again if
            // it exists. The snackbar stays until it is dismissed or its RETRY action reissues the
            // request.
            if (activity != null) {
                retrySnack =
                    Snackbar.make(requireActivity().findViewById(R.id.parent), "Connection error!", Snackbar.LENGTH_INDEFINITE)
                retrySnack!!.setAction("RETRY") { makeServerCall(action) }
            }
            if (retrySnack != null)
                retrySnack!!.show()
        }

        fun callback(position: Int) {

            // Positions are adapter positions, so they count ad and placeholder rows.
            layoutManager.scrollToPosition(position)
        }

        fun getList() : ArrayList<GalleryList>{

            // Returns the same ArrayList the fragment changes, not a copy, so callers see every
            // later insert and removal.
            return galleryList
        }

        fun progress(view: View?, visibility: Int) {
            if (view != null) {
                view.visibility = visibility
            }
        }

        fun setListener(detailPageFragmentListener: DetailPageFragmentListener) {
            this.detailPageFragmentListener = detailPageFragmentListener
        }

        fun setFullscreenPagerFragment(fullscreenPagerFragment: FullscreenPager?) {
            this.fullscreenPagerFrag = fullscreenPagerFragment
        }

        override fun onDestroyView() {


            if (retrySnack != null)
                retrySnack!!.dismiss()


            // Unsubscribing drops any reply still in flight; isLoading is left as it was so that
            // onCreateView can see it.
            if (subscription != null) {
                subscription!!.unsubscribe()

            }
            super.onDestroyView()
        }

        fun updateList(galleryList: List<GalleryList>?, action: String) {

            // With nothing new and nothing shown, no_result appears. With nothing new but rows
            // already present, nothing changes.
            if (galleryList == null || galleryList.isEmpty()) {
                if (this.galleryList.size <= 0) {
                    if (no_result != null)
                        no_result!!.visibility = View.VISIBLE
                }
            } else {
                if (action == "reset") {
                    this.galleryList.clear()
                }

                var pos = this.galleryList.size - 1
                if (pos != -1) {
                    val lastItem = this.galleryList.get(pos)
                    if (lastItem.type == "2")
                        this.galleryList.removeAt(pos)
                }
                // counter counts the content rows already present, which is the size minus the ad
                // rows. An ad follows each content row whose running count is a multiple of 8.
                var counter = this.galleryList.size - adCount
                var size=this.galleryList.size
                // When ads are on and the list is empty, the first row is an ad.
                if (!MainActivity.Companion!!.no_ads) {
                    if (size==0) {
                        val galleryList = GalleryList()
                        galleryList.type="ad"
                        this.galleryList.add(size, galleryList)
                        detailTabFragmentAdapter?.notifyItemInserted(size)
                        adCount += 1
                        size += 1
                    }
                }

                // Example with ads on, an empty list and 10 items: an ad goes at 0 and items at
                // 1-8. counter reaches 8, so an ad goes at 9, and the last items go at 10-11, for
                // 12 rows and an adCount of 2.
                for (item in galleryList) {
                    this.galleryList.add(size, item)
                    detailTabFragmentAdapter?.notifyItemInserted(size)
                    counter++
                    size += 1
                    if (!MainActivity.Companion!!.no_ads) {
                        if (counter % 8 == 0) {
                            val galleryList = GalleryList()
                            galleryList.type="ad"
                            this.galleryList.add(size, galleryList)
                            detailTabFragmentAdapter?.notifyItemInserted(size)
                            adCount += 1
                            size += 1
                        }
                    }
                }

                if (!MainActivity.Companion!!.no_ads) {
                    // Here galleryList is still the incoming batch, because the local val is
                    // declared after this test. A batch whose size leaves 4 to 7 on division by 8
                    // gets one more ad at its end: 12 items leave 4 and add it, and 10 items leave
                    // 2 and do not.
                    if (galleryList.size % 8 in 4..7) {
                        val galleryList = GalleryList()
                        galleryList.type="ad"
                        this.galleryList.add(size, galleryList)
                        detailTabFragmentAdapter?.notifyItemInserted(size)
                        adCount += 1
                    }
                }

                // The pager is notified once, after all the inserts.
                fullscreenPagerFrag?.notifyChanged()
            }
        }

        companion object {

            /**
             * Stores the tab, album, page index and default tab under the keys onCreate reads. The
             * listener goes into a field rather than the Bundle, so only this instance holds it.
             */
            fun newInstance(pageTab: PageTab, album: GalleryList, page: Int,defaultTab: Int, listener: DetailPageFragmentListener): DetailPageFragment {
                val args = Bundle()
                args.putSerializable("item", pageTab)
                args.putSerializable("album", album)
                args.putInt("page", page)
                args.putInt("defaultTab", defaultTab)
                val fragment = DetailPageFragment()
                fragment.arguments = args

                fragment.setListener(listener)
                return fragment
            }
        }
    }
