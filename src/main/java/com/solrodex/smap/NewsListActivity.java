/*
 * Shows the news items held by DataManager in a list whose rows are built by an inner adapter, and
 * hands row clicks to a listener created with this activity. onCreate sets up the layout, header
 * and navigation, then the inflater, then the adapter, so the inflater exists before any row is
 * drawn; onDestroy drops all three references.
 */
package com.solrodex.smap;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrodex.smap.data.DataManager;
import com.solrodex.smap.model.NewsItem;

import java.util.List;

/**
 * Shows the news list and opens an item through the listener built by createItemClickListener.
 */
public class NewsListActivity extends SmapBaseActivity {

	private ListView listView;
	/**
	 * Backed by the same List object that DataManager.getNewsList returns; no copy is made here.
	 */
	private ArrayAdapter<NewsItem> adapter;
	private LayoutInflater inflater;

	private AdapterView.OnItemClickListener createItemClickListener(){
		return new ItemClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(resourceLookup.getLayoutId("news_list_activity_layout"));
		setupHeaderWithBack("page_title_news_info", null);
		setupNaviButtons();

		// Assigned before the adapter is attached, because NewsListAdapter.getView inflates rows
		// through this field.
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		listView = (ListView)findViewById(resourceLookup.getIdentifier("newsListView", "id"));
		adapter = new NewsListAdapter(this, DataManager.getInstance().getNewsList());
		listView.setAdapter(adapter);
		listView.setScrollingCacheEnabled(false);
		listView.setOnItemClickListener(createItemClickListener());
	}


	/**
	 * カスタムアダプタ([お知らせ] NewsItem リスト)
	 */
	private class NewsListAdapter extends ArrayAdapter{
		/**
		 * The same list is passed to the superclass; getCount and getNewsAt read it directly, so
		 * an empty list gives zero rows.
		 */
		private final List<NewsItem> items;

		public NewsListAdapter(Context context, List<NewsItem> list) {
			super(context, 0, list);
			items = list;
		}

		public NewsItem getNewsAt(int position){
			return items.get(position);
		}

		@Override
		public int getCount(){
			return items.size();
		}

		@Override
		public Object getItem(int position){
			return getNewsAt(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){

			if(convertView == null){
				// Only a fresh row is inflated. A recycled convertView keeps its layout, and only
				// its text and styling are reset below.
				convertView = inflater.inflate(resourceLookup.getLayoutId("news_listview_layout"), null);
			}

			NewsItem news = items.get(position);

			final TextView tv = (TextView)convertView.findViewById(resourceLookup.getIdentifier("newsItem", "id"));
			// Long titles are cut to two lines ending in an ellipsis; the 25 left padding is in
			// pixels.
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setLines(2);
			tv.setText(news.getTitle());
			tv.setTextColor(getColorValue("news_list_color"));
			tv.setBackgroundResource(getDrawableRes("x02_04_newsbase"));
			tv.setPadding(25, 0, 0, 0);
			return convertView;
		}
	}


	/**
	 * 終了処理
	 */
	@Override
	protected void onDestroy() {

		listView = null;
		adapter = null;
		inflater = null;

		super.onDestroy();
	}


}
