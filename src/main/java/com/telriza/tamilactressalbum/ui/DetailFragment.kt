/*
 * Shows one album as a tab bar over a ViewPager, or, in gallery mode, opens a gallery fragment
 * over it at once and loads the tabs only when that gallery closes. The tab list comes from a copy
 * cached in shared preferences or from a server call that fills the cache. Page and gallery
 * callbacks come back here for favorite, open, download and share actions. Favorites are written
 * to a local SQLite database and then synced with the server; downloads pass a storage-permission
 * check and a rewarded-ad gate before DownloadManager; shares hand a cached JPEG of the
 * Fresco-decoded bitmap to a chooser. onCreate must run first, since it opens the database and
 * puts the saved credentials on the shared request object.
 */
package com.telriza.tamilactressalbum.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.facebook.common.executors.UiThreadImmediateExecutorService
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.datasource.DataSubscriber
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.material.bottomsheet.BottomSheetDialog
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
import com.telriza.tamilactressalbum.RewardCallback
import com.telriza.tamilactressalbum.adapter.main.DetailPagerAdapter
import com.telriza.tamilactressalbum.db.DBHelper
import com.telriza.tamilactressalbum.models.FavoriteResponse
import com.telriza.tamilactressalbum.models.GalleryList
import com.telriza.tamilactressalbum.models.PageTab
import com.telriza.tamilactressalbum.models.PageTabResponse
import com.telriza.tamilactressalbum.network.CreateService
import com.telriza.tamilactressalbum.network.DefaultObject
import com.telriza.tamilactressalbum.network.ServiceGenerator
import com.telriza.tamilactressalbum.tools.MySharedPreferences
import com.telriza.tamilactressalbum.tools.NativeAds

import dmax.dialog.SpotsDialog

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream

class DetailFragment : Fragment() {
    /**
     * Built in onCreate from the album's aid. The action getter and getIndexable unwrap it with
     * !!, so they can only run after onCreate.
     */
    private var INDEX_URL: String? = null
    private var TITLE: String? = null
    /**
     * The album from the "item" argument, set in onCreate. Many methods unwrap it with !!, so it
     * must not be null after onCreate.
     */
    internal var album: GalleryList? = null
    lateinit var progressDialog: SpotsDialog
    internal var mySharedPreferences: MySharedPreferences? = null
    /**
     * The same list object is handed to DetailPagerAdapter in onViewCreated, so updateTabs changes
     * it in place rather than assigning a new list.
     */
    internal var tabListItemList: MutableList<PageTab> = ArrayList()
    var token: String? = null
    var account_id: String? = null
    internal var detailPagerAdapter: DetailPagerAdapter? = null
    private var dbHelper: DBHelper? = null
    private var database: SQLiteDatabase? = null
    /**
     * Starts as the "defaultTab" argument, changes on each page selection, and is applied to the
     * pager in onResume and again when tabs arrive.
     */
    internal var selectedTab = 0
    internal var detail_tabs: String? = null
    internal var createService: CreateService = ServiceGenerator.getClient().create(CreateService::class.java)
    internal var tabLayout: TabLayout? = null
    internal var progress_layout: RelativeLayout? = null
    internal var pager: ViewPager? = null
    var retrySnack: Snackbar? = null
    /**
     * True when the album opens straight into the gallery. Tab loading then waits until
     * closeFragment clears it.
     */
    internal var galleryView = false
    /**
     * Each download or share callback sets this before calling downloadImage or shareImage. A
     * download that resumes after a permission grant, a login or an ad reward also reads it, so it
     * then holds the last item the user asked for.
     */
    var clickedItem: GalleryList? = null
    var defaultListener: Listener? = null
    internal var toolBar: Toolbar? = null
    internal var toolbarText: TextView? = null
    /**
     * One request body shared by sync, makeServerCall and updateFavorites. Token and account id
     * are set in onCreate and again after a login; aid, pid and action are overwritten on each
     * call.
     */
    private var defaultObject: DefaultObject? = null
    var isLogged = false
    /**
     * The fragment passed to createInstance. onDestroyView redraws its list adapter.
     */
    var refFrag: Fragment? = null
    private var downloadStarted = false
    var showFullScreenAdListener: ShowFullScreenAdListener? = null
    lateinit var nativeAds: NativeAds
    var mainActivityListener: FullscreenPager.MainActivityListener? = null
    private var zoom: Animation? = null

    /**
     * Handed to DetailPagerAdapter, so every tab page's favorite, open, download and share events
     * come back to this fragment's methods.
     */
    val listener: DetailPagerAdapter.Listener = object : DetailPagerAdapter.Listener {
        override fun onFavorite(item: GalleryList, pos: Int, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>) {
            updateFavorites(item, pos, adapter)
        }

        override fun onItemClick(item: GalleryList, parentFragment: DetailPageFragment, pos: Int) {
            itemOpenClick(pos, item, parentFragment)
        }

        override fun onDownload(item: GalleryList) {
            clickedItem = item
            downloadImage()
        }

        override fun onShare(item: GalleryList) {
            clickedItem = item
            shareImage()
        }
    }

    /**
     * The host activity must implement ShowFullScreenAdListener and
     * FullscreenPager.MainActivityListener. The `as` casts below throw ClassCastException when it
     * doesn't.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dbHelper = DBHelper(activity)
        defaultObject = DefaultObject(requireActivity())
        mySharedPreferences = MySharedPreferences.getInstance(activity)
        album = requireArguments().getSerializable("item") as GalleryList
        selectedTab = requireArguments().getInt("defaultTab")
        galleryView = requireArguments().getBoolean("galleryView")
        setHasOptionsMenu(true)
        // The album name must not be null, or !! throws. An album named "X" gives the title "X
        // Photos".
        TITLE = album?.name!! + " Photos"
        // The album's aid goes between fixed path segments. The title and this URL feed both the
        // index entry and the view action.
        INDEX_URL = "https://celebrity-album.example/celebs/" + album?.aid + "/photos/"

        progressDialog = SpotsDialog(activity)
        // Opened once for the fragment's whole life and closed in onDestroy.
        database = dbHelper?.writableDatabase
        account_id = mySharedPreferences?.getString("account_id")
        token = mySharedPreferences?.getString("token")
        defaultObject?.token = token
        defaultObject?.setAccount_id(account_id)
        // The !! throws if the preferences instance is null, so MySharedPreferences.getInstance
        // must return one.
        isLogged = mySharedPreferences?.getBoolean("isLogged", false)!!
        showFullScreenAdListener = activity as ShowFullScreenAdListener
        nativeAds = NativeAds.Companion!!.getInstance(requireActivity())
        mainActivityListener = activity as FullscreenPager.MainActivityListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.detail_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tabLayout = view.findViewById(R.id.tab_layout)
        progress_layout = view.findViewById(R.id.progress_layout)
        pager = view.findViewById(R.id.view_pager)
        // The adapter is built over an empty tab list. updateTabs fills that list later and tells
        // the adapter.
        detailPagerAdapter =
            DetailPagerAdapter(childFragmentManager, tabListItemList, album!!, selectedTab, listener)
        // Each selection stores the index and asks that page to load its content through
        // switchFragment.
        pager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                selectedTab = position
                switchFragment(selectedTab)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        toolbarText = view.findViewById(R.id.toolbar_title)
        // The adapter is set before setupWithViewPager so the TabLayout builds its tabs from the
        // adapter's pages and titles.
        pager?.adapter = detailPagerAdapter
        tabLayout?.setupWithViewPager(pager)
        tabLayout?.tabMode = TabLayout.MODE_SCROLLABLE
        toolBar = view.findViewById(R.id.toolbar)
        (activity as AppCompatActivity).setSupportActionBar(toolBar)
        toolBar?.setTitle("")
        toolbarText?.text = album?.name
        // In gallery mode no tabs are requested here. The gallery is pushed over this view, and
        // closeFragment fetches the tabs later.
        if (!galleryView) {
            buildTabFetchUrl()
        } else {
            loadGallery(album!!, null)
        }
        // In gallery mode the listener is told from the gallery's own onViewCreated callback
        // instead, so it hears once in either mode.
        if (!galleryView) defaultListener?.onViewCreated()
    }

    /**
     * A tab list cached under "detail_tabs_v2" is used without a server call. Only when that key
     * is absent is the list fetched, and makeServerCall then stores it under the same key.
     */
    fun buildTabFetchUrl() {
        detail_tabs = mySharedPreferences?.getString("detail_tabs_v2")
        if (detail_tabs != null) {
            // The TypeToken subclass keeps the generic List<PageTab> type, so Gson builds PageTab
            // objects rather than maps.
            val items: List<PageTab> = Gson().fromJson(detail_tabs, object : TypeToken<List<PageTab>>() {}.type)
            updateTabs(items)
        } else {
            // This string is used only to repeat the call from retry. The request itself always
            // carries the action set inside makeServerCall.
            makeServerCall("list_main_sections")
        }
    }

    /**
     * The fragment that opened this one has its list adapter redrawn as this view goes. Only the
     * three fragment types checked here are handled; any other refFrag, or null, is left alone.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onDestroyView() {
        // The retry snackbar is indefinite, so it would stay on screen after this view is gone
        // unless dismissed here.
        retrySnack?.dismiss()
        if (refFrag is PageFragment) {
            val tabFragmentAdapter = (refFrag as PageFragment).tabFragmentAdapter
            tabFragmentAdapter?.notifyDataSetChanged()
        }
        if (refFrag is FavoritesPageFragment) {
            val tabFragmentAdapter = (refFrag as FavoritesPageFragment).tabFragmentAdapter
            tabFragmentAdapter?.notifyDataSetChanged()
        }
        if (refFrag is SearchFragment) {
            val searchAdapter = (refFrag as SearchFragment).searchAdapter
            searchAdapter?.notifyDataSetChanged()
        }
        super.onDestroyView()
    }

    // The database opened in onCreate serves every view of this fragment and late sync answers.
    override fun onDestroy() {
        database?.close()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // This restores the tab the user last selected.
        pager?.currentItem = selectedTab
    }

    /**
     * Hides the activity menu items this screen has no use for. Each findItem result is used
     * without a null check, so the inflated menu must contain every one of these ids.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        menu.findItem(R.id.search).isVisible = false
        menu.findItem(R.id.rate).isVisible = false
        menu.findItem(R.id.feedback).isVisible = false
        menu.findItem(R.id.settings).isVisible = false
        menu.findItem(R.id.remove_ads).isVisible = false
    }

    /**
     * Hides search again on every menu preparation. Here the item may be missing, since the null
     * case is handled.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val item = menu.findItem(R.id.search)
        item?.isVisible = false
    }

    /**
     * Tries the store app's market: scheme first and falls back to the web page when no app
     * handles it.
     */
    fun rateApp() {
        val uri = Uri.parse("market://details?id=" + requireActivity().packageName)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        // The store opens in its own task and document, and is kept out of history, so leaving it
        // returns here.
        goToMarket.addFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        )
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + requireActivity().packageName)
                )
            )
        }
    }

    /**
     * Opens a chooser for any app that accepts ACTION_SEND text, with recipient, subject and
     * opening line filled in.
     */
    private fun feedback() {
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@app-maker.example"))
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback About Tamil Actress App")
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hi Team,\n\n")
        startActivity(Intent.createChooser(sendIntent, "Send mail..."))
    }

    /**
     * A logged-in user gets the subscription screen; anyone else gets the login screen first,
     * whose onFinish calls removeAds again and so reaches the subscription screen. Any exception
     * while building or committing the transaction is swallowed, and nothing is shown.
     */
    fun removeAds() {
        try {
            val fragmentManager = parentFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            if (mySharedPreferences?.getBoolean("isLogged", false) == true) {
                fragmentTransaction.add(R.id.frame_holder, SubscribeFragment.newInstance(object : SubscribeFragment.Listener {
                    override fun onFinish() {
                        // A pending download goes ahead after the subscription screen finishes,
                        // but only if the no-ads flag is now set.
                        if (MainActivity.Companion!!.no_ads)
                            downloadThroughManager()
                    }

                    override fun onNotLogged() {
                        Toast.makeText(activity, "Unable to login!", Toast.LENGTH_SHORT).show()
                    }
                }), "SubscriptionFragment")
                fragmentTransaction.addToBackStack("SubscriptionFragment")
            } else {
                fragmentTransaction.add(R.id.frame_holder, LoginFragment.Companion!!.newInstance(object : LoginFragment.LoginListener {
                    override fun onFinish() {
                        removeAds()
                    }
                }))
                fragmentTransaction.addToBackStack(null)
            }
            fragmentTransaction.commit()
        } catch (ignored: Exception) {
        }
    }

    /**
     * This returns true only when the permission is already held. On API levels below 23 it is
     * granted at install; from 33 on it is granted to no app, and a download there needs none.
     * When a request is made, or the check throws, it returns false.
     */
    private fun isStoragePermissionGranted(requestCode: Int): Boolean {
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.M until Build.VERSION_CODES.TIRAMISU) {
            try {
                if (activity?.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    return true
                }
                // The answer comes to onRequestPermissionsResult with this request code.
                // downloadImage passes 1, the only code that method acts on.
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    requestCode
                )
                return false
            } catch (ignored: Exception) {
            }
        } else { //permission is automatically granted on sdk<23 upon installation; sdk>=33 grants it to no app
            return true
        }
        return false
    }

    /**
     * A grant for code 1 goes straight to downloadThroughManager for the item in clickedItem,
     * without passing downloadImage's ad check again.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // an interrupted request delivers no results
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 1) downloadThroughManager()
    }

    /**
     * Pushes this album to the on-device index and starts a view action. onStop ends an action
     * with the same title and URL, so the two calls come in pairs.
     */
    override fun onStart() {
        super.onStart()
        val appIndex = FirebaseAppIndex.getInstance(requireActivity()).update(getIndexable())
        FirebaseUserActions.getInstance(requireActivity()).start(action)
        appIndex.addOnSuccessListener(requireActivity()) { INDEX_URL!! }
    }

    override fun onStop() {
        FirebaseUserActions.getInstance(requireActivity()).end(action)
        super.onStop()
    }

    /**
     * A new Action is built on each read. onStart and onStop get equal ones because TITLE and
     * INDEX_URL don't change after onCreate.
     */
    val action: Action
        get() {
            return Actions.newView(TITLE!!, INDEX_URL!!)
        }

    fun getIndexable(): Indexable {
        return Indexable.Builder()
            .setName(TITLE!!)
            .setUrl(INDEX_URL!!)
            .build()
    }

    /**
     * Enqueues the clickedItem image with DownloadManager, then shows either the rating sheet or a
     * full-screen ad. Every exception, including a detached activity, ends in an error toast and
     * no download.
     */
    private fun downloadThroughManager() {
        try {
            // If activity is null, casting null to the non-null DownloadManager type throws, and
            // the catch below handles it.
            val manager = activity?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

            // Only spaces in the title become underscores, and a space stays before the pid. The
            // title "Red Dress" with pid 15 gives "Red_Dress 15.jpg"; a null title or pid is
            // appended as the text "null".
            val fileName = StringBuilder().append(clickedItem?.title?.replace(" ", "_")).append(" ")
                .append(clickedItem?.pid).append(".jpg").toString()

            // http is changed to https, and the download marker plus the running API level are
            // appended. On API 30 the URL ends in "&t=d&av=30".
            val url = StringBuilder()
                .append(clickedItem?.image?.replace("http://", "https://")).append("&t=d&av=")
                .append(Build.VERSION.SDK_INT).toString()

            val uri = Uri.parse(url)

            val request = DownloadManager.Request(uri)
            request.setTitle(fileName)
            request.setDescription(fileName)
            request.setVisibleInDownloadsUi(true)
            request.allowScanningByMediaScanner()

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

            // API 29 and up saves into the public Pictures folder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, fileName)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val storageDirectory = File(Environment.getExternalStorageDirectory(), "TamilActressAlbum")
                storageDirectory.mkdirs()
                request.setDestinationInExternalPublicDir(storageDirectory.name, fileName)
            }

            manager.enqueue(request)

            Toast.makeText(activity, "Image downloading, check progress at notification.", Toast.LENGTH_SHORT)
                .show()

            // While the rating prompt is on, every download counts toward it. The 20th and each
            // later one shows the rating sheet in place of the full-screen ad, until a button on
            // the sheet turns the prompt off.
            if (MainActivity.Companion!!.show_rate_dialog) {
                MainActivity.Companion!!.download_count++
                if (MainActivity.Companion!!.download_count >= 20) {
                    showRatingDialog()
                } else {
                    showFullScreenAdListener?.onFullScreenAd()
                }
            } else {
                showFullScreenAdListener?.onFullScreenAd()
            }
            // Every enqueued download counts here. downloadImage compares this count with 10 to
            // decide when to offer the rewarded ad.
            MainActivity.Companion!!.reward_download_count++
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(activity, "Error: " + e.localizedMessage, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Each of the sheet's three buttons stores a preference key ending in the app's version code,
     * so the "don't ask" choice holds only for that version. For example, version 57 writes
     * "show_rate_dialog57". Each button also turns the prompt off and resets the download count.
     */
    private fun showRatingDialog() {

        if(MainActivity.Companion!!.show_rate_dialog) {

            val rateDialog = BottomSheetDialog(requireActivity())
            val v = requireActivity().layoutInflater.inflate(R.layout.rating_layout, null)

            v.findViewById<TextView>(R.id.no_thanks).setOnClickListener(BottomSheetClickHandler(this, rateDialog, 0))

            v.findViewById<TextView>(R.id.feedback).setOnClickListener {
                mySharedPreferences?.add("show_rate_dialog" + getAppVersion(), "false", "boolean")
                feedback()
                MainActivity.Companion!!.show_rate_dialog = false
                MainActivity.Companion!!.download_count = 0
                rateDialog.dismiss()
            }

            v.findViewById<TextView>(R.id.rate_now).setOnClickListener(BottomSheetClickHandler(this, rateDialog, 1))

            rateDialog.setContentView(v)
            // Not cancelable, so only one of the three buttons closes the sheet.
            rateDialog.setCancelable(false)
            rateDialog.show()
        }
    }

    /**
     * The integer versionCode from the package info, as a string. It is used only to build the
     * per-version preference key.
     */
    private fun getAppVersion(): String {
        return requireActivity()
            .packageManager
            .getPackageInfo(requireActivity().packageName, 0).versionCode.toString()
    }

    /**
     * Tells the server the user chose to rate. The response and any error are ignored.
     */
    private fun updateRating2Server() {
        val defaultObject = DefaultObject(requireActivity())
        defaultObject.action = "update_rating"
        createService.updateRating(defaultObject)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any?> {
                override fun onCompleted() {}
                override fun onError(e: Throwable) {}
                override fun onNext(response: Any?) {}
            })
    }

    /**
     * If the permission check had to send a request, nothing happens now, and
     * onRequestPermissionsResult resumes the download. With no-ads set, the download starts at
     * once.
     */
    fun downloadImage() {
        if (isStoragePermissionGranted(1)) {
            if (MainActivity.Companion!!.no_ads) {
                downloadThroughManager()
            } else {
                // The activity must be MainActivity, or this cast throws.
                val mRewardedAd = (activity as MainActivity).mRewardedAd
                // The count rises by one per download, so after ten downloads the eleventh request
                // shows the ad dialog, if a rewarded ad is loaded. With no ad loaded the download
                // goes ahead anyway.
                if (MainActivity.Companion!!.reward_download_count >= 10 && mRewardedAd != null) {
                    showAdDialog(mRewardedAd)
                } else {
                    downloadThroughManager()
                }
            }
        }
    }

    /**
     * "View Ad" and "Remove Ads" each pass to their own handler. Dismissing the dialog with back
     * or an outside tap starts no download.
     */
    private fun showAdDialog(mRewardedAd: RewardedAd?) {
        val message = "Our budget is limited to pay for celebrity photographers. Kindly choose the below option to support or fund us!"
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setCancelable(true)
            .setPositiveButton("View Ad", DialogItemClickHandler(this, mRewardedAd))
            .setNegativeButton("Remove Ads", DialogClickHandler(this)).show()
    }

    /**
     * Returns true when the local album table already has a row for this aid. A query error is
     * printed and gives false, and the caller's insert then ignores any conflict.
     */
    private fun check_album_added(album: GalleryList): Boolean {
        val columns = arrayOf("id")
        val selectionArgs = arrayOf(album.aid!!)
        try {
            val cursor = database?.query("album", columns, "aid = ?", selectionArgs, null, null, null)
            if (cursor != null && cursor.count > 0) {
                cursor.close()
                return true
            }
            cursor!!.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Stores the whole item as JSON, keyed by pid and the album's aid. The result is null only
     * when no database is open; a -1 from an ignored or failed insert is still non-null.
     */
    fun add_favorite(item: GalleryList, album: GalleryList): Long? {
        val values = ContentValues()
        values.put("pid", item.pid)
        values.put("aid", album.aid)
        values.put("json", Gson().toJson(item))
        return database?.insertWithOnConflict("photos", null, values, SQLiteDatabase.CONFLICT_IGNORE)
    }

    private fun check_album_has_photos(): Int {
        var cursor: Cursor? = null
        if (database != null) {
            cursor = database?.rawQuery("select id from photos where aid=? and pid>0", arrayOf(album?.aid!!))
        }
        return cursor?.count ?: 0
    }

    //Load Gallery
    private fun loadGallery(item: GalleryList, parentFragment: Fragment?) {
        // The gallery is added over this fragment in frame_holder and put on the back stack, and
        // its callbacks come back to this fragment's methods. parentFragment is null when the
        // album opens straight into gallery mode.
        try {
            val listener = object : GalleryViewFragment.GalleryViewFragmentListener {
                override fun onClose() {
                    closeFragment()
                }

                override fun onFavorite(item: GalleryList, pos: Int, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>) {
                    updateFavorites(item, pos, adapter)
                }

                override fun onItemClick(pos: Int, item: GalleryList, parentFragment: GalleryViewFragment) {
                    itemOpenClick(pos, item, parentFragment)
                }

                override fun onShare(item: GalleryList) {
                    clickedItem = item
                    shareImage()
                }

                override fun onViewCreated() {
                    // In gallery mode this does the defaultListener call that onViewCreated
                    // skipped. For a gallery opened from a tab page, a full-screen ad is requested
                    // instead.
                    if (galleryView) defaultListener?.onViewCreated() else showFullScreenAdListener?.onFullScreenAd()
                }

                override fun onDownload(item: GalleryList) {
                    clickedItem = item
                    downloadImage()
                }
            }
            val fragmentManager = parentFragmentManager
            fragmentManager.beginTransaction()
                .add(R.id.frame_holder, GalleryViewFragment.createInstance(item, parentFragment, listener))
                .addToBackStack(null).commit()
        } catch (ignored: Exception) {
        }
    }

    /**
     * An item of type "list" opens as a nested gallery; any other type opens the full-screen pager
     * at its position.
     */
    fun itemOpenClick(pos: Int, item: GalleryList, parentFragment: Fragment) {
        if (item.type == "list") {
            loadGallery(item, parentFragment)
        } else {
            loadFullscreen(pos, parentFragment)
        }
    }

    /**
     * The pager always gets this fragment's album and the position. The clicked item only decides
     * which branch runs.
     */
    private fun loadFullscreen(pos: Int, parentFragment: Fragment) {
        try {
            val listener = object : FullscreenPager.Listener {
                override fun onShowAd() {
                    showFullScreenAdListener?.onFullScreenAd()
                }

                override fun onViewCreated() {
                    showFullScreenAdListener?.onFullScreenAd()
                }
            }
            // Both of the pager's callbacks above request a full-screen ad from the host activity.
            parentFragmentManager
                .beginTransaction()
                .add(R.id.frame_holder, FullscreenPager.newInstance(pos, album!!, parentFragment, listener))
                .addToBackStack(null).commit()
        } catch (ignored: Exception) {
        }
    }

    fun closeFragment() {
        // Tabs were not loaded in gallery mode, so closing the gallery fetches them now; from then
        // on the album is shown as any other, and a gallery opened from its tabs fetches none.
        if (galleryView) {
            galleryView = false
            buildTabFetchUrl()
        }
    }

    // ------------------------------------- Share Image -------------------------------------
    private fun shareImage() {
        // The progress dialog stays up until the fetch succeeds or fails. A cancel listener is
        // attached after the subscription.
        try {
            progressDialog.show()
            // The same download marker as in downloadThroughManager is appended, but without the
            // API level.
            val imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(clickedItem?.image + "&t=d"))
                .build()
            val dataSource = Fresco.getImagePipeline().fetchDecodedImage(
                imageRequest,
                requireActivity(),
                ImageRequest.RequestLevel.FULL_FETCH,
                null,
                null
            )
            // With BaseBitmapDataSubscriber, the bitmap can be used only inside onNewResultImpl,
            // so it is compressed into the file before that callback returns.
            val dataSubscriber: DataSubscriber<CloseableReference<CloseableImage>> =
                object : BaseBitmapDataSubscriber() {
                    override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                        progressDialog.dismiss()
                        Snackbar.make(requireActivity().findViewById<View?>(R.id.parent), "Unable to download image!", Snackbar.LENGTH_SHORT)
                            .show()
                    }

                    override fun onNewResultImpl(bitmap: Bitmap?) {
                        progressDialog.dismiss()
                        if (bitmap != null) {
                            var file: File? = null
                            try {
                                file = File(requireActivity().externalCacheDir, clickedItem?.pid + ".jpg")
                                // A file the JPEG was not written to whole is not shared.
                                if (!FileOutputStream(file).use { out -> bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) }) file = null
                            } catch (e: Exception) {
                                file = null
                            }
                            if (file != null && file.exists()) {
                                val intent = Intent(Intent.ACTION_SEND)
                                intent.type = "image/*"
                                intent.putExtra("pid", clickedItem?.pid)
                                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(requireActivity(), requireActivity().packageName + ".fileprovider", file))
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                intent.putExtra(Intent.EXTRA_TEXT, "Install App : https://short-link.example/app")
                                startActivity(Intent.createChooser(intent, "Share Photo!"))
                            }
                        }
                    }
                }
            // Callbacks run on the UI thread, where the dialog and startActivity calls must run.
            dataSource.subscribe(dataSubscriber, UiThreadImmediateExecutorService.getInstance())
            progressDialog.setOnCancelListener(DialogCancelHandler(dataSource, 0))
        } catch (e1: Exception) {
            progressDialog.dismiss()
        } catch (e2: OutOfMemoryError) {
            progressDialog.dismiss()
        }
    }

    // ------------------------------------- Favorite Update ---------------------------------
    fun updateFavorites(item: GalleryList, pos: Int, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>) {
        // A user who isn't logged in is sent to login, and the toggle runs again afterwards.
        // Otherwise the local row changes first: a favorite is deleted, a non-favorite is
        // inserted. The item's favorite flag flips only when the server answers. For example,
        // favorite=false inserts a row, sends "save_favorite", and on success becomes true.
        if (isLogged) {
            if (album != null) {
                defaultObject?.setAid(album!!.aid)
                defaultObject?.pid = item.pid
                if (check_album_added(album!!) == false) {
                    val albumValues = ContentValues()
                    albumValues.put("aid", album?.aid)
                    albumValues.put("name", album?.name)
                    database?.insertWithOnConflict("album", null, albumValues, SQLiteDatabase.CONFLICT_IGNORE)
                }
                if (item.favorite) {
                    val whereArgs = arrayOf(item.pid)
                    val remove = database?.delete("photos", "pid=?", whereArgs)
                    // delete returns a row count, so the result is non-null whenever the database
                    // is open, even when no row matched.
                    if (remove != null) {
                        item.setAnimation(true)
                        sync("remove_favorite", item, pos, adapter)
                    }
                } else {
                    val favorite_id = add_favorite(item, album!!)
                    if (favorite_id != null) {
                        item.setAnimation(true)
                        sync("save_favorite", item, pos, adapter)
                    }
                }
            }
        } else {
            showLogin(null, item, pos, adapter)
        }
    }

    /**
     * After login the fresh credentials are copied from preferences onto the request object. With
     * an action, as after a 404 in sync, that same request is sent again; without one, the whole
     * toggle runs from the start.
     */
    fun showLogin(action: String?, item: GalleryList, pos: Int, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>) {
        val fragmentManager = parentFragmentManager
        fragmentManager.beginTransaction()
            .add(R.id.frame_holder, LoginFragment.Companion!!.newInstance(object : LoginFragment.LoginListener {
                override fun onFinish() {
                    account_id = mySharedPreferences?.getString("account_id")
                    token = mySharedPreferences?.getString("token")
                    defaultObject?.token = token
                    defaultObject?.setAccount_id(account_id)
                    isLogged = mySharedPreferences?.getBoolean("isLogged", false)!!
                    if (action != null) {
                        sync(action, item, pos, adapter)
                    } else {
                        updateFavorites(item, pos, adapter)
                    }
                }
            }))
            .addToBackStack(null).commit()
    }

    /**
     * Turns on the item's animation and redraws its row before sending. onNext flips the favorite
     * flag unless the status is 404; a null result status also counts as success, since null is
     * not 404.
     */
    fun sync(action: String, item: GalleryList, pos: Int, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>) {
        item.setAnimation(true)
        adapter.notifyItemChanged(pos)
        // This sends the aid updateFavorites put on the shared defaultObject, with this item's pid.
        defaultObject!!.pid = item.pid
        defaultObject!!.setAction(action)
        createService.saveFavorite(defaultObject!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<FavoriteResponse> {
                override fun onCompleted() {}
                override fun onError(e: Throwable) {
                    // The local change is undone. RETRY makes it again and sends the request again.
                    if (action == "save_favorite") database?.delete("photos", "pid=?", arrayOf(item.pid)) else add_favorite(item, album!!)
                    item.setAnimation(false)
                    adapter.notifyItemChanged(pos)
                    Snackbar.make(requireActivity().findViewById<View?>(R.id.parent), "Unable to do!", Snackbar.LENGTH_INDEFINITE).setAction("RETRY") { v: View? ->
                        updateFavorites(item, pos, adapter)
                    }.show()
                }

                override fun onNext(favoriteResponse: FavoriteResponse) {
                    item.setAnimation(false)
                    val status = favoriteResponse.result
                    // A 404 means the session is no longer valid. The user is marked logged out,
                    // and the login screen is shown to resend this same action.
                    if (status?.status != 404) {
                        item.setFavorite(!item.favorite)
                    } else {
                        mySharedPreferences?.add("isLogged", "false", "boolean")
                        isLogged = false
                        showLogin(action, item, pos, adapter)
                        if (status?.message != null) {
                            Snackbar.make(requireActivity().findViewById<View?>(R.id.parent), status.message.toString(), Snackbar.LENGTH_SHORT).show()
                        }
                    }
                    adapter.notifyItemChanged(pos)
                }
            })
    }

    // ----------------------------------------------------------------------------------------- //
    // ---------------------------------- Header Tab List Methods --------------------------------//
    // ----------------------------------------------------------------------------------------- //
    fun makeServerCall(action: String) {
        // The spinner stays visible on error, since only onNext hides it, and a retry snackbar is
        // shown.
        progress_layout?.visibility = View.VISIBLE
        // The request always asks for the detail tabs. The action parameter serves only the retry.
        defaultObject?.action = "detail_photos_tabs"
        createService.getTabItems(defaultObject!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<PageTabResponse> {
                override fun onCompleted() {}
                override fun onError(e: Throwable) {
                    retry(action)
                }

                override fun onNext(pageTabResponse: PageTabResponse) {
                    val tabs = pageTabResponse.result.tabs
                    // The list is cached under the key buildTabFetchUrl reads first, so later
                    // openings of any album use it without this call.
                    mySharedPreferences?.add("detail_tabs_v2", Gson().toJson(tabs), "string")
                    updateTabs(tabs)
                    progress(progress_layout, View.GONE)
                }
            })
    }

    /**
     * A null or empty list leaves the pager and the current tabs unchanged.
     */
    fun updateTabs(frontTabItemList: List<PageTab>?) {
        if (frontTabItemList != null && !frontTabItemList.isEmpty()) {
            // The tabs replace those an earlier view of this fragment showed.
            tabListItemList.clear()
            tabListItemList.addAll(frontTabItemList)
            detailPagerAdapter?.notifyDataSetChanged()
            // Keeps every tab's page alive. With 5 tabs the limit is 5, so switching tabs doesn't
            // recreate pages.
            pager?.offscreenPageLimit = frontTabItemList.size
            // This shows selectedTab, as onResume does, also for tabs arriving after it.
            pager?.currentItem = selectedTab
        }
    }

    /**
     * Only DetailPageFragment pages are told to load. Any other page type, or no page at that
     * index, is skipped.
     */
    fun switchFragment(selectedTab: Int) {
        val fragment_tab = detailPagerAdapter?.getFragment(selectedTab)
        if (fragment_tab is DetailPageFragment) {
            fragment_tab.loadFragment()
        }
    }

    // ----------------------------------------------------------------------------------------- //
    // --------------------------------- User Interaction Methods --------------------------------//
    // ----------------------------------------------------------------------------------------- //
    fun progress(view: View?, visibility: Int) {
        // Works on any view and does nothing on null. It is used to hide the spinner once the tabs
        // arrive.
        view?.visibility = visibility
    }

    /**
     * When the fragment is detached no new snackbar is made. An earlier one, if any, is shown
     * again, and its RETRY runs makeServerCall with its own action.
     */
    fun retry(action: String) {
        if (activity != null) {
            // The snackbar stays until RETRY is tapped or onDestroyView dismisses it.
            retrySnack = Snackbar.make(requireActivity().findViewById<View?>(R.id.parent), "Connection error!", Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY") { v: View? -> makeServerCall(action) }
        }
        retrySnack?.show()
    }

    fun setListener(listener: Listener) {
        defaultListener = listener
    }

    /**
     * The host activity is cast to this in onCreate and asked for full-screen ads after downloads
     * and gallery or pager views.
     */
    interface ShowFullScreenAdListener {
        fun onFullScreenAd()
        fun onFullScreenImageViewer()
    }

    /**
     * Set through createInstance. It is told once the album's tab view or its gallery has been
     * created.
     */
    interface Listener {
        fun onViewCreated()
    }

    interface MainActivityListener {
        fun onFailedRewardAd()
    }

    /**
     * These functions take the fragment as an argument and act on it, for the rating sheet, the ad
     * dialog and share cancel. createInstance packs the arguments onCreate reads.
     */
    companion object {
        @JvmStatic
        fun onNoThanksClick(fragment: DetailFragment, rateDialog: BottomSheetDialog, v: View) {
            // Stores the per-version "don't ask" choice and turns the prompt off for this session,
            // with no rating.
            fragment.mySharedPreferences?.add("show_rate_dialog" + fragment.getAppVersion(), "false", "boolean")
            MainActivity.Companion!!.show_rate_dialog = false
            MainActivity.Companion!!.download_count = 0
            rateDialog.dismiss()
        }

        @JvmStatic
        fun onRateNowClick(fragment: DetailFragment, rateDialog: BottomSheetDialog, v: View) {
            // Like the no-thanks path, but it also opens the store page and reports the rating to
            // the server.
            fragment.mySharedPreferences?.add("show_rate_dialog" + fragment.getAppVersion(), "false", "boolean")
            fragment.rateApp()
            MainActivity.Companion!!.show_rate_dialog = false
            MainActivity.Companion!!.download_count = 0
            fragment.updateRating2Server()
            rateDialog.dismiss()
        }

        @JvmStatic
        fun onViewAdClick(fragment: DetailFragment, mRewardedAd: RewardedAd?, dialog: DialogInterface, which: Int) {
            // The activity must implement RewardCallback. This cast throws otherwise, even when no
            // ad is passed.
            val callback = fragment.activity as RewardCallback
            // Whether the ad is dismissed or fails to show, the spent ad is dropped from
            // MainActivity and a new one is requested.
            mRewardedAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    (fragment.requireActivity() as MainActivity).mRewardedAd = null
                    callback.onLoadNewAd()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    (fragment.requireActivity() as MainActivity).mRewardedAd = null
                    callback.onLoadNewAd()
                }
                override fun onAdShowedFullScreenContent() {}
            })
            // The download runs only when a reward is earned, and the reward count restarts at 0.
            // Closing the ad early downloads nothing.
            mRewardedAd?.show(fragment.requireActivity()) { rewardItem: RewardItem ->
                MainActivity.Companion!!.reward_download_count = 0
                fragment.downloadThroughManager()
            }
        }

        @JvmStatic
        fun onRemoveAdsClick(fragment: DetailFragment, dialog: DialogInterface, which: Int) {
            // Runs the login or subscription flow; when it ends with no-ads set, the pending
            // download goes ahead.
            fragment.removeAds()
        }

        @JvmStatic
        fun onShareCancel(dataSource: DataSource<*>, dialog: DialogInterface) {
            // Closing the data source stops the image fetch, so the share never reaches its result
            // callback.
            dataSource.close()
        }

        /**
         * The bundle keys match those onCreate reads, and the item must be Serializable. The
         * listener and refFrag are set straight on the instance, not in the bundle.
         */
        fun createInstance(
            fragment: Fragment?,
            item: GalleryList,
            defaultTab: Int = 0,
            galleryView: Boolean = false,
            listener: Listener
        ): DetailFragment {
            val detailFragment = DetailFragment()
            val bundle = Bundle()
            bundle.putInt("defaultTab", defaultTab)
            bundle.putSerializable("item", item)
            bundle.putBoolean("galleryView", galleryView)
            detailFragment.setListener(listener)
            detailFragment.arguments = bundle
            detailFragment.refFrag = fragment
            return detailFragment
        }
    }
}
