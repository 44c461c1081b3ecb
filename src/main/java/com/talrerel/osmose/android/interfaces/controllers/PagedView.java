/*
 * Paged display that also receives point-of-information events; showPage and hidePage toggle
 * visibility, and setPageListener takes a slide selection type.
 */
package com.talrerel.osmose.android.interfaces.controllers;

import com.talrerel.osmose.android.activities.fragments.home.HomeSlideGridFragment;
import com.talrerel.osmose.android.util.views.PointOfInformationListener;

public interface PagedView extends PointOfInformationListener {
	 void showPage();
	 void setPageListener(HomeSlideGridFragment.HomeSlideSelectionType homeSlideSelectionType);

	/** States **/
	 void hidePage();

	 void updatePages();
}
