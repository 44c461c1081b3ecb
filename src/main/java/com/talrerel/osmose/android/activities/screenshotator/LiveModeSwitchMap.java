package com.talrerel.osmose.android.activities.screenshotator;
