/*
 * Lookup tables that turn enum constants into small integer case numbers. Each array is indexed by
 * a constant's ordinal and sized from values().length at class load, so every constant has a slot.
 * Slots that are not written keep Java's default of 0.
 */
package com.talrerel.osmose.android.interfaces.controllers;

import com.talrerel.osmose.android.runtimeObjects.navigation.choosers.ChooserNavigationItem;
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper;

/**
 * Ordinal mappings used to switch over chooser types and navigation content types.
 */
public final class ViewSwitchMappings {
	/**
	 * Indexed by ConfigurationType ordinals: ACCESSORIES reads 1, SHADES reads 2, and any other
	 * constant reads 0.
	 */
	public static final int[] $SwitchMap$com$talrerel$osmose$core$controller$features$configurator$ConfiguratorHelper$ChooserType = new int[ConfiguratorHelper.ConfigurationType.values().length];
	public static final int[] $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$catalog$CatalogNavigationItem$ContentType;

	static {
		$SwitchMap$com$talrerel$osmose$core$controller$features$configurator$ConfiguratorHelper$ChooserType[ConfiguratorHelper.ConfigurationType.ACCESSORIES.ordinal()] = 1;
		$SwitchMap$com$talrerel$osmose$core$controller$features$configurator$ConfiguratorHelper$ChooserType[ConfiguratorHelper.ConfigurationType.SHADES.ordinal()] = 2;
		// Created inside the static block, before the two writes below, because a final field must
		// be assigned before it is used. It is indexed by ChooserNavigationItem.DisplayMode
		// ordinals, so ITEMS_OF_CATEGORY gives 1 and CATEGORIES_OF_SECTION gives 2.
		$SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$catalog$CatalogNavigationItem$ContentType = new int[ChooserNavigationItem.DisplayMode.values().length];
		$SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$catalog$CatalogNavigationItem$ContentType[ChooserNavigationItem.DisplayMode.ITEMS_OF_CATEGORY.ordinal()] = 1;
		$SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$catalog$CatalogNavigationItem$ContentType[ChooserNavigationItem.DisplayMode.CATEGORIES_OF_SECTION.ordinal()] = 2;
	}
}
