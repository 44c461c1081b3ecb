/*
 * Loads a furniture configuration by id and turns it into the ordered list of datasheet items the
 * view shows. setFurnitureId clears the shared data, records the id and parametric info, and
 * starts an asynchronous load tracked by the subscription helper. On success ConfigurationConsumer
 * stores the configuration, builds the items with loadViewsList and calls onRetry on each album
 * callback; failures go to onError. The id and parametric info are saved in the state bundle, and
 * restoring a saved id runs the load again.
 */
package com.talrerel.osmose.android.activities.settings

import android.os.Bundle
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment
import com.talrerel.osmose.android.adapters.FurnitureDescriptionAdapter
import com.talrerel.osmose.android.interfaces.controllers.BaseView
import com.talrerel.osmose.android.presentation.loading.AlbumPresenter
import com.talrerel.osmose.android.presentation.loading.LoadingCallback
import com.talrerel.osmose.android.presentation.loading.LoadingListener
import com.talrerel.osmose.android.util.ErrorConverter
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.controller.utils.ConfigurationLoader
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.functions.Consumer
import java.util.HashSet

internal class DatasheetControllerImpl(instanceKey: BaseView.ViewKey) : BaseControllerImpl(instanceKey), AlbumPresenter {

    /**
     * Shared state: cleared and refilled by setFurnitureId and onRestore, then given its
     * configuration, items and enabled flags by the load callbacks.
     */
    override val data = AlbumPresenter.DatasheetData()
    private val mListeners = ListenerManager()
    private val subscriptions = SubscriptionHelper()

    /**
     * Sets, so attaching the same listener twice keeps one entry; an object implementing both
     * interfaces is held in both sets.
     */
    private class ListenerManager {
        val base = HashSet<LoadingListener>()
        val album = HashSet<LoadingCallback>()
    }

    companion object {

        private const val FURNITURE_ID_KEY = "Datasheet_Furniture_Id_Key"

        private const val PARAMETRIC_KEY = "Datasheet_Parametric_Key"

        private fun hasPhoto(furniture: Furniture): Boolean = furniture.mainPhoto().isPresent

        /**
         * Fills the given [Configuration] before storing it.
         */
        private fun setConfiguration(controller: DatasheetControllerImpl, config: Configuration) {
            // The error consumer is passed before the success consumer here, the reverse of the
            // order used in setFurnitureId's load call.
            ConfigurationLoader.fillConfiguration(controller.subscriptions, config,
                    ThrowableConsumer(controller),
                    ConfigurationConsumer(controller)
            )
        }

        /**
         * Handle loading errors.
         *
         * @param throwable Error description to use.
         */
        private fun onError(controller: DatasheetControllerImpl, throwable: Throwable) {
            // Errors are reported through baseActivity only while the controller is attached,
            // otherwise they are dropped.
            if (controller.isAttached()) {
                controller.baseActivity.onError(ErrorConverter.toTalrerelError(throwable, controller.baseActivity))
            }
        }

        /**
         * Builds the list of [FurnitureDescTabs] items from the configuration's furniture.
         */
        private fun loadViewsList(controller: DatasheetControllerImpl) {
            // Requires the configuration to be set; ConfigurationConsumer assigns it just before
            // calling this method.
            val config = controller.data.configuration!!
            val furniture = config.furniture()
            val catalog = furniture.catalog()
            // The remove and add below act on the list returned by the catalog.
            val tabs = catalog.furnitureDescriptionTabs

            /**
             * We want the album tab to be first.
             */
            if (tabs.contains(FurnitureDescTabs.ServerTabs.ALBUM)) {
                // Example: [DETAILS, ALBUM, MORE_DETAILS] becomes [ALBUM, DETAILS, MORE_DETAILS].
                tabs.remove(FurnitureDescTabs.ServerTabs.ALBUM)
                tabs.add(0, FurnitureDescTabs.ServerTabs.ALBUM)
            }
            // Incremented on each item added, so the numbers run 0, 1, 2... in the order items are
            // appended.
            var nbTab = 0
            // A divider is always the first item added, numbered 0.
            controller.data.items.add(FurnitureDescriptionAdapter.FurnitureDescViews(FurnitureDescTabs.DIVIDER, nbTab++))
            if (hasPhoto(furniture))
                controller.data.photoEnabled = true

            for (furnitureDescLabel in tabs) {
                when (furnitureDescLabel) {
                    FurnitureDescTabs.ServerTabs.ALBUM -> {
                        // Without an album the ALBUM tab adds nothing, not even its divider.
                        if (furniture.hasAlbum()) {
                            controller.data.items.add(FurnitureDescriptionAdapter.FurnitureDescViews(FurnitureDescTabs.ALBUM, nbTab++))
                            controller.data.items.add(FurnitureDescriptionAdapter.FurnitureDescViews(FurnitureDescTabs.DIVIDER, nbTab++))
                        }
                    }
                    // Example: detailsCount 3 and a present description add DETAILS_MORE,
                    // FULL_DESC and DIVIDER; with no details, description or collection only the
                    // DIVIDER is added.
                    FurnitureDescTabs.ServerTabs.MORE_DETAILS -> {
                        if (furniture.detailsCount() > 0)
                            controller.data.items.add(FurnitureDescriptionAdapter.FurnitureDescViews(FurnitureDescTabs.DETAILS_MORE, nbTab++))
                        if (furniture.description().isPresent || furniture.hasCollection())
                            controller.data.items.add(FurnitureDescriptionAdapter.FurnitureDescViews(FurnitureDescTabs.FULL_DESC, nbTab++))
                        controller.data.items.add(FurnitureDescriptionAdapter.FurnitureDescViews(FurnitureDescTabs.DIVIDER, nbTab++))
                    }
                    // A single item, with no divider after it.
                    FurnitureDescTabs.ServerTabs.DETAILS -> controller.data.items.add(FurnitureDescriptionAdapter.FurnitureDescViews(FurnitureDescTabs.DETAILS, nbTab++))
                    FurnitureDescTabs.ServerTabs.PRESENTATION ->

                        /*
                         * No FurnitureDescTabs.PRESENTATION item is added to items, the presentation is only enabled.
                         */
                        if (hasPhoto(furniture))
                            controller.data.presentationEnabled = true
                    else -> {
                        // An unhandled tab is reported as an error and the loop goes on with the
                        // remaining tabs.
                        val talrerelError = ErrorBuilder.Builder.fromThrowable(IllegalArgumentException("ServerTab not handled : " + furnitureDescLabel.name)).error
                        controller.baseActivity.onError(talrerelError)
                    }
                }
            }
        }
    }

    /**
     * Does nothing when already attached; otherwise picks the opening mode from the instance key's
     * drawer flag and marks the controller ready.
     */
    override fun init() {
        if (isAttached()) {
            return
        }
        fragmentOpeningMode = if (instanceKey.isInDrawer) BaseFragment.FragmentOpeningMode.DRAWER else BaseFragment.FragmentOpeningMode.NORMAL
        ready = true
    }

    override fun onRestore(stateBundle: Bundle?) {
        super.onRestore(stateBundle)
        if (stateBundle != null) {
            data.clear()
            // A missing key yields null, in which case no load is started and data stays cleared.
            val furnitureId = stateBundle.getSerializable(convertSavedStateTag(FURNITURE_ID_KEY)) as Long?
            if (furnitureId != null) {
                val parametricInformation = stateBundle.getSerializable(convertSavedStateTag(PARAMETRIC_KEY)) as ParametricInformation?
                setFurnitureId(furnitureId, parametricInformation)
            }
        }
    }

    override fun onSave(outState: Bundle) {
        super.onSave(outState)
        // Written even when null, so a restore after an unloaded state finds no id.
        outState.putSerializable(convertSavedStateTag(FURNITURE_ID_KEY), data.furnitureId)
        outState.putSerializable(convertSavedStateTag(PARAMETRIC_KEY), data.parametricInformation)
    }

    override fun attachListener(l: Any) {
        // Two separate checks, not else-if, so an object implementing both interfaces is
        // registered in both sets.
        if (l is LoadingCallback) mListeners.album.add(l)
        if (l is LoadingListener) mListeners.base.add(l)
    }

    override fun detachListener(l: Any) {
        // Removed from both sets without a type check; removing an absent listener changes
        // nothing.
        mListeners.album.remove(l)
        mListeners.base.remove(l)
    }

    override fun onDestroy() {
        // Stops the loads tracked by the helper before the base teardown.
        subscriptions.unsubscribe()
        super.onDestroy()
    }

    override fun setFurnitureId(id: Long, parametricInformation: ParametricInformation?) {
        // Cleared first so items and flags from a previous furniture are not mixed with the new
        // ones.
        data.clear()
        data.furnitureId = id
        data.parametricInformation = parametricInformation
        // Guava's fromNullable turns a null parametricInformation into an absent Optional.
        ConfigurationLoader.load(id, Optional.fromNullable(parametricInformation), subscriptions,
                Consumer<Configuration> { config -> setConfiguration(this@DatasheetControllerImpl, config) },
                Consumer<Throwable> { throwable -> onError(this@DatasheetControllerImpl, throwable) }
        )
    }

    override fun dispatchOpenAlbum(itemPosition: Int) {
        // The item position is passed to each base listener as its progress value.
        for (listener in mListeners.base) listener.onProgress(itemPosition)
    }

    override fun dispatchCloseAlbum() {
        for (listener in mListeners.base) listener.onDone()
    }

    /**
     * Identity comparison: false only for the two in-visualization datasheet keys, true for any
     * other key.
     */
    override fun authorize3dButton(): Boolean =
            ((instanceKey
            !== BaseView.ViewKey.DATASHEET_IN_VISUALIZATION
            && instanceKey
            !== BaseView.ViewKey.DATASHEET_REPLACEMENT_IN_VISUALIZATION))

    internal class ConfigurationConsumer(private val controller: DatasheetControllerImpl) : Consumer<Configuration> {
        // The configuration must be stored before loadViewsList reads it, and callbacks are told
        // only once the items are built.
        override fun accept(config: Configuration) {
            controller.data.configuration = config
            loadViewsList(controller)
            for (l in controller.mListeners.album)
                l.onRetry()
        }
    }

    internal class ThrowableConsumer(private val controller: DatasheetControllerImpl) : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            onError(controller, throwable)
        }
    }
}
