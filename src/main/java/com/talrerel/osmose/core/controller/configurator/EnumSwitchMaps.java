/*
 * Builds lookup tables that turn constants of several enums into small positive ints. Each public
 * array is sized by its enum's values().length and indexed by ordinal(). The static block right
 * after each array stores 1, 2, 3 and so on for the constants it lists. Constants a block does not
 * list keep the array default of 0, so a lookup with any constant of the right enum stays in range
 * and simply yields 0. The tables are independent, so the same constant may get different numbers
 * in different tables. All tables are filled when the class is initialized.
 */
package com.talrerel.osmose.core.controller.configurator;

import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener;
import com.talrerel.osmose.core.datalayer.utils.DownloadMode;
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem;
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture;

/** This class contains Enum switch maps. */
public final class EnumSwitchMaps {

  /**
   * Mode3d table with three marked constants; any other Mode3d constant, VIEWER for example, reads
   * as 0 here. The size comes from values().length at class initialization, so adding a Mode3d
   * constant grows the array without any change to this line.
   */
  public static final int[] MODE3D_MAP = new int[Mode3d.values().length];

  static {
    // Ordinals are read at run time rather than written as literals, so reordering the Mode3d
    // constants keeps each mapping correct. Renaming or removing a listed constant stops this file
    // compiling.
    MODE3D_MAP[Mode3d.WHITEPAGE_EDITOR.ordinal()] = 1;
    MODE3D_MAP[Mode3d.ERASER.ordinal()] = 2;
    MODE3D_MAP[Mode3d.EXPOSURE_FIX.ordinal()] = 3;
  }

  /**
   * Covers two CaptureType constants: USER gives 1, WHITEPAGE gives 2, and any further constant of
   * that enum gives 0.
   */
  public static final int[] CAPTURE_TYPE_MAP = new int[BaseCapture.CaptureType.values().length];

  static {
    CAPTURE_TYPE_MAP[BaseCapture.CaptureType.USER.ordinal()] = 1;
    CAPTURE_TYPE_MAP[BaseCapture.CaptureType.WHITEPAGE.ordinal()] = 2;
  }

  /**
   * DownloadMode constants REQUIRED, REQUIRED_WITH_MINIMAL_DATA and REQUIRED_WITH_PHOTOS map to 1,
   * 2 and 3 in that order; any other DownloadMode constant falls through to 0.
   */
  public static final int[] DOWNLOAD_MODE_MAP = new int[DownloadMode.values().length];

  static {
    DOWNLOAD_MODE_MAP[DownloadMode.REQUIRED.ordinal()] = 1;
    DOWNLOAD_MODE_MAP[DownloadMode.REQUIRED_WITH_MINIMAL_DATA.ordinal()] = 2;
    DOWNLOAD_MODE_MAP[DownloadMode.REQUIRED_WITH_PHOTOS.ordinal()] = 3;
  }

  /**
   * Second Mode3d table with its own numbering. WHITEPAGE_EDITOR is 5 here, but it is 1 in
   * MODE3D_MAP and 7 in MODE3D_TOOL_MAP, so a number only means something together with the table
   * it came from.
   */
  public static final int[] MODE3D_EDITOR_MAP = new int[Mode3d.values().length];

  static {
    MODE3D_EDITOR_MAP[Mode3d.AR.ordinal()] = 1;
    MODE3D_EDITOR_MAP[Mode3d.LINE_EDITOR.ordinal()] = 2;
    MODE3D_EDITOR_MAP[Mode3d.MASK_EDITOR.ordinal()] = 3;
    MODE3D_EDITOR_MAP[Mode3d.VERTICALITY.ordinal()] = 4;
    MODE3D_EDITOR_MAP[Mode3d.WHITEPAGE_EDITOR.ordinal()] = 5;
    MODE3D_EDITOR_MAP[Mode3d.FREEZE_WHITE_PAGE.ordinal()] = 6;
    // FREEZE is 7 here and 2 in MODE3D_VIEWER_MAP. ERASER and EXPOSURE_FIX are not listed in this
    // block, so they read 0 in this table.
    MODE3D_EDITOR_MAP[Mode3d.FREEZE.ordinal()] = 7;
  }

  /**
   * Seven Mode3d constants numbered 1 to 7. AR, FREEZE, FREEZE_WHITE_PAGE and VIEWER are not
   * listed and yield 0.
   */
  public static final int[] MODE3D_TOOL_MAP = new int[Mode3d.values().length];

  static {
    MODE3D_TOOL_MAP[Mode3d.MASK_EDITOR.ordinal()] = 1;
    MODE3D_TOOL_MAP[Mode3d.ERASER.ordinal()] = 2;
    MODE3D_TOOL_MAP[Mode3d.EXPOSURE_FIX.ordinal()] = 3;
    MODE3D_TOOL_MAP[Mode3d.LINE_EDITOR.ordinal()] = 4;
    MODE3D_TOOL_MAP[Mode3d.VERTICALITY.ordinal()] = 5;
    MODE3D_TOOL_MAP[Mode3d.WHITEPAGE_CAMERA.ordinal()] = 6;
    MODE3D_TOOL_MAP[Mode3d.WHITEPAGE_EDITOR.ordinal()] = 7;
  }

  /**
   * Maps the nested PartChooserItemType enum: PART_ITEM goes to 1 and THEME_ITEM goes to 2.
   */
  public static final int[] PART_CHOOSER_ITEM_TYPE_MAP =
      new int[PartChooserItem.PartChooserItemType.values().length];

  static {
    PART_CHOOSER_ITEM_TYPE_MAP[PartChooserItem.PartChooserItemType.PART_ITEM.ordinal()] = 1;
    PART_CHOOSER_ITEM_TYPE_MAP[PartChooserItem.PartChooserItemType.THEME_ITEM.ordinal()] = 2;
  }

  /**
   * Smallest Mode3d table. A lookup with VIEWER gives 1, FREEZE gives 2, and ERASER, for example,
   * gives 0.
   */
  public static final int[] MODE3D_VIEWER_MAP = new int[Mode3d.values().length];

  static {
    MODE3D_VIEWER_MAP[Mode3d.VIEWER.ordinal()] = 1;
    MODE3D_VIEWER_MAP[Mode3d.FREEZE.ordinal()] = 2;
  }

  /**
   * Largest table, numbering Inputs constants 1 to 81 with each value used once, so a nonzero
   * result identifies exactly one listed constant. Any Inputs constant not listed below reads 0.
   */
  public static final int[] INPUTS_MAP = new int[ConfiguratorInputsListener.Inputs.values().length];

  static {
    // Values follow statement order without gaps. Inserting an entry in the middle shifts every
    // later value by one, while appending a new entry as 82 leaves all existing values unchanged.
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.ADD_FURNITURE.ordinal()] = 1;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.BANNER_COLLAPSE.ordinal()] = 2;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.BOOKMARKS.ordinal()] = 3;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.CART.ordinal()] = 4;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.DATASHEET.ordinal()] = 5;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.DIRECT_SEND.ordinal()] = 6;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.DRAWING_BEGIN.ordinal()] = 7;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.DRAWING_CLEAR.ordinal()] = 8;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.DRAWING_REDO.ordinal()] = 9;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.DRAWING_UNDO.ordinal()] = 10;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.DRAWING_VALIDATE.ordinal()] = 11;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.EMPTY_CLICK_BY_USER.ordinal()] = 12;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.EMPTY_CLICK_NOT_BY_USER.ordinal()] = 13;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.ERASER_FIX_APPLY.ordinal()] = 14;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.ERASER_FIX_BEGIN.ordinal()] = 15;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.ERASER_FIX_CANCEL.ordinal()] = 16;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.ERASER_FIX_RESET.ordinal()] = 17;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.ERASER_FIX_VALIDATE.ordinal()] = 18;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.EXPOSURE_FIX_APPLY.ordinal()] = 19;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.EXPOSURE_FIX_BEGIN.ordinal()] = 20;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.EXPOSURE_FIX_BEGIN_INIT.ordinal()] = 21;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.EXPOSURE_FIX_CANCEL.ordinal()] = 22;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.EXPOSURE_FIX_RESET.ordinal()] = 23;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.EXPOSURE_FIX_VALIDATE.ordinal()] = 24;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.LINE_EDITOR_BEGIN.ordinal()] = 25;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.LINE_EDITOR_CLEAR.ordinal()] = 26;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.LINE_EDITOR_VALIDATE_RESULT.ordinal()] = 27;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.NEXT_PRODUCT.ordinal()] = 28;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.PHOTO.ordinal()] = 29;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.PREVIOUS_PRODUCT.ordinal()] = 30;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.PROJECT_SAVE.ordinal()] = 31;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.PROJECT_TOP_LABEL.ordinal()] = 32;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.PROJECT_TOP_PRICE.ordinal()] = 33;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.PROJECT_TOP_MULTISELECTION.ordinal()] = 34;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.POIC.ordinal()] = 35;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.POII.ordinal()] = 36;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.PRICE_TOGGLE.ordinal()] = 37;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.PROCESSING_STOPPED.ordinal()] = 38;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.PROJECT_CREATE.ordinal()] = 39;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.PROJECT_EDIT.ordinal()] = 40;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.REMOVE_FURNITURE.ordinal()] = 41;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.REPLACE_FURNITURE.ordinal()] = 42;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.RESET.ordinal()] = 43;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.SETTINGS.ordinal()] = 44;
    // The SCREENSHOTATOR constants take the consecutive block 45 to 71. Within it, ALL and CURRENT
    // variants of one report, screenshot or export get neighbouring but distinct values, for
    // example 62 and 63 for the POSSIBILITIES screenshots.
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_TOOLS_OPENING.ordinal()] = 45;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_FROM_FILE.ordinal()] = 46;
    // The constant name is split across lines only to fit the width; the statement still stores a
    // single value, 47.
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_REPORT_DIMENSION_CHECKER_ALL.ordinal()] =
        47;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_REPORT_ECOLIX_ALL.ordinal()] = 48;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_REPORT_POSSIBILITIES_ALL.ordinal()] =
        49;
    INPUTS_MAP[
            ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_REPORT_POSSIBILITIES_ALL_DETAILED.ordinal()] =
        50;
    INPUTS_MAP[
            ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_REPORT_POSSIBILITIES_CURRENT.ordinal()] =
        51;
    INPUTS_MAP[
            ConfiguratorInputsListener
                .Inputs
                .SCREENSHOTATOR_REPORT_POSSIBILITIES_CURRENT_DETAILED.ordinal()] =
        52;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_EXPORT_MODELS_CURRENT.ordinal()] =
        53;
    INPUTS_MAP[
            ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_EXPORT_MODELS_1_LEVEL_CURRENT
                .ordinal()] =
        54;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_EXPORT_MODELS_ALL.ordinal()] = 55;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_EXPORT_MODELS_1_LEVEL_ALL.ordinal()] =
        56;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_EXPORT_JSON_CURRENT.ordinal()] =
        57;
    INPUTS_MAP[
            ConfiguratorInputsListener
                .Inputs
                .SCREENSHOTATOR_SCREENSHOTS_ACCESSORIES_LEVEL_1_ALL
                .ordinal()] =
        58;
    INPUTS_MAP[
            ConfiguratorInputsListener
                .Inputs
                .SCREENSHOTATOR_SCREENSHOTS_ACCESSORIES_LEVEL_1_CURRENT
                .ordinal()] =
        59;
    INPUTS_MAP[
            ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_SCREENSHOTS_ACCESSORIES_ALL.ordinal()] =
        60;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_SCREENSHOTS_ACCESSORIES_CURRENT
            .ordinal()] =
        61;
    INPUTS_MAP[
            ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_SCREENSHOTS_POSSIBILITIES_ALL.ordinal()] =
        62;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_SCREENSHOTS_POSSIBILITIES_CURRENT
            .ordinal()] =
        63;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_SCREENSHOTS_FURNITURES_ALL
            .ordinal()] =
        64;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_SCREENSHOTS_FURNITURE_CURRENT
            .ordinal()] =
        65;
    INPUTS_MAP[
            ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_SCREENSHOTS_THEMES_CURRENT.ordinal()] =
        66;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_SCREENSHOTS_THEMES_ALL.ordinal()] =
        67;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_EXPORT_ACCESSORIES_ALL.ordinal()] =
        68;
    INPUTS_MAP[
            ConfiguratorInputsListener
                .Inputs
                .SCREENSHOTATOR_EXPORT_MODELS_POSSIBILITIES_ALL
                .ordinal()] =
        69;
    INPUTS_MAP[
            ConfiguratorInputsListener
                .Inputs
                .SCREENSHOTATOR_EXPORT_MODELS_POSSIBILITIES_CURRENT
                .ordinal()] =
        70;
    INPUTS_MAP[
            ConfiguratorInputsListener.Inputs.SCREENSHOTATOR_EXPORT_ACCESSORIES_CURRENT.ordinal()] =
        71;
    // Numbering resumes here right after the SCREENSHOTATOR block ended at 71.
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.SWITCH_3D.ordinal()] = 72;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.THEMES.ordinal()] = 73;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.VERTICALITY_BEGIN.ordinal()] = 74;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.VERTICALITY_VALIDATE.ordinal()] = 75;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.WEB.ordinal()] = 76;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.WHITEPAGE_BEGIN.ordinal()] = 77;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.WHITEPAGE_CANCEL.ordinal()] = 78;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.WHITEPAGE_OPEN_CAMERA.ordinal()] = 79;
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.WHITEPAGE_TAKE_PHOTO.ordinal()] = 80;
    // Last assignment; 81 is the highest value in this table, so any lookup result lies between 0
    // and 81 inclusive.
    INPUTS_MAP[ConfiguratorInputsListener.Inputs.WHITEPAGE_VALIDATE.ordinal()] = 81;
  }
}
