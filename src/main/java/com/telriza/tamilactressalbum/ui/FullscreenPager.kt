/*
 * Shows a list of gallery items full screen in a ViewPager layered over a host list fragment, and
 * lets the user download, share or pick an image quality for the current item. The host must be
 * handed in through newInstance before the fragment is created. onCreate then borrows the host's
 * list and pauses its image loading, and onDestroyView resumes that loading and detaches from the
 * host. Each page change updates the index field, which drives the arrow, menu and banner
 * visibility in isAd and picks the item that download and share act on. Downloads go through
 * DownloadManager after a storage check, and counters kept in MainActivity's companion can route
 * them first through a rewarded ad dialog or a rating bottom sheet.
 */
package com.telriza.tamilactressalbum.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager.widget.ViewPager
import com.facebook.common.executors.UiThreadImmediateExecutorService
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.telriza.tamilactressalbum.R
import com.telriza.tamilactressalbum.RewardCallback
import com.telriza.tamilactressalbum.adapter.main.FullscreenPagerAdapter
import com.telriza.tamilactressalbum.models.GalleryList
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

class FullscreenPager : Fragment() {
    private var pager: ViewPager? = null
    /**
     * Position of the page on screen. onPageSelected keeps it current, onResume restores the pager
     * to it, and the download and share buttons read list[index] from it.
     */
    private var index: Int = 0
    private var album: GalleryList? = null
    /**
     * Host fragment set by newInstance. onCreate checks it against DetailPageFragment and
     * GalleryViewFragment to decide where the list comes from.
     */
    private var fragment: Fragment? = null
    private var listener: Listener? = null
    var mainActivityListener: MainActivityListener? = null

    private var detailPageFrag: DetailPageFragment? = null
    private var galleryViewFrag: GalleryViewFragment? = null
    /**
     * Starts empty and is replaced in onCreate by the host's list. If the host is neither
     * supported type, it stays empty.
     */
    private var list: List<GalleryList> = ArrayList()
    /**
     * Whether the top menu is shown. It is loaded from and saved back to the "showMenu"
     * preference, so the choice carries over to the next pager.
     */
    private var showMenu = true
    private var adapter: FullscreenPagerAdapter? = null
    lateinit var nativeAds: NativeAds
    /**
     * Item chosen at the moment download or share was tapped. Keeping it lets the permission
     * result and the reward callback act on that same item after the user has answered.
     */
    private var clickedItem: GalleryList? = null
    lateinit var chooserDialog: AlertDialog
    private var menuLayout: RelativeLayout? = null
    var downloadStarted = false
    /**
     * Direction for onNext auto-advance. onPageSelected sets it from the last swipe, and onNext
     * flips it at either end of the list.
     */
    var forwardSwipe = true

    private fun destroy() {
        parentFragmentManager.popBackStack()
    }

    lateinit var mysharedpreference: MySharedPreferences

    /**
     * Enqueues the clicked item with the system DownloadManager, then decides whether the rating
     * sheet or the host's ad follows. It does nothing when no item has been clicked.
     */
    private fun downloadThroughManager() {
        try {
            if (clickedItem != null) {
                val downloadManager =
                        (activity?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)

                // Spaces in the title become underscores and the pid follows after a space. For
                // example, title "Some Name" with pid 42 gives "Some_Name 42.jpg". A null title
                // becomes the text null, because a null is added to a string.
                val filename = "" + clickedItem!!.title?.replace(
                        " ", "_") +
                        ' ' + clickedItem?.pid + ".jpg"
                var uri = clickedItem!!.image?.replace("http://", "https://") + "&t=d&av=" + Build.VERSION.SDK_INT
                val request = DownloadManager.Request(Uri.parse(uri))
                request.setTitle(filename)
                request.setDescription(filename)
                request.setVisibleInDownloadsUi(true)
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

                // From Q on, the file goes to the public Pictures directory. From Lollipop to P,
                // it goes to a TamilActressAlbum folder at the storage root, which is created
                // first and passed by name as the public directory type. Below Lollipop, no
                // destination is set, so DownloadManager uses its own default location.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, filename)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val appFolder = File(Environment.getExternalStorageDirectory(), "TamilActressAlbum")
                    appFolder.mkdirs()
                    request.setDestinationInExternalPublicDir(appFolder.name, filename)
                }

                downloadManager.enqueue(request)
                Toast.makeText(
                        activity,
                        "Image downloading, check progress at notification.",
                        Toast.LENGTH_SHORT
                ).show()

                // While the rating prompt is still enabled, each download is counted. From the
                // 20th on, the rating sheet replaces the ad. Otherwise the host's onShowAd is
                // called after every download.
                if (MainActivity.Companion!!.show_rate_dialog) {
                    MainActivity.Companion!!.download_count++
                    if (MainActivity.Companion!!.download_count >= 20) {
                        showRatingDialog()
                    } else
                        listener?.onShowAd()
                } else {
                    listener?.onShowAd()
                }
                // Counted on every successful enqueue. The download button checks it against 10 to
                // decide whether a rewarded ad must come first, and the reward callback sets it
                // back to 0.
                MainActivity.Companion!!.reward_download_count++
            }
        } catch (e: Exception) {
            Toast.makeText(activity, "Error: " + e.localizedMessage, Toast.LENGTH_SHORT)
                    .show()
        }
    }

    /**
     * Opens a chooser for a plain-text mail with a preset recipient, subject and greeting. It is
     * used by the feedback button of the rating sheet.
     */
    private fun feedback() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback About Tamil Actress App")
        intent.putExtra(Intent.EXTRA_TEXT, "Hi Team,\n\n")
        startActivity(Intent.createChooser(intent, "Send mail..."))
    }

    /**
     * versionCode as text. It is appended to the rating opt-out preference key, so that opt-out
     * only holds for the running version.
     */
    private val appVersion: String
        get() = requireActivity().packageManager.getPackageInfo(requireActivity().packageName, 0).versionCode.toString()

    /**
     * Builds the quality chooser once per view. chooserDialog is lateinit, so this must run before
     * any show() call. A pick is routed through DialogItemClickHandler with the same item array.
     */
    private fun initImageQualityDialog() {
        val chooseImageQualityList = arrayOf<CharSequence>(
                "VHQ",
                "HQ",
                "LQ"
        )
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("Choose Default Image Quality")
        builder.setCancelable(true)

        builder.setItems(
                chooseImageQualityList,
                DialogItemClickHandler(this, chooseImageQualityList)
        )
        chooserDialog = builder.create()
    }

    /**
     * Returns true when the item is an ad, whose type is "ad" or "2", and updates the page chrome
     * to match. Ads hide the banner and both arrows, and hide the menu as well when the menu is
     * enabled. For other items the banner returns unless ads are off, and the arrows follow the
     * index field, not the item. For example, with 5 items and index 4, the right arrow is hidden
     * and the left arrow is shown.
     */
    private fun isAd(item: GalleryList): Boolean {
        if (showMenu) {
            if (item.type == "ad" || item.type == "2") {
                (requireView().findViewById(R.id.adview) as FrameLayout).visibility = View.GONE
                menuLayout?.visibility = View.GONE
                (requireView().findViewById(R.id.right) as ImageView).visibility = View.GONE
                (requireView().findViewById(R.id.left) as ImageView).visibility = View.GONE
                return true
            } else {
                if (!MainActivity.Companion!!.no_ads)
                    (requireView().findViewById(R.id.adview) as FrameLayout).visibility = View.VISIBLE;
                menuLayout?.visibility = View.VISIBLE
                // The right arrow shows only when a later page exists, so the last index hides it.
                if (index < list.size - 1) {
                    (requireView().findViewById(R.id.right) as ImageView).visibility = View.VISIBLE
                } else {
                    (requireView().findViewById(R.id.right) as ImageView).visibility = View.GONE
                }
                if (index > 0) {
                    (requireView().findViewById(R.id.left) as ImageView).visibility = View.VISIBLE
                } else {
                    (requireView().findViewById(R.id.left) as ImageView).visibility = View.GONE
                }
                return false
            }
        } else {
            if (item.type == "ad" || item.type == "2") {
                (requireView().findViewById(R.id.adview) as FrameLayout).visibility = View.GONE
                (requireView().findViewById(R.id.right) as ImageView).visibility = View.GONE
                (requireView().findViewById(R.id.left) as ImageView).visibility = View.GONE
                return true
            } else {
                if (!MainActivity.Companion!!.no_ads)
                    (requireView().findViewById(R.id.adview) as FrameLayout).visibility = View.VISIBLE;
                if (index < list.size - 1) {
                    (requireView().findViewById(R.id.right) as ImageView).visibility = View.VISIBLE
                } else {
                    (requireView().findViewById(R.id.right) as ImageView).visibility = View.GONE
                }
                if (index > 0) {
                    (requireView().findViewById(R.id.left) as ImageView).visibility = View.VISIBLE
                } else {
                    (requireView().findViewById(R.id.left) as ImageView).visibility = View.GONE
                }
                return false
            }
        }
    }

    /**
     * Below API 23 storage access is granted at install time, and from API 33 it is granted to no
     * app while neither a download nor a share needs it, so this returns true there. Otherwise it
     * returns false after requesting the permission. The pending action then resumes in
     * onRequestPermissionsResult keyed by requestCode: 1 downloads, 2 shares. A thrown exception
     * also yields false.
     */
    private fun isStoragePermissionGranted(requestCode: Int): Boolean {
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.M until Build.VERSION_CODES.TIRAMISU) {
            try {
                if (activity?.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    return true
                }
                // Requesting from the Fragment sends the answer to this fragment's
                // onRequestPermissionsResult with the same request code.
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode)
            } catch (e: Exception) {
            }
            return false
        }
        return true
    }

    /**
     * Persists the picked quality, publishes it through the companion QUALITY field, and asks the
     * adapter to refresh its pages. It does nothing once the activity is destroyed, because the
     * dialog callback can arrive late.
     */
    private fun onImageQualitySelected(quality: String) {
        if (!requireActivity().isDestroyed) {
            mysharedpreference.add("gallery_quality", quality, "string")
            QUALITY = quality
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both arguments come from newInstance. The album is also passed to the pager adapter in
        // onViewCreated.
        album = requireArguments().getSerializable("album") as GalleryList
        index = requireArguments().getInt("index")
        // Image loading in the host's adapter is paused while this pager covers it, and
        // onDestroyView turns it back on. The host also gets a reference to this pager, so it can
        // reach it while it is open.
        if (fragment is GalleryViewFragment) {
            galleryViewFrag = fragment as GalleryViewFragment
            galleryViewFrag!!.detailTabFragmentAdapter?.loadImages = false
            galleryViewFrag!!.setFullscreenPagerFragment(this)
            list = galleryViewFrag!!.getList()
        }
        if (fragment is DetailPageFragment) {
            detailPageFrag = fragment as DetailPageFragment
            detailPageFrag!!.setFullscreenPagerFragment(this)
            detailPageFrag?.detailTabFragmentAdapter?.loadImages = false
            list = detailPageFrag!!.getList()
        }

        nativeAds = NativeAds.Companion!!.getInstance(requireActivity())
        mysharedpreference = MySharedPreferences.getInstance(activity)
        // Restores the menu choice from the previous pager session. It defaults to shown.
        showMenu = mysharedpreference.getBoolean("showMenu", true)
        // progressDialog is lateinit and is used by shareImage, so it must be created here before
        // any share.
        progressDialog = SpotsDialog(activity)

        if (album == null) {
            destroy()
        }

        // The hosting activity must implement MainActivityListener, or this cast throws.
        mainActivityListener = activity as MainActivityListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.fullscreen_viewpager, container, false)
    }

    override fun onDestroyView() {
        // Saves the menu state, which onCreate reads back the next time a pager opens.
        mysharedpreference.add("showMenu", showMenu.toString(), "boolean")

        // Turns image loading back on in whichever host was borrowed from, and refreshes it so the
        // images skipped during the pause are loaded.
        if (detailPageFrag != null) {
            detailPageFrag!!.detailTabFragmentAdapter?.loadImages = true
            detailPageFrag!!.detailTabFragmentAdapter?.notifyDataSetChanged()
        }
        if (galleryViewFrag != null) {
            galleryViewFrag!!.detailTabFragmentAdapter?.loadImages = true
            galleryViewFrag!!.detailTabFragmentAdapter?.notifyDataSetChanged()
        }

        // Clears the host's back reference so it no longer points at this destroyed view.
        detailPageFrag?.setFullscreenPagerFragment(null)
        galleryViewFrag?.setFullscreenPagerFragment(null)
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String?>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An interrupted request delivers empty results
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            when (requestCode) {
                1 -> {
                    downloadThroughManager()
                }
                2 -> shareImage()
            }
        }
    }

    override fun onResume() {
        // index tracks the last selected page, so coming back to this fragment reopens the page
        // the user left.
        if (pager != null) {
            pager!!.currentItem = index
        }
        super.onResume()
    }

    @SuppressLint("MissingPermission")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        pager = view.findViewById<View>(R.id.viewpager) as ViewPager

        // The adapter is built on the child fragment manager with the borrowed list. Its listener
        // handles auto-advance, tap-to-toggle-menu and close events.
        adapter = FullscreenPagerAdapter(
                childFragmentManager,
                list,
                album!!,
                object : FullscreenPagerAdapter.Listener {

                    // Moves one page in the current direction and turns around at either end. For
                    // example, with 3 items at index 2 going forward, forwardSwipe becomes false,
                    // the pager goes to 1 and a toast is shown.
                    override fun onNext() {
                        if (forwardSwipe) {
                            if (list.size > index + 1) {
                                pager?.currentItem = index + 1
                            } else {
                                forwardSwipe = false
                                pager?.currentItem = index - 1
                                Toast.makeText(activity, "You reached the end!", Toast.LENGTH_SHORT)
                                    .show()
                            }
                        } else {
                            // Going backward, index 0 is the end. There the pager turns forward to
                            // index 1.
                            if (index - 1 > -1) {
                                pager?.currentItem = index - 1
                            } else {
                                forwardSwipe = true
                                pager?.currentItem = index + 1
                                Toast.makeText(activity, "You reached the end!", Toast.LENGTH_SHORT)
                                    .show()
                            }
                        }
                    }

                    // A tap hides the menu when it is visible and shows it otherwise. A missing
                    // menu layout counts as not visible, so showMenu becomes true.
                    override fun onTouch() {
                        showMenu = !(menuLayout != null && menuLayout!!.visibility == View.VISIBLE)
                        if (showMenu)
                            menuLayout?.visibility = View.VISIBLE
                        else
                            menuLayout?.visibility = View.GONE
                    }

                    override fun onFragmentClosed() {
                    }
                }
        )

        // The arrows start hidden at the edges. Elsewhere they are shown only when isAd, which
        // also sets them itself, finds that the current item is not an ad.
        if (pager != null && pager!!.currentItem == 0) {
            (requireView().findViewById(R.id.left) as ImageView).visibility = View.GONE
        } else {
            if (!isAd(list[index])) {
                (requireView().findViewById(R.id.left) as ImageView).visibility = View.VISIBLE
            }
        }

        if (pager != null && pager!!.currentItem >= list.size - 1) {
            (requireView().findViewById(R.id.right) as ImageView).visibility = View.GONE
        } else {
            if (!isAd(list[index])) {
                (requireView().findViewById(R.id.right) as ImageView).visibility = View.VISIBLE
            }
        }

        (requireView().findViewById(R.id.left) as ImageView).setOnClickListener {
            if (pager != null) {
                pager!!.currentItem = pager!!.currentItem - 1
            }
        }
        (requireView().findViewById(R.id.right) as ImageView).setOnClickListener {
            if (pager != null) {
                pager!!.currentItem = pager!!.currentItem + 1
            }
        }

        pager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // The direction is worked out before index is overwritten. For example, index 3 moving
            // to position 4 sets forwardSwipe to true.
            override fun onPageSelected(position: Int) {
                forwardSwipe = index < position
                index = position
                // Reaching the last item of the list asks the hosts for their next set.
                if (position >= list.size - 1) {
                    detailPageFrag?.loadNextSet()
                    galleryViewFrag?.loadNextSet()
                }

                // Both hosts are told about the new position, and isAd then updates the arrows,
                // menu and banner for the new item.
                detailPageFrag?.callback(position)
                galleryViewFrag?.callback(position)
                isAd(list[index])
            }
        })

        pager?.adapter = adapter

        menuLayout = view.findViewById<View>(R.id.menu) as RelativeLayout?
        // A menu hidden in an earlier pager starts hidden.
        if (!showMenu) menuLayout?.visibility = View.GONE

        // A missing saved quality means none was ever chosen, so the chooser opens at once.
        // QUALITY takes the saved value right away, which may be null until the user picks.
        val savedQuality = mysharedpreference.getString("gallery_quality")
        initImageQualityDialog()
        if (savedQuality == null) {
            chooserDialog.show()
        }

        QUALITY = savedQuality

        view.findViewById<ImageView>(R.id.preview)
                .setOnClickListener { chooserDialog.show() }
        view.findViewById<ImageView>(R.id.download)
                .setOnClickListener {
                    clickedItem = list[index]
                    // The item is fixed at tap time. A request code of 1 brings the permission
                    // result back to downloadThroughManager.
                    downloadStarted = false
                    if (isStoragePermissionGranted(1)) {
                        // With ads turned off, the download starts right away. Otherwise a
                        // rewarded ad is offered once 10 downloads have been counted and the
                        // activity holds a loaded ad. Without a loaded ad, the download goes
                        // ahead.
                        if (MainActivity.Companion!!.no_ads) {
                            downloadThroughManager()
                        } else {
                            val mRewardedAd = (requireActivity() as MainActivity).mRewardedAd
                            if (MainActivity.Companion!!.reward_download_count >= 10 && mRewardedAd != null) {
                                showAdDialog(mRewardedAd)
                            } else {
                                downloadThroughManager()
                            }
                        }
                    }
                }
        view.findViewById<ImageView>(R.id.share)
                .setOnClickListener {
                    // Request code 2 brings the permission result back to shareImage for this same
                    // item.
                    clickedItem = list[index]
                    if (isStoragePermissionGranted(2)) {
                        shareImage()
                    }
                }

        // The banner AdView lives in the NativeAds singleton and is reused by every pager. It is
        // created and loaded only the first time.
        if (!MainActivity.Companion!!.no_ads) {
            //banner ad
            if (nativeAds.bannerAdView == null) {

                nativeAds.bannerAdView = AdView(requireActivity())
                nativeAds.bannerAdView!!.adUnitId = getString(R.string.admob_fullscreen_pager);
                nativeAds.bannerAdView!!.setAdSize(AdSize.SMART_BANNER)
                val adRequest = AdRequest.Builder().build()
                nativeAds.bannerAdView!!.loadAd(adRequest)

                requireView().findViewById<FrameLayout>(R.id.adview).addView(
                        nativeAds.bannerAdView
                )
            } else {
                // A View can have only one parent, so the reused banner is removed from the
                // container of a previous pager before it is added here.
                val parent: ViewParent? = nativeAds.bannerAdView?.parent
                if (parent != null) {
                    (parent as ViewGroup).removeAllViewsInLayout()
                }
                (requireView().findViewById(R.id.adview) as FrameLayout).addView(
                        nativeAds.bannerAdView
                )
            }
        } else {
            (requireView().findViewById(R.id.adview) as FrameLayout).visibility = View.GONE
        }

        // Tells the host that the view is ready, after the adapter, buttons and banner are in
        // place.
        listener?.onViewCreated()
    }

    /**
     * Opens the app's store page through the market scheme. If no app handles that scheme, it
     * falls back to the store's web page in a browser.
     */
    fun rateApp() {
        val uri = Uri.parse("market://details?id=" + requireActivity().packageName)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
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
     * Opens the subscription screen when the stored login flag is set, or the login screen
     * otherwise. After login, this method runs again, so the login leads into the subscription
     * screen. If the subscription ends with ads turned off, the pending clicked item is
     * downloaded. Any exception, such as a commit after state was saved, is dropped without
     * notice.
     */
    fun removeAds() {
        try {
            val transaction: FragmentTransaction = parentFragmentManager.beginTransaction()
            if (mysharedpreference.getBoolean("isLogged", false)) {
                transaction.add(
                        R.id.frame_holder,
                        SubscribeFragment.newInstance(object : SubscribeFragment.Listener {
                            override fun onFinish() {
                                if (MainActivity.Companion!!.no_ads) {
                                    downloadThroughManager()
                                }
                            }

                            override fun onNotLogged() {
                                Toast.makeText(activity, "Unable to login!", Toast.LENGTH_SHORT).show()
                            }
                        }),
                        "SubscriptionFragment"
                ).addToBackStack("SubscriptionFragment")
            } else {
                transaction.replace(
                        R.id.frame_holder,
                        LoginFragment.Companion!!.newInstance(object : LoginFragment.LoginListener {
                            override fun onFinish() {
                                removeAds()
                            }
                        })
                ).addToBackStack(null)
            }
            transaction.commit()
        } catch (e: Exception) {
        }
    }

    /**
     * Refreshes the adapter's pages and ignores any exception thrown while doing so.
     */
    fun notifyChanged() {
        try {
            adapter?.notifyDataSetChanged()
        } catch (e: Exception) {
        }
    }

    /**
     * The host and listener are kept in fields rather than in the arguments Bundle, so they exist
     * only on the instance that newInstance built.
     */
    fun setFragment(fragment: Fragment) {
        this.fragment = fragment
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    lateinit var progressDialog: AlertDialog

    /**
     * Fetches the decoded bitmap for the clicked item through Fresco, caches it as a JPEG and
     * opens a share chooser through FileProvider. The progress dialog stays up during the fetch,
     * and cancelling it hands the data source to a cancel handler. An OutOfMemoryError is caught
     * on its own, because it is an Error and not an Exception.
     */
    private fun shareImage() {
        try {
            progressDialog.show()
            val request = ImageRequestBuilder.newBuilderWithSource(Uri.parse("${clickedItem?.image}&t=d"))
                .build()
            val dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, activity)
            // Fresco releases the bitmap once this callback returns, so it is compressed here, on
            // the UI thread, while it is still valid.
            dataSource.subscribe(object : BaseBitmapDataSubscriber() {
                override fun onNewResultImpl(bitmap: Bitmap?) {
                    progressDialog.dismiss()
                    if (bitmap != null) {
                        var file: File? = null
                        try {
                            //Write file
                            val filename = "${clickedItem?.pid}.jpg"
                            // The name uses only the pid, so sharing the same item again
                            // overwrites the same file in the external cache directory.
                            file = File(requireActivity().externalCacheDir, filename)
                            // A file the JPEG was not written to whole is not shared.
                            if (!FileOutputStream(file).use { stream -> bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream) }) file = null
                        } catch (e: Exception) {
                            file = null
                        }

                        if (file != null && file.exists()) {
                            //Cached file
                            val shareIntent = Intent(Intent.ACTION_SEND)
                            shareIntent.type = "image/*"

                            //Add file to the intent
                            shareIntent.putExtra("pid", clickedItem?.pid)
                            // The authority must match a FileProvider declared as the package name
                            // plus ".fileprovider". The read grant lets the receiving app open the
                            // content URI.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(requireActivity(), requireActivity().packageName + ".fileprovider", file))
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            startActivity(Intent.createChooser(shareIntent, "Share Photo!"))
                        }
                    }
                }

                // A failed fetch closes the progress dialog and shows a snackbar on the activity's
                // parent view.
                override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                    progressDialog.dismiss()
                    Snackbar.make(
                            requireActivity().findViewById(R.id.parent),
                            "Unable to download image!",
                            Snackbar.LENGTH_SHORT
                    ).show()
                }
            }, UiThreadImmediateExecutorService.getInstance())

            progressDialog.setOnCancelListener(DialogCancelHandler(dataSource, 1))
        } catch (e: Exception) {
            progressDialog.dismiss()
        } catch (ex: OutOfMemoryError) {
            progressDialog.dismiss()
        }
    }

    /**
     * Asks the user to watch a rewarded ad or remove ads. On either dismissal or failure to show,
     * the activity's ad is cleared and a new one is requested. Only an earned reward resets the
     * counter and starts the download. The negative button is wired through DialogClickHandler.
     */
    private fun showAdDialog(rewardedAd: RewardedAd?) {
        AlertDialog.Builder(activity)
                .setMessage("Our budget is limited to pay for celebrity photographers. Kindly choose the below option to support or fund us!")
                .setCancelable(true)
                .setPositiveButton("View Ad") { dialog, whichButton ->
                    val callback = activity as RewardCallback
                    rewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            (activity as MainActivity).mRewardedAd = null
                            callback.onLoadNewAd()
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            (activity as MainActivity).mRewardedAd = null
                            callback.onLoadNewAd()
                        }

                        override fun onAdShowedFullScreenContent() {

                        }
                    }

                    rewardedAd?.show(
                            requireActivity()
                    ) { item ->
                        MainActivity.Companion!!.reward_download_count = 0
                        downloadThroughManager()
                    }
                }
                .setNegativeButton(
                        "Remove Ads",
                        DialogClickHandler(this)
                ).show()
    }

    /**
     * Shows a bottom sheet that cannot be cancelled, so it closes only through one of its three
     * buttons. Each button stores the per-version opt-out and turns the prompt off for this run.
     */
    private fun showRatingDialog() {
        if (MainActivity.Companion!!.show_rate_dialog) {
            val dialog = BottomSheetDialog(requireActivity())
            val sheetView: View =
                    requireActivity().getLayoutInflater().inflate(R.layout.rating_layout, null)
            val noThanks = sheetView.findViewById<TextView>(R.id.no_thanks)
            val feedback = sheetView.findViewById<TextView>(R.id.feedback)
            val rateNow = sheetView.findViewById<TextView>(R.id.rate_now)

            // Unlike the other two buttons, no-thanks leaves download_count as it is. With the
            // prompt turned off, the count stops growing anyway.
            noThanks.setOnClickListener(onNoThanksClick(dialog))

            feedback.setOnClickListener(onFeedbackClick(dialog))

            rateNow.setOnClickListener(onRateNowClick(dialog))
            dialog.setContentView(sheetView)
            dialog.setCancelable(false)
            dialog.show()
        }
    }

    private fun onNoThanksClick(dialog: BottomSheetDialog): View.OnClickListener =
            View.OnClickListener {
                // The key includes the app's versionCode, so the opt-out is remembered per
                // version. For example, versionCode 21 gives the key "show_rate_dialog21".
                mysharedpreference.add("show_rate_dialog" + appVersion, "false", "boolean")
                MainActivity.Companion!!.show_rate_dialog = false
                dialog.dismiss()
            }

    private fun onFeedbackClick(dialog: BottomSheetDialog): View.OnClickListener =
            View.OnClickListener {
                mysharedpreference.add("show_rate_dialog" + appVersion, "false", "boolean")
                feedback()

                MainActivity.Companion!!.show_rate_dialog = false
                MainActivity.Companion!!.download_count = 0
                dialog.dismiss()
            }

    /**
     * Rating also reports to the server, and resets the download counter that triggered the sheet.
     */
    private fun onRateNowClick(dialog: BottomSheetDialog): View.OnClickListener =
            View.OnClickListener {
                mysharedpreference.add("show_rate_dialog" + appVersion, "false", "boolean")
                rateApp()

                MainActivity.Companion!!.show_rate_dialog = false
                MainActivity.Companion!!.download_count = 0
                updateRating2Server()
                dialog.dismiss()
            }

    /**
     * Sends an "update_rating" action built on the default request fields. The call runs on the IO
     * scheduler and is observed on the main thread, and its result and any error are ignored.
     */
    private fun updateRating2Server() {
        val defaultValues = DefaultObject(requireActivity())
        defaultValues.setAction("update_rating")
        val service = ServiceGenerator.getClient().create(CreateService::class.java)
        service.updateRating(defaultValues).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onNext(fetchResponse: Any) {

                    }
                })
    }

    /**
     * Implemented by the caller of newInstance. onViewCreated is called once the view is set up,
     * and onShowAd after a download that did not trigger the rating sheet.
     */
    interface Listener {
        fun onViewCreated()
        fun onShowAd()
    }

    /**
     * The activity must implement this, since onCreate casts it.
     */
    interface MainActivityListener {
        fun onFailedRewardAd()
    }

    companion object {
        /**
         * Process-wide image quality. It is set from preferences in onViewCreated and from the
         * chooser, and a new pick triggers an adapter refresh.
         */
        var QUALITY: String? = null

        /**
         * Builds the pager with the host and listener set on the instance, and with the album and
         * start index in the arguments that onCreate reads.
         */
        fun newInstance(
                index: Int,
                album: GalleryList,
                fragment: Fragment,
                listener: Listener
        ): FullscreenPager {

            val arguments = Bundle()
            val pager = FullscreenPager()
            pager.setFragment(fragment)
            pager.setListener(listener)
            arguments.putSerializable("album", album)
            arguments.putInt("index", index)
            pager.arguments = arguments
            return pager
        }

        @JvmStatic
        fun onQualityChosen(fragment: FullscreenPager, items: Array<CharSequence>, dialog: DialogInterface, which: Int) {
            fragment.onImageQualitySelected(items[which].toString())
        }

        @JvmStatic
        fun onShareCancel(dataSource: DataSource<*>, dialog: DialogInterface) {
            dataSource.close()
        }

        @JvmStatic
        fun onRemoveAdsClick(fragment: FullscreenPager, dialog: DialogInterface, which: Int) {
            fragment.removeAds()
        }
    }
}
