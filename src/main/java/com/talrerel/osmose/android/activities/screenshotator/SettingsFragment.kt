/*
 * Shows a controller's settings as a scrolling list, where each row draws the widget for its
 * item's kind and hands edits back to that item's listener. On attach the fragment looks up its
 * SettingsController and initialises it. It listens to the controller only between onStart and
 * onStop, and on each refresh it pushes the controller's current items into SettingsAdapter. The
 * adapter keeps its own copy of the items and reuses one row layout whose views ItemHolder shows
 * or hides per item. A section marker passed through newInstance's arguments makes a refresh with
 * items ask the controller to scroll to that section.
 */
package com.talrerel.osmose.android.activities.screenshotator

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.common.base.Optional
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.interfaces.controllers.SettingsController
import com.talrerel.osmose.android.interfaces.controllers.SettingsController.SettingsSectionMarker
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsButtonWithLabel
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsButtons
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsDecimal
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsEditText
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsInfo
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsItem
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsLicense
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsSlider
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsSpinner
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsSubtitle
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsSwitch
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsTitle
import com.talrerel.osmose.android.util.ResourcesUtils
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.core.app.modules.ControllerApp
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The settings list of the controller the fragment is opened for, in the settings screen or over
 * the 3D view; opened at a section when it is given one.
 */
class SettingsFragment : ViewContentFragment<SettingsFragment.SettingsView>(), SettingsController.SettingsListener {

    /**
     * Created in onCreateView and cleared in onDestroyView, so it is null whenever the fragment
     * has no view; the setter is private, so other code only reads it.
     */
    var adapter: SettingsAdapter? = null
        private set
    /**
     * Held from onAttach to onDetach; onStart dereferences it with !!, and onRefresh returns early
     * once it is null.
     */
    private var controller: SettingsController? = null
    /**
     * The section to open at, read back from the arguments; it is absent when newInstance was
     * given none.
     */
    private var marker: Optional<SettingsSectionMarker> = Optional.absent()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The Bundle holds null when no marker was given, and fromNullable turns that into absent.
        marker = Optional.fromNullable(arguments?.getSerializable(MARKER_KEY) as SettingsSectionMarker?)
        // A null targetedController makes the !! throw here; otherwise its controller is cast to
        // SettingsController and initialised on every attach.
        controller = (baseController.controllerFor(targetedController!!) as SettingsController).also { it.initController() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_settings, container, false)
        // A fresh adapter for each new view; createViewInternal passes it on with !!, so it has to
        // be set before the view content is created.
        adapter = SettingsAdapter()
        initView(view, savedInstanceState)
        return view
    }

    /**
     * The view gets the adapter just created, plus whether a section marker was given.
     */
    override fun createViewInternal(root: View): SettingsView = SettingsView(root, adapter!!, marker.isPresent)

    override fun onStart() {
        super.onStart()
        // The listener is set before the request, so that the controller's answers reach this
        // fragment; onRefresh then shows the items the controller already holds.
        controller!!.setSettingsListener(this)
        controller!!.requestSettings()
        onRefresh()
    }

    override fun onStop() {
        // Uses ?. because onStop can be reached without a controller, and unsetting the listener
        // stops the controller from calling a stopped fragment.
        controller?.setSettingsListener(null)
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped together with the view, so refreshes arriving before the next onCreateView
        // update nothing.
        adapter = null
    }

    override fun onDetach() {
        // From here on, onRefresh returns at once.
        controller = null
        super.onDetach()
    }

    /**
     * Any app refresh, whatever the refreshables, reloads the whole list.
     */
    override fun refreshContent(vararg refreshables: ControllerApp.Refreshable) = onRefresh()

    /**
     * Shows the controller's items again; the first time the list has items, it moves to the
     * section the fragment was opened at.
     */
    override fun onRefresh() {
        // Once detached there is nothing to show.
        val controller = controller ?: return
        adapter?.setItems(controller.settingsItems())
        if (marker.isPresent && controller.settingsItems().isNotEmpty() && withViewAndDefaultBehavior({ false }, DefaultFlagFunction)) {
            controller.scrollTo(marker.get())
        }
    }

    /** Redraws the item's row in its own views (a payload), so that a slider being dragged stays under the finger. */
    override fun onItemChanged(item: SettingsItem) {
        // An item the adapter does not hold gives -1 through positionOf and is skipped; a null
        // adapter (no view) skips it too.
        adapter?.run { positionOf(getItem(item)).let { if (it >= 0) notifyItemChanged(it, item) } }
    }

    /**
     * Runs only when the fragment has a view; ScrollToItemAction gets both items.
     */
    override fun onItemMoved(item: SettingsItem, otherItem: SettingsItem) = withViewOrSkip(ScrollToItemAction(this, item, otherItem))

    /**
     * The list's views. checked is set while the move to the opening section is still to be done.
     */
    class SettingsView(root: View, private val adapter: SettingsAdapter, var checked: Boolean) : FragmentViewContent(root) {
        // Set in bindViews; reading it before that throws UninitializedPropertyAccessException.
        lateinit var recyclerView: RecyclerView

        override fun bindViews(savedState: Bundle?) {
            recyclerView = root.findViewById(R.id.settings_recycler)!!
            recyclerView.layoutManager = LinearLayoutManager(root.context)
            recyclerView.adapter = adapter
        }
    }

    /**
     * One row for each item, showing the widget of its kind; the selected row is drawn activated.
     */
    class SettingsAdapter : RecyclerView.Adapter<SettingsAdapter.ItemHolder>() {
        /**
         * A private copy, so later changes to the caller's list do not alter the rows until the
         * next setItems.
         */
        private var items: List<SettingsItem> = emptyList()
        /**
         * Position of the row drawn activated; absent means no row. Assigning it does not redraw
         * anything by itself.
         */
        var selection: Optional<Int> = Optional.absent()

        fun setItems(items: List<SettingsItem>) {
            // Every row is redrawn, because the new list is not compared with the old one.
            this.items = ArrayList(items)
            notifyDataSetChanged()
        }

        /** The adapter's row equal to the item, if it shows one. */
        fun getItem(item: SettingsItem): SettingsItem? = items.firstOrNull { it == item }

        /** -1 when the item is not shown. */
        fun positionOf(item: SettingsItem?): Int = if (item == null) -1 else items.indexOf(item)

        /**
         * Redraws every row, which repaints the activated state from selection.
         */
        fun selectItem(position: Int) = notifyDataSetChanged()

        override fun getItemCount(): Int = items.size

        /**
         * RecyclerView reuses a holder only for rows of the same view type, so rows of different
         * kinds never share one, even though every type inflates the same layout.
         */
        override fun getItemViewType(position: Int): Int = items[position].type.ordinal

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder =
            ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.settings_item, parent, false))

        /**
         * A row is activated when its position equals the selection; with no selection, orNull
         * gives null and no row matches.
         */
        override fun onBindViewHolder(holder: ItemHolder, position: Int) =
            holder.bind(items[position], selection.orNull() == position)

        /**
         * Every holder carries every widget a row can need; bind decides which of them are
         * visible.
         */
        class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val label: TextView = view.findViewById(R.id.settings_item_label)!!
            private val value: TextView = view.findViewById(R.id.settings_item_value)!!
            private val switch: SwitchCompat = view.findViewById(R.id.settings_item_switch)!!
            private val slider: SeekBar = view.findViewById(R.id.settings_item_slider)!!
            private val spinner: Spinner = view.findViewById(R.id.settings_item_spinner)!!
            private val edit: EditText = view.findViewById(R.id.settings_item_edit)!!
            // Up to three buttons, filled from the first one on.
            private val buttons: List<Button> = listOf(
                view.findViewById(R.id.settings_item_button1)!!,
                view.findViewById(R.id.settings_item_button2)!!,
                view.findViewById(R.id.settings_item_button3)!!
            )
            private val divider: View = view.findViewById(R.id.settings_item_divider)!!

            fun bind(item: SettingsItem, selected: Boolean) {
                itemView.isActivated = selected
                // All listeners are removed before any value is written, so neither the previous
                // item nor the new one is told about values that bind itself sets.
                itemView.setOnClickListener(null)
                switch.setOnCheckedChangeListener(null)
                slider.setOnSeekBarChangeListener(null)
                spinner.onItemSelectedListener = null
                edit.setOnEditorActionListener(null)
                edit.onFocusChangeListener = null
                // Everything starts hidden and each branch shows only its own views, so nothing
                // from the item this holder showed before stays visible.
                for (v in listOf<View>(label, value, switch, slider, spinner, edit, divider) + buttons) v.visibility = View.GONE
                val context = itemView.context
                // Items are matched on their class first; an item of none of the listed classes
                // falls through to its type.
                when (item) {
                    is SettingsTitle -> show(label, item.title)
                    is SettingsSubtitle -> show(label, item.title)
                    is SettingsInfo -> { show(label, item.label); show(value, item.value ?: "") }
                    is SettingsSwitch -> {
                        show(label, item.label)
                        switch.visibility = View.VISIBLE
                        // Set before the listener is attached, so the bound value is not reported
                        // as a change.
                        switch.isChecked = item.cachedValue
                        switch.setOnCheckedChangeListener(item.changeListener)
                    }
                    is SettingsSlider -> {
                        show(label, item.label)
                        slider.visibility = View.VISIBLE
                        // The bar counts steps from the minimum. For example, with minimum 0,
                        // maximum 10 and step 0.5, max is 20, and a cached 2.5 gives progress 5.
                        slider.max = Math.round((item.maximumValue - item.minimumValue) / item.stepSize).toInt()
                        slider.progress = Math.round((item.cachedSelection - item.minimumValue) / item.stepSize).toInt()
                        slider.setOnSeekBarChangeListener(item.changeListener)
                    }
                    is SettingsSpinner -> {
                        show(label, item.label)
                        spinner.visibility = View.VISIBLE
                        spinner.adapter = item.adapter
                        // The false argument turns off animation, so the spinner jumps straight to
                        // the cached selection.
                        spinner.setSelection(item.cachedSelection, false)
                        spinner.onItemSelectedListener = item.changeListener
                    }
                    is SettingsEditText -> {
                        show(label, item.label)
                        // Password items hide the typed characters; all other items take plain
                        // text.
                        edit.inputType = if (item.isPassword) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD else InputType.TYPE_CLASS_TEXT
                        show(edit, item.cachedValue)
                        // The typed text is passed on when the field loses focus or Done is
                        // pressed, through onSubmit.
                        onSubmit { item.changeListener(context, edit.text.toString()) }
                    }
                    is SettingsDecimal -> {
                        show(label, item.label)
                        edit.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                        show(edit, decimalText(item))
                        onSubmit {
                            // With two decimals, typing "3,456" is read as 3.456 and rounded to
                            // 3.46 before the bounds are checked.
                            val typed = parseDecimal(edit.text.toString(), item.configuration)
                            if (typed != null) item.changeListener(context, typed.toDouble())
                            // A refused value gives way to the kept one.
                            edit.setText(decimalText(item))
                        }
                    }
                    is SettingsButtons -> {
                        // The first button is always shown; the second and third only when their
                        // text is set.
                        showButton(0, item.button1, item.button1Listener)
                        item.button2?.let { showButton(1, it, item.button2Listener) }
                        item.button3?.let { showButton(2, it, item.button3Listener) }
                    }
                    is SettingsButtonWithLabel -> {
                        show(label, item.label)
                        // A value of 0 keeps the label's current colour; any other value is read
                        // as a colour resource.
                        if (item.labelColor != 0) label.setTextColor(ContextCompat.getColor(context, item.labelColor))
                        showButton(0, item.buttonText, item.buttonListener)
                        // Set after showButton, which enables the button, so the item's flag
                        // decides the final state.
                        buttons[0].isEnabled = item.isButtonEnabled
                    }
                    is SettingsLicense -> {
                        show(label, item.label)
                        // The licence text shows under its name on a click, and goes on the next.
                        itemView.setOnClickListener {
                            if (value.visibility == View.VISIBLE) {
                                value.visibility = View.GONE
                            } else {
                                // The text is read from the raw resource every time the licence
                                // opens.
                                ResourcesUtils.setTextFromRawResource(value, item.licenseFileId)
                                value.visibility = View.VISIBLE
                            }
                        }
                    }
                    else -> when (item.type) {
                        // A separator shows only the divider; any other type not handled here gets
                        // a row with every view hidden.
                        SettingsItem.ItemType.SEPARATOR -> divider.visibility = View.VISIBLE
                        // This type shows the app's name from its string resource.
                        SettingsItem.ItemType.TALREREL -> show(label, context.getString(R.string.app_name))
                        else -> {}
                    }
                }
            }

            // Used for labels, values, the edit field and buttons, since Button and EditText are
            // both TextViews.
            private fun show(view: TextView, text: String) {
                view.visibility = View.VISIBLE
                view.text = text
            }

            // Every shown button is enabled and given its listener, which may be null.
            private fun showButton(index: Int, text: String, listener: View.OnClickListener?) {
                show(buttons[index], text)
                buttons[index].isEnabled = true
                buttons[index].setOnClickListener(listener)
            }

            /** Runs the block when the typing is done, or the field loses its focus. */
            private fun onSubmit(block: () -> Unit) {
                // Done only clears the focus, and returning false leaves the action unconsumed;
                // the block then runs from the focus listener, so Done and moving elsewhere take
                // the same path.
                edit.setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) edit.clearFocus()
                    false
                }
                edit.setOnFocusChangeListener { _, hasFocus -> if (!hasFocus) block() }
            }
        }
    }

    companion object {
        /**
         * Argument key under which the section marker is stored.
         */
        private const val MARKER_KEY = "SettingsFragment.marker"

        /**
         * Builds the fragment with its opening arguments; an absent marker is stored as null.
         */
        fun newInstance(viewKey: ViewKey, marker: Optional<SettingsSectionMarker>): SettingsFragment {
            val args = Bundle()
            initializeArgs(args, FragmentOpeningMode.NORMAL, viewKey)
            args.putSerializable(MARKER_KEY, marker.orNull())
            return SettingsFragment().apply { arguments = args }
        }

        /**
         * The kept value at the configuration's number of decimals, written without an exponent;
         * 2.5 with two decimals reads "2.50".
         */
        private fun decimalText(item: SettingsDecimal): String =
            item.cachedValue.setScale(item.configuration.digitsAfter, RoundingMode.HALF_UP).toPlainString()

        /**
         * The typed value, rounded to the configuration's decimals; null when it is no number, has
         * more integer digits than allowed, or lies outside the configuration's bounds.
         */
        internal fun parseDecimal(text: String, configuration: SettingsDecimal.Configuration): BigDecimal? {
            // Surrounding spaces are dropped and a comma is read as the decimal point; rounding
            // comes first, so the checks below apply to the rounded value.
            val value = text.trim().replace(',', '.').toBigDecimalOrNull()?.setScale(configuration.digitsAfter, RoundingMode.HALF_UP)
                ?: return null
            // Precision minus scale counts the digits before the point: 123.45 has precision 5 and
            // scale 2, giving 3.
            if (value.precision() - value.scale() > configuration.digitsBefore) return null
            // The bounds are inclusive and compared with compareTo, so 1.0 and 1.00 count as
            // equal.
            if (value < configuration.minValue || value > configuration.maxValue) return null
            return value
        }
    }
}
