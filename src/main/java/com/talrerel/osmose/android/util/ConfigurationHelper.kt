/*
 * Loads a furniture configuration by id, then adds it to the cart or opens it in the 3D
 * configurator. Both public methods go through takeAction, which checks whether the configuration
 * is parametric but has no parametric information. If so, it opens the catalog screen for that
 * configuration, passing along the requested action, and reports false to onFinish instead of
 * running the action. Load errors go to onError.
 */
package com.talrerel.osmose.android.util

import android.app.Activity
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.NavigationItem as CatalogItem
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.controller.utils.ConfigurationLoader
import com.talrerel.osmose.core.controller.utils.ConfiguratorOpener
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.database.BookmarkService
import com.talrerel.osmose.core.tools.interfaces.Action0
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import io.reactivex.functions.Consumer

object ConfigurationHelper {

    fun addFurnitureToCart(
        activity: BaseActivity,
        subscriptions: SubscriptionHelper,
        furnitureId: Long,
        onFinish: ((Boolean) -> Unit)?,
        onError: (Throwable) -> Unit
    ) {
        // Parametric information is passed only when the loaded configuration has it, and the
        // furniture id is taken from that configuration rather than from furnitureId.
        takeAction(activity, subscriptions, furnitureId, onFinish, onError, CatalogItem.ItemAction.ADD_TO_CART) { configuration ->
            CartHelper.addFurnitureToCart(subscriptions, activity, activity,
                configuration.furniture().id(),
                if (configuration.hasParametricInformation())
                    Optional.of(configuration.parametricInformation())
                else
                    Optional.absent<ParametricInformation>()
            )
        }
    }

    fun openFurnitureIn3D(
        activity: Activity,
        subscriptions: SubscriptionHelper,
        furnitureId: Long,
        onFinish: ((Boolean) -> Unit)?,
        onError: (Throwable) -> Unit
    ) {
        // onFinish receives true only through the configurator's completion action, and
        // configurator errors are forwarded to onError.
        takeAction(activity, subscriptions, furnitureId, onFinish, onError, CatalogItem.ItemAction.VISUALIZE) { configuration ->
            ConfiguratorOpener.displayConfig(subscriptions, configuration, ProjectState.LoadMode.CLEAN_LOAD_CONFIG, Optional.of(Action0 { onFinish?.invoke(true) }), Consumer<Throwable> { e -> onError(e) })
        }
    }

    private fun takeAction(activity: Activity,
                           subscriptions: SubscriptionHelper,
                           furnitureId: Long,
                           onFinish: ((Boolean) -> Unit)?,
                           onError: (Throwable) -> Unit,
                           endAction: CatalogItem.ItemAction,
                           successAction: (Configuration) -> Unit) {
        // Loading starts with absent parametric information, so whether a size is set depends only
        // on what the loader returns.
        ConfigurationLoader.load(furnitureId, Optional.absent<ParametricInformation>(), subscriptions, Consumer<Configuration> { configuration ->
            if (configuration.isParametric() && !configuration.hasParametricInformation()) {
                // We have to choose the size!
                val catalog = configuration.furniture().catalog()
                // The catalog item carries the configuration, the catalog's company looked up
                // through BookmarkService, and endAction.
                CatalogActivity.Navigator.start(activity, CatalogItem.forConfiguration(
                    catalog,
                    BookmarkService.getCompany(catalog),
                    configuration,
                    endAction
                ))
                // false tells the caller that successAction was skipped and the user was sent to
                // pick a size.
                onFinish?.invoke(false)
            } else {
                // Non-parametric configurations, and parametric ones that already have their
                // information, run the caller's action directly.
                successAction(configuration)
            }
        }, Consumer<Throwable> { e -> onError(e) })
    }
}
