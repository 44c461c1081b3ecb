package com.talrerel.osmose.android.interfaces.controllers;

/**
 * Supports simple text messaging on a particular view.
 */
public interface MessageView {
	/** Views **/
	 void showMessage(String message);
	 /**
	  * clearMessage removes the text; hideProgress is separate, so each must be cleared on its
	  * own.
	  */
	 void clearMessage();
	 void showProgress();
	 void hideProgress();

	/** Actions **/
	 void dismiss();
}
