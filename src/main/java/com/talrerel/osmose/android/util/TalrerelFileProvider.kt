package com.talrerel.osmose.android.util

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * Hands the files the app wrote (in its own internal or external storage) to other apps as
 * content URIs, under the authority <package>.fileprovider.
 */
class TalrerelFileProvider : FileProvider() {

    companion object {
        /** The content URI of the file at this path, readable by the app it is sent to. */
        @JvmStatic
        fun getUriForFile(context: Context, path: String): Uri =
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(path))
    }
}
