/*
 * Describes one project navigation target as a display mode plus an optional project id. The item
 * can be compared, hashed and carried in a Parcel. Equality and the hash use only those two
 * fields, so the lazily loaded project never affects them.
 */
package com.talrerel.osmose.android.runtimeObjects.navigation.projects

import android.os.Parcel
import android.os.Parcelable
import com.talrerel.osmose.android.runtimeObjects.navigation.BaseNavigation
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.utils.ObjectUtils as EqualityUtils

class ProjectNavigationItem(
    @JvmField val displayMode: DisplayMode,
    val projectId: Long? = null
) : Parcelable, BaseNavigation.NavigationItem {
    /**
     * Looked up from DataLayer on first access and kept for later reads. It is null without any
     * lookup when projectId is null.
     */
    val project: Project? by lazy {
        projectId?.let { DataLayer.projects().getProjectNow(it) }
    }

    override fun reloadSearchOnExit() = false

    override fun equals(other: Any?): Boolean {
        if (other != null && other is ProjectNavigationItem) {
            if (!EqualityUtils.areEqual(displayMode, other.displayMode)) {
                return false
            }
            return EqualityUtils.areEqual(projectId, other.projectId)
        }
        return false
    }

    override fun hashCode(): Int {
        // Starts from a seed of 0, folds in displayMode, then folds in projectId. These are the
        // same two fields that equals compares.
        return EqualityUtils.hash(EqualityUtils.hash(0, displayMode), projectId)
    }

    enum class DisplayMode {
        PROJECT_LIST,
        SEARCH_RESULT,
        SINGLE_PROJECT
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The mode is written by name, so createFromParcel must rebuild it with valueOf.
        dest.writeString(displayMode.name)
        // A 1 or 0 flag precedes the optional id so the reader knows whether a long follows. The
        // read order must match this write order.
        if (projectId != null) {
            dest.writeInt(1)
            dest.writeLong(projectId)
        } else {
            dest.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<ProjectNavigationItem> {
        override fun createFromParcel(parcel: Parcel): ProjectNavigationItem {
            // Arguments are evaluated left to right: the name first, then the flag, then the long
            // only when the flag is nonzero.
            return ProjectNavigationItem(
                DisplayMode.valueOf(parcel.readString()!!),
                if (parcel.readInt() != 0) parcel.readLong() else null
            )
        }

        override fun newArray(size: Int): Array<ProjectNavigationItem?> {
            return arrayOfNulls(size)
        }
    }
}
