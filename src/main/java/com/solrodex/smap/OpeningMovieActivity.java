/*
 * Plays the bundled raw video "op" in a VideoView sized to the display height and decides where to
 * go when it ends. onCreate may first start the my-page flow for a non-member on the common
 * prologue. It then wires the prepared, completion, touch and error listeners before setting the
 * URI and sizing the view. moveToNextScreen either closes back to the caller or opens the web view
 * screen, and onDestroy stops playback before dropping the view.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.sgp.activity.SgpWebviewActivity;
import com.solrodex.smap.data.DataManager;

public class OpeningMovieActivity extends SmapBaseActivity {

	VideoView videoView = null;

	private void fitVideoViewSize(){
		final int DISPLAY_WIDTH = SgpUtility.getDisplayWidth(this); 	//あとの計算で使うので、一度保存する
		final int DISPLAY_HEIGHT = SgpUtility.getDisplayHeight(this);	//あとの計算で使うので、一度保存する

		final float WIDTH_BASE = 1280f;	//基準となる幅
		final float HEIGHT_BASE = 720f;	//基準となる高さ

		//DISPLAY_WIDTH を基準幅に合わせた時の高さ
		final int scaledHeight = (int)(DISPLAY_WIDTH / WIDTH_BASE * HEIGHT_BASE);

		final LinearLayout.LayoutParams params;

		// In the example 1080 > 607, so the size is (int)(1280 * 1920 / 720) = 3413 wide and 1920
		// high.
		if(DISPLAY_WIDTH > scaledHeight){
			params = new LinearLayout.LayoutParams(
					(int)(WIDTH_BASE * (DISPLAY_HEIGHT / HEIGHT_BASE)), DISPLAY_HEIGHT);
		}else{
			params = new LinearLayout.LayoutParams(
					scaledHeight, DISPLAY_HEIGHT);
		}

		videoView.setLayoutParams(params);
	}

	/**
	 * 画面遷移処理
	 */
	final void moveToNextScreen(){

		final Intent intent = getIntent();
		// A request_code of 1 means return to the previous screen; a missing extra reads as 0.
		final int requestCode = intent.getIntExtra("request_code", 0);

		if(requestCode == 1){
			//１つ前の画面に戻る
			finish();

		}else if (SessionInfo.isMember() || !isCommonPrologue()){
			Intent nextIntent = new Intent(getApplication(), SgpWebviewActivity.class);
			startActivity(nextIntent);		//ベースのWebViewを、画面上に作る
			finish();						//終了
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!SessionInfo.isMember() && isCommonPrologue()){
			if (!DataManager.getInstance().isMetaLoaded()) {
				startMypage(null);
			}
		}

		setContentView(resourceLookup.getLayoutId("opening_movie_activity_layout"));

		videoView = (VideoView)findViewById(resourceLookup.getIdentifier("videoView", "id"));
		videoView.setPadding(0, 0, 0, 0);

		// ビデオ再生準備完了リスナー設定
		videoView.setOnPreparedListener(new VideoPreparedListener(this));

		// ビデオ再生完了リスナー設定
		videoView.setOnCompletionListener(new VideoCompletionListener(this));

		// ビデオのタッチイベント
		videoView.setOnTouchListener(new VideoTouchListener(this));

		// ビデオでエラーの場合呼び出し
		videoView.setOnErrorListener(new VideoErrorListener(this));

		// ビデオをセットし、再生準備
		videoView.setVideoURI(Uri.parse("android.resource://"+ getPackageName() + "/raw/op"));

		fitVideoViewSize();
	}

	/**
	 * 終了処理
	 */
	@Override
	protected final void onDestroy() {

		if(videoView != null){
			videoView.stopPlayback();
			videoView = null;
		}

		super.onDestroy();
	}
}
