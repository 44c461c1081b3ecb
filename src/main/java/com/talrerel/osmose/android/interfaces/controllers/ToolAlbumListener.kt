package com.talrerel.osmose.android.interfaces.controllers

/** A view of the album tool, attached to its [ToolAlbumController]. */
interface ToolAlbumListener
