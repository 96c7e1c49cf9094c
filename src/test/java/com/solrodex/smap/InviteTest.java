/*
 * Exercises InviteActivity against the stub server. It shows, copies and shares the user's own
 * invitation code, and sends a friend's code. Tests sign in through StubSession and build the
 * screen before calling send. send types a code, clears earlier toasts, clicks OK and waits for
 * the reply toast, then returns its text. friendCode reads invitation_code from the reply to a
 * direct ApiClient post to SgpPlay.PATH, and that code is what the tests send as a friend's.
 */
package com.solrodex.smap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.solrodex.sgp.SgpAppBean;
import com.solrodex.sgp.SgpPlay;
import com.solrodex.smap.data.ApiClient;
import com.solrodex.smap.data.DataManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    /**
     * Assigned by each test before send is used, because send reads this screen's fields.
     */
    private InviteActivity invite;

    @After
    public void stopServer() throws Exception {
        // The server is reached through StubServer.start(), as elsewhere in this test, and stopped
        // after each test.
        StubServer.start().stop();
    }

    private String friendCode() throws Exception {
        return new JSONObject(ApiClient.post(SgpPlay.PATH)).optString("invitation_code");
    }

    private String send(String code) throws Exception {
        ((EditText) invite.findViewById(R.id.edt_txt_invitation_code)).setText(code);
        // Clearing toasts first makes the wait below see only this click's reply, not an earlier
        // toast.
        ShadowToast.reset();
        invite.findViewById(R.id.iv_ok_btn).performClick();
        // The reply can come after a server round trip, so the latest toast is polled until one
        // appears.
        AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * A17: the invite screen shows the user's code and copies it, shares it by Facebook, Twitter
     * and mail, sends a friend's code (the invitee photo unlocks) and opens the bonus screen.
     */
    @Test
    public void inviteAFriend() throws Exception {
        // The own code comes from the signed-in bean, and the screen must show exactly that code.
        String own = SgpAppBean.getBean(StubSession.signIn()).getInvitationCode();
        invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        assertEquals(own, ((EditText) invite.findViewById(R.id.et_invite_code)).getText().toString());
        invite.findViewById(R.id.iv_copy_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(own, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Your invitation ID was copied.", ShadowToast.getTextOfLatestToast());

        invite.findViewById(R.id.iv_facebook_btn).performClick();
        assertEquals(ResourceLookup.getString("share_facebook_top"),
                shadowOf(invite).getNextStartedActivity().getDataString());
        invite.findViewById(R.id.iv_twitter_btn).performClick();
        // The Twitter share data and the mail text both carry the user's own code.
        assertTrue(shadowOf(invite).getNextStartedActivity().getDataString().contains(own));
        invite.findViewById(R.id.iv_mail_btn).performClick();
        Intent mail = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(own));

        // Invitee item 951 stays locked until a friend's code is accepted.
        assertTrue(DataManager.getInstance().getInviteeItem("951").isLocked());
        assertEquals(ResourceLookup.getString("dialog_msg_invite_accepted"), send(friendCode()));
        assertFalse(DataManager.getInstance().getInviteeItem("951").isLocked());

        invite.findViewById(R.id.iv_bonus_btn).performClick();
        assertEquals(PhotoBonusActivity.class.getName(),
                shadowOf(invite).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A friend's code: an empty one is the input error and is not sent, an unknown one is
     * refused, and only the first known one is accepted.
     */
    @Test
    public void invitationCodeRules() throws Exception {
        StubSession.signIn();
        invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        // The log is cleared after setup, so the check below sees only requests made by the empty
        // send.
        StubServer.start().log.clear();
        assertEquals(ResourceLookup.getString("dialog_msg_invite_id_input_error"), send(""));
        // An empty code is refused on the device, and no request reaches the server.
        assertTrue(StubServer.start().log.isEmpty());
        assertEquals(ResourceLookup.getString("dialog_msg_invite_unknown_code"), send("INV-nobody"));
        assertEquals(ResourceLookup.getString("dialog_msg_invite_accepted"), send(friendCode()));
        // Sending a code from friendCode again is answered as already invited, so only the first
        // accepted code counts.
        assertEquals(ResourceLookup.getString("dialog_msg_invite_already_invited"), send(friendCode()));
    }
}
