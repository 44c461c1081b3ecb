/*
 * Builds the fragment for each catalog navigation entry, and the tag it is stored under, as the
 * concrete factory for a NavigationStack of NavigationItem values. createFragment picks the
 * fragment class from the item's content type, and for OTHER items from its display mode. It
 * passes the item and the inherited callbacks key in the fragment arguments. getTag joins the
 * item's category, display mode and the callbacks key, so items that agree on all three share a
 * tag.
 */
package com.talrerel.osmose.android.runtimeObjects.navigation.catalog;

import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;

import com.talrerel.osmose.android.activities.screenshotator.BaseFragment;
import com.talrerel.osmose.android.activities.screenshotator.CatalogFragment;
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricBaseFragment;
import com.talrerel.osmose.android.activities.background.CatalogParametricItemCountOptissimeFragment;
import com.talrerel.osmose.android.activities.fragments.catalog.CategoryFragment;
import com.talrerel.osmose.android.activities.fragments.catalog.FurnitureFragment;
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricDimensionsFragment;
import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricItemCountFragment;
import com.talrerel.osmose.android.activities.fragments.datasheet.FullscreenMode;
import com.talrerel.osmose.android.interfaces.controllers.BaseView;
import com.talrerel.osmose.android.interfaces.controllers.Chooser;
import com.talrerel.osmose.android.runtimeObjects.navigation.NavigationStack;

import java.io.Serializable;

public final class NavigationFragmentFactory extends NavigationStack<NavigationItem>
{
	/**
	 * Passes every argument straight to NavigationStack, which holds the container id, chooser,
	 * provider and the callbacks key used by both methods below.
	 */
	public NavigationFragmentFactory (
			@IdRes final int container,
			final Chooser chooser, final FragmentManagerProvider periods, final BaseView.ViewKey callbacks) {
		super (container, chooser, periods, callbacks);
	}

	/**
	 * Each call builds a fresh fragment with its arguments already set. An unknown content type,
	 * or an unknown display mode under OTHER, throws IllegalArgumentException rather than
	 * returning null.
	 */
	@Override
	public final Fragment createFragment (final NavigationItem item)
	{
		Fragment frag;
		switch (item.contentType)
		{
			// Both category kinds share CategoryFragment. The opening mode is DRAWER when the
			// callbacks key reports it is in the drawer, and NORMAL otherwise.
			case CATEGORIES:
			case MAIN_CATEGORIES:
			{
				final CategoryFragment categoryFragment = new CategoryFragment ();
				final Bundle bundle = new Bundle ();
				BaseFragment.initializeArgs (bundle,
						callbacks.isInDrawer () ? BaseFragment.FragmentOpeningMode.DRAWER : BaseFragment.FragmentOpeningMode.NORMAL,
						callbacks);
				// The cast needs the item to implement Serializable at run time; otherwise a
				// ClassCastException is thrown here.
				bundle.putSerializable ("CATALOG_ITEM_KEY", (Serializable) item);
				categoryFragment.setArguments (bundle);
				frag = categoryFragment;
				break;
			}
			case FURNITURES:
				frag = FurnitureFragment.newInstance (item, callbacks);
				break;
			case CATALOGS:
				frag = CatalogFragment.newInstance (callbacks);
				break;
			// Uses the same argument layout as the category case, but the item goes under a
			// separate key that FullscreenMode reads.
			case CONFIGURATION:
			{
				final FullscreenMode datasheetFragment = new FullscreenMode ();
				final Bundle bundle = new Bundle ();
				BaseFragment.initializeArgs (bundle,
						callbacks.isInDrawer () ? BaseFragment.FragmentOpeningMode.DRAWER : BaseFragment.FragmentOpeningMode.NORMAL,
						callbacks);
				bundle.putSerializable ("DATASHEET_CATALOG_ITEM_KEY", (Serializable) item);
				datasheetFragment.setArguments (bundle);
				frag = datasheetFragment;
				break;
			}
			// OTHER items are split again by display mode, and both dimension modes share one
			// fragment class.
			case OTHER:
				switch (item.displayMode)
				{
					case PARAMETRIC_DIMENSIONS:
					case PARAMETRIC_DIMENSIONS_OPTISSIME:
					{
						final CatalogParametricDimensionsFragment dimensionsFragment = new CatalogParametricDimensionsFragment ();
						dimensionsFragment.setArguments (CatalogParametricBaseFragment.Companion.initArgs (item, callbacks));
						frag = dimensionsFragment;
						break;
					}
					case PARAMETRIC_ITEM_COUNT:
					{
						final CatalogParametricItemCountFragment itemCountFragment = new CatalogParametricItemCountFragment ();
						itemCountFragment.setArguments (CatalogParametricBaseFragment.Companion.initArgs (item, callbacks));
						frag = itemCountFragment;
						break;
					}
					case PARAMETRIC_ITEM_COUNT_OPTISSIME:
						frag = CatalogParametricItemCountOptissimeFragment.newInstance (item, callbacks);
						break;
					default:
						throw new IllegalArgumentException ("Unsupported display mode : " + item.displayMode);
				}
				// Ends the outer case once the inner switch has set frag; without it, control
				// would fall into default and throw.
				break;
			default:
				throw new IllegalArgumentException ("Unsupported content type : " + item.contentType);
		}
		return frag;
	}

	/**
	 * Example: category id 42, display mode PARAMETRIC_ITEM_COUNT and a callbacks key named K give
	 * NavigationFragmentTag_42_PARAMETRIC_ITEM_COUNT_K. An item with no category uses -1 in place
	 * of the id.
	 */
	@Override
	public final String getTag (final NavigationItem item)
	{
		return "NavigationFragmentTag_"
				+ (item.category.isPresent () ?
				item.category.get ().id () :
				-1L)
				+ "_" + item.displayMode.name () + "_" + super.callbacks.name ();
	}
}
