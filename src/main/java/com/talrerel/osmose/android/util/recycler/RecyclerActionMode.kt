/*
 * Tracks which items of a RecyclerView adapter are selected, using one of four fixed selection
 * modes, and can drive an ActionMode toolbar for multi-selection. Clicks and programmatic
 * selection go through onItemClicked and setItemSelected, which call toggleInternal and
 * setSelectedInternal. Those switch the adapter between its idle, single and multiple modes before
 * toggling a position. In MULTIPLE_SELECTION_ACTION_MODE, selection only changes after
 * onCreateActionMode has stored the ActionMode and set the state to OPENED. Emptying the selection
 * finishes the ActionMode, and onDestroyActionMode then clears the selection and resets the
 * adapter to idle.
 */
package com.talrerel.osmose.android.util.recycler

import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.view.ActionMode
import com.google.common.base.Optional
import com.talrerel.osmose.android.util.recycler.items.RecyclerItem

/**
 * Manages an ActionMode in order to select items of a [RecyclerView].
 */
class RecyclerActionMode<T : RecyclerItem<*, *>> : ActionMode.Callback {
    private val mAdapter: AbstractAdapter<T>
    val mMode: SelectionMode
    /**
     * Absent when no listener was given, so every callback to it is guarded by isPresent.
     */
    private var mListener: Optional<ActionModeListener>
    /**
     * Set only by onCreateActionMode (OPENED) and onDestroyActionMode (CLOSED), in step with
     * mActionMode.
     */
    var mActionModeState: ActionModeState

    var mActionMode: Optional<ActionMode>

    constructor(
        mAdapter: AbstractAdapter<T>,
        listener: ActionModeListener?,
        mMode: SelectionMode
    ) {
        this.mAdapter = mAdapter
        mListener = Optional.fromNullable(listener)
        mActionModeState = ActionModeState.CLOSED
        mActionMode = Optional.absent()
        this.mMode = mMode
    }

    constructor(adapter: AbstractAdapter<T>, mode: SelectionMode) : this(adapter, null, mode)

    /**
     * Returns true only when the click was used to toggle selection inside an opened ActionMode.
     * In that mode with the ActionMode CLOSED, the when branch does nothing and the method falls
     * through to the final return false.
     */
    fun onItemClicked(item: T): Boolean {
        when (mMode) {
            SelectionMode.MULTIPLE_SELECTION -> {
                toggleInternal(mAdapter.getGlobalPositionOf(item))
                return false
            }
            SelectionMode.SINGLE_SELECTION -> {
                setSelectedInternal(item)
                return false
            }
            SelectionMode.MULTIPLE_SELECTION_ACTION_MODE -> if (mActionModeState == ActionModeState.OPENED) {
                toggleInternal(mAdapter.getGlobalPositionOf(item))
                // When the toggle leaves zero items selected, finishing the ActionMode leads to
                // onDestroyActionMode, which resets state and adapter mode.
                if (mAdapter.selectedItemCount > 0) {
                    updateActionTitle()
                } else {
                    if (mActionMode.isPresent) {
                        mActionMode.get().finish()
                    }
                }
                return true
            }
            SelectionMode.NONE -> return false
            else -> throw IllegalArgumentException("Unsupported action mode : $mMode")
        }
        return false
    }

    /**
     * Only MULTIPLE_SELECTION_ACTION_MODE resets the adapter to idle, through the finish call and
     * onDestroyActionMode. The other modes just clear the selected positions.
     */
    fun unselectedAll() {
        when (mMode) {
            SelectionMode.MULTIPLE_SELECTION -> adapterClearSelection()
            SelectionMode.SINGLE_SELECTION -> adapterClearSelection()
            SelectionMode.MULTIPLE_SELECTION_ACTION_MODE -> {
                if (mActionModeState == ActionModeState.OPENED) {
                    adapterClearSelection()
                    if (mActionMode.isPresent) {
                        mActionMode.get().finish()
                    }
                }
            }
            SelectionMode.NONE -> adapterClearSelection()
            else -> throw IllegalArgumentException("Unsupported action mode : $mMode")
        }
    }

    /**
     * Select [item] depending on [mMode].
     */
    fun setItemSelected(item: T) {
        // Unlike onItemClicked, this never deselects: an item that is already selected is left
        // unchanged. A CLOSED ActionMode or NONE only logs an error.
        when (mMode) {
            SelectionMode.MULTIPLE_SELECTION -> setSelectedInternal(item)
            SelectionMode.SINGLE_SELECTION -> setSelectedInternal(item)
            SelectionMode.MULTIPLE_SELECTION_ACTION_MODE -> when (mActionModeState) {
                ActionModeState.OPENED -> {
                    setSelectedInternal(item)
                    if (mAdapter.selectedItemCount > 0) {
                        updateActionTitle()
                    } else {
                        if (mActionMode.isPresent) {
                            mActionMode.get().finish()
                        }
                    }
                }
                ActionModeState.CLOSED -> Log.e(
                    "RecyclerActionMode",
                    "Cannot select item : MultipleSelection not opened."
                )
            }
            SelectionMode.NONE -> Log.e(
                "RecyclerActionMode",
                "Cannot select item : no action mode selected."
            )
            else -> throw IllegalArgumentException("Unsupported action mode : $mMode")
        }
    }

    /**
     * The listener sees the menu first. Then the mode is stored and the title is set to the
     * current selected count. Returning true lets the ActionMode be created.
     */
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        if (mListener.isPresent) {
            mListener.get().onCreateActionMode(mode, menu)
        }
        mActionMode = Optional.of(mode)
        mActionModeState = ActionModeState.OPENED
        updateActionTitle()
        return true
    }

    /**
     * False tells the framework the menu was not changed.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        return false
    }

    /**
     * The clicked item's id is forwarded to the listener. This method returns false in every case.
     */
    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        if (mListener.isPresent) {
            mListener.get().onActionMenuClicked(item.itemId)
        }
        return false
    }

    /**
     * The listener is notified before the selection is cleared, so the adapter's selection is
     * still intact when it runs.
     */
    override fun onDestroyActionMode(mode: ActionMode) {
        if (mListener.isPresent) {
            mListener.get().onDestroyActionMode()
        }
        adapterClearSelection()
        endSelection()
        mActionModeState = ActionModeState.CLOSED
        mActionMode = Optional.absent()
    }

    /**
     * Update the title displayed in [ActionMode].
     */
    fun updateActionTitle() {
        if (mActionMode.isPresent) {
            // The title is just the number of selected items, for example "3".
            mActionMode.get().title = mAdapter.selectedItemCount.toString()
        }
    }

    /**
     * Toggle Item selection
     */
    private fun toggleInternal(position: Int) {
        // In MULTIPLE_SELECTION_ACTION_MODE the adapter mode is not touched here and only the
        // toggle runs.
        val selectedPositions = mAdapter.selectedPositions
        if (mMode !== SelectionMode.MULTIPLE_SELECTION_ACTION_MODE) {
            // The first selection switches the adapter out of idle.
            if (selectedPositions.isEmpty()) {
                when (mMode) {
                    // adapter mode 1: single selection
                    SelectionMode.SINGLE_SELECTION -> mAdapter.mode = 1
                    // adapter mode 2: multiple selection
                    SelectionMode.MULTIPLE_SELECTION, SelectionMode.MULTIPLE_SELECTION_ACTION_MODE -> mAdapter.mode =
                        2
                    SelectionMode.NONE ->
                        throw IllegalArgumentException("Cannot start selection : no action mode selected")
                    else ->
                        throw IllegalArgumentException("Unsupported action mode : $mMode")
                }
            } else if (selectedPositions.size == 1 && selectedPositions.contains(position)) {
                endSelection()
            }
        }
        mAdapter.toggleSelection(position)
    }

    /**
     * Select [item] if it is not selected yet.
     */
    private fun setSelectedInternal(item: T) {
        // The adapter row is refreshed only when the selection actually changed.
        val position = mAdapter.getGlobalPositionOf(item)
        if (!mAdapter.isSelected(position)) {
            toggleInternal(position)
            mAdapter.notifyItemChanged(position)
        }
    }

    /**
     * Clear selection.
     *
     * @return True if something changed in selection.
     */
    fun adapterClearSelection(): Boolean {
        var isChanged = false
        if (mAdapter.selectedItemCount > 0) {
            mAdapter.clearSelection()
            isChanged = true
        }
        return isChanged
    }

    /**
     * Makes the selection exactly match the positions of the given items, and returns true if any
     * position flipped. Example: if 1 and 3 are selected and the items sit at 3 and 5, then 1 is
     * unselected and 5 is selected. Rows 1 and 5 are refreshed and true is returned.
     */
    fun adapterSelectGivenOnly(items: List<T>): Boolean {
        val selectedPositions: MutableList<Int> = ArrayList()
        val currentSelection = mAdapter.selectedPositions
        val outerItemSelectedPositions: MutableList<Int> = ArrayList()
        for (item in items) {
            val position = mAdapter.getGlobalPositionOf(item)
            // Items with a negative position are skipped.
            if (position >= 0) {
                outerItemSelectedPositions.add(position)
            }
        }
        // allChanged ends up holding the currently selected positions that are not among the given
        // items.
        val allChanged: MutableList<Int> = ArrayList()
        allChanged.addAll(currentSelection)
        allChanged.removeAll(outerItemSelectedPositions)
        for (itemPositionToUnselect in allChanged) {
            if (mAdapter.isSelected(itemPositionToUnselect)) {
                mAdapter.toggleSelection(itemPositionToUnselect)
                selectedPositions.add(itemPositionToUnselect)
            }
        }
        for (itemPositionToSelect in outerItemSelectedPositions) {
            if (!mAdapter.isSelected(itemPositionToSelect)) {
                mAdapter.toggleSelection(itemPositionToSelect)
                selectedPositions.add(itemPositionToSelect)
            }
        }
        // Rows are refreshed only after all toggles are done, once for each position that changed.
        for (position in selectedPositions) {
            mAdapter.notifyItemChanged(position)
        }
        return selectedPositions.isNotEmpty()
    }

    private fun endSelection() {
        // adapter mode 0: idle
        mAdapter.mode = 0
    }

    enum class SelectionMode {
        NONE, SINGLE_SELECTION, MULTIPLE_SELECTION, MULTIPLE_SELECTION_ACTION_MODE
    }

    enum class ActionModeState {
        CLOSED, OPENED
    }

    interface ActionModeListener {
        fun onActionMenuClicked(menuId: Int): Boolean
        fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean
        fun onDestroyActionMode()
    }
}
