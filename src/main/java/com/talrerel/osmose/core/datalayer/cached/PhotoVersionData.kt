/*
 * Holds photo versions for one document and catalog, grouped by language, and picks one version by
 * language and then by orientation. chooseLang copies one language's versions into groups keyed by
 * orientation, and chooseOrientation reads from those groups. As a result, chooseOrientation
 * returns null until chooseLang has filled the orientation asked for.
 */
package com.talrerel.osmose.core.datalayer.cached

import com.talrerel.osmose.core.cache.BaseDataLayer
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.datalayer.providers.cache.PhotoVersionProvider

public class PhotoVersionData public constructor(
    instance: DataLayer
) : BaseDataLayer(instance) {

    private class PhotoVersions(
        val documentId: Long,
        val catalogId: Long
    ) {
        /**
         * Both maps keep insertion order and accept a null key for a missing language or
         * orientation.
         */
        private val versionsByLanguage: MutableMap<String?, MutableList<PhotoVersionProvider.PhotoVersion>> =
            LinkedHashMap()
        private val versionsByOrientation: MutableMap<String?, MutableList<PhotoVersionProvider.PhotoVersion>> =
            LinkedHashMap()

        internal fun containsLang(langId: String?): Boolean {
            return versionsByLanguage.containsKey(langId)
        }

        /**
         * Calling this again with another language appends to the existing orientation groups
         * instead of replacing them.
         */
        internal fun chooseLang(langId: String?) {
            val photoVersions: List<PhotoVersionProvider.PhotoVersion>? =
                versionsByLanguage[langId]
            if (photoVersions != null) {
                for (version in photoVersions) {
                    val orientation = version.orientation
                    var samePhotoVersions: MutableList<PhotoVersionProvider.PhotoVersion>? = versionsByOrientation[orientation]
                    if (samePhotoVersions == null) {
                        samePhotoVersions = ArrayList()
                        versionsByOrientation[orientation] = samePhotoVersions
                    }
                    samePhotoVersions.add(version)
                }
            }
        }

        internal fun chooseOrientation(orientation: String?): PhotoVersionProvider.PhotoVersion? {
            val samePhotoVersions: List<PhotoVersionProvider.PhotoVersion>? = versionsByOrientation[orientation]
            // A group is only created together with an add, so a stored list is never empty.
            // first() therefore returns the earliest version added for that orientation.
            return samePhotoVersions?.first()
        }
    }
}
