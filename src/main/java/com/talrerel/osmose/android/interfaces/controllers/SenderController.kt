package com.talrerel.osmose.android.interfaces.controllers

import com.talrerel.osmose.android.activities.screenshotator.BaseFragment
import com.talrerel.osmose.core.controller.projects.SenderVersion
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView

/**
 * A [BaseView] that sends the cart or projects: by mail, store form, quote connector or web form,
 * each step shown as the dialog it needs.
 */
interface SenderController : BaseView {
    fun initController(openingMode: BaseFragment.FragmentOpeningMode)

    /** Sends the cart's items the way the app's sender version says. */
    fun startCartSendProcess(items: List<ProjectRecapView>, onError: () -> Unit, onSuccess: () -> Unit)

    /** Sends the items the way the given sender version says. */
    fun startDirectSendProcess(items: List<ProjectRecapView>, senderVersion: SenderVersion, onError: () -> Unit, onSuccess: () -> Unit)
}
