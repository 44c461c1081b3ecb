/*
 * Builds two lookup tables, once at class initialization, that turn the ordinal of a
 * ControllerApp.FeatureFlag or ControllerApp.NumericSetting constant into a fixed case number. A
 * reader indexes a table with constant.ordinal() and branches on the number it gets, so the branch
 * depends on which constant it is rather than where that constant sits in its enum. Both tables
 * are filled in the static block before other code can read either field, and any slot left
 * unassigned holds 0.
 */
package com.talrerel.osmose.android.database;

import com.talrerel.osmose.core.app.modules.ControllerApp;

/**
 * Annotation holding Kotlin metadata for the class; nothing in this file reads it, and its values
 * are kept as given.
 */
@kotlin.Metadata(mv = {1, 1, 13})
public final class ConfigSwitchMap {
  // Maps each ControllerApp.FeatureFlag ordinal to a dense case index starting at 1, so switches over Flag
  // can use a table lookup; array size follows the enum length, so constants added later map to 0.
  public static final int[] $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag = new int[ControllerApp.FeatureFlag.values().length];
  // Same ordinal-to-case mapping for ControllerApp.NumericSetting, assigned in the static block below.
  public static final int[] $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Value;

  static {
    // Writing into this array works because its field initializer ran first: static initializers
    // run in source order, so the array exists before the block starts.
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.CLOSE_TOOLBOX_ON_CONFIGURATION_EVENT.ordinal()] = 1;
    // The numbers 1 to 51 below are distinct; two constants sharing a number could not be told
    // apart by a lookup, so a new flag needs the next unused number, 52.
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.DISABLE_CART.ordinal()] = 2;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.DISABLE_I3DB_VERSION.ordinal()] = 3;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.DISABLE_POI_MOBILITY.ordinal()] = 4;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.DISPLAY_ACCESSORIES_IN_RECAP.ordinal()] = 5;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.DISPLAY_SHADE_CATEGORIES_IN_CHOOSERS.ordinal()] = 6;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.DISPLAY_SHADE_REF_IN_CHOOSERS.ordinal()] = 7;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.DISPLAY_CONFIGURATOR_CATALOG_IN_FULLSCREEN.ordinal()] = 8;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.DISPLAY_CONFIGURATOR_CHOOSERS_IN_FULLSCREEN.ordinal()] = 9;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.ENABLE_ADVANCED_SELECTION_EFFECT.ordinal()] = 10;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.ENABLE_ALIGNMENT_FROM_BEHIND.ordinal()] = 11;
    // Entries are placed by ordinal, so numbers follow this listing rather than declaration order:
    // if ENABLE_ANTIALIAS had ordinal 3, slot 3 gets 12, and a lookup with
    // ENABLE_ANTIALIAS.ordinal() returns 12 wherever the constant is declared.
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.ENABLE_ANTIALIAS.ordinal()] = 12;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.ENABLE_APPROXIMATIVE_ACCESSORY_MATCHING.ordinal()] = 13;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.ENABLE_CAMERA_COLLISION.ordinal()] = 14;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.ENABLE_CATALOG_OPENING_HINT.ordinal()] = 15;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.ENABLE_CONFIGURATOR_ALBUM.ordinal()] = 16;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.ENABLE_CONFIGURATOR_BANNER_RECAP.ordinal()] = 17;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.ENABLE_CONFIGURATOR_BOTTOM_UI.ordinal()] = 18;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.ENABLE_CONFIGURATOR_BOOKMARKS.ordinal()] = 19;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.ENABLE_CONFIGURATOR_DATASHEET.ordinal()] = 20;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.ENABLE_CONFIGURATOR_NAVIGATION.ordinal()] = 21;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.ENABLE_CONFIGURATOR_PRICE_DETAILS_POPUP.ordinal()] = 22;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.ENABLE_DIRECT_SEND.ordinal()] = 23;
    // The JVM runs this block once, holding the class initialization lock, so any thread reading
    // either table sees it fully filled.
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.ENABLE_ECOLIX_APIS.ordinal()] = 24;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.ENABLE_FURNITURE_ADJUSTMENT.ordinal()] = 25;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.ENABLE_INTERNAL_SCREENSHOTS.ordinal()] = 26;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.ENABLE_INTRODUCTIVE_VIDEO.ordinal()] = 27;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.ENABLE_LAST_FURNITURE_DELETION.ordinal()] = 28;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.ENABLE_MAGNETISM.ordinal()] = 29;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.ENABLE_MULTI_SELECTION.ordinal()] = 30;
    // Each write indexes by a constant's own ordinal, which is always below values().length, so no
    // write here can go out of bounds.
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.ENABLE_POIC_AT_STARTUP.ordinal()] = 31;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.ENABLE_PROJECT_SAVING_AUTOMATIC.ordinal()] = 32;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.ENABLE_PROJECT_SAVING_PROMPT_SINGLE_PRODUCT.ordinal()] = 33;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.ENABLE_SCENE_SCALE.ordinal()] = 34;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.ENABLE_SELECTION_GRID.ordinal()] = 35;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.ENABLE_SHADE_SPRINGBOARD.ordinal()] = 36;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.ENABLE_STORE_MODE.ordinal()] = 37;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.ENABLE_THEME_BUTTON.ordinal()] = 38;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.ENABLE_THEME_SEARCH.ordinal()] = 39;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.HIDE_ACCESSORY_SECTIONS.ordinal()] = 40;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.HIDE_DATASHEET_WEB_LINKS.ordinal()] = 41;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.HIDE_PARTS_TARGETS.ordinal()] = 42;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.HIDE_PRICE_DETAILS.ordinal()] = 43;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.HIDE_PRICES.ordinal()] = 44;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.HIDE_THEME_WITHOUT_PRICE.ordinal()] = 45;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.IS_A_SMARTPHONE.ordinal()] = 46;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.LINK_SHADE_PRICE_TO_FURNITURE_OPTION.ordinal()] = 47;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.NEEDS_3D_TUTORIAL.ordinal()] = 48;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.NEEDS_VUFORIA_DATA.ordinal()] = 49;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.SCREENSHOT_GENERATOR_ENABLED.ordinal()] = 50;
    // Last flag entry; since 0 is never used as a case number, a 0 read back marks a flag with no
    // entry in this table.
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Flag[ControllerApp.FeatureFlag.SCREENSHOT_GENERATOR_TRANSPARENT_SCREENSHOTS.ordinal()] = 51;
    // Created inside the block, before its first write on the next line, and sized by
    // NumericSetting.values().length so every NumericSetting ordinal has a slot.
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Value = new int[ControllerApp.NumericSetting.values().length];
    // Numbering restarts at 1: the two tables are separate, so 1 here means CAMERA_FLOOR_HEIGHT
    // and has no link to the flag numbered 1.
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Value[ControllerApp.NumericSetting.CAMERA_FLOOR_HEIGHT.ordinal()] = 1;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Value[ControllerApp.NumericSetting.CAMERA_INITIAL_POSITION_FACTOR.ordinal()] = 2;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Value[ControllerApp.NumericSetting.CAMERA_INITIAL_VIEW_ANGLE_HORIZONTAL.ordinal()] = 3;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Value[ControllerApp.NumericSetting.CAMERA_INITIAL_VIEW_ANGLE_VERTICAL.ordinal()] = 4;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Value[ControllerApp.NumericSetting.CONFIGURATOR_TOOLBOX_ANIM_DURATION.ordinal()] = 5;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Value[ControllerApp.NumericSetting.DEMO_ROTATION_DELAY.ordinal()] = 6;
    // As with flags, a setting keeps its number whatever the enum order;
    // SCREENSHOTATOR_SIZE_HEIGHT maps to 7 even if declared after the width.
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Value[ControllerApp.NumericSetting.SCREENSHOTATOR_SIZE_HEIGHT.ordinal()] = 7;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Value[ControllerApp.NumericSetting.SCREENSHOTATOR_SIZE_WIDTH.ordinal()] = 8;
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Value[ControllerApp.NumericSetting.SCREENSHOTATOR_VIEW_ANGLE_HORIZONTAL.ordinal()] = 9;
    // Ten settings are listed, so case numbers in this table run from 1 to 10; any other
    // NumericSetting reads 0.
    $SwitchMap$com$talrerel$osmose$core$config$settings$AppSettings$Value[ControllerApp.NumericSetting.SCREENSHOTATOR_VIEW_ANGLE_VERTICAL.ordinal()] = 10;
  }
}
