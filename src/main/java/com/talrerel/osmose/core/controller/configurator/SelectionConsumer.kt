package com.talrerel.osmose.core.controller.configurator

import com.badlogic.gdx.utils.LongArray
import com.google.common.collect.Lists
import com.talrerel.osmose.core.controller.utils.TypeConverter
import io.reactivex.functions.Consumer

class SelectionConsumer(private val controller: ConfiguratorController) : Consumer<LongArray> {
    override fun accept(selection: LongArray) {
        val state = controller.data()
        // The top view is only closed when selecting actually changed the state; an unchanged
        // selection leaves the UI as it is. The engine's -1 is its "nothing selected" (ItemSelection).
        if (state.select(TypeConverter.toLongList(selection).filter { it != -1L }, true)) {
            // Lists toolboxes to keep open: the configuration one when the UI asks to keep it, the
            // catalog-replace one during replacement.
            Lists.newArrayList<ConfiguratorUI.Toolbox>().apply {
                if (controller.ui().keepConfigurationToolbox(controller.data().currentConfiguration())) add(
                    ConfiguratorUI.Toolbox.CONFIGURATION)
                if (controller.data().catalogState.isReplacement) add(ConfiguratorUI.Toolbox.CATALOG_REPLACE)
            }.also {
                // An empty project is passed for both flags of the close call.
                val projectEmpty = controller.data().project.allConfigurations().isEmpty()

                controller.ui().closeConfiguratorTopView(projectEmpty, projectEmpty,
                    *it.toTypedArray())
            }
        }
    }
}
