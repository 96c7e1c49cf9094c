package com.solrodex.sgp.activity;

import com.solrodex.sgp.SgpUtility;

/**
 * Handles the showErrorDialog result. The flags are checked in order and only the first true one
 * acts.
 */
class SgpWebviewErrorDialogListener implements SgpUtility.onDialogFinishedListener {
	
	final SgpWebviewActivity activity;
	private final boolean closeAfter;
	private final boolean restartAfter;
	private final boolean reloadAfter;
	
	SgpWebviewErrorDialogListener(SgpWebviewActivity activity0, boolean closeAfter0, boolean restartAfter0, boolean reloadAfter0) {
		activity = activity0;
		closeAfter = closeAfter0;
		restartAfter = restartAfter0;
		reloadAfter = reloadAfter0;
	}

	@Override
	public void onDialogFinished(int which) {
	    // showErrorDialog sets this only for error 433, which reopens account selection.
	    if (this.closeAfter) {
	    	SgpUtility.requestAccountSelection(activity.baseActivity);
	    } else if (this.restartAfter) {
	      activity.handleCancel();
	    } else if (this.reloadAfter) {
	      activity.startSession();
	    }
	}
  
}
