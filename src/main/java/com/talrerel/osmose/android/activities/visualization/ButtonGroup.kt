package com.talrerel.osmose.android.activities.visualization

/**
 * One slot of the 3D screen's button bars: [buttons] is the slot's key, [members] the buttons shown
 * in it now (the key itself, or the buttons that stand in for it, e.g. remove and replace in the
 * add-furniture slot).
 */
internal class ButtonGroup(internal val buttons: ButtonsManager.Buttons, internal val members: List<ButtonsManager.Buttons>)
