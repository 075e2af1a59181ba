/*
 * Shows one gallery picture full screen in a zoomable Fresco view, where the user can drag it
 * vertically to dismiss it, pick an image quality, save it through DownloadManager or open it in a
 * browser. createInstance packs the item and album into the arguments and onCreate reads them
 * back. onCreateView then builds the view and the quality dialog and starts loadImage, which uses
 * the saved quality or "VHQ". The popup menu sends quality choices through chooserDialog to
 * onImageQualitySelected, and sends saves through isStoragePermissionGranted to
 * downloadThroughManager, with onRequestPermissionsResult finishing a save once code 1 returns
 * granted. onTouch and close share the drag fields and screenHeight to move the view and the mask,
 * and close removes the fragment when its slide ends; onViewCreated turns the status bar black and
 * onDestroyView restores it.
 */
package com.telriza.tamilactressalbum.ui

import android.Manifest
import android.animation.Animator
import android.app.AlertDialog
import android.app.DownloadManager
import android.app.Fragment
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ProgressBarDrawable
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.imagepipeline.request.BasePostprocessor
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder

import com.telriza.tamilactressalbum.R
import com.telriza.tamilactressalbum.models.GalleryList
import com.telriza.tamilactressalbum.network.CreateService
import com.telriza.tamilactressalbum.network.DefaultObject
import com.telriza.tamilactressalbum.network.ServiceGenerator
import com.telriza.tamilactressalbum.tools.MySharedPreferences
import com.telriza.tamilactressalbum.zoomable.AnimatedZoomableController
import com.telriza.tamilactressalbum.zoomable.ZoomableController
import com.telriza.tamilactressalbum.zoomable.ZoomableDraweeView

import java.io.File

import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Implements View.OnTouchListener so the fragment itself can be set as the image view's touch
 * listener in onCreateView.
 */
class FullScreenImageViewerFragment_BK2 : Fragment(), View.OnTouchListener {

    internal lateinit var window: Window
    internal lateinit var zoom: Animation
    internal var image: ZoomableDraweeView? = null
    /**
     * View's y at ACTION_DOWN; onTouch compares it with the current y to know the drag has
     * actually moved the view.
     */
    internal var oldY = 0f
    /**
     * True while the nav menu fade-out runs, so moves during it don't start another; cleared by
     * that fade's end listener.
     */
    internal var isAnimating = false
    /**
     * Offset between the view's top and the finger's raw Y at press, added back on each move so
     * the view follows the finger without jumping.
     */
    internal var dY = 0f
    /**
     * Press time; onTouch subtracts it from newMillis on release to tell a quick flick from a slow
     * drag.
     */
    internal var startMillis: Long = 0
    internal var newMillis: Long = 0
    internal var nav_menus: RelativeLayout? = null
    internal var dot_menu: View? = null
    internal var mask: RelativeLayout? = null
    /**
     * Created with the fragment; only sync uses it.
     */
    internal var createService: CreateService = ServiceGenerator.getClient().create(CreateService::class.java)
    /**
     * The same controller is handed to the image view and read by onTouch for its scale factor.
     */
    internal var zoomableController: ZoomableController? = AnimatedZoomableController.newInstance()
    /**
     * saveFileName and imageUrl are filled by the menu handler before a download, and still hold
     * those values when a permission result resumes it.
     */
    internal var saveFileName: String? = null
    internal var imageUrl: String? = null
    internal var picture: GalleryList? = null
    private var album: GalleryList? = null
    /**
     * Reference that close removes from the fragment manager; onDestroyView sets it back to null.
     */
    internal var thisFragment: Fragment? = null
    internal var screenHeight = 0
    /**
     * Last full-quality URI requested; onDestroyView evicts it from Fresco's memory cache.
     */
    internal var selectUri: Uri? = null
    private var subscription: Subscription? = null
    internal lateinit var defaultObject: DefaultObject
    internal lateinit var mySharedPreferences: MySharedPreferences
    private var launch_count_key: String? = null
    private var rated_key: String? = null
    /**
     * Built once in onCreateView and only shown from the popup menu.
     */
    internal var chooserDialog: AlertDialog? = null
    /**
     * Low-resolution source set by the no-argument loadImage; null until then, in which case no
     * low-res request is attached.
     */
    internal var lowResUri: Uri? = null
    /**
     * Set by createInstance and told in onViewCreated once the view is ready.
     */
    internal var defaultListener: Listener? = null

    /**
     * Callbacks for the host of this fragment.
     */
    interface Listener {
        fun onViewCreated()
        fun onDownload()
    }

    /**
     * Anchors the menu at the tapped view, which is dot_menu, and routes clicks to
     * MyMenuItemClickListener.
     */
    private fun showPopupMenu(view: View) {
        val popup = PopupMenu(activity, view)
        popup.menuInflater.inflate(R.menu.fullscreen_gallery_sub_menu, popup.menu)
        popup.setOnMenuItemClickListener(MyMenuItemClickListener())
        popup.show()
    }

    /**
     * Slides the dragged layout off screen in the direction it was released while fading the mask,
     * both over 300 ms. A layout released at y = 500 on a 2000-pixel screen goes to y = 2000; one
     * at y = -300 goes to -2000.
     */
    fun close(rootLayout: View) {
        val py = rootLayout.y
        mask!!.animate().alpha(0f).setDuration(300).start()
        rootLayout.animate()
                .y((if (py > 0) screenHeight else -screenHeight).toFloat())
                .setDuration(300)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {}
                    override fun onAnimationEnd(animator: Animator) {
                        // Removal waits for the end of the slide so it stays visible; a null
                        // fragmentManager means the fragment is already detached and nothing is
                        // done.
                        try {
                            if (fragmentManager != null) {
                                val transaction = fragmentManager.beginTransaction()
                                transaction.remove(thisFragment).commit()
                                // The back stack is popped as well, and pending transactions run
                                // at once so removal and pop take effect before the callback
                                // returns.
                                activity.fragmentManager.popBackStack()
                                fragmentManager.executePendingTransactions()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onAnimationCancel(animator: Animator) {}
                    override fun onAnimationRepeat(animator: Animator) {}
                })
                .start()
    }

    /**
     * Needs imageUrl and saveFileName set first, as the save_picture menu item does; any failure
     * is reported as a toast with its message instead of thrown.
     */
    fun downloadThroughManager() {
        try {
            val downloadManager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val rootPath = File(Environment.getExternalStorageDirectory(), "TamilActressAlbum")
            // mkdirs returns false when the folder already exists, so its result is not checked.
            rootPath.mkdirs()
            val uri = Uri.parse(imageUrl)
            val request = DownloadManager.Request(uri)
            request.setTitle(saveFileName)
            request.setDescription(saveFileName)
            request.setVisibleInDownloadsUi(true)
            // The download shows a notification while it runs and stays after it completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            // Q and later save to the public Pictures directory, as a download may go to a standard
            // one only; Lollipop to P to the app's folder. Below Lollipop no destination is set, so
            // DownloadManager saves to its own default location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, saveFileName)
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) request.setDestinationInExternalPublicDir(rootPath.name, saveFileName)
            downloadManager.enqueue(request)
            Toast.makeText(activity, "Image downloading, check progress at notification.", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(activity, "Error: " + e.localizedMessage, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Not cancelable, so once shown the dialog closes only through one of the three labels; the
     * labels themselves are the quality strings sent to the server.
     */
    fun initImageQualityDialog() {
        val items = arrayOf<CharSequence>("VHQ", "HQ", "LQ")
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("Choose Default Image Quality")
        builder.setCancelable(false)
        builder.setItems(items, DialogItemClickHandler(this, items))
        chooserDialog = builder.create()
    }

    /**
     * Returns false whenever it has to ask, and the answer arrives later in
     * onRequestPermissionsResult under the same code.
     */
    fun isStoragePermissionGranted(code: Int): Boolean {
        // Below M the permission is granted at install, and from Android 13 it is granted to no app
        // while a download needs none, so true is returned without asking.
        return if (Build.VERSION.SDK_INT in Build.VERSION_CODES.M until Build.VERSION_CODES.TIRAMISU) {
            try {
                if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    true
                } else {
                    requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), code)
                    false
                }
            } catch (e: Exception) {
                // A failed check also returns false without a request, so the save just does
                // nothing.
                false
            }
        } else {
            true
        }
    }

    /**
     * Sets lowResUri before the full load so loadImage(quality) can attach it as a placeholder;
     * picture.image must be non-null or the !! throws. A missing or empty saved quality falls back
     * to "VHQ", while a saved "LQ" loads "LQ".
     */
    fun loadImage() {
        val savedQuality = mySharedPreferences.getString("gallery_quality")
        lowResUri = Uri.parse(picture?.image!! + "&t=n")
        if (null != savedQuality && !savedQuality.isEmpty()) loadImage(savedQuality) else loadImage("VHQ")
    }

    /**
     * Reloads the picture at a newly chosen quality by appending "&type=" and the quality to the
     * image string, so "HQ" requests image + "&type=HQ".
     */
    fun loadImage2(quality: String) {
        try {
            selectUri = Uri.parse(picture?.image + "&type=" + quality)
            val imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(selectUri)
                    .setPostprocessor(object : BasePostprocessor() {
                        override fun process(bitmap: Bitmap) {
                            super.process(bitmap)
                        }
                    })
                    .build()
            val controller = Fresco.newDraweeControllerBuilder()
                    .setLowResImageRequest(if (lowResUri != null) ImageRequestBuilder.newBuilderWithSource(lowResUri).build() else null)
                    .setImageRequest(imageRequest)
                    .setAutoPlayAnimations(true)
                    .build()
            image?.controller = controller
        } catch (oome: OutOfMemoryError) {
            oome.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The arguments must hold "item" and "album" as GalleryList, as createInstance puts them;
     * otherwise the casts throw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        launch_count_key = getString(R.string.launch_count)
        rated_key = getString(R.string.rated)
        defaultObject = DefaultObject(activity)
        thisFragment = this
        // Taken from the system display metrics, so onTouch and close measure drags against the
        // full screen height.
        screenHeight = Companion.screenHeight
        mySharedPreferences = MySharedPreferences.getInstance(activity)
        picture = arguments.getSerializable("item") as GalleryList
        album = arguments.getSerializable("album") as GalleryList
        window = activity.window
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fullscreen_image_viewer, container, false)
        initImageQualityDialog()
        // A picture whose type is "2" makes the loading overlay visible.
        if ("2" == picture?.type) {
            val loading = view.findViewById<RelativeLayout>(R.id.loading)
            loading.visibility = View.VISIBLE
        }
        nav_menus = view.findViewById(R.id.nav_menus)
        mask = view.findViewById(R.id.mask)
        zoom = AnimationUtils.loadAnimation(activity, R.anim.zoom)
        image = view.findViewById(R.id.image)
        if (image != null) image!!.setZoomableController(zoomableController)
        // This fragment receives the image's touches, so drags reach onTouch.
        if (image != null) image!!.setOnTouchListener(this)
        dot_menu = view.findViewById(R.id.dot_menu)
        if (dot_menu != null) dot_menu!!.setOnClickListener { view1 -> showPopupMenu(view1) }
        // Starts the load from the saved quality, after the view, image and controller exist.
        loadImage()
        val builder = GenericDraweeHierarchyBuilder(resources)
        val hierarchy = builder
                .setProgressBarImage(ProgressBarDrawable())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .build()
        image?.hierarchy = hierarchy
        return view
    }

    /**
     * Frees the full image from Fresco's memory cache and puts the status bar back to
     * colorPrimaryDark, reversing the black set in onViewCreated.
     */
    override fun onDestroyView() {
        if (selectUri != null) {
            Fresco.getImagePipeline().evictFromMemoryCache(selectUri)
        }
        if (subscription != null) subscription!!.unsubscribe()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(activity, R.color.colorPrimaryDark)
        }
        thisFragment = null
        super.onDestroyView()
    }

    /**
     * The choice is saved even when null or empty, so the next opening's loadImage reads it, but
     * only a non-empty quality reloads the picture now.
     */
    fun onImageQualitySelected(quality: String?) {
        mySharedPreferences.add("gallery_quality", quality, "string")
        if (null != quality && !quality.isEmpty()) loadImage2(quality)
    }

    inner class MyMenuItemClickListener : PopupMenu.OnMenuItemClickListener {
        override fun onMenuItemClick(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.chnage_quality -> {
                    // Showing only when not already visible avoids stacking the same dialog.
                    if (null != chooserDialog && !chooserDialog!!.isShowing) chooserDialog!!.show()
                    return true
                }
                R.id.save_picture -> {
                    // The file name is title, a space, pid and ".jpg", so title "Beach" with pid
                    // 12 saves as "Beach 12.jpg".
                    saveFileName = picture?.title + " " + picture?.pid + ".jpg"
                    imageUrl = picture?.image!! + "&t=d"
                    // Below M there is no runtime check; otherwise a missing permission sends a
                    // request and the download resumes in onRequestPermissionsResult.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        downloadThroughManager()
                    } else if (isStoragePermissionGranted(1)) {
                        downloadThroughManager()
                    }
                    return true
                }
                R.id.save_picture_browser -> {
                    try {
                        // ACTION_VIEW hands the URL to whatever app handles it; the catch covers
                        // the case where none does.
                        imageUrl = picture?.image!! + "&t=d&i=b"
                        val uri = Uri.parse(imageUrl)
                        startActivity(Intent(Intent.ACTION_VIEW, uri))
                    } catch (e: Exception) {
                        if (null != activity) Toast.makeText(activity, "Unable To Start Browser", Toast.LENGTH_SHORT).show()
                        e.printStackTrace()
                    }
                }
            }
            return false
        }
    }

    /**
     * Code 1 matches the save_picture request; a denied or empty result does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) downloadThroughManager()
        }
    }

    /**
     * Runs only when a sign-in email is stored; the request runs on the io scheduler and its
     * callbacks on the main thread.
     */
    fun sync(action: String) {
        val email = mySharedPreferences.getString("signin_email")
        if (email != null) {
            defaultObject.action = action
            defaultObject.email = email
            createService.saveFavorite(defaultObject)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<Any> {
                        override fun onCompleted() {}
                        override fun onError(e: Throwable) {
                            val message = "" + e.localizedMessage
                        }

                        override fun onNext(o: Any) {
                            val message = "" + o
                        }
                    })
        }
    }

    fun loadImage(quality: String) {
        var imageRequest: ImageRequest? = null
        val uri = Uri.parse(picture?.image + "&type=" + quality)
        // selectUri is set before the try, so onDestroyView evicts it even if building the request
        // fails.
        selectUri = uri
        try {
            imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).setPostprocessor(object : BasePostprocessor() {
                override fun process(bitmap: Bitmap) {
                    super.process(bitmap)
                }
            }).build()
            val controller = Fresco.newDraweeControllerBuilder()
                    .setLowResImageRequest(if (lowResUri != null) ImageRequestBuilder.newBuilderWithSource(lowResUri).build() else null)
                    .setImageRequest(imageRequest)
                    .setAutoPlayAnimations(true)
                    .build()
            image?.controller = controller
        } catch (oome: OutOfMemoryError) {
            oome.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Vertical drag moves the image and fades the mask; releasing far enough or fast enough closes the viewer
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Returns false in every case, so the zoomable view still gets the events for its own
        // pinch and pan.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dY = view.y - event.rawY
                oldY = view.y
                startMillis = System.currentTimeMillis()
            }
            MotionEvent.ACTION_MOVE -> if (zoomableController != null) {
                val scale = zoomableController!!.scaleFactor
                // Dragging only works at scale 1 or below, so panning a zoomed-in image never
                // moves the whole view.
                if (scale <= 1.0f) {
                    if (oldY != view.y && !isAnimating) {
                        if (nav_menus != null) {
                            val menuScaleY = nav_menus!!.scaleY
                            // The menu fade starts only once the view has left its press position
                            // and no fade is running.
                            if (menuScaleY >= 1.0f) {
                                isAnimating = true
                                nav_menus!!.animate().alpha(0f).setDuration(100).setListener(object : Animator.AnimatorListener {
                                    override fun onAnimationStart(animation: Animator) {}
                                    override fun onAnimationEnd(animation: Animator) {
                                        isAnimating = false
                                    }

                                    override fun onAnimationCancel(animation: Animator) {}
                                    override fun onAnimationRepeat(animation: Animator) {}
                                }).setStartDelay(0).start()
                            }
                        }
                    }
                    // Fades the mask with distance: y = -400 on a 2000-pixel screen gives perc 20
                    // and alpha 0.9, and a full screen of offset gives only 0.5.
                    val perc = 100 * Math.abs(view.y) / screenHeight
                    val alpha = (1 - perc * 0.005).toFloat()
                    mask!!.animate().alpha(alpha).setDuration(0).start()
                    // Zero duration puts the view under the finger at once.
                    view
                            .animate()
                            .y(event.rawY + dY)
                            .setDuration(0)
                            .start()
                }
            }
            MotionEvent.ACTION_UP -> {
                newMillis = System.currentTimeMillis()
                val timeTaken = newMillis - startMillis
                // Release position as a percentage of screen height. At y = -300 on 2000 pixels py
                // is -15, so a release within 200 ms closes upward; y = 500 gives 25 and snaps
                // back, and y = 700 gives 35 and closes downward.
                val py = 100 * view.y / screenHeight
                if (timeTaken <= 200 && py < -10.0f) {
                    close(view)
                } else if (py > -30 && py < 30) {
                    mask!!.animate().alpha(1f).setDuration(300).start()
                    view.animate().y(0f).setDuration(300).start()
                    // The menu returns after a 300 ms delay, once the snap-back has finished.
                    nav_menus!!.animate().alpha(1f).setDuration(100).setStartDelay(300).start()
                } else {
                    close(view)
                }
            }
        }
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(activity, R.color.black)
        }
        val fBox = view.findViewById<FrameLayout>(R.id.fbox)
        // Focus goes to the root frame box when the view is shown.
        fBox.requestFocus()
        // The listener is told last, after the status bar and focus are set up.
        if (defaultListener != null) defaultListener!!.onViewCreated()
    }

    fun setListener(defaultListener: Listener?) {
        this.defaultListener = defaultListener
    }

    companion object {
        internal var launch_count = 0
        internal var adExposureTime: Long = 0
        internal var rated = false
        /**
         * Read fresh on each access from the system display metrics.
         */
        val screenHeight: Int
            get() = Resources.getSystem().displayMetrics.heightPixels

        /**
         * The listener is set directly on the instance rather than in the arguments, so a fragment
         * the system recreates from its arguments has no listener.
         */
        fun createInstance(item: GalleryList, album: GalleryList, defaultListener: Listener?): FullScreenImageViewerFragment_BK2 {
            val fullScreenImageViewerFragment = FullScreenImageViewerFragment_BK2()
            val args = Bundle()
            args.putSerializable("item", item)
            args.putSerializable("album", album)
            fullScreenImageViewerFragment.setListener(defaultListener)
            fullScreenImageViewerFragment.arguments = args
            return fullScreenImageViewerFragment
        }

        @JvmStatic
        fun onQualityChosen(fragment: FullScreenImageViewerFragment_BK2, items: Array<CharSequence>, dialog: DialogInterface, which: Int) {
            fragment.onImageQualitySelected(items[which].toString())
        }
    }
}
