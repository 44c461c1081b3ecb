package com.talrerel.osmose.android.activities.settings;
