/*
 * Shows a dialog fragment that asks for an email address and marks the input with an error while
 * the text fails the platform email pattern. The positive button passes the text to a listener
 * only when it is valid. configureBuilder inflates the input field, and shouldDismissOnPositive
 * dereferences that field with !!, so the builder must be configured first.
 */
package com.talrerel.osmose.android.activities.dialogs

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.talrerel.osmose.android.interfaces.dialogs.OnEmailValidatedListener
import com.talrerel.osmose.android.mensodemo.R
import java.io.Serializable

class EmailDialog : AbstractDialogFragment() {
    /**
     * Stays null until configureBuilder inflates the layout.
     */
    private var mEditText: EditText? = null
    private var mEmailListener: OnEmailValidatedListener? = null

    //region Initialization
    fun setEmailListener(listener: OnEmailValidatedListener) {
        this.mEmailListener = listener
    }

    override fun reset() {
        super.reset()
        mEmailListener = null
    }

    override fun configureBuilder(builder: AlertDialog.Builder) {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_email, null, false)
        this.mEditText = view.findViewById(R.id.fragment_email_dialog_input)
        mEditText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

            // Validation runs after every edit, so the error appears while the user types and
            // clears as soon as the text matches. An empty field counts as invalid.
            override fun afterTextChanged(editable: Editable) {
                if (isValidEmail(editable)) {
                    mEditText!!.error = null
                } else {
                    mEditText!!.error = getString(R.string.error_bad_email)
                }
            }
        })

        builder.setView(view)
    }
    //endregion

    //region Utils
    override fun shouldDismissOnPositive(): Boolean {
        // The text is checked again here, because the watcher only marks the field and cannot
        // block the press.
        if (isValidEmail(mEditText!!.text)) {
            mEditText!!.error = null
            // The listener must be set before the positive button is pressed, and reset
            // must not have run yet, or this throws.
            mEmailListener!!.onEmailValidated(dialogKey, mEditText!!.text.toString())
            return true
        } else {
            mEditText!!.error = getString(R.string.error_bad_email)
            // Returning false keeps the dialog open so the user can correct the address; the
            // listener is not called.
            return false
        }
    }
    //endregion

    companion object {
        //region Constructor
        fun newInstance(key: Serializable, title: String, message: String, positiveText: String): EmailDialog {
            // The key, title, message and positive label go into the arguments bundle under fixed
            // string keys, with destructive mode off. No negative text is stored here.
            val dialog = EmailDialog()
            val args = Bundle()
            args.putSerializable("DialogKey", key)
            args.putBoolean("DestructiveModeKey", false)
            args.putString("TitleKey", title)
            args.putString("MessageKey", message)
            args.putString("PositiveTextKey", positiveText)
            dialog.arguments = args
            return dialog
        }
        //endregion

        //region Utils
        private fun isValidEmail(target: CharSequence): Boolean {
            // TextUtils.isEmpty rejects empty text before the pattern is tried. After that,
            // matches() requires the whole text to fit the pattern, not just a part of it.
            return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches()
        }
        //endregion
    }
}
