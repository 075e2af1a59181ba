/*
 * Shows one gallery picture full screen in a zoomable Fresco view. createInstance puts the item
 * and album in the arguments bundle and gives the listener straight to the new instance. onCreate
 * reads both items back. onCreateView then attaches the zoom controller and tap handler, starts
 * the load and installs a fit-center hierarchy with a progress bar.
 */
package com.telriza.tamilactressalbum.ui

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.telriza.tamilactressalbum.R
import com.telriza.tamilactressalbum.models.GalleryList
import com.telriza.tamilactressalbum.tools.MySharedPreferences
import com.telriza.tamilactressalbum.zoomable.AnimatedZoomableController
import com.telriza.tamilactressalbum.zoomable.ZoomableController
import com.telriza.tamilactressalbum.zoomable.ZoomableDraweeView

class FullScreenImageViewerFragment : Fragment() {

    private var album: GalleryList? = null
    internal var picture: GalleryList? = null

	internal var image: ZoomableDraweeView? = null
	private var quality: String? = FullscreenPager.QUALITY
	private var listener: Listener? = null
	internal var lowResUri: Uri? = null
	internal var selectUri: Uri? = null
	internal lateinit var mySharedPreferences: MySharedPreferences
	internal var zoomableController: ZoomableController? = AnimatedZoomableController.newInstance()
	
	
	companion object {
		internal var rated = false
		internal var launch_count = 0
		// Item and album are serialized under the keys "item" and "album" that onCreate reads
		// back, while the listener lives only in a field.
		fun createInstance(item: GalleryList, album:GalleryList, listener: Listener): FullScreenImageViewerFragment {
			val fragment = FullScreenImageViewerFragment()
            fragment.setListener(listener)
			val args = Bundle()
            args.putSerializable("item", item)
			args.putSerializable("album", album)
            fragment.arguments = args
            return fragment
		}
	}
	
	
	private fun setListener(listener: Listener) {
		this.listener = listener
	}
	
	override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        picture = requireArguments().getSerializable("item") as GalleryList
        @Suppress("DEPRECATION")
        album = requireArguments().getSerializable("album") as GalleryList
	}
	
	
	@SuppressLint("ClickableViewAccessibility")
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val rootView = inflater.inflate(R.layout.fullscreen_image_viewer2, container, false)
		
		val image = rootView.findViewById(R.id.image) as ZoomableDraweeView?
		this.image = image
		image?.setZoomableController(zoomableController)
		image?.setOnTouchListener {
		    _, motionEvent ->
				val action = motionEvent.action
				if (action == MotionEvent.ACTION_UP) {
					// Taps are only forwarded while the image is not zoomed
					if (zoomableController != null && zoomableController!!.scaleFactor == 1f) {
						if (listener != null)
							listener!!.onTouch()
					}
				}
			// Returning false leaves the event unconsumed, so the zoomable view still gets it for
			// pinch and pan.
			false
		}
			
		loadImage()
		
		// The hierarchy is built after loadImage has set the controller, and the progress bar
		// shows while the request runs.
		val builder = GenericDraweeHierarchyBuilder(resources)
		builder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
		builder.setProgressBarImage(ImageLoadProgressBar())
		val hierarchy = builder.build()
		image?.setHierarchy(hierarchy)
		
		
		return rootView
	}
	
	/**
	 * Uses the quality field, which starts from FullscreenPager.QUALITY, and falls back to "VHQ"
	 * only when that is null.
	 */
	private fun loadImage() {
		if (quality != null)
			this.loadImage(quality!!)
		else
			loadImage("VHQ")
	}
	
	private fun loadImage(quality: String) {
		// The "&" means the image string is expected to carry a query already, so "img?id=5" with
		// "VHQ" becomes "img?id=5&type=VHQ".
		val uri = Uri.parse(picture?.image + "&type=" + quality)
		selectUri = uri
		try {
			val request = ImageRequestBuilder
				.newBuilderWithSource(uri)
				.build()
			val controllerBuilder = Fresco.newDraweeControllerBuilder()
			controllerBuilder.setImageRequest(request)
			// Animated images play as soon as they finish loading.
			controllerBuilder.setAutoPlayAnimations(true)
			val controller = controllerBuilder.build()
			if (image != null) {
				image!!.setController(controller)
			}
		} catch (oom: OutOfMemoryError) {
			oom.printStackTrace()
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}
	
	/**
	 * Implemented by the host to react to a tap on an image at scale 1.
	 */
	interface Listener {
		fun onTouch()
	}
}
