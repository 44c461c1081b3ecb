/*
 * Builds and drives the settings screen as a flat list of SettingsItem rows that the attached
 * SettingsListener renders, then saves each edit to TalrerelPreferences and forwards it to the
 * running configurator. requestSettings and the password callbacks call reloadSettings, which
 * clears the list and runs the init* section builders in a fixed order, giving each row an id
 * equal to its index in the list. Rows whose shown value can change from elsewhere are also kept
 * in refreshabledItems, so the reset buttons can rewrite preferences and then call refreshViews.
 * Dialogs are found by tags from SettingsDialog.tag. onStart reattaches click listeners to dialogs
 * that outlived the previous start, and onStop detaches them.
 */
package com.talrerel.osmose.android.activities.controllers

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.annotation.StringRes
import com.google.common.base.Strings
import com.google.common.collect.Lists
import com.talrerel.osmose.android.mensodemo.BuildConfig
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment
import com.talrerel.osmose.android.activities.dialogs.AbstractDialogFragment
import com.talrerel.osmose.android.activities.dialogs.ConfirmationDialogFragment
import com.talrerel.osmose.android.activities.dialogs.PasswordDialogFragment
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.activities.settings.BaseControllerImpl
import com.talrerel.osmose.android.activities.settings.CatalogPriceSetter
import com.talrerel.osmose.android.activities.settings.CatalogValueGetter
import com.talrerel.osmose.android.activities.settings.CheckedChangeListener
import com.talrerel.osmose.android.activities.settings.ContextValueProvider
import com.talrerel.osmose.android.activities.settings.DeviceInfoGetter
import com.talrerel.osmose.android.activities.settings.DialogClickListener
import com.talrerel.osmose.android.activities.settings.InitialZoomGetter
import com.talrerel.osmose.android.activities.settings.InitialZoomSetter
import com.talrerel.osmose.android.activities.settings.LoginGetter
import com.talrerel.osmose.android.activities.settings.LoginSetter
import com.talrerel.osmose.android.activities.settings.MaxCountProvider
import com.talrerel.osmose.android.activities.settings.MaxCountSetter
import com.talrerel.osmose.android.activities.settings.PasswordGetter
import com.talrerel.osmose.android.activities.settings.PasswordSetter
import com.talrerel.osmose.android.activities.settings.RotationFilterBetaGetter
import com.talrerel.osmose.android.activities.settings.RotationFilterDcutoffGetter
import com.talrerel.osmose.android.activities.settings.RotationFilterMincutoffGetter
import com.talrerel.osmose.android.activities.settings.ScreenshotHeightGetter
import com.talrerel.osmose.android.activities.settings.ScreenshotHorizontalAngleSetter
import com.talrerel.osmose.android.activities.settings.ScreenshotOutputHeightSetter
import com.talrerel.osmose.android.activities.settings.ScreenshotOutputTransparentGetter
import com.talrerel.osmose.android.activities.settings.ScreenshotOutputTransparentSetter
import com.talrerel.osmose.android.activities.settings.ScreenshotVerticalAngleGetter
import com.talrerel.osmose.android.activities.settings.ScreenshotVerticalAngleSetter
import com.talrerel.osmose.android.activities.settings.ScreenshotViewAngleGetter
import com.talrerel.osmose.android.activities.settings.ScreenshotWidthGetter
import com.talrerel.osmose.android.activities.settings.ScreenshotWidthSetter
import com.talrerel.osmose.android.activities.settings.StoreCodeGetter
import com.talrerel.osmose.android.activities.settings.StoreCodeSetter
import com.talrerel.osmose.android.activities.settings.TranslationFilterBetaGetter
import com.talrerel.osmose.android.activities.settings.TranslationFilterDcutoffGetter
import com.talrerel.osmose.android.activities.settings.TranslationFilterMincutoffGetter
import com.talrerel.osmose.android.activities.settings.VisualizationModeIndexGetter
import com.talrerel.osmose.android.activities.settings.VisualizationModeSelectionListener
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ControllerKey
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.interfaces.controllers.SettingsController
import com.talrerel.osmose.android.presentation.form.FormValidator
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsButtonWithLabel
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsButtons
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsDecimal
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsEditText
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsEmpty
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsInfo
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsTalrerel
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsItem
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsLicense
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsSeparator
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsSlider
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsSpinner
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsSubtitle
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsSwitch
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsTitle
import com.talrerel.osmose.android.util.ConfigAR
import com.talrerel.osmose.android.util.ConfigPrice
import com.talrerel.osmose.android.util.TalrerelPreferences
import com.talrerel.osmose.android.util.ResourcesUtils
import com.talrerel.osmose.android.util.ScreenshotOverlayHelper
import com.talrerel.osmose.android.util.checkAndRequire
import com.talrerel.osmose.android.util.displayOfflineMode
import com.talrerel.osmose.android.util.getFlavorString
import com.talrerel.osmose.android.util.presentTermsOfUse
import com.talrerel.osmose.android.util.videoplayer.VideoPlayer
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.configurator.ConfiguratorController
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.datalayer.utils.DateUtils
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.utils.ObjectUtils
import java.io.Serializable
import java.math.BigDecimal
import java.util.Arrays
import java.util.LinkedHashMap

/**
 * Acts as the settings controller and also as the FormValidator handed to password dialogs through
 * setCallback, so isValid decides whether a typed password unlocks.
 */
class SettingsControllerImpl(instanceKey: ViewKey) : BaseControllerImpl(instanceKey), SettingsController, FormValidator {

    /********************  State  **********************/

    private var settingsListener: SettingsController.SettingsListener? = null
    /**
     * The rows in display order. Every builder takes the next id from size - 1, so each row's id
     * matches its index, e.g. with 7 rows already present the next SettingsEmpty gets id 7.
     */
    private val settingsItems = Lists.newArrayList<SettingsItem>()
    /**
     * Maps a section marker to its title row and first field row, which scrollTo hands to
     * onItemMoved. It is cleared on every reload and only filled for sections that were built.
     */
    private val markedItems: MutableMap<SettingsController.SettingsSectionMarker, Pair<SettingsItem, SettingsItem>> = LinkedHashMap()
    /**
     * FULL_MODE only for the SETTINGS_IN_ACTIVITY key, and LIVE_MODE for any other view key. It is
     * fixed for the life of the controller.
     */
    private val displayMode = if (instanceKey == ViewKey.SETTINGS_IN_ACTIVITY) SettingsController.SettingsDisplayMode.FULL_MODE else SettingsController.SettingsDisplayMode.LIVE_MODE

    /**
     * Opens the fragment normally and flags the controller ready. The settings list itself is
     * built later by requestSettings.
     */
    override fun initController() {
        fragmentOpeningMode = BaseFragment.FragmentOpeningMode.NORMAL
        ready = true
    }

    /**
     * Null detaches the listener. scrollTo, the slider callbacks and refreshViews then skip their
     * notifications.
     */
    override fun setSettingsListener(settingsListener: SettingsController.SettingsListener?) {
        this.settingsListener = settingsListener
    }
    /**
     * In store mode the list is built empty and a non-cancelable password dialog is shown; the
     * full list appears only after onValueChanged. An existing dialog found by tag is reused,
     * so a restored or repeated request never stacks a second one.
     */
    override fun requestSettings() {
        // Read on every call, so turning store mode on takes effect the next time settings are
        // requested.
        val storeMode = TalrerelPreferences.getBooleanAppParameter(baseActivity, "STORE_MODE")
        if (storeMode) {
            val fm = baseActivity.supportFragmentManager
            val passwordDialog = fm.findFragmentByTag(SettingsDialog.PASSWORD_UNLOCK.tag(this)) as PasswordDialogFragment?
            if (passwordDialog == null) {
                val dialog = PasswordDialogFragment.newInstance(getFlavorString(R.string.unlock_setting),
                        getFlavorString(R.string.please_enter_password),  getFlavorString(R.string.unlock),  SettingsDialog.PASSWORD_UNLOCK as Serializable)
                // Not cancelable, so the only ways out are a valid password or the negative
                // button, which leaves the screen through passwordUnlockDialogListener.
                dialog.isCancelable = false
                dialog.show(baseActivity.supportFragmentManager, SettingsDialog.PASSWORD_UNLOCK.tag(this))
                dialog.setClickListener(passwordUnlockDialogListener)
                // Makes this controller the validator. isValid compares the typed text against the
                // stored password.
                dialog.setCallback(this)
            }
        }
        // In store mode this builds an empty list while the dialog is up. Otherwise the full list
        // is built right away.
        reloadSettings(!storeMode)
    }
    /**
     * Does nothing when detached, without a listener, or when the marker's section was not built
     * in the last reload.
     */
    override fun scrollTo(marker: SettingsController.SettingsSectionMarker) {
        if (!isAttached() || settingsListener == null) return
        val items = markedItems[marker]
        if (items != null) {
            settingsListener!!.onItemMoved(items.first, items.second)
        }
    }

    /**********************  Props  ***********************/
    override fun displayMode(): SettingsController.SettingsDisplayMode {
        return displayMode
    }
    /**
     * Returns the live list, so callers see the rows rebuilt by each reloadSettings call.
     */
    override fun settingsItems(): List<SettingsItem> {
        return settingsItems
    }

    /*********************  Lifecycle  *********************/
    override fun onStart() {
        super.onStart()
        val fm = baseActivity.supportFragmentManager
        (fm.findFragmentByTag(SettingsDialog.LOGOUT.tag(this)) as ConfirmationDialogFragment?)?.setClickListener(logoutDialogListener)
        (fm.findFragmentByTag(SettingsDialog.UPDATE.tag(this)) as ConfirmationDialogFragment?)?.setClickListener(updateDialogListener)
        (fm.findFragmentByTag(SettingsDialog.DOWNLOAD_ALL.tag(this)) as ConfirmationDialogFragment?)?.setClickListener(downloadAllDialogListener)
        val passwordDialog = fm.findFragmentByTag(SettingsDialog.PASSWORD_UNLOCK.tag(this)) as PasswordDialogFragment?
        if (passwordDialog != null) {
            passwordDialog.setClickListener(passwordUnlockDialogListener)
            passwordDialog.setCallback(this)
        }
        val passwordDialog2 = fm.findFragmentByTag(SettingsDialog.PASSWORD_STORE_MODE.tag(this)) as PasswordDialogFragment?
        if (passwordDialog2 != null) {
            passwordDialog2.setClickListener(passwordStoreModeDialogListener)
            passwordDialog2.setCallback(this)
        }
    }
    /**
     * Clears the listener and callback on every SettingsDialog tag, so a dialog left open holds no
     * reference to this controller while it is stopped.
     */
    override fun onStop() {
        val fm = baseActivity.supportFragmentManager
        for (type in SettingsDialog.values()) {
            val dialog = fm.findFragmentByTag(type.tag(this)) as AbstractDialogFragment?
            if (dialog != null) {
                dialog.setClickListener(null)
                if (dialog is PasswordDialogFragment) {
                    dialog.setCallback(null)
                }
            }
        }
        // Unsubscribes before super.onStop, so no subscription callback arrives after the stop.
        subscriptions.unsubscribe()
        super.onStop()
    }

    /*********************  Callbacks  **********************/
    override fun onValueChanged(key: Any) {
        when(key as SettingsDialog) {
            SettingsDialog.PASSWORD_UNLOCK -> reloadSettings(true)
            SettingsDialog.PASSWORD_STORE_MODE -> setStoreMode(true)
            else -> {}
        }
    }
    /**
     * The typed text and the stored password both pass through Strings.nullToEmpty before comparing, so the
     * same conversion applies to each side.
     */
    override fun isValid(typed: CharSequence): Boolean {
        return Strings.nullToEmpty(TalrerelPreferences.password.orNull()) == Strings.nullToEmpty(typed.toString())
    }

    /**********************  Logic  ************************/
    private fun reloadSettings(visibility: Boolean) {
        settingsItems.clear()
        markedItems.clear()
        if (visibility) {
            val useSimplifiedMode = getBooleanResource(R.bool.hide_most_settings)
            if (!useSimplifiedMode) {
                initUserInfo()
            }
            initContentManagement(useSimplifiedMode)
            if (!useSimplifiedMode) {
                initScreenshotator()
                initAdvancedRendererSettings()
                initRDSettings()
                // The price section is added only when the pro-app setting is on, and never in
                // simplified mode.
                if (DataLayer.instance().settingsData().settings().enableProApp) {
                    initPriceManagementSettings()
                }
                initMoreSettings()
            }
            initAbout()
        }
        // The rows are rebuilt even when detached, but the activity is asked to refresh the
        // settings controllers only when attached.
        if (isAttached()) {
            baseActivity.refreshControllers(ControllerKey.SETTINGS)
        }
    }

    /**
     * Turning store mode off writes the preference and refreshes immediately. Turning it on first
     * goes through checkAndRequire. When that returns false, starter is handed over in the
     * Runnable and is not run here.
     */
    private fun setStoreMode(activated: Boolean) {
        val starter: () -> Unit = {
            TalrerelPreferences.setBooleanAppParameter(baseActivity, "STORE_MODE", activated)
            refreshViews()
        }
        if (activated) {
            if (!checkAndRequire(baseActivity, Runnable(starter))) {
                return
            }
        }
        starter()
    }

    /**
     * Reads the default contrast, luminosity and saturation from fraction resources and stores
     * them. It notifies the configurator only while it is started, then refreshes the registered
     * rows so the sliders show the new values.
     */
    private fun resetRendering() {
        val defaultContrast = ResourcesUtils.getFloatResource(baseActivity, R.fraction.contrast_default_value)
        val defaultLuminosity = ResourcesUtils.getFloatResource(baseActivity, R.fraction.luminosity_default_value)
        val defaultSaturation = ResourcesUtils.getFloatResource(baseActivity, R.fraction.saturation_default_value)
        TalrerelPreferences.setDoubleRendererSettings(defaultContrast.toDouble(), "CONTRAST_VALUE")
        TalrerelPreferences.setDoubleRendererSettings(defaultLuminosity.toDouble(), "LUMINOSITY_VALUE")
        TalrerelPreferences.setDoubleRendererSettings(defaultSaturation.toDouble(), "SATURATION_VALUE")
        if (ServiceLocator.configurator().isStarted()) {
            ServiceLocator.configurator().contrastUpdated()
            ServiceLocator.configurator().luminosityUpdated()
            ServiceLocator.configurator().saturationUpdated()
        }
        refreshViews()
    }
    /**
     * Writes fixed default values for the filter order and for the three rotation and three
     * translation filter keys. It pushes them to the configurator, then refreshes the spinner and
     * decimal rows registered by initRDSettings.
     */
    private fun resetFilters() {
        TalrerelPreferences.filterOrder = 6
        TalrerelPreferences.setFilterSettings(50.0, "ROTATION_FILTER_MINCUTOFF")
        TalrerelPreferences.setFilterSettings(0.01, "ROTATION_FILTER_BETA")
        TalrerelPreferences.setFilterSettings(1.5, "ROTATION_FILTER_DCUTOFF")
        TalrerelPreferences.setFilterSettings(50.0, "TRANSLATION_FILTER_MINCUTOFF")
        TalrerelPreferences.setFilterSettings(0.005, "TRANSLATION_FILTER_BETA")
        TalrerelPreferences.setFilterSettings(7.0, "TRANSLATION_FILTER_DCUTOFF")
        notifyFilterSettingsListener()
        refreshViews()
    }
    /**
     * Returns early when detached. Otherwise it redraws every row in refreshabledItems from
     * preferences, then tells the listener to refresh the list.
     */
    private fun refreshViews() {
        if (!isAttached()) return
        for (item in refreshabledItems) {
            item.refresh(baseActivity)
        }
        settingsListener?.onRefresh()
    }
    /**
     * Both notify helpers do nothing until the configurator is started, so settings edited before
     * then are only stored.
     */
    private fun notifyPostRendererSettingsListener() {
        if (ServiceLocator.configurator().isStarted()) {
            ServiceLocator.configurator().postRendererSettingsUpdated()
        }
    }
    private fun notifyFilterSettingsListener() {
        if (ServiceLocator.configurator().isStarted()) {
            ServiceLocator.configurator().arFilterSettingsUpdated()
        }
    }
    /************************  Init  *************************/
    private fun initUserInfo() {
        val defaultLogin = getFlavorString(R.string.default_login)
        val defaultPassword = getFlavorString(R.string.default_password)
        if (!defaultLogin.isBlank() && !defaultPassword.isBlank()) {
            return
        }
        // The section starts with a spacer at the next free index. The title then takes the index
        // after it, and each later row pre-increments.
        val _id = settingsItems.size - 1
        settingsItems.add(SettingsEmpty(_id + 1))
        var idUser = _id + 2
        settingsItems.add(SettingsTitle(idUser, getFlavorString(R.string.user_information)))
        settingsItems.add(SettingsInfo(++idUser, getFlavorString(R.string.email), TalrerelPreferences.login.get()))
        // The logout button only shows a confirmation dialog. The logout itself happens in
        // logoutDialogListener after a positive answer.
        settingsItems.add(SettingsButtons(++idUser, getFlavorString(R.string.log_out), View.OnClickListener {
            val dialog = ConfirmationDialogFragment.newInstance(true, getFlavorString(R.string.log_out),
                    getFlavorString(R.string.sentence_lost_data), getFlavorString(R.string.log_out))
            dialog.setClickListener(logoutDialogListener)
            dialog.show(baseActivity.supportFragmentManager, SettingsDialog.LOGOUT.tag(this))
        }))
    }
    /**
     * Always built, even in simplified mode. That mode only drops the catalog last-update row.
     */
    private fun initContentManagement(useSimplifiedMode: Boolean) {
        var idContent = settingsItems.size - 1
        settingsItems.add(SettingsEmpty(++idContent))
        settingsItems.add(SettingsTitle(++idContent, getFlavorString(R.string.app_management)))
        if (!useSimplifiedMode) {
            val lastUpdate = TalrerelPreferences.lastCacheUpdate
            settingsItems.add(SettingsInfo(++idContent,
                    ObjectUtils.capitalizeWithColon(getFlavorString(R.string.sentence_catalog_last_update)),
                    if (lastUpdate != null) DateUtils.getDisplayableDate(lastUpdate) else "-"))
        }
        settingsItems.add(SettingsButtonWithLabel(++idContent,
                if (baseActivity.isOnline()) getFlavorString(R.string.update_catalog) else "",
                getFlavorString(R.string.update_catalog), View.OnClickListener {
            val dialog = ConfirmationDialogFragment.newInstance(false, getFlavorString(R.string.update_catalog),
                    getFlavorString(R.string.sentence_update_data), getFlavorString(R.string.synchronize))
            dialog.setClickListener(updateDialogListener)
            dialog.show(baseActivity.supportFragmentManager, SettingsDialog.UPDATE.tag(this))
        }))
        // The download-all row needs the offline-mode resource flag and an offline button state
        // other than HIDDEN. ENABLED gives the connection-required label in orange, and any other
        // visible state gives the usable-without-connection label in green.
        if (displayOfflineMode(baseActivity.resources)) {
            val offlineState = ServiceLocator.configurator().offlineButtonState()
            if (offlineState != ConfiguratorController.OfflineButtonState.HIDDEN) {
                val connectionRequired = offlineState == ConfiguratorController.OfflineButtonState.ENABLED
                val labelRes = if (connectionRequired) R.string.connection_required else R.string.usable_without_connection
                val colorRes = if (connectionRequired) R.color.orange_700 else R.color.light_green_700
                settingsItems.add(SettingsButtonWithLabel(++idContent, getFlavorString(labelRes),
                        getFlavorString(R.string.download_all), View.OnClickListener {
                    val dialog = ConfirmationDialogFragment.newInstance(false, getFlavorString(R.string.download_all),
                            getFlavorString(R.string.sentence_tips_offline_mode), getFlavorString(R.string.download))
                    dialog.setClickListener(downloadAllDialogListener)
                    dialog.show(baseActivity.supportFragmentManager, SettingsDialog.DOWNLOAD_ALL.tag(this))
                }, connectionRequired, colorRes))
            }
        }
        // ContextValueProvider and CheckedChangeListener are passed as objects that read and write
        // the general help switch.
        settingsItems.add(SettingsSwitch(
            baseActivity, ++idContent,
            getFlavorString(R.string.general_help),
            ContextValueProvider,
            CheckedChangeListener
        ))
        // The replay row appears only when an intro video path exists. The click plays that same
        // path, captured when the list was built.
        val introVideo = VideoPlayer.getIntroVideoPath(baseActivity)
        if (introVideo != null) {
            settingsItems.add(SettingsButtonWithLabel(++idContent, getFlavorString(R.string.introducing_video),
                    getFlavorString(R.string.replay), View.OnClickListener {
                VideoPlayer.play(baseActivity, introVideo)
            }))
        }
    }
    /**
     * Always the last section, built even in simplified mode. It holds terms of use, version, the
     * license rows and closing rows.
     */
    private fun initAbout() {
        val _id = settingsItems.size - 1
        settingsItems.add(SettingsEmpty(_id + 1))
        var idAbout = _id + 2
        settingsItems.add(SettingsTitle(idAbout, getFlavorString(R.string.about)))
        // The terms-of-use row is shown only when the company name string is non-empty. The click
        // presents the terms only while attached and active, and refreshes the rows when that
        // dialog is answered.
        if (getFlavorString(R.string.terms_of_use_company_name).isNotEmpty()) {
            settingsItems.add(SettingsButtonWithLabel(++idAbout, getFlavorString(R.string.display_cgu), getFlavorString(R.string.display_cgu), View.OnClickListener { view: View ->
                if (isAttached() && baseActivity.isActive) {
                    presentTermsOfUse(view.context, baseActivity.supportFragmentManager, DialogInterface.OnClickListener { _, _ -> refreshViews() }, false)
                }
            }))
        }
        // The version text's suffix is cached or direct, depending on whether the database reports
        // itself as cached.
        settingsItems.add(SettingsInfo(++idAbout, getFlavorString(R.string.software_version), "11296-" + if (Database.instance().isCached()) "cached" else "direct"))
        settingsItems.add(SettingsEmpty(++idAbout))
        settingsItems.add(SettingsTitle(++idAbout, getFlavorString(R.string.licenses)))
        // Each license row points to a raw resource with its text. Separators sit only between
        // license rows, so no separator follows the last one.
        settingsItems.add(SettingsLicense(++idAbout, "Apache Commons IO", R.raw.apache_2_license))
        settingsItems.add(SettingsSeparator(++idAbout))
        settingsItems.add(SettingsLicense(++idAbout, "Crouton", R.raw.apache_2_license))
        settingsItems.add(SettingsSeparator(++idAbout))
        settingsItems.add(SettingsLicense(++idAbout, "Efficient Java Matrix Library", R.raw.apache_2_license))
        settingsItems.add(SettingsSeparator(++idAbout))
        settingsItems.add(SettingsLicense(++idAbout, "ExoPlayer", R.raw.apache_2_license))
        settingsItems.add(SettingsSeparator(++idAbout))
        settingsItems.add(SettingsLicense(++idAbout, "Flexible Adapter", R.raw.apache_2_license))
        settingsItems.add(SettingsSeparator(++idAbout))
        settingsItems.add(SettingsLicense(++idAbout, "Glide", R.raw.glide_license))
        settingsItems.add(SettingsSeparator(++idAbout))
        settingsItems.add(SettingsLicense(++idAbout, "Guava", R.raw.apache_2_license))
        settingsItems.add(SettingsSeparator(++idAbout))
        settingsItems.add(SettingsLicense(++idAbout, "libGDX", R.raw.apache_2_license))
        settingsItems.add(SettingsSeparator(++idAbout))
        settingsItems.add(SettingsLicense(++idAbout, "OkHttp", R.raw.apache_2_license))
        settingsItems.add(SettingsSeparator(++idAbout))
        settingsItems.add(SettingsLicense(++idAbout, getFlavorString(R.string.font_licenses), R.raw.fonts))
        settingsItems.add(SettingsSeparator(++idAbout))
        settingsItems.add(SettingsLicense(++idAbout, "Retrofit", R.raw.apache_2_license))
        settingsItems.add(SettingsSeparator(++idAbout))
        settingsItems.add(SettingsLicense(++idAbout, "RxAndroid", R.raw.apache_2_license))
        // When this build flag is set, one more separator and license row are added before the
        // closing rows.
        if (BuildConfig.IS_VUFORIA_ENABLED) {
            settingsItems.add(SettingsSeparator(++idAbout))
            settingsItems.add(SettingsLicense(++idAbout, "Vuforia", R.raw.vuforia_license))
        }
        settingsItems.add(SettingsTalrerel(++idAbout))
        settingsItems.add(SettingsEmpty(++idAbout))
    }
    /**
     * Built when advanced settings are enabled in the settings data or the app runs in SDK mode,
     * and skipped only when both are false.
     */
    private fun initAdvancedRendererSettings() {
        if (!DataLayer.instance().settingsData().settings().displayAdvancedSettings && !TalrerelApplication.isSdkMode(baseActivity)) {
            return
        }
        val _id = settingsItems.size - 1
        settingsItems.add(SettingsEmpty(_id + 1))
        var idRendering = _id + 2
        settingsItems.add(SettingsTitle(idRendering, getFlavorString(R.string.tools_rendering_filters)))
        // The antialiasing switch is not in refreshabledItems, so resetRendering leaves its
        // displayed state alone.
        settingsItems.add(
            SettingsSwitch(
                baseActivity, ++idRendering,
                getFlavorString(R.string.tools_antialiasing),
                { TalrerelPreferences.getBooleanAppParameter(it, "ANTIALIAS_ACTIVATION") },
                { button, checked ->
                    TalrerelPreferences.setBooleanAppParameter(button.context, "ANTIALIAS_ACTIVATION", checked)
                    notifyPostRendererSettingsListener()
                }
            )
        )
        // The slider runs from -0.3 to 1.0. Each move stores the value, reports the slider to the
        // listener, and updates the configurator only while it is started.
        settingsItems.add(
            SettingsSlider(
                baseActivity, ++idRendering,
                ObjectUtils.capitalizeWithColon(getFlavorString(R.string.tools_luminosity)), -0.3, 1.0,
                { TalrerelPreferences.getDoubleRendererSettings(it, "LUMINOSITY_VALUE") },
                { slider, luminosity ->
                    TalrerelPreferences.setDoubleRendererSettings(luminosity, "LUMINOSITY_VALUE")
                    if (settingsListener != null) {
                        settingsListener!!.onItemChanged(slider)
                    }
                    if (ServiceLocator.configurator().isStarted()) {
                        ServiceLocator.configurator().luminosityUpdated()
                    }
                }
            ).also { refreshabledItems.add(it) }
        )
        // Same flow as luminosity, over 0.0 to 5.0, updating contrast.
        settingsItems.add(
            SettingsSlider(
                baseActivity, ++idRendering,
                ObjectUtils.capitalizeWithColon(getFlavorString(R.string.tools_contrast)), 0.0, 5.0,
                { TalrerelPreferences.getDoubleRendererSettings(it, "CONTRAST_VALUE") },
                { slider, contrast ->
                    TalrerelPreferences.setDoubleRendererSettings(contrast, "CONTRAST_VALUE")
                    if (settingsListener != null) {
                        settingsListener!!.onItemChanged(slider)
                    }
                    if (ServiceLocator.configurator().isStarted()) {
                        ServiceLocator.configurator().contrastUpdated()
                    }
                }
            ).also { refreshabledItems.add(it) }
        )
        // Same flow, over 0.0 to 10.0, updating saturation.
        settingsItems.add(
            SettingsSlider(
                baseActivity, ++idRendering,
                ObjectUtils.capitalizeWithColon(getFlavorString(R.string.tools_saturation)), 0.0, 10.0,
                { TalrerelPreferences.getDoubleRendererSettings(it, "SATURATION_VALUE") },
                { slider, saturation ->
                    TalrerelPreferences.setDoubleRendererSettings(saturation, "SATURATION_VALUE")
                    if (settingsListener != null) {
                        settingsListener!!.onItemChanged(slider)
                    }
                    if (ServiceLocator.configurator().isStarted()) {
                        ServiceLocator.configurator().saturationUpdated()
                    }
                }
            ).also { refreshabledItems.add(it) }
        )
        // The reset button rewrites the three slider values. The sliders follow because they were
        // added to refreshabledItems.
        settingsItems.add(SettingsButtons(++idRendering, getFlavorString(R.string.tools_default_rendering).capitalize(), View.OnClickListener { resetRendering() }))
    }
    /**
     * Built only when the enable_rd_functionnalities boolean resource is true.
     */
    private fun initRDSettings() {
        if (!getBooleanResource(R.bool.enable_rd_functionnalities)) {
            return
        }
        val _id = settingsItems.size - 1
        settingsItems.add(SettingsEmpty(_id + 1))
        var idFilters = _id + 2
        settingsItems.add(SettingsTitle(idFilters, getFlavorString(R.string.filters)))
        // resetFilters rewrites every value below. That is why the order spinner and all six
        // decimals are registered as refreshable.
        settingsItems.add(SettingsButtons(++idFilters, getFlavorString(R.string.default_values), View.OnClickListener { resetFilters() }))
        settingsItems.add(getFilterOrderItem(++idFilters).also {
            refreshabledItems.add(it)
        })

        settingsItems.add(SettingsSubtitle(++idFilters, getFlavorString(R.string.tools_rotation)))

        // Every edit is saved and then pushed to the running renderer. Precision and bounds come
        // from SettingsDecimal.Configuration with ConfigAR limits.
        settingsItems.add(
            SettingsDecimal(
                baseActivity, ++idFilters,
                getFlavorString(R.string.tools_filter_Fcutoffmin),
                RotationFilterMincutoffGetter,
                { _, value ->
                    TalrerelPreferences.setFilterSettings(value, "ROTATION_FILTER_MINCUTOFF")
                    notifyFilterSettingsListener()
                },
                SettingsDecimal.Configuration(3, 3, ConfigAR.ROTATION_FILTER_MINCUTOFF_MAX, ConfigAR.ROTATION_FILTER_MINCUTOFF_MIN)
            ).also {
            refreshabledItems.add(it)
        })

        // In every Configuration here the limits are passed max first, then min.
        settingsItems.add(
            SettingsDecimal(
                baseActivity,
                ++idFilters, getFlavorString(R.string.tools_filter_beta),
                RotationFilterBetaGetter,
                { _, value ->
                    TalrerelPreferences.setFilterSettings(
                        value,
                        "ROTATION_FILTER_BETA"
                    )
                    notifyFilterSettingsListener()
                },
                SettingsDecimal.Configuration(3, 3, ConfigAR.ROTATION_FILTER_BETA_MAX, ConfigAR.ROTATION_FILTER_BETA_MIN)
            ).also {
                refreshabledItems.add(it)
            }
        )
        settingsItems.add(
            SettingsDecimal(
                baseActivity,
                ++idFilters,
                getFlavorString(R.string.tools_filter_dcutoff),
                RotationFilterDcutoffGetter,
                { _, value ->
                    TalrerelPreferences.setFilterSettings(
                        value,
                        "ROTATION_FILTER_DCUTOFF"
                    )
                    notifyFilterSettingsListener()
                },
                SettingsDecimal.Configuration(3, 2, ConfigAR.ROTATION_FILTER_DCUTOFF_MAX, ConfigAR.ROTATION_FILTER_DCUTOFF_MIN)
            ).also { refreshabledItems.add(it) }
        )
        settingsItems.add(SettingsSubtitle(++idFilters, getFlavorString(R.string.tools_translation)))
        settingsItems.add(
            SettingsDecimal(
                baseActivity, ++idFilters,
                getFlavorString(R.string.tools_filter_Fcutoffmin),
                TranslationFilterMincutoffGetter,
                {_, value ->
                    TalrerelPreferences.setFilterSettings(
                        value,
                        "TRANSLATION_FILTER_MINCUTOFF"
                    )
                    notifyFilterSettingsListener()
                },
                SettingsDecimal.Configuration(3, 3, ConfigAR.TRANSLATION_FILTER_MINCUTOFF_MAX, ConfigAR.TRANSLATION_FILTER_MINCUTOFF_MIN)
            ).also {
                refreshabledItems.add(it)
            }
        )

        settingsItems.add(
            SettingsDecimal(
                baseActivity, ++idFilters,
                getFlavorString(R.string.tools_filter_beta),
                TranslationFilterBetaGetter,
                {_, value ->
                    TalrerelPreferences.setFilterSettings(
                        value,
                        "TRANSLATION_FILTER_BETA"
                    )
                    notifyFilterSettingsListener()
                },
                SettingsDecimal.Configuration(3, 3, ConfigAR.TRANSLATION_FILTER_BETA_MAX, ConfigAR.TRANSLATION_FILTER_BETA_MIN)
            ).also { refreshabledItems.add(it) }
        )
        settingsItems.add(
            SettingsDecimal(
                baseActivity,
                ++idFilters,
                getFlavorString(R.string.tools_filter_dcutoff),
                TranslationFilterDcutoffGetter,
                {_, value ->
                    TalrerelPreferences.setFilterSettings(
                        value,
                        "TRANSLATION_FILTER_DCUTOFF"
                    )
                    notifyFilterSettingsListener()
                },
                SettingsDecimal.Configuration(3, 2, ConfigAR.TRANSLATION_FILTER_DCUTOFF_MAX, ConfigAR.TRANSLATION_FILTER_DCUTOFF_MIN)
            ).also { refreshabledItems.add(it) }
        )
    }
    /**
     * Catalogs are fetched once, when the list is built. The reset button and every per-catalog
     * row capture these catalog objects.
     */
    private fun initPriceManagementSettings() {
        val _id = settingsItems.size - 1
        settingsItems.add(SettingsEmpty(_id + 1))
        var idPrice = _id + 2
        // Uses the post-increment, so the title takes the index after the spacer and the reset
        // button takes the next index unchanged.
        settingsItems.add(SettingsTitle(idPrice++, getFlavorString(R.string.prices_management)))
        val catalogs = DataLayer.catalogs().getCatalogsNow(false)
        val hasMultipleCatalogs = catalogs.size > 1
        // Resets each catalog: prices displayed, coefficient cleared with null, default-currency
        // override off. It then invalidates cached price display once and refreshes the registered
        // rows.
        settingsItems.add(SettingsButtons(idPrice, getFlavorString(R.string.default_values), View.OnClickListener {
            for (catalog in catalogs) {
                TalrerelPreferences.setBooleanAppParameter(baseActivity, TalrerelPreferences.keyForCatalogPriceDisplay(catalog), true)
                ResourcesUtils.setPriceCoefficient(baseActivity, catalog, null)
                TalrerelPreferences.setBooleanAppParameter(baseActivity, TalrerelPreferences.keyForCatalogDefaultCurrency(catalog), false)
            }
            Model.invalidatePriceDisplay()
            refreshViews()
        }))
        for (catalog in catalogs) {
            // The catalog name subtitle is shown only with two or more catalogs. A single
            // catalog's rows follow the reset button directly.
            if (hasMultipleCatalogs) {
                settingsItems.add(SettingsSubtitle(++idPrice, catalog.name))
            }
            settingsItems.add(
                SettingsSwitch(
                    baseActivity, ++idPrice,
                    getFlavorString(R.string.display_prices),
                    { TalrerelPreferences.getBooleanAppParameter(it, TalrerelPreferences.keyForCatalogPriceDisplay(catalog)) },
                    { _, checked ->
                        TalrerelPreferences.setBooleanAppParameter(
                            baseActivity,
                            TalrerelPreferences.keyForCatalogPriceDisplay(catalog),
                            checked
                        )
                        // Invalidating the model's price display makes the new choice apply to
                        // prices already shown.
                        Model.invalidatePriceDisplay()
                    }
                ).also { refreshabledItems.add(it) }
            )
            val catalogCurrency = catalog.safeCurrency()
            // The always-use-default-currency switch is offered only when the catalog's currency
            // differs from the app default.
            if ((catalogCurrency != TalrerelPreferences.defaultCurrency)) {
                settingsItems.add(SettingsSwitch(
                    baseActivity, ++idPrice,
                    getFlavorString(R.string.always_display_prices_in) + " " + TalrerelPreferences.defaultCurrency,
                    { TalrerelPreferences.getBooleanAppParameter(it, TalrerelPreferences.keyForCatalogDefaultCurrency(catalog)) },
                    { _, checked -> TalrerelPreferences.setBooleanAppParameter(baseActivity, TalrerelPreferences.keyForCatalogDefaultCurrency(catalog), checked)}
                ).also { refreshabledItems.add(it) })
            }
            // Skips only this catalog's coefficient row, since the row is the last thing in the
            // loop body.
            if (getBooleanResource(R.bool.hide_price_coefficient)) {
                continue
            }
            settingsItems.add(SettingsDecimal(
                baseActivity,
                ++idPrice,
                getFlavorString(R.string.catalog_coefficient),
                CatalogValueGetter(catalog),
                CatalogPriceSetter(catalog),
                SettingsDecimal.Configuration(
                    2,
                    3,
                    ConfigPrice.PRICE_COEFF_MAX,
                    ConfigPrice.PRICE_COEFF_MIN
                )
            ).also { refreshabledItems.add(it) })
        }
    }


    /**
     * Built only outside simplified mode. The spinners store the selected index, 0 to 2, under
     * their preference keys.
     */
    private fun initMoreSettings() {
        val _id = settingsItems.size - 1
        settingsItems.add(SettingsEmpty(_id + 1))
        var idAdvanced= _id + 2
        settingsItems.add(SettingsTitle(idAdvanced, getFlavorString(R.string.advanced_settings)))
        settingsItems.add(
            getSpinnerItem(
                ++idAdvanced, getFlavorString(R.string.rendering_quality), "RENDERER_QUALITY",
                R.string.low, R.string.medium, R.string.high
            )
        )
        settingsItems.add(
            getSpinnerItem(
                ++idAdvanced, getFlavorString(R.string.renderer_sensibility),
                "RENDERER_CAMERA_SENSIBILITY", R.string.low, R.string.medium,
                R.string.high
            )
        )
        val offlineVisualizationModes = TalrerelPreferences.getAvailableVisualizationModes(baseActivity)
        val isArMode = offlineVisualizationModes.contains(Mode3d.AR)
        // The visualization mode row needs AR among the available modes, the debug-mode resource
        // flag, and no SDK mode.
        if (isArMode && getBooleanResource(R.bool.enable_debug_mode) && !TalrerelApplication.isSdkMode(baseActivity)) {
            settingsItems.add(getVisualizationModeItem(++idAdvanced))
        }
        // The maximum composition count is limited to 1 through 99, with max passed before min.
        if (DataLayer.instance().settingsData().settings().enableMultimeuble) {
            settingsItems.add(SettingsDecimal(
                baseActivity,
                ++idAdvanced,
                getFlavorString(R.string.maximum_furniture_composition),
                MaxCountProvider,
                MaxCountSetter,
                SettingsDecimal.Configuration(
                    0,
                    2,
                    BigDecimal(99),
                    BigDecimal.ONE
                )
            ))
        }

        // The account block is added only under this resource flag. Its title and identifier field
        // are recorded for scrollTo.
        if (getBooleanResource(R.bool.show_ecolix_parameters)) {
            val ecolixTitleItem = SettingsTitle(++idAdvanced, getFlavorString(R.string.ecolix_account))
            settingsItems.add(ecolixTitleItem)
            val ecolixAccountItem = SettingsEditText(baseActivity, ++idAdvanced, getFlavorString(R.string.identifier),  false,
                LoginGetter,
                LoginSetter)
            settingsItems.add(ecolixAccountItem)
            settingsItems.add(SettingsEditText(baseActivity, ++idAdvanced,getFlavorString(R.string.password),true,
                PasswordGetter,
                PasswordSetter))
            settingsItems.add(SettingsEditText(baseActivity, ++idAdvanced, getFlavorString(R.string.store_code),false,
                StoreCodeGetter,
                StoreCodeSetter))
            markedItems[SettingsController.SettingsSectionMarker.ECOLIX_ACCOUNT] = Pair(ecolixTitleItem, ecolixAccountItem)
        }

        // Checking the switch writes nothing at once; it opens a password dialog that cannot be
        // cancelled. The preference is written only after validation, through onValueChanged and
        // setStoreMode(true). Unchecking switches store mode off directly.
        if (getBooleanResource(R.bool.store_mode_is_available)) {
            settingsItems.add(SettingsSwitch(
                baseActivity,
                ++idAdvanced,
                getFlavorString(R.string.store_mode),
                { TalrerelPreferences.getBooleanAppParameter(baseActivity, "STORE_MODE") },
                { _, checked ->
                    if (checked) {
                        val dialog = PasswordDialogFragment.newInstance(
                            getFlavorString(R.string.unlock_store_mode),
                            getFlavorString(R.string.please_enter_password_store_mode),
                            getFlavorString(R.string.unlock),
                            SettingsDialog.PASSWORD_STORE_MODE as Serializable
                        )
                        dialog.isCancelable = false
                        dialog.setCallback(this)
                        dialog.setClickListener(passwordStoreModeDialogListener)
                        dialog.show(
                            baseActivity.supportFragmentManager,
                            SettingsDialog.PASSWORD_STORE_MODE.tag(this)
                        )
                    } else {
                        setStoreMode(false)
                    }
                }
            ))
        }
    }
    /**
     * Built only for the screenshot generator configuration. Unlike the other sections it has a
     * spacer but no title.
     */
    private fun initScreenshotator() {
        if (!ModelConfiguration.isScreenshotGenerator) {
            return
        }
        val _id = settingsItems.size - 1
        settingsItems.add(SettingsEmpty(_id + 1))
        // Starts equal to the spacer's index, so the first pre-increment gives the first field the
        // next index.
        var idScreen = _id + 1
        // Both view angles accept 0 to 360.
        settingsItems.add(SettingsDecimal(
            baseActivity,
            ++idScreen,
            getFlavorString(R.string.tools_screenshot_view_angle_horizontal),
            ScreenshotViewAngleGetter,
            ScreenshotHorizontalAngleSetter,
            SettingsDecimal.Configuration(
                0,
                3,
                BigDecimal(360),
                BigDecimal.ZERO
            )
        ))
        settingsItems.add(SettingsDecimal(
            baseActivity,
            ++idScreen,
            getFlavorString(R.string.tools_screenshot_view_angle_vertical),
            ScreenshotVerticalAngleGetter,
            ScreenshotVerticalAngleSetter,
            SettingsDecimal.Configuration(
                0,
                3,
                BigDecimal(360),
                BigDecimal.ZERO
            )
        ))
        // The distance accepts 0.5 to 2.
        settingsItems.add(SettingsDecimal(
            baseActivity,
            ++idScreen,
            getFlavorString(R.string.tools_screenshot_distance),
            InitialZoomGetter,
            InitialZoomSetter,
            SettingsDecimal.Configuration(
                1,
                1,
                BigDecimal(2),
                BigDecimal(0.5)
            )
        ))
        // Both output resolutions accept 0 to 9999.
        settingsItems.add(SettingsDecimal(
            baseActivity,
            ++idScreen,
            getFlavorString(R.string.tools_screenshot_resolution_x),
            ScreenshotWidthGetter,
            ScreenshotWidthSetter,
            SettingsDecimal.Configuration(
                0,
                4,
                BigDecimal(9999),
                BigDecimal.ZERO
            )
        ))
        settingsItems.add(SettingsDecimal(
            baseActivity,
            ++idScreen,
            getFlavorString(R.string.tools_screenshot_resolution_y),
            ScreenshotHeightGetter,
            ScreenshotOutputHeightSetter,
            SettingsDecimal.Configuration(
                0,
                4,
                BigDecimal(9999),
                BigDecimal.ZERO
            )
        ))
        settingsItems.add(SettingsSwitch(
            baseActivity,
            ++idScreen,
            getFlavorString(R.string.tools_screenshot_transparent),
            ScreenshotOutputTransparentGetter,
            ScreenshotOutputTransparentSetter
            )
        )
        settingsItems.add(getScreenshotOverlayItem(++idScreen))
    }

    /**
     * Declared after the builders, but as a property it is initialized during construction, before
     * any builder runs. Rows added here are redrawn by refreshViews.
     */
    private val refreshabledItems: ArrayList<SettingsItem> = ArrayList(10)

    /***********  Utils  ***************/
    private fun getSpinnerItem(position: Int, title: String, appParameter: String, @StringRes vararg values: Int): SettingsSpinner {
        val adapter = ArrayAdapter<String>(baseActivity, android.R.layout.simple_spinner_item)
        adapter.addAll(List(3) { getFlavorString(values[it]).capitalize() })
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        return SettingsSpinner(
            baseActivity, position,
            title,
            { TalrerelPreferences.getIntAppParameter(it, appParameter) },
            adapter,
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    TalrerelPreferences.setIntAppParameter(parent.context, appParameter, position)
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            }
        )
    }

    /**
     * When AR is not among the available modes, the second label is removed. Getter and listener
     * receive the same flag, so they can map positions on the shortened list.
     */
    private fun getVisualizationModeItem(position: Int): SettingsSpinner {
        val adapter = ArrayAdapter<String>(baseActivity, android.R.layout.simple_spinner_item)
        val values = getStringArray(R.array.tools_catalog_view_mode)
        val list = Lists.newArrayList(Arrays.asList(*values))
        val compatible = TalrerelPreferences.getAvailableVisualizationModes(baseActivity).contains(Mode3d.AR)
        if (!compatible) {
            list.removeAt(1)
        }
        adapter.addAll(list)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        return SettingsSpinner(
            baseActivity, position,
            getFlavorString(R.string.tools_visualization_mode),
            VisualizationModeIndexGetter(compatible),
            adapter,
            VisualizationModeSelectionListener(compatible)
        )
    }

    /**
     * The selected position goes straight to ScreenshotOverlayHelper, so positions follow the
     * order of tools_screenshot_overlay_values.
     */
    private fun getScreenshotOverlayItem(position: Int): SettingsSpinner {
        val adapter = ArrayAdapter<String>(baseActivity, android.R.layout.simple_spinner_item)
        val values = getStringArray(R.array.tools_screenshot_overlay_values)
        adapter.addAll(Arrays.asList(*values))
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        return SettingsSpinner(baseActivity, position,
            getFlavorString(R.string.tools_screenshot_overlay),
            DeviceInfoGetter, adapter, object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    ScreenshotOverlayHelper.setOverlay(baseActivity, position)
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            })
    }
    /**
     * The spinner position is the index of the stored order, as text, in filter_order_values, and
     * -1 when it is not listed. For a hypothetical array of "2", "4", "6" and a stored order of 6,
     * the index is 2.
     */
    private fun getFilterOrderItem(position: Int): SettingsSpinner {
        val adapter = ArrayAdapter<String>(baseActivity, android.R.layout.simple_spinner_item)
        val values = getStringArray(R.array.filter_order_values)
        adapter.addAll(Arrays.asList(*values))
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        return SettingsSpinner(baseActivity, position,
            getFlavorString(R.string.tools_filter_order),
            {
                val filterOrderValues = Arrays.asList(*getStringArray(R.array.filter_order_values))
                filterOrderValues.indexOf(TalrerelPreferences.filterOrder.toString())
                         },
            adapter, object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    // The selected label is parsed with toInt, so each entry of
                    // filter_order_values must be an integer string or this throws.
                    val filterOrder = parent.getItemAtPosition(position).toString().toInt()
                    TalrerelPreferences.filterOrder = filterOrder
                    notifyFilterSettingsListener()
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            })
    }

    /**********  Subscriptions  ***********/
    private val subscriptions = SubscriptionHelper()

    /**********  Dialog listeners  ***********/
    private val logoutDialogListener = DialogClickListener { _: DialogInterface, which: Int ->
        if (which == DialogInterface.BUTTON_POSITIVE && isAttached()) {
            val activity = baseActivity
            val intent = Intent(activity, SplashScreenActivity::class.java)
            intent.flags =  Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra(activity.packageName + "LOGOUT_MODE", true)
            activity.startActivity(intent)
            baseActivity.finish()
        }
    }

    /**
     * A positive answer while attached reopens the splash screen in FORCE_UPDATE mode.
     */
    private val updateDialogListener = DialogClickListener { _: DialogInterface, which: Int ->
        if (which == DialogInterface.BUTTON_POSITIVE && isAttached()) {
            SplashScreenActivity.displaySplashScreen(baseActivity, SplashScreenActivity.SplashscreenDownloadMode.FORCE_UPDATE)
        }
    }

    /**
     * A positive answer while attached reopens the splash screen in OFFLINE_MODE to download
     * everything.
     */
    private val downloadAllDialogListener = DialogClickListener { _: DialogInterface, which: Int ->
        if (which == DialogInterface.BUTTON_POSITIVE && isAttached()) {
                SplashScreenActivity.displaySplashScreen(
                    baseActivity,
                    SplashScreenActivity.SplashscreenDownloadMode.OFFLINE_MODE
                )
        }
    }

    /**
     * The negative button on the unlock dialog leaves the screen with a back press, since the list
     * stays empty while locked.
     */
    private val passwordUnlockDialogListener = DialogClickListener { _: DialogInterface, which: Int ->
        if (which == DialogInterface.BUTTON_NEGATIVE && isAttached()) {
            baseActivity.onBackPressed()
        }
    }

    /**
     * A negative answer leaves STORE_MODE unwritten. The listener refresh lets the switch show the
     * stored value again.
     */
    private val passwordStoreModeDialogListener = DialogClickListener { _: DialogInterface, which: Int ->
        if (which == DialogInterface.BUTTON_NEGATIVE && settingsListener != null) {
            settingsListener!!.onRefresh()
        }
    }

    /****************  Dialogs enum *********************/
    private enum class SettingsDialog {
        DOWNLOAD_ALL,
        LOGOUT,
        LOGOUT_WAITING,
        PASSWORD_STORE_MODE,
        PASSWORD_UNLOCK,
        UPDATE;

        /**
         * Builds the tag from the constant name, e.g. SettingsControllerDialog-LOGOUT, and passes
         * it through convertSavedStateTag. Showing and looking up a dialog both use this call, so
         * the two always agree.
         */
        fun tag(controller: BaseControllerImpl): String {
            return controller.convertSavedStateTag("SettingsControllerDialog-$name")
        }
    }
}
