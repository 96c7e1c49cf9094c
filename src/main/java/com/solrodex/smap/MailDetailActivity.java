/*
 * Shows one mail in full. onCreate fetches it by the intent's "mailId" extra, asks ApiClient to
 * mark it opened when it is unopened, fills the FROM, TO, SUBJECT and DATE labels, and then hands
 * the intent's "filePath" to showMailBody. showMailBody loads that file through ScenarioPlayer to
 * get the body text and an optional stamp image, then hides the text and frame areas. A delayed
 * handler message rebuilds the decorative frame around the laid-out text and shows both areas
 * again. Regaining window focus moves the text down and schedules the same rebuild.
 */
package com.solrodex.smap;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrodex.smap.data.ApiClient;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.entity.MailData;
import com.solrodex.smap.scenario.engine.core.ScenarioPlayer;
import com.solrodex.smap.scenario.ScenarioSettings;

public class MailDetailActivity extends SmapBaseActivity {
	/**
	 * The mail being shown. loadMail sets it, and showMailBody replaces it with what
	 * ScenarioPlayer.readMail returns.
	 */
	MailData mail = null;
	
	/**
	 * 幅に合わせた画像の高さを計算
	 */
	private int heightForWidth(ImageView iv, int width) {
		// Uses the drawable's intrinsic size, not the view's laid-out size, so the result is
		// available before layout. Example: a 600x120 drawable at width 300 gives 120*0.5 = 60.
		Drawable d = iv.getDrawable();
		return (int) (d.getIntrinsicHeight() * (1.0f * width / d.getIntrinsicWidth()));
	}
	
	/**
	 * 枠構築
	 */
	void rebuildBorders(LinearLayout layoutText, LinearLayout layoutBase) {
		int topMargin;
		int bottomMargin;
		int margins;
		int layoutWidth;
		int border;
		int header;
		int footer;
		int rest;
		
		// Clearing first stops repeated calls, from showMailBody and from each focus gain, from
		// stacking extra frame pieces.
		layoutBase.removeAllViews();
		
		// マージンセット
		topMargin = (int)(SgpUtility.getDisplayWidth(activity) * 1.0f / 35);
		bottomMargin = (int)(SgpUtility.getDisplayWidth(activity) * 1.0f / 35);
		margins = (int)(SgpUtility.getDisplayWidth(activity) * 1.0f / 35);
		// applyMargins hands the array to setMargins as left, top, right, bottom. All four values
		// are equal here.
		applyMargins(layoutBase, new Integer[] {topMargin, bottomMargin, margins, margins});
		layoutWidth = SgpUtility.getDisplayWidth(activity) - (int)(SgpUtility.getDisplayWidth(activity) * 1.0f / 35) * 2;
		
		ImageView ivBorderHeader = new ImageView(this);
		ImageView ivBorderFooter = new ImageView(this);
		ivBorderHeader.setImageDrawable(resourceLookup.getDrawable("x04_16_mail_base_a"));
		ivBorderFooter.setImageDrawable(resourceLookup.getDrawable("x04_16_mail_base_c"));
		
		setImageWithMargins(ivBorderHeader, ivBorderHeader.getDrawable(), layoutWidth, new Integer[] {0, 0, 0, 0});
		setImageWithMargins(ivBorderFooter, ivBorderFooter.getDrawable(), layoutWidth, new Integer[] {0, 0, 0, 0});
		
		ivBorderHeader.setScaleType(ScaleType.FIT_XY);
		ivBorderFooter.setScaleType(ScaleType.FIT_XY);
		
		// Header and footer are added first. Middle pieces are later inserted at index 1, so the
		// footer stays last.
		layoutBase.addView(ivBorderHeader);
		layoutBase.addView(ivBorderFooter);
		
		// Frame heights come from intrinsic aspect ratios at layoutWidth, so they are known even
		// though these new views have not been laid out.
		header = heightForWidth(ivBorderHeader, layoutWidth);
		footer = heightForWidth(ivBorderFooter, layoutWidth);
		
		rest = header + footer;
		
		RelativeLayout.LayoutParams rlLayout = (RelativeLayout.LayoutParams) layoutText.getLayoutParams();
		// The cast requires layoutText's params to be RelativeLayout.LayoutParams. getHeight only
		// has a real value after layout, which is why this runs from the delayed handler.
		int lHeight = layoutText.getHeight() + rlLayout.topMargin;
		int down = rlLayout.bottomMargin;
		
		// テキスト領域の高さ
		int height = lHeight + down + 30;
		
		// Middle pieces are added until the frame reaches the text height plus both margins plus
		// 30. Example: header 40, footer 40, piece 50 and a target of 200 grow rest through 80,
		// 130, 180 and 230, so three pieces are added and the frame may overshoot by up to one
		// piece.
		while (rest < height) {
			ImageView ivBorderB = new ImageView(this);
			ivBorderB.setImageDrawable(resourceLookup.getDrawable("x04_16_mail_base_b"));
			
			setImageWithMargins(ivBorderB, ivBorderB.getDrawable(), layoutWidth, new Integer[] {0, 0, 0, 0});
			ivBorderB.setScaleType(ScaleType.FIT_XY);

			layoutBase.addView(ivBorderB, 1);
			border = heightForWidth(ivBorderB, layoutWidth);
			rest += border;
		}
	}

	/**
	 * マージンセット
	 */
	private void applyMargins(LinearLayout layout, Integer[] margins) {
		// A null layout, or params of another type, leave the margins unchanged, because the
		// ClassCastException is swallowed.
		if (layout != null) {
			try {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
				layoutParams.setMargins(margins[0], margins[1], margins[2], margins[3]);

				layout.setLayoutParams(layoutParams);
			} catch (ClassCastException ex) {
				// ignore
			}
		}
	}
	
	/**
	 * 郵便詳細を取得
	 */
	private MailData loadMail(String mailId) {
		// The fetch uses the session user id with the given mail id. The open-state update
		// afterwards sends the mail's own id and character id.
		MailData mail = ApiClient.getInstance().getMail(SessionInfo.getUserId(), mailId);
		// The mail is marked opened only while its open state is 0.
		if (mail.getOpenState() == 0) {
			// 未開封の場合は開封済みに更新
			ApiClient.getInstance().markMailOpened(mail.getMailId(), mail.getCharacterId());
		}
		return mail;
	}
	
	private void showMailBody(String mailFilePath) {
		// 前のシナリオ削除
		if (ScenarioPlayer.getInstance() != null) {
			// This runs on the current ScenarioPlayer.getInstance() result before ScenarioPlayer.init is given
			// the new path.
			ScenarioPlayer.getInstance().release();
		}
		
		ScenarioPlayer.init(activity, mailFilePath);
		// The returned object replaces the field and supplies the body and the image name read
		// below.
		mail = ScenarioPlayer.getInstance().readMail(mail);
		
		TextView tv_mail_text = (TextView) findViewById(getResId("tv_mail_text"));
		tv_mail_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getWidthFraction(30));
		tv_mail_text.setText(mail.getBody());

		int colorValue = getColorValue("mail_color");
		tv_mail_text.setTextColor(colorValue);

		// The stamp is added only when the image name is non-empty and ScenarioPlayer returns a
		// bitmap for it at scale 1.0.
		if ((mail.getImageName() != null) && !"".equals(mail.getImageName())) {
			// 画像を追加する
			Bitmap stampImage = ScenarioPlayer.getInstance().getImage(mail.getImageName(), 1.0f);
			if (stampImage != null) {
				LinearLayout layoutTextBase = (LinearLayout) findViewById(getResId("layoutText"));

				ImageView ivAddImage = new ImageView(this);
				ivAddImage.setImageBitmap(null);
				ivAddImage.setImageBitmap(stampImage);
				// Appended after layoutText's existing children, so it counts toward the height
				// rebuildBorders later reads.
				layoutTextBase.addView(ivAddImage);

				// The width is the screen minus the 25th-of-width margins set on layoutText in
				// onCreate, minus 10 more. On a 700-pixel screen that is 700-28*2-10 = 634.
				setImage(ivAddImage, ivAddImage.getDrawable(), SgpUtility.getDisplayWidth(activity) - (int)(SgpUtility.getDisplayWidth(activity) * 1.0f / 25) * 2 - 10);
			}
		}
		
		// 一時的に非表示
		LinearLayout layoutText = (LinearLayout) findViewById(getResId("layoutText"));
		LinearLayout layoutBase = (LinearLayout) findViewById(getResId("layoutBase"));
		// Both areas are invisible rather than gone, so they still take part in layout and
		// layoutText gets a real height before the frame is built.
		layoutText.setVisibility(View.INVISIBLE);
		layoutBase.setVisibility(View.INVISIBLE);
		
		if (handler != null) {
			// The 100 ms delay lets a layout pass run first. handleMessage does not check the what
			// value of 1.
			handler.sendEmptyMessageDelayed(1, 100);
		}
	}
	
	/**
	 * Created as a field while the activity is constructed, so it uses the main thread's looper
	 * and handleMessage runs on that thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 枠構築
			LinearLayout layoutText = (LinearLayout) findViewById(getResId("layoutText"));
			LinearLayout layoutBase = (LinearLayout) findViewById(getResId("layoutBase"));
			// Any message triggers the rebuild, and the views are looked up fresh each time.
			rebuildBorders(layoutText, layoutBase);
			
			// 再表示
			layoutText.setVisibility(View.VISIBLE);
			layoutBase.setVisibility(View.VISIBLE);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// カスタムレイアウトを設定
		setContentView(resourceLookup.getLayoutId("mail_detail_activity_layout"));
		
		// ヘッダー・ナビボタン設定
		setupHeaderWithDelete("page_title_mail_detail", null);
		setupNaviButtons();
		
		LinearLayout layoutText = (LinearLayout)findViewById(getResId("layoutText"));
		// layoutText gets one 25th of the screen width on every side. showMailBody sizes the stamp
		// image to fit inside these margins.
		applyMargins(layoutText, new Integer[] {(int)(SgpUtility.getDisplayWidth(activity) * 1.0f / 25), (int)(SgpUtility.getDisplayWidth(activity) * 1.0f / 25), (int)(SgpUtility.getDisplayWidth(activity) * 1.0f / 25), (int)(SgpUtility.getDisplayWidth(activity) * 1.0f / 25)});
		
		// 郵便詳細を取得
		String mailId = getIntent().getStringExtra("mailId");
		mail = loadMail(mailId);
		
		TextView tv_from_label = (TextView)findViewById(getResId("tv_from_label"));
		TextView tv_recive_data_label = (TextView)findViewById(getResId("tv_recive_data_label"));
		TextView tv_to_label = (TextView)findViewById(getResId("tv_to_label"));
		TextView tv_subject_label = (TextView)findViewById(getResId("tv_subject_label"));
		ImageView iv_from_under_line = (ImageView)findViewById(getResId("iv_from_under_line"));
		ImageView iv_to_under_line = (ImageView)findViewById(getResId("iv_to_under_line"));
		ImageView iv_subject_under_line = (ImageView)findViewById(getResId("iv_subject_under_line"));
		ImageView iv_recive_data_under_line = (ImageView)findViewById(getResId("iv_recive_data_under_line"));
		
		tv_from_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getWidthFraction(25));
		tv_recive_data_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getWidthFraction(25));
		tv_to_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getWidthFraction(25));
		tv_subject_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getWidthFraction(25));
		
		tv_from_label.setText("FROM : " + mail.getSenderName());
		// The TO line shows the player name from ScenarioSettings rather than a field of the mail.
		tv_to_label.setText("TO : " + ScenarioSettings.getInstance().getPlayerName());
		tv_subject_label.setText("SUBJECT : " + mail.getSubject());
		tv_recive_data_label.setText("DATE : " + mail.getReceiveTime());
		
		// Icons are sized from getTextSize after the setTextSize calls above, so they follow the
		// width-based text size. Run earlier, they would follow the size the layout gives.
		tv_from_label.setCompoundDrawables(loadScaledDrawable("x00_00_category_mark", (int) (tv_from_label.getTextSize())), null, null, null);
		tv_to_label.setCompoundDrawables(loadScaledDrawable("x00_00_category_mark", (int) (tv_to_label.getTextSize())), null, null, null);
		tv_subject_label.setCompoundDrawables(loadScaledDrawable("x00_00_category_mark", (int) (tv_subject_label.getTextSize())), null, null, null);
		tv_recive_data_label.setCompoundDrawables(loadScaledDrawable("x00_00_category_mark", (int) (tv_recive_data_label.getTextSize())), null, null, null);
		
		tv_from_label.setGravity(Gravity.CENTER_VERTICAL);
		tv_to_label.setGravity(Gravity.CENTER_VERTICAL);
		tv_subject_label.setGravity(Gravity.CENTER_VERTICAL);
		tv_recive_data_label.setGravity(Gravity.CENTER_VERTICAL);
		
		tv_from_label.setCompoundDrawablePadding(getPaddingDp());
		tv_to_label.setCompoundDrawablePadding(getPaddingDp());
		tv_subject_label.setCompoundDrawablePadding(getPaddingDp());
		tv_recive_data_label.setCompoundDrawablePadding(getPaddingDp());

		int colorValue = getColorValue("mail_color");
		tv_from_label.setTextColor(colorValue);
		tv_to_label.setTextColor(colorValue);
		tv_subject_label.setTextColor(colorValue);
		tv_recive_data_label.setTextColor(colorValue);

		iv_from_under_line.setImageDrawable(resourceLookup.getDrawable("x04_16_line"));
		iv_to_under_line.setImageDrawable(resourceLookup.getDrawable("x04_16_line"));
		iv_subject_under_line.setImageDrawable(resourceLookup.getDrawable("x04_16_line"));
		iv_recive_data_under_line.setImageDrawable(resourceLookup.getDrawable("x04_16_line"));
		
		// シナリオ読み込み
		String mailFilePath = getIntent().getStringExtra("filePath");
		showMailBody(mailFilePath);
	}
	
	/**
	 * メール削除
	 */
	public void onDelete(View view) {
		// Only shows the confirmation; what happens on confirm is left to
		// MailDeleteDialogListener.
		SgpUtility.showConfirmDialog(this, new MailDeleteDialogListener(this), resourceLookup.getString("dialog_msg_mail_delete"));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// After this, showMailBody and onWindowFocusChanged post nothing. Messages already queued
		// are not removed here.
		handler = null;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Runs on every focus gain, such as after a dialog closes, so the frame is rebuilt each
		// time. removeAllViews in rebuildBorders keeps that repeatable.
		if (hasFocus) {
			LinearLayout layoutText = (LinearLayout) findViewById(getResId("layoutText"));
			ImageView iv_from_under_line = (ImageView) findViewById(getResId("iv_from_under_line"));

			RelativeLayout.LayoutParams r = (RelativeLayout.LayoutParams) layoutText.getLayoutParams();
			// The top margin becomes the screen width minus the underline's laid-out width; for
			// example, 700 and 660 give 40. The params object is changed in place without
			// setLayoutParams, and rebuildBorders reads this topMargin when the queued message
			// runs.
			r.topMargin = SgpUtility.getDisplayWidth(activity) - iv_from_under_line.getWidth();

			if (handler != null) {
				handler.sendEmptyMessageDelayed(1, 100);
			}
		}
	}
}
