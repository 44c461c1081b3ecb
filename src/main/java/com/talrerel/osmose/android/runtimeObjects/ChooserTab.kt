/*
 * Wraps a chooser configuration and an optional section as a sortable, hashable tab. Sorting,
 * equality and hashing look only at the configuration's type and the section, never at the
 * configuration's other fields.
 */
package com.talrerel.osmose.android.runtimeObjects

import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ChooserConfiguration
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ChooserSection
import com.talrerel.osmose.core.utils.ObjectUtils
import com.talrerel.osmose.core.utils.ComparisonUtils

class ChooserTab(val chooserConfiguration: ChooserConfiguration, val chooserSection: ChooserSection?) :
  Comparable<ChooserTab> {

  override fun compareTo(other: ChooserTab): Int {
    // The type decides first, and only equal types fall through to the section numbers, which are
    // null when a tab has no section.
    return chooserConfiguration.configurationType.compareTo(other.chooserConfiguration.configurationType).let {
      if (it == 0) {
        ComparisonUtils.compare(chooserSection?.sectionNumber, other.chooserSection?.sectionNumber)
      } else {
        it
      }
    }
  }

  override fun equals(other: Any?): Boolean {
    if (other == null) return false
    else if (other !is ChooserTab) return false
    // Configurations that share a type count as equal here even if their other fields differ.
    return chooserConfiguration.configurationType == other.chooserConfiguration.configurationType &&
      chooserSection == other.chooserSection
  }

  override fun hashCode() = ObjectUtils.hash(ObjectUtils.hash(0, chooserConfiguration.configurationType), chooserSection)

  override fun toString() = "${chooserConfiguration.configurationType}  ${chooserSection?.locationName}"

}
