/*
 * Shows the mail list for the character whose id arrives in the launching intent's "characterId"
 * extra, fetched from ApiClient for the session user. onCreate loads the list and binds a
 * MailListAdapter and a MailBoxItemClickListener to the ListView. onResume fetches the list again
 * and swaps in a fresh adapter while keeping the scroll offset. The adapter sizes each newly
 * inflated row from the screen width, taking 630 pixels as the base width, and picks an open or
 * closed banner for each mail from its open state.
 */
package com.solrodex.smap;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solrodex.smap.data.ApiClient;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.entity.MailData;

import java.util.ArrayList;

public class MailBoxActivity extends SmapBaseActivity {
	private ListView mailList;
	/**
	 * Current mail list. It is replaced on each reload, and the same list object is handed to the
	 * adapter, which reads rows from it by position.
	 */
	ArrayList<MailData> mails;
	
	static boolean pendingRefresh = false;
	
	/**
	 * 郵便一覧を取得
	 */
	private ArrayList<MailData> loadMailList(String characterId) {
		// The request pairs the session's user id with the given character id. A missing extra
		// arrives here as null and is passed on unchanged.
		return ApiClient.getInstance().getMailList(SessionInfo.getUserId(), characterId);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// カスタムレイアウトを設定
		setContentView(resourceLookup.getLayoutId("mail_box_activity_layout"));
		
		// ヘッダー・ナビボタン設定
		setupHeaderWithBack("page_title_mail_box", null);
		setupNaviButtons();
		
		mailList = (ListView)findViewById(resourceLookup.getIdentifier("lv_mail_list","id"));
		
		// 郵便一覧を取得
		String characterId = getIntent().getStringExtra("characterId");
		mails = loadMailList(characterId);
		
		mailList.setAdapter(new MailListAdapter(this, mails));
		// The listener is attached to the ListView, not the adapter, so it stays in place across
		// the adapter swaps in onResume.
		mailList.setOnItemClickListener(new MailBoxItemClickListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// No first child means no row is laid out: either the list is empty or layout has not run
		// yet, as in the onResume that follows onCreate. Returning here skips the reload, so an
		// empty list is not fetched again on resume.
		View childView = mailList.getChildAt(0);
		if (childView == null) {
			// 何もしない
			return;
		}
		// スクロール位置を保持
		int selectIndex = mailList.getFirstVisiblePosition();
		// top is the first visible row's offset from the list's top edge, and it is negative when
		// the row is partly scrolled off. For example, position 4 with top -20 is restored below
		// as row 4 sitting 20 pixels above the edge.
		int top = mailList.getChildAt(0).getTop();
		
		// 郵便一覧を取得
		String characterId = getIntent().getStringExtra("characterId");
		mails = loadMailList(characterId);
		
		// Setting a new adapter resets the scroll position, which is why the index and offset are
		// read first and reapplied afterwards.
		mailList.setAdapter(new MailListAdapter(this, mails));
		
		// スクロール位置を復元
		mailList.setSelectionFromTop(selectIndex, top);
	}
	
	/**
	 * Binds MailData rows to the mail_box_listview_layout row view. Sizes derived from scale are
	 * set only when a row is first inflated and are not redone for recycled rows.
	 */
	class MailListAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<MailData> mails;
		/**
		 * Screen width divided by 630. All base sizes in the row layout methods below are
		 * multiplied by it.
		 */
		private float scale;
		
		/**
		 * 画像設定
		 */
		private void layoutImages(ImageView iv_mail_open_close, ImageView iv_mail_base) {
			// Both drawables must already be set, since their intrinsic sizes drive the split.
			// getView sets them just before calling this.
			int screenWidth = SgpUtility.getDisplayWidth(activity);
			float screenWidthF =  (float) screenWidth;
			
			int lWidth = iv_mail_open_close.getDrawable().getIntrinsicWidth();
			int lHeight = iv_mail_open_close.getDrawable().getIntrinsicHeight();
			int rWidth = iv_mail_base.getDrawable().getIntrinsicWidth();
			screenWidthF = screenWidthF * 1.0f - 15.0f;
			
			// The width left after 15 pixels is split between the two images in proportion to
			// their intrinsic widths, and the height keeps the left image's aspect ratio. Example:
			// a 630 screen with a 100x80 left drawable and a 500-wide right one gives 615/600*100
			// = 102, then a height of 102/100*80 = 81.
			lWidth = (int) ((screenWidthF / (rWidth + lWidth)) * lWidth);
			lHeight = (int)(lWidth * 1.0f / (iv_mail_open_close.getDrawable().getIntrinsicWidth()) * (iv_mail_open_close.getDrawable().getIntrinsicHeight()));
			LinearLayout.LayoutParams ivMailOpenCloseLP = new LinearLayout.LayoutParams(lWidth, lHeight);
			// Margins here are raw pixels and do not follow scale.
			ivMailOpenCloseLP.setMargins(5, 5, 2, 5);
			iv_mail_open_close.setLayoutParams(ivMailOpenCloseLP);
			
			// The right image takes the remainder rather than its own proportional share, so it
			// absorbs the truncation from the int casts. In the example above it gets 630-15-102 =
			// 513 by 81.
			LinearLayout.LayoutParams ivMailBaseLP = new LinearLayout.LayoutParams(screenWidth - 15 - lWidth, lHeight);
			ivMailBaseLP.setMargins(3, 5, 0, 5);
			iv_mail_base.setLayoutParams(ivMailBaseLP);
		}
		
		/**
		 * リストの表示設定
		 */
		private void setListPadding(LinearLayout layoutLabel){
			int padding_left, padding_top, padding_right, padding_bottom;
			// On a 1260-pixel screen, left padding becomes 50 and right padding 150. Top and
			// bottom are 0 at any scale.
			padding_left = (int)(25 * scale);
			padding_top = (int)(0 * scale);
			padding_right = (int)(75 * scale);
			padding_bottom = (int)(0 * scale);
			layoutLabel.setPadding(padding_left, padding_top, padding_right, padding_bottom);
		}
		
		/**
		 * 送信者のレイアウト設定
		 */
		private void layoutSenderName(TextView tv){
			// The base size is 175 by 55 at the 630 base width. The text is centred vertically
			// both within its view and within the row.
			int width = (int)(175 * scale);
			int height = (int)(55 * scale);
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
			layoutParams.setMargins(0, 0, 0, 0);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			tv.setLayoutParams(layoutParams);
			tv.setGravity(Gravity.CENTER_VERTICAL);
		}
		
		/**
		 * 受信日時のレイアウト設定
		 */
		private void layoutReceiveTime(TextView tv){
			int width = (int)(175 * scale);
			int height = (int)(55 * scale);
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
			layoutParams.setMargins(0, 0, 0, 0);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			tv.setLayoutParams(layoutParams);
			tv.setGravity(Gravity.CENTER_VERTICAL);
		}
		
		/**
		 * 件名のレイアウト設定
		 */
		private void layoutSubject(TextView tv){
			// Follows the same pattern as the sender and time fields, with a wider 405-unit base
			// width for the subject.
			int width = (int)(405 * scale);
			int height = (int)(55 * scale);
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
			layoutParams.setMargins(0, 0, 0, 0);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			tv.setLayoutParams(layoutParams);
			tv.setGravity(Gravity.CENTER_VERTICAL);
		}
		
		/**
		 * If SgpUtility.getDisplayWidth returns 1260, scale is 2.0 and every size multiplied by scale below
		 * doubles.
		 */
		public MailListAdapter(Context context, ArrayList<MailData> mails) {
			this.context = context;
			this.mails = mails;
			
			// 画面幅 630 を基準とした倍率
			this.scale = 1.0f * SgpUtility.getDisplayWidth(this.context) / 630;
		}
		
		@Override
		public int getCount() {
			return mails.size();
		}
		
		@Override
		public Object getItem(int position) {
			// Returns no row object and a zero id. Row data is read from mails by position in
			// getView.
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv_sender_name;
			TextView tv_receive_time;
			TextView tv_mail_subject;
			ImageView iv_mail_open_close;
			
			if(convertView == null){
				// Inflated without a parent, so root layout attributes from the XML are not
				// applied. The sizing calls below set explicit layout params instead.
				convertView = LayoutInflater.from(this.context).inflate(resourceLookup.getLayoutId("mail_box_listview_layout"), null);
				
				iv_mail_open_close = (ImageView)convertView.findViewById(resourceLookup.getIdentifier("iv_mail_open_close", "id"));
				ImageView iv_mail_base = (ImageView)convertView.findViewById(resourceLookup.getIdentifier("iv_mail_base", "id"));
				tv_sender_name = (TextView)convertView.findViewById(resourceLookup.getIdentifier("tv_sender_name", "id"));
				tv_receive_time = (TextView)convertView.findViewById(resourceLookup.getIdentifier("tv_receive_time", "id"));
				tv_mail_subject = (TextView)convertView.findViewById(resourceLookup.getIdentifier("tv_mail_subject", "id"));
				
				LinearLayout layoutLabel = (LinearLayout)convertView.findViewById(resourceLookup.getIdentifier("layoutLabel", "id"));
				
				// The closed banner is set first so layoutImages has a drawable to measure. The
				// open-state check further down may replace it.
				iv_mail_open_close.setImageDrawable(resourceLookup.getDrawable("x04_15_m_close"));
				iv_mail_base.setImageDrawable(resourceLookup.getDrawable("x04_15_mail_list"));
				
				// The category mark uses the same width fraction as the text size set further
				// down.
				tv_sender_name.setCompoundDrawables(loadScaledDrawable("x00_00_category_mark", (int) getWidthFraction(25)), null, null, null);
				tv_sender_name.setCompoundDrawablePadding(getPaddingDp());
				tv_sender_name.setGravity(Gravity.CENTER_VERTICAL);
				
				// 設定
				layoutImages(iv_mail_open_close, iv_mail_base);
				setListPadding(layoutLabel);
				layoutSenderName(tv_sender_name);
				layoutReceiveTime(tv_receive_time);
				layoutSubject(tv_mail_subject);
			}
			else{
				// A recycled row keeps the layout params and icon from when it was inflated, so
				// only its views are looked up again.
				iv_mail_open_close = (ImageView)convertView.findViewById(resourceLookup.getIdentifier("iv_mail_open_close", "id"));
				ImageView iv_mail_base = (ImageView)convertView.findViewById(resourceLookup.getIdentifier("iv_mail_base", "id"));
				tv_sender_name = (TextView)convertView.findViewById(resourceLookup.getIdentifier("tv_sender_name", "id"));
				tv_receive_time = (TextView)convertView.findViewById(resourceLookup.getIdentifier("tv_receive_time", "id"));
				tv_mail_subject = (TextView)convertView.findViewById(resourceLookup.getIdentifier("tv_mail_subject", "id"));
			}
			
			MailData mail = mails.get(position);
			tv_sender_name.setText(mail.getSenderName());
			tv_receive_time.setText(mail.getReceiveTime());
			tv_mail_subject.setText(mail.getSubject());
			
			// Text size and colour are reapplied on every bind, for new and recycled rows alike.
			tv_sender_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, getWidthFraction(25));
			tv_receive_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, getWidthFraction(25));
			tv_mail_subject.setTextSize(TypedValue.COMPLEX_UNIT_PX, getWidthFraction(25));
			
			int colorValue = getColorValue("mail_color");
			tv_sender_name.setTextColor(colorValue);
			tv_receive_time.setTextColor(colorValue);
			tv_mail_subject.setTextColor(colorValue);
			
			// 開封済みの場合は開バナーに変更
			if (1 == mail.getOpenState()) {
				// Reached for open state 1. State 0 takes the closed banner below, and any other
				// value leaves whatever banner the view already had: the closed one for a new row,
				// or the previous row's banner for a recycled one.
				iv_mail_open_close.setImageDrawable(resourceLookup.getDrawable("x04_15_m_open"));
			} else if (mail.getOpenState() == 0) {
				iv_mail_open_close.setImageDrawable(resourceLookup.getDrawable("x04_15_m_close"));
			}
			
			return convertView;
		}
	}
}
