/*
 * Builds the invite screen. It shows the user's share URL as their invitation code, the number of
 * friends already invited, share buttons, a field for a friend's code, and a bonus button.
 * onCreate resolves the button ids before it inflates the layout. It then hands one listener,
 * created with this activity, to all six tappable images. The public methods carry out the copy,
 * friend-code submission and bonus-screen actions, and each one reads the views or data it needs
 * at the moment it is called.
 */
package com.solrodex.smap;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.InvitationRequest;
import com.solrodex.smap.data.DataManager;
import com.solrodex.smap.entity.BonusList;
import com.solrodex.smap.scenario.ScenarioSettings;

public class InviteActivity extends SmapBaseActivity {
	
	/**
	 * One instance serves the copy, Facebook, Twitter, mail, OK and bonus buttons.
	 */
	View.OnClickListener clickListener = new InviteClickListener(this);
	/**
	 * These ids stay at the int default of 0 until onCreate assigns them.
	 */
	int copyButtonId;
	int facebookButtonId;
	int twitterButtonId;
	int mailButtonId;
	
	int bonusButtonId;
	
	int okButtonId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The ids are resolved before setContentView, so they are already set when views are
		// looked up and listeners attached.
		copyButtonId = getResId("iv_copy_btn");
		facebookButtonId = getResId("iv_facebook_btn");
		twitterButtonId = getResId("iv_twitter_btn");
		mailButtonId = getResId("iv_mail_btn");
		
		bonusButtonId = getResId("iv_bonus_btn");
		
		okButtonId = getResId("iv_ok_btn");
		
		setContentView(ResourceLookup.getLayoutId("invite_activity_layout"));
		setupHeaderWithBack("page_title_invite", null);
		setupNaviButtons();
		// Keeps the keyboard from opening on entry, even though the screen holds several EditText
		// fields.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// 説明文
		ImageView invite_text_View = (ImageView)findViewById(getResId("iv_invite_text"));
		invite_text_View.setImageDrawable(ResourceLookup.getDrawable("x04_04_text_00"));
		// The target width is the display width less 24 px, so a 720-wide display gives 696.
		setImageWithMargins(invite_text_View, invite_text_View.getDrawable(), SgpUtility.getDisplayWidth(context)-24, new Integer[]{0, 20, 0, 10} );
		
		// 招待コード
		ImageView invite_title_View = (ImageView)findViewById(getResId("iv_invite_title"));
		invite_title_View.setImageDrawable(ResourceLookup.getDrawable("x04_04_invitationid"));
		setImageWithMargins(invite_title_View, invite_title_View.getDrawable(), SgpUtility.getDisplayWidth(context)-24, new Integer[]{0, 20, 0, 10} );
		
		// コード
		String invite_code_text = this.getShareUrl();
		EditText invite_code_view = (EditText)findViewById(ResourceLookup.getIdentifier("et_invite_code" , "id"));
		invite_code_view.setText(invite_code_text);
		invite_code_view.setTextSize(TypedValue.COMPLEX_UNIT_PX , getTitleTextSize());
		this.applyEditTextLeftMargin(invite_code_view);
		
		// コピーボタン
		ImageView copy_btn_View = (ImageView)findViewById(copyButtonId);
		copy_btn_View.setImageDrawable(ResourceLookup.getDrawable("x04_04_copy"));
		copy_btn_View.setOnClickListener(clickListener);
		
		// 招待人数の見出し
		ImageView no_title_View = (ImageView)findViewById(getResId("iv_invite_no_title"));
		no_title_View.setImageDrawable(ResourceLookup.getDrawable("x04_04_friends"));
		setImageWithMargins(no_title_View, no_title_View.getDrawable(), SgpUtility.getDisplayWidth(context)-24, new Integer[]{0, 20, 0, 10} );
		
		// Stays 0 when there is no DataManager instance or no bonus list, so the field then reads
		// "0".
		int invite_num = 0;
		DataManager m = DataManager.getInstance();
		if(m != null){
			BonusList list = m.getBonusList();
			if(list != null){
				invite_num = list.getInviteCount();
			}
		}
		EditText invite_num_View = (EditText)findViewById(ResourceLookup.getIdentifier("et_invite_number" , "id"));
		invite_num_View.setText(String.valueOf(invite_num));
		invite_num_View.setTextSize(TypedValue.COMPLEX_UNIT_PX ,  getTitleTextSize());
		applyEditTextMargins(invite_num_View);
		
		// 招待方法の見出し
		ImageView message_text_View = (ImageView)findViewById(getResId("iv_invite_message_text"));
		message_text_View.setImageDrawable(ResourceLookup.getDrawable("x04_04_methods"));
		setImageWithMargins(message_text_View, message_text_View.getDrawable(), SgpUtility.getDisplayWidth(context)-24, new Integer[]{0, 20, 0, 10} );
		
		// 友達の招待コード入力欄
		EditText invitation_code_editView = (EditText)findViewById(ResourceLookup.getIdentifier("edt_txt_invitation_code" , "id"));
		invitation_code_editView.setTextSize(TypedValue.COMPLEX_UNIT_PX ,getTitleTextSize());
		applyEditTextMargins(invitation_code_editView);
		
		// Facebookボタン
		ImageView facebook_btn_View = (ImageView)findViewById(facebookButtonId);
		facebook_btn_View.setImageDrawable(ResourceLookup.getDrawable("x04_04_facebook"));
		facebook_btn_View.setOnClickListener(clickListener);
		// Only the Facebook button gets this explicit size and margin; the Twitter and mail
		// buttons keep their layout params.
		setImageMargins(facebook_btn_View, facebook_btn_View.getDrawable());
		
		// Twitterボタン
		ImageView twitter_btn_View = (ImageView)findViewById(twitterButtonId);
		twitter_btn_View.setImageDrawable(ResourceLookup.getDrawable("x04_04_twitter"));
		twitter_btn_View.setOnClickListener(clickListener);
		
		// メールボタン
		ImageView mail_btn_View = (ImageView)findViewById(mailButtonId);
		mail_btn_View.setImageDrawable(ResourceLookup.getDrawable("x04_04_mail"));
		mail_btn_View.setOnClickListener(clickListener);
		
		// 区切り線
		ImageView line_top_View = (ImageView)findViewById(getResId("iv_invitation_line"));
		line_top_View.setImageDrawable(ResourceLookup.getDrawable("x04_04_line"));
		
		// 招待コード入力の説明文
		ImageView text_View = (ImageView)findViewById(getResId("iv_invitation_text"));
		text_View.setImageDrawable(ResourceLookup.getDrawable("x04_04_text_01"));
		this.setImageWithMargins(text_View, text_View.getDrawable(), SgpUtility.getDisplayWidth(context)-24, new Integer[]{0, 20, 0, 20} );
		
		// 友達の招待コード
		ImageView friend_id_View = (ImageView)findViewById(getResId("iv_invitation_friend_id"));
		friend_id_View.setImageDrawable(ResourceLookup.getDrawable("x04_04_friend_id"));
		this.setImageWithMargins(friend_id_View, friend_id_View.getDrawable(), SgpUtility.getDisplayWidth(context)-24, new Integer[]{0, 20, 0, 10} );
		
		
		ImageView ok_btn_View = (ImageView)findViewById(okButtonId);
		ok_btn_View.setImageDrawable(ResourceLookup.getDrawable("x04_04_btn_ok"));
		ok_btn_View.setOnClickListener(clickListener);
		// The OK button is sized to half the display width, unlike the full-width text images.
		this.setImageWithMargins( ok_btn_View, ok_btn_View.getDrawable(), SgpUtility.getDisplayWidth(context)/2, new Integer[]{0, 20, 0, 20} );
		
		// 区切り線(2)
		ImageView line_top_View2 = (ImageView)findViewById(getResId("iv_bonus_line"));
		line_top_View2.setImageDrawable(ResourceLookup.getDrawable("x04_04_line"));
		
		// ボーナスの説明文
		ImageView invitation_bonus_text_View = (ImageView)findViewById(getResId("iv_bonus_text"));
		invitation_bonus_text_View.setImageDrawable(ResourceLookup.getDrawable("x04_04_text_02"));
		this.setImageWithMargins(invitation_bonus_text_View, invitation_bonus_text_View.getDrawable(), SgpUtility.getDisplayWidth(context)-24, new Integer[]{0, 20, 0, 20} );
		
		
		// ボーナスボタン
		ImageView bonus_btn_View = (ImageView)findViewById(bonusButtonId);
		bonus_btn_View.setImageDrawable(ResourceLookup.getDrawable("x04_04_btn_bonus"));
		bonus_btn_View.setOnClickListener(clickListener);
		// The bonus button's target width is the display width less 120 px.
		this.setImageWithMargins(bonus_btn_View, bonus_btn_View.getDrawable(), SgpUtility.getDisplayWidth(context)-120, new Integer[]{0, 20, 0, 10} );
	}

	/**
	 * Sets the view to the drawable's intrinsic size with a left margin scaled from a 640-wide
	 * design. It returns without change if either argument is null.
	 */
	private void setImageMargins(ImageView imageView , Drawable drawable){
		if(imageView == null || drawable == null) return;
		int width = SgpUtility.getDisplayWidth(this.getApplicationContext());
		int drawable_width = drawable.getIntrinsicWidth();
		int drawable_height = drawable.getIntrinsicHeight();
		// Scales 54 px from the 640 design width and rounds to the nearest pixel. On a 1080-wide
		// display, 1080/640*54 = 91.125, and adding 0.5 and truncating gives 91, so the left
		// margin set below is 103.
		int margin = (int)((float)width * 1.0f/640.0f * 54.0f+0.5);
		try{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(drawable_width,drawable_height);
			params.setMargins(margin+12, 0, 10, 0);
			imageView.setLayoutParams(params);
		}catch(ClassCastException e){
		}
	}

	/**
	 * 入力された招待コードが空でないか判定する
	 */
	private boolean isCodeEntered(String enteredCode){
		// Null is rejected before length() is read. Any non-empty string passes, including one
		// made only of spaces, because the text is not trimmed.
		if(enteredCode == null) return false;
		if(enteredCode.length() == 0) return false;

		return (enteredCode.length() != 0);
	}
	/**
	 * Picks the clipboard API by SDK level. Honeycomb and later use the content ClipboardManager
	 * with ClipData, and older releases use android.text.ClipboardManager. The confirmation
	 * message is shown after either branch.
	 */
	public void copyShareUrl(){
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
			this.copyShareUrlToClipboard();    
		}else{
			this.copyShareUrlToLegacyClipboard();
		}
		SgpUtility.showMessage(this.context, ResourceLookup.getString("dialog_msg_invite_copy_complete"));
	}

	/**
	 * copyShareUrl calls this only after checking for Honeycomb or later, which is the level the
	 * annotation declares.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void copyShareUrlToClipboard(){
		ClipboardManager cm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
		// "invitation code" is the clip's label, and the clip's text is the share URL.
		cm.setPrimaryClip(ClipData.newPlainText("invitation code" , this.getShareUrl()));
	}

	public void copyShareUrlToLegacyClipboard(){
		android.text.ClipboardManager clipboardManager =
                (android.text.ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        clipboardManager.setText(this.getShareUrl());
	}

	/**
	 * Reads the friend's code from the input field when called. Only a non-empty code is sent,
	 * together with the session's user id and session key, and InviteSubmitCallback receives the
	 * result. An empty field shows an input-error message instead.
	 */
	public void sendFriendCode(){
		InvitationRequest request = new InvitationRequest(this);
		InviteSubmitCallback callback = new InviteSubmitCallback(this);
		// The text is taken as typed, with no trimming, and passed to the request unchanged.
		String invitation_code = ((EditText)findViewById(ResourceLookup.getIdentifier("edt_txt_invitation_code" , "id"))).getText().toString();
		if(isCodeEntered(invitation_code)){
			request.send(callback, invitation_code , SessionInfo.getUserId()  , SessionInfo.getSessionKey() );
		}else{
			SgpUtility.showMessage(this.context, ResourceLookup.getString("dialog_msg_invite_id_input_error"));
		}
	}
	
	/**
	 * Opens PhotoBonusActivity with an explicit intent. If the activity cannot be found, the
	 * exception is only printed and this screen stays open.
	 */
	public void openPhotoBonus(){
		Intent intent = new Intent(getApplicationContext() , PhotoBonusActivity.class);
		try{
			startActivity(intent);
		}catch(ActivityNotFoundException e){
			e.printStackTrace();
		}
	}
}
