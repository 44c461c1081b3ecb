/*
 * Runnable that makes the model's controller load the previous theme item under the given theme
 * id, with two empty lists. It throws when run if the optional is absent or the controller is
 * null.
 */
package com.talrerel.osmose.core.configurator.loading

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem

internal class ThemeRestorer(
    private val model: ConfiguratorModel,
    private val themeId: Long,
    private val previousTheme: Optional<PartChooserItem>
) : Runnable {

    override fun run() {
        val controller = model.controller!!
        controller.loadItem(themeId, previousTheme.get(), emptyList(), emptyList())
    }
}
