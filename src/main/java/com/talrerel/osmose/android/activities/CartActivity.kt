/*
 * Shows the shopping cart. It hosts one CartFragment, sets its title, adds the cart menu, and
 * starts the cart and sender controllers alongside the base ones. The empty-cart menu entry is
 * handled here by fetching the cart controller by key and calling reload on it, and every other
 * item falls through to the base handler. Callers open the screen with the companion's intent
 * factory.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.talrerel.osmose.android.activities.screenshotator.CartFragment
import com.talrerel.osmose.android.database.Analytics
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.interfaces.controllers.CartController
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.navigation.Destination
import com.talrerel.osmose.android.navigation.NavigationDrawerItem

class CartActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(R.string.cart)

        if (supportFragmentManager.findFragmentByTag(CART_FRAGMENT_TAG) == null) {
            setFragment(CartFragment.newInstance(), CART_FRAGMENT_TAG)
        }

        addMenu(R.menu.cart)
    }

    override fun startedControllers(): MutableList<ViewKey> {
        return super.startedControllers().apply {
            add(ViewKey.CART_IN_ACTIVITY)
            add(ViewKey.SENDER_IN_ACTIVITY)
        }
    }

    override fun onStart() {
        showActivity(Destination.of(NavigationDrawerItem.CART))
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackPage(Analytics.AnalyticsPage.CART)
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_empty_cart -> {
                // Looks up the controller registered under the key added in startedControllers;
                // the hard cast throws ClassCastException if it is not a CartController.
                val cartController = controllerFor(ViewKey.CART_IN_ACTIVITY) as CartController
                // The cart controller's reload empties the cart, then loads it again.
                cartController.reload()
                // Returning true consumes the click so the base handler never sees it.
                true
            }
            else -> super.onMenuItemClick(item)
        }
    }

    companion object {
        private const val CART_FRAGMENT_TAG = "cart_fragment_tag"

        fun newIntent(parent: Activity): Intent {
            // Builds an explicit intent with no extras, and starting it is left to the caller.
            return Intent(parent, CartActivity::class.java)
        }
    }
}
