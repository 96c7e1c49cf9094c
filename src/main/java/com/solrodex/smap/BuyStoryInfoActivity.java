/*
 * Lists the characters from DataManager; each row shows the character's buy-story image from the
 * app's files directory, and row taps go to BuyStoryItemClickListener. onCreate creates the
 * inflater, then attaches the adapter and the click listener. BuyStoryAdapter.getView inflates
 * rows through the activity's inflater field, so rows can be built only after onCreate has set it.
 * onDestroy drops the references to the list view, adapter and inflater.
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
import com.solrodex.smap.debug.ImageLoader;
import com.solrodex.smap.entity.CharacterItem;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * キャラクター選択画面
 * 
 */
public class BuyStoryInfoActivity extends SmapBaseActivity
{
	private ListView characterListView = null;
	
    private ArrayAdapter<CharacterItem> adapter = null;

    private LayoutInflater inflater = null;
	
    private AdapterView.OnItemClickListener createItemClickListener(){
		return new BuyStoryItemClickListener(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(resourceLookup.getLayoutId("buy_story_activity_layout"));
		setupHeader("page_title_buy_story", null);
		setupNaviButtons();
        // Set before the adapter is attached, because BuyStoryAdapter.getView inflates rows
        // through this field.
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


     	characterListView = (ListView) findViewById(resourceLookup.getIdentifier("characterListView","id"));
        adapter = new BuyStoryAdapter(this, DataManager.getInstance().getCharacterList());
        characterListView.setAdapter(adapter);
        characterListView.setScrollingCacheEnabled(false);
        characterListView.setOnItemClickListener(createItemClickListener());
	}

    @Override
    protected void onDestroy(){
        
        characterListView = null;
        adapter = null;
        inflater = null;
        
        super.onDestroy();
    }

    
	private class BuyStoryAdapter extends ArrayAdapter<CharacterItem> {
        private final List<CharacterItem> items;
        private final Context context;
        private final String contentPath;
        
        public BuyStoryAdapter(final Context context,final List<CharacterItem> items) {
            // The resource id is 0 because getView inflates rows itself; the same list is kept in
            // items, which getCount and getItem read.
            super(context, 0, items);
            this.items = items;
            this.context = context;
            // Computed once per adapter and passed with each image name to ImageLoader.loadBitmap.
            this.contentPath = this.context.getFilesDir().getAbsolutePath() + "/content/"; 
        }
        
        public CharacterItem getItemAt(int position) {
            return items.get(position);
        }
        
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public CharacterItem getItem(int position) {
           // Returns the real CharacterItem, so AdapterView.getItemAtPosition yields the character
           // for a tapped row.
           return getItemAt(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
        		convertView = inflater.inflate(resourceLookup.getLayoutId("buy_story_listview_layout"), null);
            }

            Bitmap bitmap = null;
            final CharacterItem item = this.items.get(position);
            ImageView i = (ImageView)convertView.findViewById(resourceLookup.getIdentifier("characterImage", "id"));
            
            // A recycled row's picture is cleared, so a blank image name or a failed load shows none.
            i.setImageDrawable(null);
            if (StringUtils.isNotBlank(item.getBuyStoryImage())) {
                bitmap  = ImageLoader.loadBitmap(item.getBuyStoryImage(), this.contentPath);
            }
            
            // Only a successful load makes the image visible; otherwise the row keeps the null
            // drawable set above.
            if(null != bitmap){
                //顔アイコンを適用
                i.setImageBitmap(null);
                i.setImageBitmap(bitmap);
                i.setVisibility(View.VISIBLE);
            }
            // Sizing runs on every row, including rows left with no drawable, against the full
            // display width.
            setImage(i,i.getDrawable(), SgpUtility.getDisplayWidth(context));
            return convertView;
        }
    }
}
