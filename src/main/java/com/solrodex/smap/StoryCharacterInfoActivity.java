/*
 * Lists the characters from DataManager in a ListView, one image row per CharacterItem, and passes
 * taps to a StoryCharacterItemClickListener bound to this activity. Rows are built by the inner
 * adapter with the activity's inflater and resourceLookup, so onCreate must create the inflater
 * before the adapter is attached. Images come from the files directory's "/content/" folder.
 * onDestroy clears the list, adapter and inflater fields.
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
 *  ストーリー一覧
 */
public class StoryCharacterInfoActivity extends SmapBaseActivity{
    
    private ListView listView;
    private ArrayAdapter<CharacterItem> adapter;
    private LayoutInflater inflater;
    
    private AdapterView.OnItemClickListener createItemClickListener() {
        
        return new StoryCharacterItemClickListener(this);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(resourceLookup.getLayoutId("story_character_info_activity_layout"));
        setupHeaderWithBack("page_title_story_info", null);
        setupNaviButtons();
        
        // Must exist before setAdapter, since the adapter's getView uses it for the first rows.
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DataManager  dataManager = DataManager.getInstance();
        listView = (ListView) findViewById(resourceLookup.getIdentifier("storyCharacterListView", "id"));
        // The adapter keeps the list returned by getCharacterList, not a separate copy of it.
        adapter = new StoryCharacterAdapter(this, dataManager.getCharacterList());
       
        listView.setAdapter(adapter);
        // Rows are drawn directly while scrolling, with no cached bitmap of the list.
        listView.setScrollingCacheEnabled(false);
        listView.setOnItemClickListener(createItemClickListener());
        
    }  

    @Override
    protected void onDestroy() {
      
      this.listView = null;
      this.adapter = null;
      this.inflater = null;
      
      super.onDestroy();
    }    
    
    
    /** キャラクター一覧用アダプタ */
    private class StoryCharacterAdapter extends ArrayAdapter {
        private final List<CharacterItem> items;
        private final Context context;
        private final String contentPath;
        
        /**
         * The 0 resource id is never used for inflation because getView inflates its own layout.
         * contentPath is fixed once, e.g. files dir /x/files → "/x/files/content/".
         */
        public StoryCharacterAdapter(Context context, List<CharacterItem> items) {
            super(context, 0, items);
            this.items   = items;                
            this.context = context;
            this.contentPath = new StringBuilder(context.getFilesDir().getAbsolutePath())
                            .append("/content/")
                            .toString();
        }

        /**
         * An index outside 0..size-1 throws, as List.get does.
         */
        public CharacterItem getCharacter(int i) {
            return this.items.get(i);
        }

        @Override
        public int getCount() {
            // Counts the same list that was handed to the superclass.
            return this.items.size();
        }

        @Override
        public Object getItem(int i) {
            return getCharacter(i);
        }

        @Override
        public View getView(int i, View v, ViewGroup parent) {

            // A recycled row is reused; inflation happens only when no view is offered.
            if (v == null) {
                v = inflater.inflate(resourceLookup.getLayoutId("story_character_info_listview_layout"), null);
            }

            CharacterItem character = items.get(i);
            

            ImageView image = (ImageView) v.findViewById(resourceLookup.getIdentifier("storyCharaImage", "id"));
            // A recycled row's picture is cleared, so a blank name or a failed load shows none.
            image.setImageDrawable(null);
            // A blank image name skips loading. loadBitmap returns its result directly, so the row
            // waits for it, and a null bitmap leaves the view empty.
            if (StringUtils.isNotBlank(character.getImageName())) {
                Bitmap bitmap = ImageLoader.loadBitmap(character.getImageName(), contentPath);
                if (bitmap != null) {
                    image.setImageBitmap(null);
                    image.setImageBitmap(bitmap);
                    // Visibility changes only when a bitmap is set; a failed load keeps the view's
                    // earlier visibility.
                    image.setVisibility(View.VISIBLE);
                }
            }
            
            // Uses setImage with the full display width and no margin array, unlike the guide
            // rows, which use width less 10 and margins. It runs whether or not a bitmap was set.
            setImage(image, image.getDrawable(), SgpUtility.getDisplayWidth(context));

            return v;
         }

    }
}
