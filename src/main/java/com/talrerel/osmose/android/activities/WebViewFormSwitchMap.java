/*
 * Builds one int table that maps WebViewFormActivity.WebviewDialogState IDLE, FAILURE and SUCCESS
 * to case numbers 1, 2 and 3 by ordinal; any other state reads 0.
 */
package com.talrerel.osmose.android.activities;

public final class WebViewFormSwitchMap {
	/**
	 * Sized from values().length, so indexing by any constant's ordinal stays in bounds.
	 */
	public static final int[] $SwitchMap$com$talrerel$osmose$android$activities$WebViewFormActivity$SubmitState = new int[WebViewFormActivity.WebviewDialogState.values().length];

	static {
		$SwitchMap$com$talrerel$osmose$android$activities$WebViewFormActivity$SubmitState[WebViewFormActivity.WebviewDialogState.IDLE.ordinal()] = 1;
		$SwitchMap$com$talrerel$osmose$android$activities$WebViewFormActivity$SubmitState[WebViewFormActivity.WebviewDialogState.FAILURE.ordinal()] = 2;
		$SwitchMap$com$talrerel$osmose$android$activities$WebViewFormActivity$SubmitState[WebViewFormActivity.WebviewDialogState.SUCCESS.ordinal()] = 3;
	}
}
