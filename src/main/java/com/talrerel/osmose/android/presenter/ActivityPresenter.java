/*
 * Presenter contract for an activity that also handles errors. It supplies the layout id and
 * title, manages items through setItem, removeItem, containsItem and getCount, and toggles
 * enabled, visible and loading states. It also shows text and croutons, shows or hides the
 * activity by home behavior, and resolves a BaseView for a ViewKey.
 */
package com.talrerel.osmose.android.presenter;

import com.talrerel.osmose.android.activities.BaseActivity;
import com.talrerel.osmose.android.interfaces.controllers.BaseView;
import com.talrerel.osmose.android.util.CroutonBuilder;
import com.talrerel.osmose.core.controller.common.ErrorHandler;
import com.talrerel.osmose.core.app.modules.ControllerApp;

public interface ActivityPresenter extends ErrorHandler {
	/** Views **/
	 int getLayoutId();
	 void setTitle(CharSequence title);
	 void setItem(Object item);
	 void removeItem(Object item);
	 boolean containsItem(Object item);
	 int getCount();

	/** States **/
	 void setEnabled(boolean isEnabled);
	 void setVisible(boolean isVisible);
	 void setLoading(boolean isLoading);

	/** Actions **/
	 void showText(CharSequence text);
	 void showCrouton(CroutonBuilder.CroutonConfig croutonConfig);
	 /**
	  * Varargs, so a call with no arguments passes an empty array.
	  */
	 void applyFilters(ControllerApp.Refreshable... refreshables);
	 void showActivity(BaseActivity.HomeBehavior homeBehavior);
	 void hideActivity(BaseActivity.HomeBehavior homeBehavior);

	/** Controllers **/
	BaseView controllerFor(BaseView.ViewKey viewKey);
}
