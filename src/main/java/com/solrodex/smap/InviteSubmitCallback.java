package com.solrodex.smap;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.InvitationRequest;
import com.solrodex.smap.data.DataManager;

/** The friend's code was sent: on success the screen is redrawn with the new count. */
final class InviteSubmitCallback implements InvitationRequest.ResultListener {
	final InviteActivity activity;

	InviteSubmitCallback(final InviteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(final boolean success) {
		if (success && DataManager.fetchMetaData(activity)) {
			activity.recreate();
		} else {
			SgpUtility.showMessage(activity, ResourceLookup.getString("dialog_msg_invite_unkonwn_error"));
		}
	}
}
