/*
 * Settings screen: it adds its settings controller to the started controllers, so BaseActivity
 * builds that controller before this onCreate puts a SettingsFragment for the same key into
 * content_frame, opened at the section that open() passed in the intent.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.screenshotator.SettingsFragment
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.interfaces.controllers.SettingsController.SettingsSectionMarker

/**
 * Activity dedicated to the settings, opened at the section it is given if any.
 */
class SettingsActivity : BaseActivity() {

    override fun startedControllers(): MutableList<ViewKey> {
        // Keeps the base keys, so the drawer's controller still starts unless the drawer is
        // hidden.
        return super.startedControllers().apply { add(ViewKey.SETTINGS_IN_ACTIVITY) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the tagged fragment, so a new one is made
        // only on first creation.
        if (supportFragmentManager.findFragmentByTag(SETTINGS_FRAGMENT_TAG) == null) {
            // A missing extra becomes Optional.absent().
            val marker = Optional.fromNullable(intent.getSerializableExtra(SECTION_KEY) as SettingsSectionMarker?)
            setFragment(SettingsFragment.newInstance(ViewKey.SETTINGS_IN_ACTIVITY, marker), SETTINGS_FRAGMENT_TAG)
        }
    }

    companion object {
        private const val SETTINGS_FRAGMENT_TAG = "SettingsFragmentTag"
        private const val SECTION_KEY = "SECTION_KEY"

        fun open(parent: Activity, section: Optional<SettingsSectionMarker>) {
            val intent = Intent(parent, SettingsActivity::class.java)
            // With an absent section no extra is put.
            if (section.isPresent) intent.putExtra(SECTION_KEY, section.get())
            parent.startActivity(intent)
        }
    }
}
