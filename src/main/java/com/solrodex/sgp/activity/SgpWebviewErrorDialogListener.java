/*
 * Turns the closing of a webview error dialog into at most one follow-up action on
 * SgpWebviewActivity. The choices are account selection, cancel handling or a new session, and the
 * flags fixed at construction decide which one runs.
 */
package com.solrodex.sgp.activity;

import com.solrodex.sgp.SgpUtility;

/**
 * Handles the showErrorDialog result. The flags are checked in order and only the first true one
 * acts.
 */
class SgpWebviewErrorDialogListener implements SgpUtility.onDialogFinishedListener {
	
	final SgpWebviewActivity activity;
	private final boolean chooseAccount;
	private final boolean quit;
	private final boolean restart;
	
	SgpWebviewErrorDialogListener(SgpWebviewActivity activity, boolean chooseAccount, boolean quit, boolean restart) {
		this.activity = activity;
		this.chooseAccount = chooseAccount;
		this.quit = quit;
		this.restart = restart;
	}

	/**
	 * The pressed button index is ignored, so every button leads to the same action. When all
	 * three flags are false, closing the dialog does nothing more.
	 */
	@Override
	public void onDialogFinished(int which) {
	    // showErrorDialog sets this only for error 433, which reopens account selection.
	    if (this.chooseAccount) {
	    	SgpUtility.requestAccountSelection(activity.baseActivity);
	    } else if (this.quit) {
	      activity.handleCancel();
	    } else if (this.restart) {
	      activity.startSession();
	    }
	}
  
}
