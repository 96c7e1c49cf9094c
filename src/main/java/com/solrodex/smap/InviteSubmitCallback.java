/*
 * Maps the server's invitation result string to a message resource name, looks it up and shows it
 * in a message dialog.
 */
package com.solrodex.smap;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.InvitationRequest;

/** Shows the server's answer to a friend's invitation code. */
final class InviteSubmitCallback implements InvitationRequest.InvitationListener {
	final InviteActivity activity;

	InviteSubmitCallback(final InviteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInvitationResult(final String result) {
		String message;
		// equals is called on the literals, so a null result does not throw and gets the error
		// message.
		if ("accepted".equals(result)) {
			message = "dialog_msg_invite_accepted";
		} else if ("already_invited".equals(result)) {
			message = "dialog_msg_invite_already_invited";
		} else if ("unknown_code".equals(result)) {
			message = "dialog_msg_invite_unknown_code";
		} else {
			// Any result other than the three known strings gets this error message.
			message = "dialog_msg_invite_unkonwn_error";
		}
		SgpUtility.showMessage(activity, ResourceLookup.getString(message));
	}
}
