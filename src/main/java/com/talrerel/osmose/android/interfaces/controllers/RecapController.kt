package com.talrerel.osmose.android.interfaces.controllers

import com.google.common.base.Optional
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener.Inputs
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import java.io.File

/**
 * The controller of a recap of the 3D screen's project: which of its configurations are selected,
 * which one is shown in detail, and the finish actions (add to cart, direct sends).
 */
interface RecapController : BaseView {
    /** What the recap shows: nothing, the list of configurations or one configuration's details. */
    enum class RecapViewState(
        private val list: Boolean,
        private val content: Boolean,
        private val backButton: Boolean
    ) {
        EMPTY(false, false, false),
        LIST(true, true, false),
        DETAILS_SINGLE(false, true, false),
        DETAILS_FROM_LIST(false, true, true);

        fun displayList(): Boolean = list

        fun hasContent(): Boolean = content

        /** Details opened from the list go back to it. */
        fun displayBackButton(): Boolean = backButton
    }

    /** Readies the controller on its first attach, and adds the listener when one is given. */
    fun initAndAttach(listener: RecapListener?)

    fun detachListener(listener: RecapListener)

    /** Starts the recap over a copy of the state's project. */
    fun initFromState(originalState: ProjectState)

    /** The project's configurations, each with whether it is selected. */
    fun configurations(): Map<Configuration, Boolean>

    fun project(): Project

    fun displayedConfiguration(): Optional<Configuration>

    fun setConfigurationSelected(configuration: Configuration, selected: Boolean)

    fun viewState(): RecapViewState

    fun hasSelectedConfigs(): Boolean

    /** Whether the finish buttons (add to cart, direct sends) can be used. */
    fun finishButtonsState(): Boolean

    fun displayDetailsFor(configuration: Configuration)

    fun displayConfigurationsList()

    fun goToCart()

    fun onVariantChanged()

    /** Runs the finish action of the origin (add to cart or a direct send) on the selection. */
    fun onProjectFinalize(projectPhoto: Optional<File>, origin: Inputs)
}
