/*
 * Lists the characters from DataManager as rows of info images loaded from the app's files
 * directory, and passes row taps to CharacterItemClickListener. onCreate sets the inflater before
 * attaching CharacterAdapter, because the adapter's getView inflates rows through that activity
 * field. onDestroy clears these references. Unlike the buy-story character list, it uses a header
 * with a back button and sets up no navigation buttons.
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
public class CharacterInfoActivity extends SmapBaseActivity
{
	private ListView characterListView = null;
	
    private ArrayAdapter<CharacterItem> adapter = null;

    private LayoutInflater inflater = null;
	
    private AdapterView.OnItemClickListener createItemClickListener(){
		return new CharacterItemClickListener(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(resourceLookup.getLayoutId("character_info_activity_layout"));
		setupHeaderWithBack("page_title_character_info",null);
        // Set before the adapter is attached, because CharacterAdapter.getView inflates rows
        // through this field.
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


     	characterListView = (ListView) findViewById(resourceLookup.getIdentifier("characterListView","id"));
        adapter = new CharacterAdapter(this, DataManager.getInstance().getCharacterList());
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

    
	private class CharacterAdapter extends ArrayAdapter<CharacterItem> {
        private final List<CharacterItem> items;
        private final Context context;
        private final String contentPath;
        
        public CharacterAdapter(final Context context,final List<CharacterItem> items) {
            // The resource id is 0 because getView inflates rows itself; items keeps the same list
            // for getCount and getItem.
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
        		convertView = inflater.inflate(resourceLookup.getLayoutId("character_info_listview_layout"), null);
            }

            Bitmap bitmap = null;
            final CharacterItem item = this.items.get(position);
            ImageView i = (ImageView)convertView.findViewById(resourceLookup.getIdentifier("characterImage", "id"));
            // A recycled row's picture is cleared, so a blank name or a failed load shows none.
            i.setImageDrawable(null);
            // The load is tried only for a non-blank name, and a null result leaves the cleared
            // row without a picture.
            if (StringUtils.isNotBlank(item.getInfoImage())){
            	bitmap = ImageLoader.loadBitmap(item.getInfoImage(), this.contentPath);
            	if (null != bitmap){
                	i.setImageBitmap(null);
                	i.setImageBitmap(bitmap);
                	i.setVisibility(View.VISIBLE);
            	}
            }
            // Sized against the full display width; this runs even when the row has no drawable.
            setImage(i,i.getDrawable(), SgpUtility.getDisplayWidth(context));
            return convertView;
        }
    }
}
