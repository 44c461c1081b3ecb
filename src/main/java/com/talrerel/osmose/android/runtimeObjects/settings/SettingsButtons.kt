/*
 * Settings list item with up to three buttons. The first button's text and listener are fixed at
 * construction, and the second and third are optional and set afterwards. Equality and hashing
 * cover all six button fields on top of the base item.
 */
package com.talrerel.osmose.android.runtimeObjects.settings

import android.view.View
import com.talrerel.osmose.core.utils.ObjectUtils

class SettingsButtons(
  position: Int,
  val button1: String,
  val button1Listener: View.OnClickListener
) : SettingsItem(ItemType.BUTTONS, position) {
  /**
   * These properties are mutable and feed hashCode, so changing them changes the item's hash.
   */
  var button2: String? = null
  var button2Listener: View.OnClickListener? = null
  var button3: String? = null
  var button3Listener: View.OnClickListener? = null

  override fun equals(other: Any?): Boolean = when {
    !super.equals(other) -> false
    other !is SettingsButtons -> false
    !ObjectUtils.equal(button1, other.button1) -> false
    !ObjectUtils.equal(button1Listener, other.button1Listener) -> false
    !ObjectUtils.equal(button2, other.button2) -> false
    !ObjectUtils.equal(button2Listener, other.button2Listener) -> false
    !ObjectUtils.equal(button3, other.button3) -> false
    !ObjectUtils.equal(button3Listener, other.button3Listener) -> false
    else -> true
  }

  /**
   * Each field is folded onto the running hash in the same order that equals checks them, starting
   * from the base item's hash.
   */
  override fun hashCode() = ObjectUtils.hash(
    ObjectUtils.hash(
      ObjectUtils.hash(
        ObjectUtils.hash(
          ObjectUtils.hash(
            ObjectUtils.hash(super.hashCode(), button1),
            button1Listener
          ),
          button2
        ),
        button2Listener
      ),
      button3
    ),
    button3Listener
  )
}
