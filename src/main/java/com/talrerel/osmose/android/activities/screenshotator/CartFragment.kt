/*
 * Shows a cart list and keeps its totals, send button and loading overlay in step with a cart
 * controller. onAttach fetches a CartController and a SenderController from baseController and
 * registers this fragment as the cart listener. onCreate builds the CartAdapter, which reports
 * data changes back here. The CartView is built in onCreateView. The controller calls back through
 * onLoadingStarted and onCartDataChanged, which rebuild the adapter rows and refresh the price
 * texts. Row buttons forward delete, visualize, quantity and variant actions to the controller.
 * onDetach unregisters the listener and nulls both controllers, so later callbacks would throw.
 */
package com.talrerel.osmose.android.activities.screenshotator

import com.talrerel.osmose.android.activities.fragments.BaseFragmentKt
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.common.collect.Lists
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.adapters.CartAdapter
import com.talrerel.osmose.android.interfaces.activities.cart.CartListener
import com.talrerel.osmose.android.interfaces.controllers.BaseView
import com.talrerel.osmose.android.interfaces.controllers.CartController
import com.talrerel.osmose.android.interfaces.controllers.SenderController
import com.talrerel.osmose.android.interfaces.objects.OnCartItemButtonCliked
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.runtimeObjects.recap.ConfigRecapItem as CartItemConfig
import com.talrerel.osmose.android.runtimeObjects.recap.ProjectRecapItem as CartItemProject
import com.talrerel.osmose.android.util.SenderHelper
import com.talrerel.osmose.android.util.recycler.ItemAdapter
import com.talrerel.osmose.android.util.recycler.RecyclerBuilder
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.android.util.views.LoadingIndicator
import com.talrerel.osmose.core.app.modules.ControllerApp
import com.talrerel.osmose.core.utils.ComparisonUtils

class CartFragment : BaseFragmentKt<CartFragment.CartView>(), CartListener, OnCartItemButtonCliked, ItemAdapter.DataChangeListener {

    private var mAdapter: CartAdapter? = null

    private var controller: CartController? = null
    private var sender: SenderController? = null

    override fun createViewInternal(root: View): CartView {
        return CartView(root)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The view key must map to a CartController, or the as cast throws at attach time.
        controller = baseController.controllerFor(BaseView.ViewKey.CART_IN_ACTIVITY) as CartController
        // setListener with the opening mode runs only when the controller is not yet attached, so
        // reattaching keeps the opening mode it was first given.
        if (!controller!!.isAttached) {
            controller!!.setListener(openingMode)
        }
        // This registration runs on every attach, and onDetach undoes it with removeListener.
        controller!!.setListener(this)
        sender = baseController.controllerFor(BaseView.ViewKey.SENDER_IN_ACTIVITY) as SenderController
        // The sender is initialised with the same openingMode on every attach.
        sender!!.initController(openingMode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter exists only from onCreate on, so every mAdapter!! below assumes onCreate has
        // already run.
        mAdapter = CartAdapter(this)
        // Notify sendButton that adapter.dataSet changed.
        mAdapter!!.addDataListener(this)
        mAdapter!!.cartListeners.add(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // eventually enable if needed
        baseController.setEnabled(!mAdapter!!.isEmpty)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_cart, container, false)
        initView(view, savedInstanceState)
        withViewOrSkip {
            // Pressing send only asks the controller to hideEmpty; the send itself is left to the
            // controller.
            sendButton.setOnClickListener {
                controller!!.hideEmpty()
            }
            val recycler : RecyclerView = view.findViewById(R.id.fragment_cart_recycler)
            recycler.setHasFixedSize(true)
            val emptyView = view.findViewById<View>(android.R.id.empty) as TextView
            emptyView.setText(R.string.sentence_empty_cart)
            // The TextView with android.R.id.empty is passed as the builder's empty view, and its
            // text is set to the empty-cart sentence just above.
            addRecyclerBuilder (RecyclerBuilder.createLinear(recycler, mAdapter, 1)
                    .setEmptyView(emptyView))
        }
        return view
    }

    override fun onDetach() {
        // The listener is removed before the controller reference is cleared, because after that
        // there is nothing left to call removeListener on.
        controller!!.removeListener(this)
        controller = null
        sender = null
        super.onDetach()
    }

    override fun adapterDataChanged(isEmpty: Boolean) {
        // The send button follows the isEmpty argument, while the base controller is enabled from
        // the adapter's own isEmpty.
        withViewOrSkip { sendButton.isEnabled = !isEmpty }
        baseController.setEnabled(!mAdapter!!.isEmpty)
    }

    override fun onLoadingStarted() {
        withViewOrSkip { loadingView.updateFromAdapter(mAdapter!!) }
    }

    override fun onCartDataChanged() {
        // This is read before updateItems replaces the rows, so it describes the old list.
        val previouslyWasEmpty = mAdapter!!.itemCount <= 0

        val items = Lists.newArrayList<CartAdapter.CartAdapterItem>()
        // A non-empty cart gives one extra leading row built from baseController.count, then one
        // row per controller item; for example, 3 items make 4 rows. An empty cart gives no rows
        // at all, not even the count row.
        if (!controller!!.items.isEmpty()) {
            val count = baseController.count
            items .add (CartAdapter.CartAdapterItem(mAdapter!!, count))
            items .addAll(controller!!.items.map { CartAdapter.CartAdapterItem(mAdapter!!, it) })
        }
        mAdapter!!.updateItems(items)

        // Only rebind existing rows when the list was already showing items
        if (!previouslyWasEmpty) {
            // Every row from 0 to the new itemCount is rebound; when the list was empty before,
            // updateItems alone fills it.
            mAdapter!!.notifyItemRangeChanged(0, mAdapter!!.itemCount)
        }
        withViewOrSkip { loadingView.hide() }
        refreshTotalPrice()
    }

    override fun linkedSender(): SenderController? {
        return sender
    }

    override fun onCartItemDeleteClicked(item: CartItemConfig, position: Int) {
        controller!!.deleteItem(item, position)
    }

    override fun onCartItemDeleteClicked(item: CartItemProject, position: Int) {
        controller!!.deleteItem(item, position)
    }

    override fun onCartItemVisualizeClicked(item: CartItemConfig, position: Int) {
        controller!!.visualizeItem(item, position)
    }

    override fun onCartItemVisualizeClicked(item: CartItemProject, position: Int) {
        controller!!.visualizeItem(item, position)
    }

    override fun onCartItemQuantityChanged(item: CartItemConfig, position: Int) {
        // Totals are read from sortState before changeQuantity runs, so they reflect the
        // controller state as it stood before this change is handled.
        refreshTotalPrice()
        controller!!.changeQuantity(item, position)
    }

    override fun onCartItemVariantChanged(item: CartItemConfig, position: Int) {
        withViewOrSkip {
            // All three steps, including the controller call, run only inside withViewOrSkip.
            controller!!.changeVariant(item, position)
            mAdapter!!.notifyAllItemsChanged()
            refreshTotalPrice()
        }
    }

    override fun refreshContent(vararg refreshables: ControllerApp.Refreshable) {
        // Only a refresh that includes CART reaches the controller, through showEmpty.
        if (BaseActivity.shouldRefresh(
                ControllerApp.Refreshable.CART,
                *refreshables
            )
        ) {
            controller!!.showEmpty()
        }
    }

    private fun refreshTotalPrice() {
        withViewOrSkip {
            // sortState pairs two Optionals: a holds the total price text and b holds the ecotax
            // text. An absent value hides its views with INVISIBLE, which keeps their layout
            // space.
            val prices = controller!!.sortState
            val totalPrice = prices.a
            val totalEcotax = prices.b
            if (totalPrice.isPresent) {
                totalText.visibility = View.VISIBLE
                indicativePriceLabel.visibility = View.VISIBLE
                totalText.text = totalPrice.get()
            } else {
                totalText.visibility = View.INVISIBLE
                indicativePriceLabel.visibility = View.INVISIBLE
            }
            if (totalEcotax.isPresent) {
                totalEcotaxText.visibility = View.VISIBLE
                totalEcotaxText.text = totalEcotax.get()
            } else {
                totalEcotaxText.visibility = View.INVISIBLE
                // The ecotax text is cleared when it is absent, while the total text keeps its
                // last value and is only hidden.
                totalEcotaxText.text = null
            }
        }
    }

    /**
     * Wraps the cart layout; the TextViews and the button are looked up lazily on first use.
     * loadingView is lateinit and set in bindViews, so it must not be touched before bindViews
     * runs. bindViews starts every price view as invisible until refreshTotalPrice shows it, and
     * sets the send label from SenderHelper for the current sender version.
     */
    class CartView(root: View) : FragmentViewContent(root) {

        internal lateinit var loadingView: LoadingIndicator.LoadingOverlay

        internal val totalText: TextView by lazy { root.findViewById<TextView>(R.id.fragment_cart_total) }
        internal val totalEcotaxText: TextView by lazy { root.findViewById<TextView>(R.id.fragment_cart_total_ecotax) }
        internal val indicativePriceLabel: View by lazy { root.findViewById<View>(R.id.fragment_cart_indicative_price) }
        internal val sendButton: Button by lazy { root.findViewById<Button>(R.id.fragment_cart_button_send) }

        override fun bindViews(savedState: Bundle?) {
            loadingView = LoadingIndicator.create(root, resources.getString(R.string.loading))

            totalText.visibility = View.INVISIBLE
            totalText.text = ComparisonUtils.capitalize(resources.getString(R.string.total))
            totalEcotaxText.visibility = View.INVISIBLE
            indicativePriceLabel.visibility = View.INVISIBLE

            sendButton.text = SenderHelper.getFlavorString(context, SenderHelper.getSenderVersion(context), SenderHelper.SenderStrings.SEND)
        }
    }

    companion object {
        fun newInstance(): CartFragment = CartFragment()
    }
}
