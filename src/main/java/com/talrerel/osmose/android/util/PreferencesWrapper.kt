package com.talrerel.osmose.android.util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * The application's default shared preferences.
 */
class PreferencesWrapper(context: Context) :
    SharedPreferences by PreferenceManager.getDefaultSharedPreferences(context)
