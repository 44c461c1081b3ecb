/*
 * Shows photos supplied by a controller in a recycler list that falls back to an empty view. On
 * attach the fragment looks up its controller and registers itself. onCreate then builds the
 * adapter and adds that controller as its listener, so attach must come first. onCreateView wires
 * the adapter into the recycler. updateContent pulls the photo list from the controller and
 * replaces the adapter's items. On detach the fragment unregisters and drops the controller.
 */
package com.talrerel.osmose.android.activities.visualization

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talrerel.osmose.android.activities.fragments.BaseFragmentKt
import com.talrerel.osmose.android.adapters.PhotoAdapter as SimplePhotoAdapterRecycler
import com.talrerel.osmose.android.interfaces.controllers.ToolAlbumController
import com.talrerel.osmose.android.interfaces.controllers.ToolAlbumListener
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.util.ResourcesUtils
import com.talrerel.osmose.android.util.recycler.RecyclerBuilder
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.core.enums.PhotoStyle
import com.talrerel.osmose.core.model.objects.server.Photo

/**
 * Fragment that displays the photos of the album tool.
 *
 * Defined in project R.layout.fragment_album
 *
 * This fragment is a [Fragment] subclass which use a [SimplePhotoAdapterRecycler], [Photo], and a [RecyclerView].
 *
 * Use the [ToolAlbum.newInstance] factory method to create instance of this fragment.
 */
class ToolAlbum : BaseFragmentKt<ToolAlbum.AlbumView>(), ToolAlbumListener {
    private var controller: ToolAlbumController? = null
    private var adapter: SimplePhotoAdapterRecycler? = null

    override fun createViewInternal(root: View): AlbumView = AlbumView(root)

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // targetedController must be non-null here, and the looked-up controller must be a
        // ToolAlbumController or the cast throws.
        this.controller = baseController.controllerFor(targetedController!!) as ToolAlbumController
        controller!!.initAndAttach(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Relies on the controller set in onAttach. The controller is added as a listener of the
        // adapter.
        adapter = SimplePhotoAdapterRecycler(this)
                .setItemSize(resources.getDimensionPixelOffset(R.dimen.configurator_sideview_album_photo_size))
                .setScaleType(PhotoStyle.FIT_CENTER)
                .setBitmapConfig(Bitmap.Config.ARGB_8888)
                .addListener(controller!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_album, container, false)
        initView(root, savedInstanceState)

        // Runs only when the view content exists. The builder adds a 6 dp decoration converted to
        // pixels and uses emptyView for an empty list.
        withViewOrSkip {
            val builder = RecyclerBuilder.createCaching(recycler, adapter)
                    .disableItemAnimations()
                    .addDecoration(ResourcesUtils.dpToPx(this.context, 6))
                    .setEmptyView(emptyView)
            addRecyclerBuilder(builder)
        }

        return root
    }

    override fun onDetach() {
        // Unregisters this fragment from the controller before dropping the reference.
        if (controller != null) controller!!.detachListener(this)
        controller = null
        super.onDetach()
    }

    fun updateContent() {
        withViewOrSkip {
            // Each photo becomes an item whose index is its position in the controller's list,
            // starting at 0. For example, three photos get indexes 0, 1 and 2, and an empty list
            // yields no items.
            val panoramaPhotos: List<Photo> = controller!!.photosToDisplay()
            val items: MutableList<SimplePhotoAdapterRecycler.PhotoItem> = ArrayList()
            var index = 0
            for (panoramaPhoto: Photo in panoramaPhotos) {
                items.add(adapter!!.createItem(index++, panoramaPhoto))
            }
            adapter!!.updateItems(items)
        }
    }

    /** Refreshes the album's photos from its controller when run. */
    class ContentUpdater(private val album: ToolAlbum) : Runnable {
        override fun run() = album.updateContent()
    }

    /** Takes the updater that refreshes the photos and runs it at once. */
    fun setContentUpdater(updater: ContentUpdater) = updater.run()

    class AlbumView(root: View) : FragmentViewContent(root) {
        internal lateinit var recycler: RecyclerView
        internal lateinit var emptyView: View

        // Looks up the list and the platform's standard empty-view id in the inflated root. Both
        // views must exist before these lateinit fields are read.
        override fun bindViews(savedState: Bundle?) {
            recycler = root.findViewById(R.id.recycler)
            emptyView = root.findViewById(android.R.id.empty)
        }
    }

    companion object {
        fun newInstance(): ToolAlbum = ToolAlbum()
    }
}
