/*
 * Screen that lists one character's chapters. onCreate reads the characterId extra, fetches that
 * character's chapters from DataManager, and binds them through an inner adapter. The adapter
 * inflates a row layout and shows each chapter's picture, loaded from the app's content folder.
 * Taps on rows go to StoryItemClickListener, and onDestroy drops the list, adapter and inflater
 * references.
 */
package com.solrodex.smap;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.data.DataManager;
import com.solrodex.smap.entity.ChapterInfo;
import com.solrodex.smap.debug.ImageLoader;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class StoryInfoActivity extends SmapBaseActivity {
	private ListView listView;
	private ArrayAdapter<ChapterInfo> adapter;
	private LayoutInflater inflater;
	String characterId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(resourceLookup.getLayoutId("story_info_activity_layout"));
		// タイトルをセットする
		setupHeaderWithBack("page_title_story_info", null);
		setupNaviButtons();
		
		// A missing extra leaves characterId null, and that null is passed to getChapterList
		// unchanged.
		this.characterId = getIntent().getStringExtra("characterId");
		// The inflater is kept in a field because the inner adapter uses it to inflate each new
		// row.
		inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);		
		listView = (ListView) findViewById(resourceLookup.getIdentifier("storyListView", "id"));
		adapter = new StoryInfoAdapter(this, DataManager.getInstance().getChapterList(characterId));
		listView.setAdapter(adapter);
		listView.setScrollingCacheEnabled(false);
		
		listView.setOnItemClickListener(this.createItemClickListener());
	}
	
	private AdapterView.OnItemClickListener createItemClickListener(){
		return new StoryItemClickListener(this);
	}
	

	/**
	 * getCount and getItem read the items list directly rather than the base class's copy, so both
	 * track the list that was passed in.
	 */
	private class StoryInfoAdapter extends ArrayAdapter {
		private final Context context;
		private final List<ChapterInfo> items;
		private final String contentPath;
		
		public StoryInfoAdapter(Context context, List<ChapterInfo> items){
			// Resource id 0 is passed because getView is overridden and never uses a default row
			// layout.
			super(context, 0, items);
			this.items = items;
			this.context = context;
			// The folder path is built once per adapter, and ImageLoader resolves each chapter's
			// image file name under it.
			this.contentPath = context.getFilesDir().getAbsolutePath() + "/content/";
		}
		
		public ChapterInfo getItemAt(int position) {
			return items.get(position);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is passed in; a recycled row is reused.
			if (convertView == null) {
				// 表示レイアウトに画面レイアウトファイルを読み込む
				convertView = inflater.inflate(resourceLookup.getLayoutId("story_info_listview_layout"), null);
			}
			// Picture handling follows; a recycled row may still show the previous chapter's image
			// until it is cleared.
			final ChapterInfo item = items.get(position);
			
			// ImageViewにストーリー画像をセット
			ImageView storyImage = (ImageView) convertView.findViewById(resourceLookup.getIdentifier("storyImage","id"));
			// A recycled row's picture is cleared, so a blank image name or a null bitmap shows none.
			storyImage.setImageDrawable(null);
			if(StringUtils.isNotBlank(item.getImageFile())){
				final Bitmap bitmap = ImageLoader.loadBitmap(item.getImageFile(), contentPath);
				if (bitmap != null) {
					storyImage.setImageBitmap(null);
					storyImage.setImageBitmap(bitmap);
					storyImage.setVisibility(View.VISIBLE);
				}
			}
			// The image is sized against the display width minus 10 pixels, for example 1070 on a
			// 1080-pixel display, with margin values 5, 2, 5, 0. The drawable may be null when no
			// picture loaded.
			setImageWithMargins(storyImage, storyImage.getDrawable()
					, SgpUtility.getDisplayWidth(context) - 10
					, new Integer[]{5,2,5,0});
			return convertView;
		}
		
	}
	
	
	@Override
	protected void onDestroy(){
		// References are dropped before super.onDestroy, so the finished activity no longer keeps
		// its list view or adapter.
		if( listView != null ) {
			listView = null;
		}
		adapter = null;
		inflater = null;
		
		super.onDestroy();
	}

}
