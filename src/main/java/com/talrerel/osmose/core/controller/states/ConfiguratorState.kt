package com.talrerel.osmose.core.controller.states

import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem

/**
 * State of the configurator screen. Here: what its listeners receive, that is the loading
 * progress of a chosen item, the reasons a part is loaded or unloaded, the tutorial steps.
 */
class ConfiguratorState {

    /** Steps of a chosen item, from its download to its display in the 3D view. */
    enum class ItemLoadingStep {
        DOWNLOADING,
        LOADING_IN_3D,
        DONE,
        ERROR,
    }

    enum class PartLoadReason {
        WILL_LOAD_FROM_CACHE,
        ADDED,
        WILL_REMOVE_FROM_3D,
        FINISH_CACHE_UNLOADING,
    }

    enum class TutorialState {
        IDLE,
        WAITING_FOR_FIRST_LOAD,
        FIRST_LOAD_FINISHED,
    }

    /** Loading progress of one item chosen for one configuration; sizes are in bytes. */
    class ItemLoadingProgress(var status: ItemLoadingStep) {
        var totalSize: Long = 0
        var downloadedSize: Long = 0

        val bytesRemaining: Long
            get() = totalSize - downloadedSize

        companion object {
            /** Key of the progress of an item chosen for the configuration of the given instance id. */
            @JvmStatic
            fun key(configurationInstanceId: Long, item: PartChooserItem): Any = Pair(configurationInstanceId, item)
        }
    }
}
