package com.talrerel.osmose.android.presentation.loading;

/**
 * The presenter of a furniture's album (the datasheet's controller), which a catalog navigation
 * hands to the album screens it opens.
 */
public interface AlbumPresenter {
}
