/*
 * Supplies a RecapDelegate tab view and receives start and stop events.
 */
package com.talrerel.osmose.android.presenter.tab;

import com.talrerel.osmose.android.interfaces.controllers.RecapDelegate;

public interface TabPresenter {
	/** Views **/
	RecapDelegate getTabView();

	/** Events **/
	void onStart2();
	void onStop2();
}
