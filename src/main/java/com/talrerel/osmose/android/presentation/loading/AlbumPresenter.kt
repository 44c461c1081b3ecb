package com.talrerel.osmose.android.presentation.loading

import com.talrerel.osmose.android.adapters.FurnitureDescriptionAdapter.FurnitureDescViews
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation

/**
 * The presenter of a furniture's album (the datasheet's controller), which a catalog navigation
 * hands to the album screens it opens.
 */
interface AlbumPresenter {
    /**
     * What the datasheet shows: its furniture (with the parametric information it was opened
     * with), the loaded configuration and the description tabs built from it.
     */
    class DatasheetData {
        @JvmField
        var configuration: Configuration? = null
        var furnitureId: Long? = null
        var parametricInformation: ParametricInformation? = null
        val items: MutableList<FurnitureDescViews> = ArrayList()
        var photoEnabled = false
        var presentationEnabled = false

        fun isLoaded(): Boolean = configuration != null

        /** Forgets the furniture, its configuration and its tabs. */
        fun clear() {
            configuration = null
            furnitureId = null
            parametricInformation = null
            items.clear()
            photoEnabled = false
            presentationEnabled = false
        }
    }

    val data: DatasheetData

    /** A LoadingCallback is told to retry once the configuration is loaded again. */
    fun attachListener(l: Any)

    fun detachListener(l: Any)

    /** Loads the furniture's configuration (with the parametric information, if any). */
    fun setFurnitureId(id: Long, parametricInformation: ParametricInformation?)

    /** The album opens on the photo at the position: its LoadingListeners are told. */
    fun dispatchOpenAlbum(itemPosition: Int)

    /** The album is done with: its listeners close it. */
    fun dispatchCloseAlbum()

    /** Whether the datasheet may show its button opening the furniture in 3D. */
    fun authorize3dButton(): Boolean
}
