/*
 * Wires the buttons of a tools screen to script-driven actions: reports, model exports, a project
 * export and photo captures, most offered for all items and for the current one. onCreateView
 * inflates the layout, hands it to initView, and then attaches one listener object per control
 * inside withViewOrSkip. Most listeners receive the fragment so they can reach it when clicked.
 * ScreenshotatorView holds lazily resolved references to the layout's controls and keeps no state
 * of its own. The detailed-reports switch is seeded from an app preference before its change
 * listener is attached.
 */
package com.talrerel.osmose.android.activities.screenshotator

import com.talrerel.osmose.android.activities.fragments.findView
import com.talrerel.osmose.android.activities.fragments.BaseFragmentKt
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.util.TalrerelPreferences
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.core.configurator.context.scripts.ScriptDriver

/**
 * The type argument makes ScreenshotatorView the receiver inside withViewOrSkip below, which is
 * why that block can read close, fromFile and the other controls directly.
 */
class ScreenshotatorFragment : BaseFragmentKt<ScreenshotatorFragment.ScreenshotatorView>() {
  /**
   * Wraps a root view in a new ScreenshotatorView; its lazy lookups only find controls if root is
   * the inflated fragment_visualization_screenshotator layout.
   */
  override fun createViewInternal(root: View): ScreenshotatorView = ScreenshotatorView(root)

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?,
  ): View? {
    /**
     * Creating the view
     * ===================
     */
    val view = inflater.inflate(
        R.layout.fragment_visualization_screenshotator, container, false
    )

    // initView runs before withViewOrSkip, so whatever it sets up from the inflated view and saved
    // state is in place when the listener wiring below runs.
    initView(view, savedInstanceState)
    // Inside this block the receiver is the ScreenshotatorView, so a bare this means the view
    // holder, and every listener that needs the fragment gets this@ScreenshotatorFragment instead.
    withViewOrSkip {
      /**
       * Attaching listeners
       * =========================
       */
      root.setOnClickListener(ToolsOpeningClickListener(this@ScreenshotatorFragment))
      // Both the root and close get listeners; with a listener on root, a tap that no clickable
      // child handles still reaches ToolsOpeningClickListener.
      close.setOnClickListener(ScreenshotatorToolsOpeningListener(this@ScreenshotatorFragment))
      fromFile.setOnClickListener(ScreenshotFromFileClickListener(this@ScreenshotatorFragment))
      // This fragment checks the file only when the view is created, so the enabled state reflects
      // whether the script file existed at that moment.
      fromFile.isEnabled = ScriptDriver.scriptFile.exists()
      val context: Context = root.context
      // The switch is set before its listener is attached in the next statement, so restoring the
      // stored value does not fire DetailedReportsListener.
      reportDetailed.isChecked = TalrerelPreferences.getBooleanAppParameter(
          context,
          "CONFIGURATOR_SCRIPTS_DETAILED_REPORTS"
      )
      // DetailedReportsListener gets the view holder (this), not the fragment.
      reportDetailed.setOnCheckedChangeListener(DetailedReportsListener(this))
      // These two report listeners take both the fragment and the view holder, unlike the other
      // buttons, which receive only the fragment.
      reportAll.setOnClickListener(
          PossibilitiesAllDetailedClickListener(
              this@ScreenshotatorFragment, this
          )
      )
      reportFurniture.setOnClickListener(
          PossibilitiesCurrentDetailedClickListener(
              this@ScreenshotatorFragment, this
          )
      )
      // Each remaining button gets its own listener instance; the All and Current variants are
      // separate classes, so changing one scope's behaviour does not touch the other.
      reportEcolix.setOnClickListener(EcolixAllClickListener(this@ScreenshotatorFragment))
      reportDimensions.setOnClickListener(DimensionCheckerAllClickListener(this@ScreenshotatorFragment))
      exportModelsAll.setOnClickListener(ExportModelsAllClickListener(this@ScreenshotatorFragment))
      exportModelsCurrent.setOnClickListener(ExportModelsCurrentClickListener(this@ScreenshotatorFragment))
      exportModelsAccessoriesAll.setOnClickListener(ExportAccessoriesAllClickListener(this@ScreenshotatorFragment))
      exportModelsAccessoriesCurrent.setOnClickListener(
          ExportAccessoriesCurrentClickListener(
              this@ScreenshotatorFragment
          )
      )
      exportModelsFirstAccessoriesAll.setOnClickListener(
          ExportModelsLevelAllClickListener(
              this@ScreenshotatorFragment
          )
      )
      exportModelsFirstAccessoriesCurrent.setOnClickListener(
          ExportModelsLevelCurrentClickListener(
              this@ScreenshotatorFragment
          )
      )
      exportModelsPossibilitiesAll.setOnClickListener(
          ExportModelsPossibilitiesAllClickListener(
              this@ScreenshotatorFragment
          )
      )
      exportModelsPossibilitiesCurrent.setOnClickListener(
          ExportModelsPossibilitiesCurrentClickListener(
              this@ScreenshotatorFragment
          )
      )
      exportProject.setOnClickListener(ExportJsonCurrentClickListener(this@ScreenshotatorFragment))
      photoAccessories1All.setOnClickListener(ExportScreenshotsAccessoriesAllClickListener(this@ScreenshotatorFragment))
      photoAccessoriesCurrent.setOnClickListener(ScreenshotatorAccessoriesCurrentListener(this@ScreenshotatorFragment))
      photoAccessoriesLevel1All.setOnClickListener(ScreenshotatorAccessoriesLevel1AllListener(this@ScreenshotatorFragment))
      photoAccessoriesLevel1Current.setOnClickListener(
          ScreenshotatorAccessoriesLevel1CurrentListener(
              this@ScreenshotatorFragment
          )
      )
      photoFurnitureAll.setOnClickListener(ScreenshotatorFurnituresAllListener(this@ScreenshotatorFragment))
      photoFurnitureCurrent.setOnClickListener(ScreenshotatorFurnitureCurrentListener(this@ScreenshotatorFragment))
      photoPossibilitiesAll.setOnClickListener(ScreenshotatorPossibilitiesAllListener(this@ScreenshotatorFragment))
      photoPossibilitiesCurrent.setOnClickListener(ScreenshotatorPossibilitiesCurrentListener(this@ScreenshotatorFragment))
      photoThemeAll.setOnClickListener(ScreenshotatorThemesAllListener(this@ScreenshotatorFragment))
      photoThemeCurrent.setOnClickListener(ScreenshotatorThemesCurrentListener(this@ScreenshotatorFragment))
    }

    return view
  }

  /**
   * Each property resolves its control on first access through findView and caches the result, so
   * every lookup happens at most once per holder. reportDetailed casts its result, so an element
   * with that id that is not a SwitchCompat throws ClassCastException on first access, which
   * happens in onCreateView.
   */
  class ScreenshotatorView(root: View) : FragmentViewContent(root) {
    internal val close: View by lazy { findView(R.id.screenshotator_tools_close) }
    internal val fromFile: View by lazy { findView(R.id.screenshotator_tools_from_file) }

    /**
     * Report views
     */
    internal val reportDetailed: SwitchCompat by lazy { findView(R.id.screenshotator_report_detailed) as SwitchCompat }
    internal val reportAll: View by lazy { findView(R.id.screenshotator_report_possibilities_all) }
    internal val reportFurniture: View by lazy { findView(R.id.screenshotator_possibilities_current) }
    internal val reportEcolix: View by lazy { findView(R.id.screenshotator_report_ecolix) }
    internal val reportDimensions: View by lazy { findView(R.id.screenshotator_report_dimensions_all) }

    /**
     * Model views
     */
    internal val exportModelsAll: View by lazy { findView(R.id.screenshotator_export_models_all) }
    internal val exportModelsCurrent: View by lazy { findView(R.id.screenshotator_export_models_current) }
    internal val exportModelsAccessoriesAll: View by lazy { findView(R.id.screenshotator_export_models_accessories_all) }
    internal val exportModelsAccessoriesCurrent: View by lazy { findView(R.id.screenshotator_export_models_accessories_current) }
    internal val exportModelsFirstAccessoriesAll: View by lazy { findView(R.id.screenshotator_export_models_first_accessories_all) }
    internal val exportModelsFirstAccessoriesCurrent: View by lazy { findView(R.id.screenshotator_export_models_first_accessories_current) }
    internal val exportModelsPossibilitiesAll: View by lazy { findView(R.id.screenshotator_export_models_possibilities_all) }
    internal val exportModelsPossibilitiesCurrent: View by lazy { findView(R.id.screenshotator_export_models_possibilities_current) }
    /** Project views  */
    internal val exportProject: View by lazy { findView(R.id.screenshotator_export_project_current) }

    /**
     * Photo views
     */
    internal val photoPossibilitiesCurrent: View by lazy { findView(R.id.screenshotator_photo_possibilities_current) }
    internal val photoPossibilitiesAll: View by lazy { findView(R.id.screenshotator_photo_possibilities_all) }
    internal val photoAccessories1All: View by lazy { findView(R.id.screenshotator_photo_accessories_all) }
    internal val photoAccessoriesCurrent: View by lazy { findView(R.id.screenshotator_photo_accessories_current) }
    internal val photoAccessoriesLevel1All: View by lazy { findView(R.id.screenshotator_photo_first_accessories_all) }
    internal val photoAccessoriesLevel1Current: View by lazy { findView(R.id.screenshotator_photo_first_accessories_current) }
    internal val photoFurnitureAll: View by lazy { findView(R.id.screenshotator_photo_furniture_all) }
    internal val photoFurnitureCurrent: View by lazy { findView(R.id.screenshotator_photo_furniture_current) }
    internal val photoThemeAll: View by lazy { findView(R.id.screenshotator_photo_themes_all) }
    internal val photoThemeCurrent: View by lazy { findView(R.id.screenshotator_photo_themes_current) }

    /**
     * Nothing is restored from the saved state here; the one persisted control value, the
     * detailed-reports switch, is read from preferences in onCreateView instead.
     */
    override fun bindViews(savedState: Bundle?) {}

    /**
     * The holder's fields are only view references, and it opens nothing that would need releasing
     * here.
     */
    override fun free() {}
  }

  companion object
}
