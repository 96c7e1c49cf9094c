/*
 * Shows the unread-message notice with two image buttons, one that goes to the mail box and one
 * that skips it. onCreate styles the message text, loads both button images from the assets, sizes
 * each against half the display width, and attaches GotoMailBoxClickListener and
 * SkipMailBoxClickListener. A released back key is routed to handleBackKey.
 */
package com.solrodex.smap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrodex.sgp.SgpUtility;

import java.io.IOException;
import java.io.InputStream;

/**
 * 新着メッセージ通知画面
 */
public class YouHaveGotMailActivity extends SmapBaseActivity {

	/**
	 * {@inheritDoc}<br>
	 * 戻るキーが離された時は、戻るキーの処理を呼び出す。
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-up of back is taken here. The key-down and every other key still go to
		// super.dispatchKeyEvent, so handleBackKey runs once for each back press.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
				event.getAction() == KeyEvent.ACTION_UP) {
			handleBackKey();
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
		
	/**
	 * assets内の画像を読み込む。読み込めない場合はnullを返す。
	 * @param assetPath assets内のパス
	 */
	public Bitmap loadAssetBitmap(String assetPath) {
		Bitmap imageBtnAssetBmp = null;
		// try-with-resources closes the asset stream whether decoding succeeds or fails. An
		// IOException is swallowed and leaves the result null, and decodeStream also returns null
		// for data it cannot decode.
		try(InputStream in = this.getResources().getAssets().open(assetPath)){
			imageBtnAssetBmp = BitmapFactory.decodeStream(in);
		}catch(IOException e){};
		return imageBtnAssetBmp;
	}
	
	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(resourceLookup.getLayoutId("you_have_got_mail_activity_layout"));
		
		// 「未読メッセージがあります」を表示する
        final TextView contentText = (TextView) findViewById(getResId("getMailMessageText"));
        contentText.setText(resourceLookup.getString("you_have_got_mail_message"));
        // COMPLEX_UNIT_PX makes the value from getTitleTextSize a raw pixel size rather than a
        // scaled one.
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleTextSize());
        contentText.setTextColor(getColorValue("site_color"));
		
		// 受信箱へ移動するボタンを表示する
		final ImageView imgButton = (ImageView) findViewById(getResId("gotoMailBoxImage"));
		imgButton.setImageBitmap(null);
		// A missing asset gives a null bitmap, so the button shows no image, and
		// setImageWithMargins then receives a null drawable.
		imgButton.setImageBitmap(loadAssetBitmap("commons/x00_01_btn_mail_goto.png"));
		// Example: on a 720-pixel-wide display each button is sized against 360 pixels. The two
		// margin arrays differ only in their second value, which is 0 here and 30 for the skip
		// button.
		setImageWithMargins(imgButton, imgButton.getDrawable()
				, SgpUtility.getDisplayWidth(this)/2
				, new Integer[]{5,0,5,5});
		imgButton.setOnClickListener(new GotoMailBoxClickListener(this));
		// スキップボタンを表示する
		final ImageView skipButton = (ImageView) findViewById(getResId("skipMailBoxImage"));
		skipButton.setImageBitmap(null);
		skipButton.setImageBitmap(loadAssetBitmap("commons/x00_01_btn_mail_skip.png"));
		setImageWithMargins(skipButton, skipButton.getDrawable()
				, SgpUtility.getDisplayWidth(this)/2
				, new Integer[]{5,30,5,5});
		// Both listeners receive this activity and are attached only after their images are set.
		skipButton.setOnClickListener(new SkipMailBoxClickListener(this));
	}
	
	/* (非 Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
}
