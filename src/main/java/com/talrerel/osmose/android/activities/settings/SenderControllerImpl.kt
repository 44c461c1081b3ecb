/*
 * Runs two send flows, mailing the cart and sending projects directly, as step sequences. Each
 * flow is kept in its own SenderProcessState, chosen by a ProcessManagers key. executeProcessStep
 * turns each step into an action: it shows a dialog, opens the mail app or a web form, or sends a
 * quote request. Dialog callbacks write their result into the matching state, ask it for
 * nextStep() and feed that step back into executeProcessStep. initController must run first, since
 * it creates the states and their listeners. Dialogs are found again by tag and rewired in
 * onStart, and the states go through the saved-instance Bundle. A cart-emptying flag set before
 * the mail app opens brings up an "empty cart" confirmation in onStart or onResume.
 */
package com.talrerel.osmose.android.activities.settings

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.google.common.base.Optional
import com.google.common.base.Strings
import com.google.common.collect.Maps
import com.talrerel.osmose.android.activities.SettingsActivity
import com.talrerel.osmose.android.activities.WebViewFormActivity
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment
import com.talrerel.osmose.android.activities.dialogs.AbstractDialogFragment as AbstractDialog
import com.talrerel.osmose.android.activities.dialogs.ConfirmationDialogFragment
import com.talrerel.osmose.android.activities.dialogs.EmailDialog
import com.talrerel.osmose.android.activities.dialogs.InfoDialogFragment
import com.talrerel.osmose.android.activities.dialogs.PasswordDialogFragment
import com.talrerel.osmose.android.activities.dialogs.ProcessingDialogFragment as ProcessingDialog
import com.talrerel.osmose.android.activities.dialogs.StoreFormDialog
import com.talrerel.osmose.android.api.ApiClient
import com.talrerel.osmose.core.controller.exceptions.HttpDownloadException as HttpException
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.interfaces.controllers.SenderController
import com.talrerel.osmose.android.interfaces.controllers.SettingsController.SettingsSectionMarker
import com.talrerel.osmose.android.interfaces.dialogs.OnEmailValidatedListener
import com.talrerel.osmose.android.presentation.form.FormValidator
import com.talrerel.osmose.android.interfaces.dialogs.OnPhoneAndStoreValidatedListener
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.runtimeObjects.sender.SenderProcessState
import com.talrerel.osmose.android.util.TalrerelFileProvider
import com.talrerel.osmose.android.util.TalrerelPreferences
import com.talrerel.osmose.android.util.ResourcesUtils
import com.talrerel.osmose.android.util.SenderHelper
import com.talrerel.osmose.android.util.TextFormatter
import com.talrerel.osmose.android.util.UrlOpener
import com.talrerel.osmose.android.util.getFlavorString
import com.talrerel.osmose.core.app.modules.AnalyticsApp as Analytics
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.application.AnalyticsSender.track as logEvent
import com.talrerel.osmose.core.app.modules.ControllerApp.Refreshable
import com.talrerel.osmose.core.cart.CartController
import com.talrerel.osmose.core.controller.projects.SenderVersion
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.database.Database as DataManager
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.osmose.core.utils.StringUtils
import com.talrerel.osmose.core.utils.callbacks.Callback
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.IOException
import java.util.ArrayList

/**
 * This controller handles the send processes:
 *
 *  * Sending the cart content by mail, after form validation.
 *  * Sending projects directly, with a selected sender version.
 *
 */
class SenderControllerImpl(instanceKey: ViewKey) : BaseControllerImpl(instanceKey),
        SenderController, OnEmailValidatedListener, FormValidator,
        OnPhoneAndStoreValidatedListener, ProcessingDialog.ProcessingListener {

    /**
     * Subscriptions.
     *
     */
    private val subscriptions = SubscriptionHelper()

    /**
     * Current process managers, one for each ProcessManagers key.
     *
     */
    private val processManagers =
            Maps.newHashMapWithExpectedSize<ProcessManagers, SenderProcessState>(ProcessManagers.values().size)

    /**
     * List of available process managers.
     *
     */
    private enum class ProcessManagers(internal val emptyCartOptionOnMailReturn: Boolean) {
        // CART is the only key with the flag set, so sendCartByMail marks cart emptying only for
        // the cart flow. DIRECT_SEND leaves the cart untouched after the mail app returns.
        CART(true),
        DIRECT_SEND(false)
    }

    /**
     * List of available tags. Used to interact with the support manager state.
     *
     */
    private enum class SenderDialogs {
        CONNECTOR,
        CONNECTOR_INFO,
        EMAIL,
        EMPTY_AFTER_MAIL,
        PASSWORD,
        PHONE_AND_STORE,
        WEBVIEW_INFO;

        /**
         * Builds the fragment tag from "SenderControllerDialog-" and the constant name, for
         * example "SenderControllerDialog-EMAIL", then passes it through the controller's
         * convertSavedStateTag. Each dialog kind has one fixed tag, so onStart, onStop and
         * onProcessingError can look it up by tag alone. This works only while at most one dialog
         * of that kind is shown.
         */
        fun tag(controller: BaseControllerImpl): String {
            return controller.convertSavedStateTag("SenderControllerDialog-" + name)
        }
    }

    /**
     * List of subscription identifiers. Used to handle lifecycle methods.
     *
     */
    private enum class SenderSubscription {
        /**
         * Keys for SubscriptionHelper. CONNECTOR carries the quote request and is the only key
         * cancelled on its own, in onProcessingStopped. REMOVE carries the cart clearing started
         * from the empty-cart dialog. onStop drops every subscription together.
         */
        CONNECTOR,
        DATA_LOADING,
        REMOVE
    }

    /**
     * When true, a manager waits for the cart to be emptied after the user goes back from a
     * mail intent.
     *
     */
    private fun cartEmptyingPending(): Boolean {
        // Returns true as soon as any state has isCartEmptying set. Before initController fills
        // the map there are no states, so the result is false.
        for (manager in processManagers.values) {
            if (manager.isCartEmptying) {
                return true
            }
        }
        return false
    }


    /**
     * Reset the cart emptying state of every manager.
     *
     */
    private fun onCartEmptyingDone() {
        // Clears the flag on every state, not only the one that mailed the cart. One answer to the
        // empty-cart dialog therefore settles all flows.
        for (manager in processManagers.values) {
            manager.isCartEmptying = false
        }
    }

    /**
     * Cart recap items.
     *
     */
    private var currentData: List<ProjectRecapView>? = null

    /**
     * States and listeners are built only on the first call, while the map is empty. Later calls
     * only update the opening mode and the ready flag, so state already restored or in progress is
     * kept.
     */
    override fun initController(openingMode: BaseFragment.FragmentOpeningMode) {
        fragmentOpeningMode = openingMode
        if (processManagers.isEmpty()) {
            for (key in ProcessManagers.values()) {
                processManagers[key] = SenderProcessState(instanceKey)
                // Each listener captures its own key. A negative button or a cancel on any dialog
                // set up with initializeDialog therefore aborts exactly that flow through
                // onProcessError.
                processDialogListeners[key] = DialogInterface.OnClickListener { _, which ->
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        onProcessError(key)
                    }
                }
                processDialogCancelListeners[key] = DialogInterface.OnCancelListener {
                    onProcessError(key)
                }
            }
        }
        ready = true
    }

    /**
     * Load last state.
     *
     * @param savedState
     */
    override fun onRetrieveInstanceState(savedState: Bundle?) {
        // Every state reads from the same Bundle. The loop restores nothing if initController has
        // not yet created the states.
        super.onRetrieveInstanceState(savedState)
        if (savedState != null) {
            // restore every manager
            for (manager in processManagers.values) {
                manager.restoreState(savedState)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // onStop calls reset() on every sender dialog, so each one that outlived the stop is found
        // by its tag here and given listeners again before it can report back.
        val fragmentManager = baseActivity.supportFragmentManager

        // update delete after mail dialog if needed
        val deleteAfterMailDialog = fragmentManager.findFragmentByTag(
                SenderDialogs.EMPTY_AFTER_MAIL.tag(this)) as ConfirmationDialogFragment?
        if (deleteAfterMailDialog != null) {
            // set new click listeners
            deleteAfterMailDialog.setClickListener(deleteAllListener)
            deleteAfterMailDialog.setCancelListener(deleteAllCancelListener)
        } else if (cartEmptyingPending()) {
            // create delete item dialog
            val emptyCartDialog = ConfirmationDialogFragment.newInstance(
                    true,
                    getFlavorString(R.string.empty_cart),
                    getFlavorString(R.string.empty_cart),
                    getFlavorString(R.string.empty)
            )!!
            // This branch runs when a flow still waits for cart emptying but no confirmation is
            // showing, for example on return from the mail app. onResume repeats the same check.
            emptyCartDialog.setClickListener(deleteAllListener)
            emptyCartDialog.setCancelListener(deleteAllCancelListener)
            emptyCartDialog.show(baseActivity.supportFragmentManager, SenderDialogs.EMPTY_AFTER_MAIL.tag(this))
        }

        // check for fragments and add listeners
        val connectorDialog = fragmentManager
                .findFragmentByTag(SenderDialogs.CONNECTOR.tag(this)) as ProcessingDialog?
        if (connectorDialog != null) {
            // dialogKey returns the key the dialog was created with, which restores the link to
            // the right flow's listeners. The cast assumes only ProcessManagers values were passed
            // to newInstance.
            initializeDialog(connectorDialog, connectorDialog.dialogKey as ProcessManagers)
            connectorDialog.setListener(this)
        }
        val emailDialog = fragmentManager
                .findFragmentByTag(SenderDialogs.EMAIL.tag(this)) as EmailDialog?
        if (emailDialog != null) {
            initializeDialog(emailDialog, emailDialog.dialogKey as ProcessManagers)
            emailDialog.setEmailListener(this)
        }
        val passwordDialog = fragmentManager
                .findFragmentByTag(SenderDialogs.PASSWORD.tag(this)) as PasswordDialogFragment?
        if (passwordDialog != null) {
            initializeDialog(passwordDialog, passwordDialog.dialogKey as ProcessManagers)
            // The controller is the FormValidator for this dialog, so the typed text is checked by
            // isValid below.
            passwordDialog.setCallback(this)
        }
        val formDialog = fragmentManager
                .findFragmentByTag(SenderDialogs.PHONE_AND_STORE.tag(this)) as StoreFormDialog?
        if (formDialog != null) {
            initializeDialog(formDialog, formDialog.dialogKey as ProcessManagers)
            formDialog.setResultListener(this)
        }
    }

    /**
     * Repeats the empty-cart check from onStart. The confirmation is created only when none is
     * found under its tag and some state still has isCartEmptying set.
     */
    override fun onResume() {
        super.onResume()
        val fragmentManager = baseActivity.supportFragmentManager
        // if necessary, create the delete dialog
        val deleteAfterMailDialog =
                fragmentManager.findFragmentByTag(SenderDialogs.EMPTY_AFTER_MAIL.tag(this)) as ConfirmationDialogFragment?
        if (deleteAfterMailDialog == null) {
            // delete all records from cart ?
            if (cartEmptyingPending()) {
                // create delete item dialog
                val emptyCartDialog = ConfirmationDialogFragment.newInstance(
                        true,
                        getFlavorString(R.string.empty_cart),
                        getFlavorString(R.string.empty_cart),
                        getFlavorString(R.string.empty)
                )!!
                emptyCartDialog.setClickListener(deleteAllListener)
                emptyCartDialog.setCancelListener(deleteAllCancelListener)
                emptyCartDialog.show(baseActivity.supportFragmentManager,
                                     SenderDialogs.EMPTY_AFTER_MAIL.tag(this))
            }
        }
    }

    /**
     * Unsubscribing first stops an in-flight quote request, so its result no longer reaches the
     * processing dialog. Each dialog found by tag is then reset, and super.onStop runs last.
     */
    override fun onStop() {
        // cancel all subscriptions
        subscriptions.unsubscribe()

        // reset the dialog listeners
        for (dialogTag in SenderDialogs.values()) {
            val dialog = baseActivity.supportFragmentManager.findFragmentByTag(
                    dialogTag.tag(this)) as AbstractDialog?
            dialog?.reset()
        }

        // call super
        super.onStop()
    }

    /**
     * All states write into the same outState, which is the Bundle that onRetrieveInstanceState
     * later hands back to restoreState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // save current states
        for (manager in processManagers.values) {
            manager.saveState(outState)
        }
    }

    /**
     * Send current cart items by mail.
     *
     * @param items Ordered recap views.
     * @param onError Task to execute when the action is canceled.
     * @param onSuccess Task to execute when the action is successful.
     */
    override fun startCartSendProcess(
            items: List<ProjectRecapView>,
            onError: () -> Unit,
            onSuccess: () -> Unit
    ) {
        // Later steps read currentData with !!: the connector check, quote data, web form
        // parameters and the mail body. A step reached without any start call would throw there.
        currentData = items
        // The cart flow takes its sender version from SenderHelper's stored setting, while the
        // direct flow takes the version from the caller. Both hand their callbacks to the state,
        // wrapped in Callback.
        val manager = manager(ProcessManagers.CART)
        // start process and display the first event
        val nextStep = manager.start(
                SenderHelper.getSenderVersion(baseActivity),
                Callback(onError),
                Callback(onSuccess)
        )
        executeProcessStep(nextStep, ProcessManagers.CART)
    }

    /**
     * Send the given items directly.
     *
     * @param items Ordered recap views.
     * @param senderVersion Selected quality level for this sender request.
     * @param onError Task to execute when the action is canceled.
     * @param onSuccess Task to execute when the action is successful.
     */
    override fun startDirectSendProcess(
            items: List<ProjectRecapView>,
            senderVersion: SenderVersion,
            onError: () -> Unit,
            onSuccess: () -> Unit
    ) {
        currentData = items
        val nextStep = manager(ProcessManagers.DIRECT_SEND).start(
                senderVersion, Callback(onError), Callback(onSuccess)
        )
        // start returns the first step, which runs at once. Every later step is reached through a
        // dialog callback or through sendCartByMail.
        executeProcessStep(nextStep, ProcessManagers.DIRECT_SEND)
    }

    /**
     * Get current process manager, corresponding to the current process.
     *
     * @param key ProcessManagers
     * @return Related process manager.
     */
    private fun manager(key: ProcessManagers): SenderProcessState {
        // The !! throws NullPointerException when initController has not run, because the map is
        // empty until then.
        return processManagers[key]!!
    }

    /**
     * Execute the next step required to execute the current process. The steps will be added
     * after every popup form validation.
     *
     * @param step The current step to execute
     * @param key The identifier of the process manager currently running.
     * @throws IllegalArgumentException if the process step is not known.
     *
     */
    private fun executeProcessStep(step: SenderProcessState.SenderStep, key: ProcessManagers) {
        // When fragment transactions are not allowed, for example after state was saved, the step
        // is dropped with no dialog or message, and nothing here runs it again.
        if (!baseActivity.areFragmentTransactionsSafe) {
            return
        }
        val manager = manager(key)
        // Popup steps only show a dialog, and the dialog's callback later calls nextStep. The
        // other steps act right away, and only the mail steps go on to the next step themselves.
        when (step) {
            SenderProcessState.SenderStep.CLIENT_EMAIL_POPUP -> {
                // display email popup
                val emailDialog = EmailDialog.newInstance(
                        key,
                        getFlavorString(R.string.send),
                        StringUtils.formatTitle(getFlavorString(R.string.email)),
                        getFlavorString(R.string.send)
                )
                // Listeners are attached before show, so a cancel or a negative button stops this
                // flow through onProcessError.
                initializeDialog(emailDialog, key)
                emailDialog.setEmailListener(this)
                emailDialog.show(baseActivity.supportFragmentManager, SenderDialogs.EMAIL.tag(this))
            }
            // Checks run in order: quote availability for currentData, then three stored account
            // values that must all be non-empty, then network. Each failure shows a dialog under
            // the CONNECTOR_INFO tag and leaves the state as it is.
            SenderProcessState.SenderStep.CONNECTOR -> {
                // quote module availability
                // get preferences
                val login = TalrerelPreferences.getStringAppParameter(baseActivity, "ECOLIX_LOGIN")
                val password = TalrerelPreferences.getStringAppParameter(baseActivity, "ECOLIX_PASSWORD")
                val storeCode = TalrerelPreferences.getStringAppParameter(baseActivity, "ECOLIX_STORE_CODE")
                val quoteConfiguration = ServiceLocator.quotes()

                if (quoteConfiguration.isEcolixQuoteAvailable(currentData!!)) {
                    if (!login.isEmpty() && !password.isEmpty() && !storeCode.isEmpty()) {
                        // check network before processing anything
                        if (baseActivity.isOnline()) {
                            // The step name is passed as the processing identifier.
                            // onProcessingStarted and onProcessingStopped match on
                            // CONNECTOR.toString() to decide what to start or cancel.
                            val processingDialog =
                                    ProcessingDialog.newInstance(
                                            key,
                                            SenderProcessState.SenderStep.CONNECTOR.toString(),
                                            getFlavorString(R.string.quote_ecolix),
                                            getFlavorString(R.string.request_quote),
                                            getFlavorString(R.string.generate_quote),
                                            getFlavorString(android.R.string.cancel),
                                            getFlavorString(R.string.processing),
                                            getFlavorString(R.string.close),
                                            getFlavorString(R.string.open_ecolix))
                            initializeDialog(processingDialog, key)
                            processingDialog.setListener(this)
                            processingDialog.show(baseActivity.supportFragmentManager, SenderDialogs.CONNECTOR.tag(this))
                        } else {
                            // display information popup
                            val noConnectionDialog = InfoDialogFragment.newInstance(
                                    getFlavorString(R.string.quote_ecolix),
                                    getFlavorString(R.string.sender_connector_no_network_message),
                                    getFlavorString(android.R.string.ok))
                            noConnectionDialog.show(baseActivity.supportFragmentManager, SenderDialogs.CONNECTOR_INFO.tag(this))
                        }
                    } else {
                        // display warning and go to settings
                        val confirmationDialog = ConfirmationDialogFragment.newInstance(
                                false,
                                getFlavorString(R.string.ecolix_account),
                                getFlavorString(R.string.sentence_ecolix_empty),
                                getFlavorString(R.string.parameters))
                        // Only the positive button acts: it opens the settings screen at the
                        // ECOLIX_ACCOUNT section. Other buttons just close the dialog.
                        confirmationDialog.setClickListener { _, which ->
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                SettingsActivity.open(baseActivity as Activity,
                                                      Optional.of(SettingsSectionMarker.ECOLIX_ACCOUNT))
                            }
                        }
                        confirmationDialog.show(baseActivity.supportFragmentManager, SenderDialogs.CONNECTOR_INFO.tag(this))
                    }
                } else {
                    // the quote is not available
                    val infoDialog = InfoDialogFragment.newInstance(
                            getFlavorString(R.string.quote_ecolix),
                            getFlavorString(R.string.error_quote_unavailable),
                            getFlavorString(android.R.string.ok))
                    infoDialog.show(baseActivity.supportFragmentManager, SenderDialogs.CONNECTOR_INFO.tag(this))
                }
            }
            // The URL opened comes from a resource string and does not depend on the quote. The
            // quoteId only goes into the error text when opening fails, and without a quoteId a
            // generic error with no detail is shown.
            SenderProcessState.SenderStep.CONNECTOR_RESULT_URL -> {
                if (manager.quoteId != null) {
                    val openSuccess = UrlOpener.openUrl(
                            baseActivity as Activity,
                            getFlavorString(R.string.sender_connector_result_default_url))
                    if (!openSuccess) {
                        baseActivity.showText(
                                ErrorBuilder.Builder
                                        .fromThrowable(IOException(getFlavorString(R.string.sentence_quote_fail)))
                                        .with(manager.quoteId!!)
                                        .message
                        )
                    }
                } else {
                    baseActivity.showText(
                            ErrorBuilder.Builder
                                    .fromThrowable(IOException(getFlavorString(R.string.sentence_quote_fail)))
                                    .noDetail().message
                    )
                }
            }
            // END calls releaseSecondary. releasePrimary is called only from onProcessError.
            SenderProcessState.SenderStep.END -> manager.releaseSecondary()
            // The password dialog checks input through isValid, and once it accepts, the flow goes
            // on through the listener callback, onValueChanged.
            SenderProcessState.SenderStep.PASSWORD_POPUP -> {
                // display password popup
                val passwordDialog = PasswordDialogFragment.newInstance(
                        getFlavorString(R.string.password).capitalize(),
                        StringUtils.formatTitle(getFlavorString(R.string.password)),
                        getFlavorString(R.string.validate),
                        key
                )
                initializeDialog(passwordDialog, key)
                passwordDialog.setCallback(this)
                passwordDialog.show(baseActivity.supportFragmentManager, SenderDialogs.PASSWORD.tag(this))
            }
            SenderProcessState.SenderStep.PHONE_AND_STORE_POPUP -> {
                // display phone / store popup
                val formDialog = StoreFormDialog.newInstance(
                        key,
                        getFlavorString(R.string.information),
                        getFlavorString(R.string.send)
                )
                initializeDialog(formDialog, key)
                formDialog.setResultListener(this)
                formDialog.show(baseActivity.supportFragmentManager, SenderDialogs.PHONE_AND_STORE.tag(this))
            }
            // Both mail steps share sendCartByMail, which builds and starts the mail intent and
            // then asks the state for the step after it.
            SenderProcessState.SenderStep.SEND_MAIL_TO_CLIENT, SenderProcessState.SenderStep.SEND_MAIL_TO_STORE -> sendCartByMail(key)
            // The web form needs network. Offline, an info dialog is shown under WEBVIEW_INFO and
            // the flow stays on this step.
            SenderProcessState.SenderStep.SEND_TO_WEBVIEW -> if (baseActivity.isOnline()) {
                val quoteConfiguration = ServiceLocator.quotes()
                WebViewFormActivity.start(baseActivity as Activity,
                                          quoteConfiguration.generateWebFormParameters(currentData!!))
            } else {
                InfoDialogFragment.newInstance(
                        getFlavorString(R.string.connection_required),
                        getFlavorString(R.string.sentence_no_network),
                        getFlavorString(android.R.string.ok)).show(baseActivity.supportFragmentManager, SenderDialogs.WEBVIEW_INFO.tag(this))
            }
            else -> throw IllegalArgumentException("Process step not handled")
        }
    }

    /**
     * A dialog reports an accepted value with the key it was created with. The value itself is not
     * stored: only the flow moves on.
     */
    override fun onValueChanged(key: Any) {
        val managerKey = key as ProcessManagers
        val nextStep = manager(managerKey).nextStep()
        executeProcessStep(nextStep, managerKey)
    }

    /**
     * Compares the typed text with the stored password exactly, including case. Either side turns
     * into "" when it is null.
     */
    override fun isValid(typed: CharSequence): Boolean {
        // validates the password
        val password = Strings.nullToEmpty(TalrerelPreferences.password.orNull())
        return password == Strings.nullToEmpty(typed.toString())
    }

    /**
     * The form result is stored before nextStep is called, because sendCartByMail later reads
     * formResult and passes it to the mail generator.
     */
    override fun onStoreFormValidated(key: Any, results: SenderFormResult) {
        // store form results
        val managerKey = key as ProcessManagers
        val manager = manager(managerKey)
        manager.setFormResult(results)

        // process next step
        val nextStep = manager.nextStep()
        executeProcessStep(nextStep, managerKey)
    }

    /**
     * The address is stored on the state and later becomes the only EXTRA_EMAIL recipient in
     * sendCartByMail.
     */
    override fun onEmailValidated(key: Any, email: String) {
        val managerKey = key as ProcessManagers
        val manager = manager(managerKey)
        manager.setEmail(email)
        val nextStep = manager.nextStep()
        executeProcessStep(nextStep, managerKey)
    }

    /**
     * Only the CONNECTOR identifier starts work. Any other identifier is ignored. The chain sends
     * the quote data, stores the returned id on the state, logs the SEND_QUOTE event and clears
     * the cart only after the request succeeds.
     */
    override fun onProcessingStarted(key: Any, processingIdentifier: String?) {
        val managerKey = key as ProcessManagers
        val manager = manager(managerKey)
        when (processingIdentifier) {
            SenderProcessState.SenderStep.CONNECTOR.toString() -> {
                val quoteConfiguration = ServiceLocator.quotes()
                val externalId = Optional.fromNullable(
                        TalrerelPreferences.getStringAppParameter(baseActivity, "EXTERNAL_TOKEN_ID"))
                val login = TalrerelPreferences.getStringAppParameter(baseActivity, "ECOLIX_LOGIN")
                val password = TalrerelPreferences.getStringAppParameter(baseActivity, "ECOLIX_PASSWORD")
                val storeCode = TalrerelPreferences.getStringAppParameter(baseActivity, "ECOLIX_STORE_CODE")
                val quoteSending = ApiClient.request(
                        quoteConfiguration.generateQuoteData(
                                currentData!!, externalId, login, password, storeCode
                        )
                )
                        .map { quoteId: String? ->
                            manager.quoteId = quoteId
                            // Throwing inside map turns a missing id into an error on the stream,
                            // so onProcessingError handles it and the cart is not cleared.
                            if (quoteId == null) {
                                throw NullPointerException(
                                        "The quote id was not correctly generated.")
                            }
                            logEvent(Analytics.Event.SEND_QUOTE)
                            quoteId
                        }
                        .ignoreElement()
                        .andThen(DataManager.cart().clearCart())
                // execute the quote creation
                subscriptions.set(SenderSubscription.CONNECTOR) {
                    // On success the cart view is refreshed first, and then the processing dialog,
                    // if it is still attached, shows the quote id. Any error goes to
                    // onProcessingError.
                    quoteSending.subscribe({
                        // reload the cart
                        baseActivity.applyFilters(Refreshable.CART)
                        // display results
                        val processingDialog =
                                baseActivity.supportFragmentManager.findFragmentByTag(
                                        SenderDialogs.CONNECTOR.tag(this)) as ProcessingDialog?
                        val quoteId = manager.quoteId

                        // This is a second check, because the id is read again from the state
                        // after the cart has been cleared.
                        if (quoteId == null) {
                            onProcessingError(managerKey,
                                              NullPointerException("The quote result was not correctly generated."))
                        } else {
                            processingDialog?.showResults(getFlavorString(R.string.sentence_quote_generated), quoteId)
                        }
                    }, { throwable -> onProcessingError(managerKey, throwable) })
                }
            }
        }
    }

    /**
     * Set listeners for a specific dialog.
     *
     * @param dialog Dialog element.
     * @param key    Related process instance.
     */
    private fun initializeDialog(dialog: AbstractDialog, key: ProcessManagers) {
        // The listeners come from the maps filled in initController. Before that call, get returns
        // null for both.
        dialog.setCancelListener(processDialogCancelListeners[key])
        dialog.setClickListener(processDialogListeners[key])
    }

    /**
     * Stopping always aborts the flow, whatever the identifier. Only CONNECTOR also cancels its
     * running request.
     */
    override fun onProcessingStopped(key: Any, processingIdentifier: String?) {
        when (processingIdentifier) {
            SenderProcessState.SenderStep.CONNECTOR.toString() -> subscriptions.cancelSimple(SenderSubscription.CONNECTOR)
        }
        onProcessError(key as ProcessManagers)
    }

    /**
     * The user has accepted the processing result, so the flow moves to whatever step the state
     * returns next.
     */
    override fun onResultConfirmed(key: Any) {
        val managerKey = key as ProcessManagers
        val manager = manager(managerKey)
        val nextStep = manager.nextStep()
        executeProcessStep(nextStep, managerKey)
    }

    /**
     * Listener shown after sending cart contents by mail.
     */
    private val deleteAllListener = object: DialogInterface.OnClickListener {
        // Negative only clears the emptying flags. Positive starts clearing the cart and clears
        // the flags at once, without waiting for the clearing to finish. Other buttons are only
        // logged.
        override fun onClick(dialogInterface: DialogInterface, which: Int) {
            when (which) {
                DialogInterface.BUTTON_NEGATIVE -> onCartEmptyingDone()
                DialogInterface.BUTTON_POSITIVE -> {
                    // Completion is observed on the main thread so that the cart view refresh runs
                    // there. Errors are only passed to ErrorBuilder.
                    subscriptions.set(SenderSubscription.REMOVE) {
                        DataManager.cart().clearCart()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ baseActivity.applyFilters(Refreshable.CART) },
                                           { throwable -> ErrorBuilder.Builder.error(throwable) })
                    }
                    onCartEmptyingDone()
                }
                else -> Log.i("TalrerelCartFragment", "Empty dialog button not handled.")
            }
        }
    }

    /**
     * Listener used when the cart emptying dialog is canceled.
     */
    private val deleteAllCancelListener = DialogInterface.OnCancelListener {
        // A cancel counts as a refusal: the flags are cleared and the cart is kept.
        onCartEmptyingDone()
    }

    /**
     * Start mail intent for the given process.
     *
     * @param key Identifier of the running process manager.
     */
    private fun sendCartByMail(key: ProcessManagers) {
        // Builds a multi-attachment HTML mail intent from currentData, using the mail settings and
        // the state's email and form result, then hands it to the system.
        val processManager = manager(key)
        val senderVersion = SenderHelper.getSenderVersion(baseActivity)

        // load preference from the current selected option
        val subjectStyle = when (ResourcesUtils.getResourceId2(baseActivity, R.id.mail_subject_mode_value)) {
            // The style comes from a resource id read through ResourcesUtils. Any id other than
            // the two listed, including an unset one, falls back to CLASSIC.
            R.id.mail_subject_mode_classic -> CartController.EmailSubjectStyle.CLASSIC
            R.id.mail_subject_mode_product_names -> CartController.EmailSubjectStyle.PRODUCT_NAMES
            else -> CartController.EmailSubjectStyle.CLASSIC
        }

        // STORE_FORM places the user info after the intro, and every other sender version uses
        // CLASSIC placement.
        val userInfoPlacement = when (senderVersion) {
            SenderVersion.STORE_FORM -> {
                // for store form just send user info after intro
                CartController.UserInfoPlacement.USER_INFO_AFTER_INTRO
            }
            else -> CartController.UserInfoPlacement.CLASSIC
        }

        // Same mapping as the subject: an unknown id gives FamilyStyle.CLASSIC.
        val familyStyle = when (ResourcesUtils.getResourceId2(baseActivity, R.id.mail_part_mode_value)) {
            R.id.mail_part_mode_classic -> CartController.FamilyStyle.CLASSIC
            R.id.mail_part_mode_family_only -> CartController.FamilyStyle.PART_FAMILY
            else -> CartController.FamilyStyle.CLASSIC
        }

        val generationInfo = CartController.EmailGenerationInfo(
                userInfoPlacement,
                familyStyle,
                subjectStyle)

        // add footer and intro info
        generationInfo.withFooter = (!getFlavorString(R.string.mail_end).isEmpty())
        // The intro and the footer are included only when their flavored strings are non-empty.
        generationInfo.withIntro = (!getFlavorString(R.string.mail_intro).isEmpty())

        // add form result (if any)
        generationInfo.formResults = Optional.fromNullable(processManager.formResult)

        // intent
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE, Uri.parse("mailto:"))
        intent.type = "text/html"

        // add to
        val email = processManager.email
        // A recipient is set only when the email popup step filled the state. Otherwise the user
        // types the address in the mail app.
        if (email != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf<String>(email))
        }

        // add cc if any
        val cc = getFlavorString(R.string.fragment_cart_email_cc)
        // A non-empty flavored cc string is added as the only cc address.
        if (!cc.isEmpty()) {
            intent.putExtra(Intent.EXTRA_CC, arrayOf<String>(cc))
        }

        // calculate subject from first element
        val controller = ServiceLocator.cart()
        // The subject, body and attachment files all come from the cart controller's emailContent
        // for currentData.
        val emailContent = controller.emailContent(currentData!!, generationInfo)
        intent.putExtra(Intent.EXTRA_SUBJECT, emailContent.subject)

        // add attached files
        val contentUris = ArrayList<Uri>()
        for (pictureFile in emailContent.attachments) {
            // Each attachment file becomes a content Uri through the app's file provider, and the
            // list is attached only when it is not empty.
            contentUris.add(TalrerelFileProvider.getUriForFile(baseActivity, pictureFile))
        }
        if (!contentUris.isEmpty()) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, contentUris)
        }

        // set email content
        intent.putExtra(Intent.EXTRA_TEXT, TextFormatter.fromHtml(emailContent.body) as CharSequence)
        // The event is logged before the launch, so it is counted even when no mail app is found.
        logEvent(Analytics.Event.SEND_CART)

        // delete all from cart ?
        if (key.emptyCartOptionOnMailReturn) {
            // The flag is set before the launch, so returning to this screen makes onStart or
            // onResume offer to empty the cart. If the launch fails, onProcessError clears the
            // flag again.
            processManager.isCartEmptying = true
        }

        // start
        try {
            // startActivity returns right away, so the next step runs while the mail app opens,
            // not after the mail is sent.
            baseActivity.startActivity(intent)

            // continue with process manager
            val nextStep = processManager.nextStep()
            executeProcessStep(nextStep, key)
        } catch (e: ActivityNotFoundException) {
            // stop process display the error
            onProcessError(key)
            baseActivity.showText(
                    ErrorBuilder.Builder
                            .fromThrowable(e)
                            .withMessage(getFlavorString(R.string.sentence_mail_unavailable))
                            .message
            )
        }

    }

    /**
     * Stop the current process and reset the cart emptying state.
     *
     * @param key ProcessManagers
     */
    private fun onProcessError(key: ProcessManagers) {
        // Clears the emptying flag on every state, then calls releasePrimary on this key's state.
        // This runs on any cancel, negative button, stop or failure.
        onCartEmptyingDone()
        manager(key).releasePrimary()
    }

    /**
     * Display an error on the connector popup. Display also an error in a notification.
     *
     * @param key       ProcessManagers
     * @param throwable Error to display.
     */
    private fun onProcessingError(key: ProcessManagers, throwable: Throwable) {
        // if the error code is 410, show a specific error.
        var message = R.string.sentence_quote_fail
        // An HttpDownloadException with code 410 gets the "outdated" message. Every other error
        // gets the generic quote failure text.
        if (throwable is HttpException && throwable.code == 410) {
            message = R.string.sentence_quote_fail_outdated

        }
        // display error on connector
        val connectorStateFragment = baseActivity.supportFragmentManager.findFragmentByTag(
                SenderDialogs.CONNECTOR.tag(this)) as ProcessingDialog?
        connectorStateFragment?.showError(getFlavorString(message))
        // The flow is aborted after the dialog shows the error, and a text built from the
        // throwable is then shown by the activity.
        onProcessError(key)
        baseActivity.showText(ErrorBuilder.Builder.error(throwable).message)
    }

    /*
     * Following two maps are filled once, in initController.
     */
    /**
     * Dialogs listeners. Used to manage dialog click events.
     *
     */
    private val processDialogListeners = Maps.newHashMap<ProcessManagers, DialogInterface.OnClickListener>()

    /**
     * Dialogs cancel listeners. Used to manage cancel events.
     *
     */
    private val processDialogCancelListeners = Maps.newHashMap<ProcessManagers, DialogInterface.OnCancelListener>()
}
