/*
 * Saves a spinner's selected position as an Int app parameter under a key given at construction;
 * PreferenceGetter built with the same key reads it back.
 */
package com.talrerel.osmose.android.activities.settings

import android.view.View
import android.widget.AdapterView
import com.talrerel.osmose.android.util.TalrerelPreferences

class SpinnerItemSelectionListener(
        private val key: String
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(
            parent: AdapterView<*>,
            view: View?,
            position: Int,
            id: Long
    ) {
        // The parent view supplies the Context, so the listener holds no Context of its own.
        TalrerelPreferences.setIntAppParameter(parent.context, key, position)
    }

    /**
     * An empty selection leaves the stored value unchanged.
     */
    override fun onNothingSelected(parent: AdapterView<*>) {}

}
