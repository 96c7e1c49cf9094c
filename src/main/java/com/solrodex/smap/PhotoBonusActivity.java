/*
 * Lists photo bonus items in inviter and invitee sections, filtered by a category spinner whose
 * three labels come from string resources. onCreate loads the labels, fills the spinner and
 * installs its selection listener. createBonusAdapter turns the current selection into two
 * parallel lists, items and their section labels, and BonusAdapter renders them with a section
 * header wherever the label changes. onResume rebuilds the adapter from DataManager and restores
 * the scroll position, but only when the list already shows a row.
 */
package com.solrodex.smap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrodex.smap.data.DataManager;
import com.solrodex.smap.entity.BonusItem;
import com.solrodex.smap.entity.BonusList;
import com.solrodex.smap.ui.SpinnerItemAdapter;
import com.solrodex.smap.ui.UnreadImageView;
import com.solrodex.smap.debug.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PhotoBonusActivity extends SmapBaseActivity  {
	Spinner categorySpinner;
	/**
	 * Compared against each row's section label in getView; a row whose label matches it shows no
	 * section header.
	 */
	String currentCategory;

	ListView bonusListView;

	/**
	 * Each of these four-value margin sets is passed with its view to setViewLayout or
	 * setViewMargins; new int[4] elsewhere gives all-zero margins.
	 */
	private final int spinnerMargins[]      = {6, 10, 6, 6};

	private final int categoryMarkMargins[] = {6, 4, 3, 6};
	private final int categoryTitleMargins[] = {0, 6, 6, 0};

	private final int lineMargins[]         = {6, 0, 6, 6};

	private final int photoMargins[] = {6, 0, 5, 6};
	private final int unreadMargins[] = {0, 3, 3, 0};

	private final int textBaseMargins[] ={0, 0, 6, 6};
	private final int episodeNameMargins[] = {12, 0, 12, 12};
	private final int photoTitleMargins[] = {12, 0, 12, 0};

	String allLabel,inviterLabel, inviteeLabel;

	/**
	 * The order is all, inviter, invitee. createBonusAdapter matches the selected text against these
	 * same labels, so they must be loaded first.
	 */
	private ArrayAdapter<String> createCategoryAdapter() {
		ArrayList<String> l = new ArrayList<String>();
		l.add(allLabel);
		l.add(inviterLabel);
		l.add(inviteeLabel);

		int def_res = getResId("text1");
		return new SpinnerItemAdapter(this,resourceLookup.getLayoutId("custam_spinner_item"),def_res,l);
	}

	final BonusAdapter createBonusAdapter(){
		BonusList list = DataManager.getInstance().getBonusList();
		ArrayList<BonusItem> bonusItems = new ArrayList<BonusItem>();
		ArrayList<String> titles = new ArrayList<String>();
		// The selected spinner text decides the filter, and allLabel pulls in both lists. For
		// example, with 2 inviter and 3 invitee items, choosing inviterLabel yields 2 items titled
		// inviterLabel, while allLabel yields 5 items with the inviter ones first.
		String category = (String)categorySpinner.getSelectedItem();

		List<BonusItem> inviter = list.getInviterItems();
		for(int i=0;i<inviter.size();i++){
			BonusItem item = inviter.get(i);
			if(category.equals(allLabel) || category.equals(inviterLabel)){
				bonusItems.add(item);
				// titles stays index-aligned with bonusItems, one label per item, and getView
				// relies on this when it compares a row's label with the previous row's.
				titles.add(inviterLabel);
			}
		}

		List<BonusItem> invitee = list.getInviteeItems();
		for(int i=0;i<invitee.size();i++){
			BonusItem item = invitee.get(i);
			if(category.equals(allLabel) || category.equals(inviteeLabel)){
				bonusItems.add(item);
				titles.add(inviteeLabel);
			}
		}

		return new BonusAdapter(this, bonusItems, titles);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The labels must be set before createCategoryAdapter copies them into the spinner.
		allLabel = resourceLookup.getString("text_label_photo_bonus_all_photo");
		inviterLabel = resourceLookup.getString("text_label_photo_bonus_inviter");
		inviteeLabel = resourceLookup.getString("text_label_photo_bonus_invitee");

		setContentView(resourceLookup.getLayoutId("photo_bonus_activity_layout"));
		setupHeaderWithBack("page_title_photo_bonus", null);
		setupNaviButtons();

		categorySpinner = (Spinner)findViewById(getResId("spn_category_select"));
		ArrayAdapter<String> adapter = createCategoryAdapter();
		categorySpinner.setAdapter(adapter);
		categorySpinner.setBackgroundDrawable(resourceLookup.getDrawable("x02_07_allphoto"));

		AdapterView.OnItemSelectedListener onItem = new CategorySelectListener(this);
		categorySpinner.setOnItemSelectedListener(onItem);
		setViewLayout(categorySpinner, 308, 18, spinnerMargins);

		bonusListView = (ListView)findViewById(getResId("lv_bonus_inviter"));
	}

	@Override
	public void onResume(){
		super.onResume();
		// With no visible row yet there is no position to restore, so the list is left as it is.
		// Otherwise the first visible position and its pixel top are saved, and the adapter is
		// rebuilt so the bonus list is read again. The same row is then put back at the same
		// offset.
		if(bonusListView.getChildAt(0) != null){
			int fp = bonusListView.getFirstVisiblePosition();
			int fpTop = bonusListView.getChildAt(0).getTop();
			bonusListView.setAdapter(createBonusAdapter());
			bonusListView.setSelectionFromTop(fp, fpTop);
		}
	}

	/**
	 *	カスタムアダプタ（写真ボーナス一覧用）
	 */
	class BonusAdapter extends BaseAdapter {
		private Context context;
		ArrayList<BonusItem> photos;
		ArrayList<String> titles;
		/**
		 * One listener instance is shared by every row; rows are told apart by the position tag
		 * set in getView.
		 */
		private View.OnClickListener clickListener;

		public BonusAdapter (Context context,ArrayList<BonusItem> our_photos,ArrayList<String> our_titles){
			super();
			this.context = context;
			photos = our_photos;
			titles = our_titles;
			clickListener = new BonusClickListener(this);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(resourceLookup.getLayoutId("photo_bonus_listview_layout"), null);
				// Sizes and margins are applied only when a row is first inflated. Recycled rows
				// keep them, so the rest of getView only sets content.
				bindItemViews(convertView);
			}
			// The tag and listener are set on every call because a recycled view may now stand for
			// a different position.
			convertView.setTag(position);
			convertView.setOnClickListener(clickListener);

			BonusItem item = photos.get(position);

			LinearLayout titleLayout = (LinearLayout)convertView.findViewById(getResId("layout_title"));
			// The header is hidden when the label equals currentCategory, shown at position 0 or
			// wherever the label differs from the previous row's, and hidden otherwise. With
			// titles [inviter, inviter, invitee] and no match, headers appear at positions 0 and
			// 2.
			if(titles.get(position).equals(currentCategory)){
				titleLayout.setVisibility(View.GONE);
			}else if(position == 0 || !titles.get(position).equals(titles.get(position-1))){
				titleLayout.setVisibility(View.VISIBLE);

				ImageView iconView = (ImageView)convertView.findViewById(resourceLookup.getIdentifier("iv_category_mark", "id"));
				Drawable icon = resourceLookup.getDrawable("x00_00_category_mark");
				iconView.setImageDrawable(icon);

				TextView titleView = (TextView)convertView.findViewById(resourceLookup.getIdentifier("tv_category_title", "id"));
				titleView.setText(titles.get(position));
				titleView.setTextColor(getColorValue("site_color"));
			}else{
				titleLayout.setVisibility(View.GONE);
			}

			ImageView photoView = (ImageView)convertView.findViewById(getResId("iv_photo"));

			ImageView photoBaseView = (ImageView)convertView.findViewById(getResId("iv_text_base"));
			Drawable textBase = resourceLookup.getDrawable("x02_07_textbase_content");
			photoBaseView.setImageDrawable(textBase);

			TextView chapterTitleView = (TextView)convertView.findViewById(getResId("tv_episode_name"));
			TextView photoTitleView = (TextView)convertView.findViewById(getResId("tv_photo_title"));

			photoView.setTag(Integer.valueOf(position));
			// The key image is set first so that a row reused from an unlocked item does not keep
			// its old thumbnail when the new item is locked or its file fails to load.
			photoView.setImageResource(getDrawableRes("x00_photo_key"));

			//コンテンツリストの画像（thumbnail_+ファイル名）を読み込んで使う

			//写真：ロック状態の時フラグ
			boolean isLocked = item.isLocked();
			if(isLocked){
				//ロック状態の写真タイトル名で、ロックの画像を表示させます。
				photoView.setImageResource(getDrawableRes("x00_photo_key"));
			}else{
				//ロックされていない項目は画像切り替えし、サムネイル画像を表示
				final String nameWithExt = item.getFileName();
				if(nameWithExt != null){

					// Loads "thumbnail_" plus the item's file name from the content folder under
					// the app's files directory; a null result leaves the key image in place.
					final Bitmap bmap = ImageLoader.loadImage(context, "thumbnail_" + nameWithExt, getFilesDir().getAbsolutePath() + "/content/");

					if(bmap != null){
						photoView.setImageBitmap(null);
						photoView.setImageBitmap(bmap);
					}

				}
			}

			final UnreadImageView unreadView =
				(UnreadImageView)convertView.findViewById(getResId("iv_photo_unread"));
			final Drawable unread = resourceLookup.getDrawable("x02_01_unread");
			unreadView.setImageDrawable(unread);
			// Locked items never show the unread mark. clearUnread is needed because a recycled
			// view may still carry the mark from an earlier row.
			if(!isLocked && item.isUnread()){
				unreadView.setUnread();
			}else{
				unreadView.clearUnread();
			}
			chapterTitleView.setText(item.getChapterTitle());
			chapterTitleView.setTextColor(getColorValue("photo_chapter_title_color"));
			photoTitleView.setText(item.getTitle());
			photoTitleView.setTextColor(getColorValue("photo_title_color"));

			ImageView lineView = (ImageView)convertView.findViewById(getResId("iv_line"));
			Drawable line = resourceLookup.getDrawable("x02_07_line");
			lineView.setImageDrawable(line);

			return convertView;
		}

		private void bindItemViews(View v) {
			final RelativeLayout photoLayout = (RelativeLayout)v.findViewById(R.id.rl_photo);
			final RelativeLayout textBaseLayout = (RelativeLayout)v.findViewById(R.id.rl_text_base);
			final ImageView categoryMarkView = (ImageView)v.findViewById(R.id.iv_category_mark);
			final ImageView lineView = (ImageView)v.findViewById(R.id.iv_line);
			final ImageView photoView = (ImageView)v.findViewById(R.id.iv_photo);
			final ImageView photoBaseView = (ImageView)v.findViewById(R.id.iv_text_base);
			final TextView categoryTitleView = (TextView)v.findViewById(R.id.tv_category_title);
			final TextView chapterTitleView = (TextView)v.findViewById(R.id.tv_episode_name);
			final TextView photoTitleView = (TextView)v.findViewById(R.id.tv_photo_title);
			final UnreadImageView unreadView = (UnreadImageView)v.findViewById(R.id.iv_photo_unread);

			setViewLayout(categoryMarkView, 14, 14, categoryMarkMargins);

			setViewMargins(categoryTitleView, categoryTitleMargins);
			// getFontHeight supplies pixel sizes, hence COMPLEX_UNIT_PX.
			categoryTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getFontHeight(10));
			categoryTitleView.setGravity(Gravity.TOP);
			// Shifts the category title up by the font's descent so its text sits flush with the
			// top gravity.
			categoryTitleView.setPadding(0, (int)-categoryTitleView.getPaint().descent(), 0, 0);

			setViewLayout(lineView, 308, 1, lineMargins);
			setViewLayout(photoLayout,103, 154, photoMargins);
			setViewLayout(photoView, 103, 154, new int[4]);
			setViewLayout(unreadView, 14, 14, unreadMargins);

			setViewLayout(textBaseLayout, 200, 154, textBaseMargins);
			setViewLayout(photoBaseView, 200, 154, new int[4]);
			setViewMargins(chapterTitleView, episodeNameMargins);
			chapterTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getFontHeight(10));
			setViewMargins(photoTitleView, photoTitleMargins);
			photoTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getFontHeight(9));
		}

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	}

}
