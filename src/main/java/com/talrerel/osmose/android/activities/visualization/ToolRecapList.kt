/*
 * Lists the configurations of a recap controller's project, one inflated row each, and forwards
 * each row's checkbox changes and taps to that controller. onAttach must resolve the controller
 * before onCreateView runs, because onCreateView reads the controller's configurations map once to
 * build the rows. Nothing here rebuilds the rows when that map changes later; only a new view
 * reads it again.
 */
package com.talrerel.osmose.android.activities.visualization

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.talrerel.osmose.android.activities.fragments.BaseFragmentKt
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.interfaces.controllers.RecapController
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.util.views.FragmentViewContent

/**
 * The recap's list of the project's configurations: each with its price and a box selecting it
 * for the finish actions; a tap on one shows its details.
 */
class ToolRecapList : BaseFragmentKt<ToolRecapList.ListView>() {
    private var recap: RecapController? = null

    override fun createViewInternal(root: View): ListView = ListView(root)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the controller registered under this key is not a RecapController.
        recap = baseController.controllerFor(targetedController!!) as RecapController
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_recap_list, container, false)
        initView(root, savedInstanceState)
        withViewOrSkip {
            // Each map entry gives a configuration and whether it is selected; rows appear in the
            // map's iteration order.
            for ((configuration, selected) in recap!!.configurations()) {
                // The row is inflated with rows as its parent, so it gets that parent's layout
                // params, but it is not attached here; addView below attaches it.
                val row = inflater.inflate(R.layout.item_recap_configuration, rows, false)
                // A configuration without furniture gets an empty name.
                row.findViewById<TextView>(R.id.item_recap_configuration_name).text =
                    if (configuration.hasFurniture()) configuration.furniture().name() else ""
                // Example: a configuration with furniture whose displayPrice() is false gets an
                // empty price text.
                row.findViewById<TextView>(R.id.item_recap_configuration_price).text =
                    if (configuration.hasFurniture() && configuration.displayPrice()) configuration.prices().totalAsString() else ""
                val checkBox = row.findViewById<CheckBox>(R.id.item_recap_configuration_checkbox)
                // The box is checked before its listener is attached, so setting the initial state
                // does not call setConfigurationSelected.
                checkBox.isChecked = selected
                checkBox.setOnCheckedChangeListener { _, checked -> recap!!.setConfigurationSelected(configuration, checked) }
                // A tap on the row asks the controller to show this configuration's details.
                row.setOnClickListener { recap!!.displayDetailsFor(configuration) }
                rows.addView(row)
            }
        }
        return root
    }

    override fun onDetach() {
        // Releases the controller reference when the fragment detaches.
        recap = null
        super.onDetach()
    }

    class ListView(root: View) : FragmentViewContent(root) {
        internal lateinit var rows: LinearLayout

        override fun bindViews(savedState: Bundle?) {
            rows = root.findViewById(R.id.fragment_recap_list_rows)
        }
    }

    companion object {
        fun newInstance(targetedController: ViewKey): ToolRecapList {
            val fragment = ToolRecapList()
            val arguments = Bundle()
            // Only the opening mode and the controller key go into the arguments; the list keeps
            // no other state there.
            BaseFragment.initializeArgs(arguments, BaseFragment.FragmentOpeningMode.NORMAL, targetedController)
            fragment.arguments = arguments
            return fragment
        }
    }
}
