/*
 * Shows a dialog with terms-of-use text loaded from a raw resource and two switches for analytics
 * and crash reporting. configureBuilder inflates the layout, wraps it in a TermsOfUseView kept in
 * a field, and sets the switches from stored preferences, or turns both on when the ForceEnable
 * argument is set. On the positive button, shouldDismissOnPositive writes the switch states back
 * to preferences, reconfigures analytics and refreshes the auth state, then defers to the base
 * class. onDestroyView releases the holder, and newInstance builds the argument bundle; of its
 * keys, this class reads only FileKey and ForceEnable.
 */
package com.talrerel.osmose.android.activities.dialogs

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.database.Analytics
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.util.TalrerelPreferences
import com.talrerel.osmose.android.util.ResourcesUtils
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.core.controller.common.ErrorBuilder

class TermsOfUseDialog : AbstractDialogFragment() {
    @SuppressLint("InflateParams")
    override fun configureBuilder(builder: AlertDialog.Builder) {
        val insideView =
            LayoutInflater.from(activity).inflate(
                R.layout.dialog_terms_of_use,
                null,
                false,
            )
        // bindViews is empty here: the holder looks up its views lazily, on first access to each
        // property below.
        view = TermsOfUseView(insideView).apply { bindViews(null) }

        val args = arguments!!
        // When forceEnable is true, initialStateTuple is Pair(true, true), so both switches start
        // checked whatever the stored preferences say.
        val shouldForceEnable = args.getBoolean("ForceEnable", false)

        val initialStateTuple =
            if (shouldForceEnable) {
                Pair(true, true)
            } else {
                Pair(
                    TalrerelPreferences.getBooleanAppParameter(context!!, "ANALYTICS_STATE"),
                    TalrerelPreferences.getBooleanAppParameter(context!!, "CRASH_REPORTING_STATE"),
                )
            }

        view?.apply {
            analyticsSwitch.isChecked = initialStateTuple.first
            crashReportingSwitch.isChecked = initialStateTuple.second
            try {
                // FileKey falls back to 0 when absent. Any exception from loading the text goes to
                // the host activity, which must be a BaseActivity for the cast to succeed.
                ResourcesUtils.setTextFromRawResource(termsOfUseText, arguments!!.getInt("FileKey", 0))
            } catch (e: Exception) {
                (activity as BaseActivity).onError(ErrorBuilder.fromThrowable(e).error)
            }
        }
        builder.setView(insideView)
    }

    override fun onDestroyView() {
        // Clearing the field makes a later shouldDismissOnPositive skip saving and go straight to
        // the base result.
        view?.free()
        view = null

        super.onDestroyView()
    }

    override fun shouldDismissOnPositive(): Boolean {
        // With no view left, no switch state is read and nothing is stored.
        val view = view ?: return super.shouldDismissOnPositive()

        TalrerelPreferences.apply {
            setBooleanAppParameter(
                view.context,
                "ANALYTICS_STATE",
                view.analyticsSwitch.isChecked,
            )
            setBooleanAppParameter(
                view.context,
                "CRASH_REPORTING_STATE",
                view.crashReportingSwitch.isChecked,
            )
        }
        // Apply the newly chosen analytics settings
        Analytics.configure(view.context.applicationContext)
        TalrerelApplication.AuthState.refresh(view.context)

        return super.shouldDismissOnPositive()
    }

    private class TermsOfUseView(root: View) : FragmentViewContent(root) {
        internal val termsOfUseText by lazy { root.findViewById<TextView>(R.id.terms_of_use_dialog_text) }

        internal val analyticsSwitch by lazy {
            root.findViewById<SwitchCompat>(
                R.id.terms_of_use_dialog_analytics_switch,
            )
        }

        internal val crashReportingSwitch by lazy {
            root.findViewById<SwitchCompat>(
                R.id.terms_of_use_dialog_crash_switch,
            )
        }

        override fun bindViews(savedState: Bundle?) {}
    }

    /**
     * Assigned in configureBuilder and cleared in onDestroyView; null means there are no switches
     * to read.
     */
    private var view: TermsOfUseView? = null

    companion object {
        fun newInstance(
            title: String,
            positiveText: String,
            negativeText: String?,
            forceEnable: Boolean,
        ): TermsOfUseDialog {
            return TermsOfUseDialog().apply {
                arguments =
                    Bundle().apply {
                        putBoolean("DestructiveModeKey", false)
                        putString("TitleKey", title)
                        putInt("FileKey", R.raw.terms_of_use)
                        putString("PositiveTextKey", positiveText)
                        // Without negative text, the bundle gets CancelButtonKey set to false
                        // instead of a NegativeTextKey.
                        if (negativeText != null) {
                            putString("NegativeTextKey", negativeText)
                        } else {
                            putBoolean("CancelButtonKey", false)
                        }
                        putBoolean("ForceEnable", forceEnable)
                    }
            }
        }
    }
}
