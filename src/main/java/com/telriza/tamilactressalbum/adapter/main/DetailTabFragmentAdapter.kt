/*
 * Binds a list of GalleryList entries to four kinds of rows, chosen by each item's type string:
 * titled image cards, picture cards with favorite, share and download buttons, a loader row and a
 * native ad row. getItemViewType maps the type to a view-type number, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder switches on the same string to fill the row. Images
 * load through Fresco, and the loadImages flag decides whether picture rows request images and
 * whether ads are placed. One animator and one ad view are shared by all rows, so binding one row
 * can take them from another. Clicks reach the single OnItemClickListener set with
 * setOnItemClickListener.
 */
package com.telriza.tamilactressalbum.adapter.main

import android.animation.AnimatorInflater
import android.animation.ObjectAnimator
import android.app.Activity
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.telriza.tamilactressalbum.R
import com.telriza.tamilactressalbum.models.GalleryList
import com.telriza.tamilactressalbum.tools.NativeAds
import com.telriza.tamilactressalbum.ui.ImageLoadProgressBar

/**
 * activity is used for inflation, the animator and the ad singleton; itemList is only read by
 * position here, so whoever changes its contents must also notify the adapter.
 */
class DetailTabFragmentAdapter(
    internal var activity: Activity,
    private val itemList: List<GalleryList>,
    var loadImages: Boolean
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * A single animator serves the whole adapter; the cast fails at construction if the resource
     * is not an ObjectAnimator, and init makes it loop forever at 1000 ms per cycle with a linear
     * interpolator.
     */
    var flipping: ObjectAnimator = AnimatorInflater.loadAnimator(activity, R.animator.flipping) as ObjectAnimator
    /**
     * Assigned in init from the NativeAds instance for this activity; its adView ends up in
     * whichever ad row was bound last.
     */
    val nativeAds: NativeAds

    /**
     * Only called for items of type "list", whose holders are always MyViewHolder, so the cast
     * holds for them.
     */
    private fun bindListItem(item: GalleryList, viewHolder: RecyclerView.ViewHolder) {
        viewHolder as MyViewHolder

        // aspect must be non-null: the !! throws here, outside the try below, and aborts the whole
        // bind.
        viewHolder.image.aspectRatio = item.aspect!!

        if (item.type == "list") {
            viewHolder.name.visibility = View.VISIBLE
            viewHolder.name.text = item.title

        }

        // Parsing, request building and controller setup are wrapped so a bad URL or an
        // OutOfMemoryError leaves the row without an image instead of crashing; both are only
        // printed.
        try {
            val uri: Uri = Uri.parse(
                item.image + "&t=p"
            )
            val request = ImageRequestBuilder.newBuilderWithSource(uri)
                .build()

            viewHolder.image.hierarchy.setProgressBarImage(ImageLoadProgressBar())

            val controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(viewHolder.image.controller)
                .build()
            viewHolder.image.controller = controller
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        }


    }

    /**
     * Used for every type other than "list", "2" and "ad"; the favorite button's selected state
     * mirrors item.favorite.
     */
    private fun bindPicsItem(item: GalleryList, viewHolder: RecyclerView.ViewHolder) {
        viewHolder as MyPicsViewHolder
        viewHolder.favorite.isSelected = item.favorite

        // The animator has one target, so starting it here moves the flip onto this row's favorite
        // button and off any earlier one; a row with animation false ends it while it runs, even
        // when the target belongs to another row.
        if (item.animation) {
            flipping.target = viewHolder.favorite
            flipping.start()
        } else if (flipping.isRunning) {
            flipping.end()
        }

        // With loadImages false no request is made and the view keeps whatever controller it
        // already had.
        if (loadImages) {


            try {
                // Here a null image throws through the !!, and the catch below prints it and
                // leaves the image unchanged.
                val uri: Uri = Uri.parse(
                    item.image!! + "&t=p"
                )
                val request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .build()

                viewHolder.image.hierarchy.setProgressBarImage(ImageLoadProgressBar())

                val controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(viewHolder.image.controller)
                    .build()
                viewHolder.image.controller = controller
            } catch (e: Exception) {
                e.printStackTrace()
            } catch (e: OutOfMemoryError) {
                e.printStackTrace()
            }

        }


    }

    /**
     * Does nothing while loadImages is false. Otherwise it empties the holder's frame and moves
     * the one shared ad view into it; a View may have only one parent, so its old parent is
     * emptied first, which leaves any earlier ad row blank.
     */
    private fun populateAd(holder: AdViewHolder) {
        if (loadImages) {
            val view: View? = nativeAds.adView
            holder.layout.removeAllViews()
            val parent = view?.parent as ViewGroup?
            parent?.removeAllViews()
            if (view != null) {
                holder.layout.addView(view)
            }
        }
    }


    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * "list" gives 1, "2" gives 2, "ad" gives 4 and any other value gives 3; onCreateViewHolder
     * relies on these numbers, so both must change together.
     */
    override fun getItemViewType(position: Int): Int {
        return when (itemList[position].type) {
            "list" -> 1
            "2" -> 2
            "ad" -> 4
            else -> 3
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val listItem: GalleryList = itemList[position]
        // Switches on the same string as getItemViewType, so each branch receives the holder class
        // created for it; type "2" is a loader row with nothing to bind.
        when (listItem.type) {
            "list" -> {
                bindListItem(listItem, holder)
            }
            "2" -> {
            }
            "ad" -> {
                populateAd(holder as AdViewHolder)
            }
            else -> bindPicsItem(listItem, holder)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(activity)
        // Numbers outside 1 to 4 also fall back to a titled card.
        return when (viewType) {
            2 -> {
                LoaderViewHolder(
                    layoutInflater.inflate(
                        R.layout.loadmore_loader,
                        parent,
                        false
                    )
                )
            }
            3 -> {
                // The adapter is passed in so the holder's click listeners can reach
                // onItemClickListener and itemList.
                MyPicsViewHolder(
                    layoutInflater.inflate(
                        R.layout.detail_photos_pics_item_card,
                        parent,
                        false
                    ), this
                )
            }
            4 -> {
                AdViewHolder(
                    layoutInflater.inflate(
                        R.layout.native_ads_layout,
                        parent,
                        false
                    )
                )
            }
            1 -> {
                MyViewHolder(
                    layoutInflater.inflate(
                        R.layout.detail_photos_item_card,
                        parent,
                        false
                    ), this
                )
            }
            else -> MyViewHolder(
                layoutInflater.inflate(
                    R.layout.detail_photos_item_card,
                    parent,
                    false
                ), this
            )
        }
    }

    /**
     * Holds the loadmore_loader layout for type "2" items.
     */
    internal inner class LoaderViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    internal inner class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var layout = itemView.findViewById<FrameLayout>(R.id.nativeAdLayout)
    }

    internal class MyViewHolder(itemView: View, adapter: DetailTabFragmentAdapter) : RecyclerView.ViewHolder(itemView) {
        var image: SimpleDraweeView
        var name: TextView

        init {
            image = itemView.findViewById(R.id.image)

            name = itemView.findViewById(R.id.name)


            // The listener is built with the adapter and this holder.
            itemView.setOnClickListener(ViewHolderClickListener(adapter, this))


        }

        companion object {
        /**
         * Reports the item at the holder's current adapter position. A missing listener makes the
         * !! throw, and a position of -1 for an unbound holder makes the list lookup throw; both
         * are caught and the click is dropped.
         */
        @JvmStatic fun handleItemClick(adapter: DetailTabFragmentAdapter, holder: MyViewHolder, view: View) {
            try {
                adapter.onItemClickListener!!.onItemClick(
                    adapter.itemList[holder.adapterPosition],
                    holder.adapterPosition
                )
            } catch (ignored: Exception) {
            }
        }
        }
    }

    internal class MyPicsViewHolder(itemView: View, adapter: DetailTabFragmentAdapter) : RecyclerView.ViewHolder(itemView) {
        var image: SimpleDraweeView
        var favorite: ImageView
        var share: ImageView
        var download: ImageView

        init {
            image = itemView.findViewById(R.id.image)
            favorite = itemView.findViewById(R.id.favorite)
            share = itemView.findViewById(R.id.share)
            download = itemView.findViewById(R.id.download)

            // Each listener gets the adapter, this holder and an index: the primary one 0 for
            // favorite and 1 for download, the secondary one 0 for share and 1 for the whole card.
            favorite.setOnClickListener(DetailPicsPrimaryClickListener(adapter, this, 0))
            share.setOnClickListener(DetailPicsSecondaryClickListener(adapter, this, 0))
            download.setOnClickListener(DetailPicsPrimaryClickListener(adapter, this, 1))
            itemView.setOnClickListener(DetailPicsSecondaryClickListener(adapter, this, 1))

        }

        companion object {
        @JvmStatic fun handleFavoriteClick(
            adapter: DetailTabFragmentAdapter,
            holder: MyPicsViewHolder,
            view: View
        ) {
            try {
                // In this and the three handlers below a null listener is skipped by ?. instead of
                // throwing, so only a stale position reaches the catch.
                adapter.onItemClickListener?.onFavorite(
                    adapter.itemList[holder.adapterPosition], holder.adapterPosition
                )
            } catch (ignored: Exception) {
            }
        }

        @JvmStatic fun handleShareClick(adapter: DetailTabFragmentAdapter, holder: MyPicsViewHolder, view: View) {
            try {
                adapter.onItemClickListener?.onShare(
                    adapter.itemList[holder.adapterPosition], holder.adapterPosition
                )
            } catch (ignored: Exception) {
            }
        }

        @JvmStatic fun handleDownloadClick(
            adapter: DetailTabFragmentAdapter,
            holder: MyPicsViewHolder,
            view: View
        ) {
            try {
                adapter.onItemClickListener?.onDownload(
                    adapter.itemList[holder.adapterPosition], holder.adapterPosition
                )
            } catch (ignored: Exception) {
            }
        }

        @JvmStatic fun handleItemClick(adapter: DetailTabFragmentAdapter, holder: MyPicsViewHolder, view: View) {
            try {
                adapter.onItemClickListener?.onItemClick(
                    adapter.itemList[holder.adapterPosition], holder.adapterPosition
                )
            } catch (ignored: Exception) {
            }
        }
        }
    }


    /**
     * Read by every holder through its adapter reference; null until setOnItemClickListener is
     * called.
     */
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(item: GalleryList, pos: Int)
        fun onShare(item: GalleryList, pos: Int)
        fun onDownload(item: GalleryList, pos: Int)
        fun onFavorite(item: GalleryList, pos: Int)
    }


    /**
     * Runs after the property initializers above it, so flipping already exists when it is
     * configured here, and it is the only place nativeAds is assigned.
     */
    init {

        nativeAds = NativeAds.Companion!!.getInstance(activity)

        flipping.duration = 1000;
        flipping.repeatCount = ObjectAnimator.INFINITE;
        flipping.interpolator = LinearInterpolator()
    }


}
