/*
 * Builds and at once shows a help overlay that can focus a target view, appends a shared closing
 * message to the main help text, and reports its key when dismissed. The display entry point picks
 * when to construct: right away, or once the target is laid out, since the overlay is built and
 * shown inside the constructor. The close button in the custom layout reaches the overlay through
 * a field that is assigned after building.
 */
package com.talrerel.osmose.android.util.views

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.view.ViewCompat
import com.google.common.base.Optional
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.android.util.dpToPx
import com.talrerel.osmose.android.util.getColorCompat
import com.talrerel.osmose.android.util.getFlavorString
import me.toptas.fancyshowcase.FancyShowCaseView

class ShowCase private constructor(
    activity: Activity,
    target: Optional<View>,
    @LayoutRes showcaseId: Int,
    @StringRes mainText: Int,
    helpId: String
) {
    private lateinit var showCaseView: FancyShowCaseView

    init {
        val context: Context = activity
        val mainTextContent: String = context.getFlavorString(mainText)
        val mainText2 = StringBuilder(mainTextContent)
        val endMessage = context.getFlavorString(R.string.faq_message)

        // The closing message is joined with two HTML line breaks only when its flavor string is
        // non-empty; for example, main text A and message B become A<br/><br/>B.
        if (endMessage.isNotEmpty()) {
            mainText2.append("<br/><br/>")
            mainText2.append(endMessage)
        }
        val helpText = mainText2.toString()
        val builder = FancyShowCaseView.Builder(activity)

        if (target.isPresent) {
            builder.focusOn(target.get())
        }

        // The custom layout must contain the main-text and close-button ids, and the close handler
        // hides this overlay through the field assigned below.
        val showCaseView = builder.customView(showcaseId) { view ->
            val mainTextView = view.findViewById<TextView>(R.id.showcase_main_text)
            mainTextView.text = helpText

            val closeButton = view.findViewById<View>(R.id.showcase_close_button)

            closeButton.setOnClickListener {
                this@ShowCase.showCaseView.hide()
            }
        }
            .dismissListener(ShowCaseDismissListener(helpId))
            .backgroundColor(context.getColorCompat(R.color.showcase_dim))
            .disableFocusAnimation()
            .focusBorderSize(context.dpToPx(2))
            .focusBorderColor(context.getColorCompat(R.color.grey_500_alpha))
            .title(helpText)
            .build()

        // Assigned before show so that the close handler, which reads this lateinit field, finds
        // it initialized.
        this.showCaseView = showCaseView
        this.showCaseView.show()
    }

    companion object {
        /**
         * Shows the help case, once the target view is laid out.
         *
         * @param activity Current activity.
         * @param target Target view to show help for.
         * @param showcaseId Layout resource of help content.
         * @param mainText Help text to be displayed.
         * @param helpId Key identifying this help case.
         */
        fun display(
            activity: Activity,
            target: Optional<View>,
            @LayoutRes showcaseId: Int,
            @StringRes mainText: Int,
            helpId: String
        ) {
            val createCase =
                Runnable { ShowCase(activity, target, showcaseId, mainText, helpId) }
            // With no target, or a target already laid out, the overlay is built at once;
            // otherwise construction is handed to ViewUtils.runWhenLaidOut.
            if (target.isPresent && !ViewCompat.isLaidOut(target.get())) {
                ViewUtils.runWhenLaidOut(target.get(), createCase)
            } else {
                createCase.run()
            }
        }
    }
}
