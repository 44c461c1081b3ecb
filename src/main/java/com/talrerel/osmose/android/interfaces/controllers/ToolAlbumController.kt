package com.talrerel.osmose.android.interfaces.controllers

import com.talrerel.osmose.android.listeners.PhotoClickListener
import com.talrerel.osmose.core.model.objects.server.Photo

/**
 * The controller of the 3D screen's album tool: lists the photos of the shown furniture to its
 * listeners, and opens a clicked photo full screen.
 */
interface ToolAlbumController : PhotoClickListener {
    /** Readies the controller on its first attach, and adds the listener when one is given. */
    fun initAndAttach(listener: ToolAlbumListener?)

    fun detachListener(listener: ToolAlbumListener)

    fun photosToDisplay(): List<Photo>

    /** Closes the full-screen photo; true when one was shown. */
    fun closeFullscreenView(): Boolean
}
