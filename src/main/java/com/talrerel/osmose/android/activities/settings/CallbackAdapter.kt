/*
 * Bridges the form's SubmitListener to a Kotlin function: each onSubmit call passes its
 * ProjectCreationInfo straight to the wrapped handler.
 */
package com.talrerel.osmose.android.activities.settings

import com.talrerel.osmose.android.presentation.form.SubmitListener
import com.talrerel.osmose.core.controller.states.ProjectCreationInfo

internal class CallbackAdapter(/**
         * Internal handler.
         */
        private val handler: (creationInfo: ProjectCreationInfo) -> Unit) : SubmitListener {

    override fun onSubmit(creationInfo: ProjectCreationInfo) = handler(creationInfo)

}
