/*
 * Asks the core cart service to add a furniture item, then shows a message whose button opens the
 * cart screen. The caller's subscription helper and presenter carry the request and the message
 * display.
 */
package com.talrerel.osmose.android.util

import android.app.Activity
import android.view.View
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.CartActivity
import com.talrerel.osmose.android.presenter.ActivityPresenter
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import io.reactivex.functions.Action

object CartHelper {
    @JvmStatic
    fun addFurnitureToCart(
        subscriptions: SubscriptionHelper,
        baseController: ActivityPresenter,
        activity: Activity,
        furnitureId: Long,
        parametricInformation: Optional<ParametricInformation>,
    ) {
        // The optional parametric information is forwarded unchanged along with the furniture id,
        // so an absent value stays absent.
        ServiceLocator.cart()
            .addFurnitureToCart(
                subscriptions,
                furnitureId,
                parametricInformation,
                Action {
                    // This action builds the crouton from string resources; its button starts
                    // CartActivity through its newIntent factory, using the same activity as
                    // context.
                    baseController.setItem(
                        CroutonBuilder.create()
                            .setButton(
                                activity.getString(R.string.display_cart),
                                View.OnClickListener { activity.startActivity(CartActivity.newIntent(activity)) },
                            )
                            .setMessage(activity.getString(R.string.sentence_add_cart_success))
                            .config,
                    )
                },
            )
    }
}
