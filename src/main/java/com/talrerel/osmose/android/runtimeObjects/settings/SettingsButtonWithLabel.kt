/*
 * Settings list item that shows a label beside a single button, with that button's click listener,
 * enabled flag and label color.
 */
package com.talrerel.osmose.android.runtimeObjects.settings

import android.view.View
import androidx.annotation.ColorRes
import com.talrerel.osmose.core.utils.ObjectUtils

class SettingsButtonWithLabel(
  position: Int,
  val label: String,
  val buttonText: String,
  val buttonListener: View.OnClickListener,
  val isButtonEnabled: Boolean = true,
  @ColorRes val labelColor: Int = 0
) : SettingsItem(ItemType.BUTTON_WITH_LABEL, position) {
  /**
   * Base equality runs first. isButtonEnabled and labelColor are not compared, so items differing
   * only in them count as equal.
   */
  override fun equals(other: Any?): Boolean {
    if (!super.equals(other)) return false
    if (other !is SettingsButtonWithLabel) return false
    if (label != other.label) return false
    if (buttonText != other.buttonText) return false
    return buttonListener == other.buttonListener
  }

  /**
   * The hash folds in the same fields that equals compares.
   */
  override fun hashCode() = ObjectUtils.hash(
    ObjectUtils.hash(
      ObjectUtils.hash(super.hashCode(), label),
      buttonText
    ),
    buttonListener
  )
}
