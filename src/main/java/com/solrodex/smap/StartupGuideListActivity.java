/*
 * Lists the startup guides from DataManager in a ListView, one image row per GuideInfo, and hands
 * row taps to a StartupGuideItemClickListener bound to this activity. The inner adapter uses the
 * activity's inflater and resourceLookup directly, so the inflater must be set in onCreate before
 * the list asks for rows. Row images are read from the files directory's "/content/" folder.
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
import com.solrodex.smap.data.GuideInfo;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 初期ガイド一覧画面を表示するアクティビティ
 * 
 */
public class StartupGuideListActivity extends SmapBaseActivity{
    
    private ListView listView;
    private ArrayAdapter<GuideInfo> adapter;
    private LayoutInflater inflater;
    
    private AdapterView.OnItemClickListener createItemClickListener() {
        return new StartupGuideItemClickListener(this);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(resourceLookup.getLayoutId("startup_guide_activity_layout"));
        setupHeaderWithBack("page_title_guide", null);
        setupNaviButtons();
        
        // Created before setAdapter, because getView uses it as soon as the list starts drawing
        // rows.
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DataManager  dataManager = DataManager.getInstance();
        listView = (ListView) findViewById(resourceLookup.getIdentifier("startupGuideListView", "id"));
        // The adapter keeps the list object returned by getGuideList, so getCount and getView read
        // that same list.
        adapter = new StartupGuideAdapter(this, dataManager.getGuideList());
       
        listView.setAdapter(adapter);
        // With the scrolling cache off, rows are drawn directly while scrolling rather than from a
        // cached bitmap.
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
    
    
    /** ガイド一覧用アダプタ */
    private class StartupGuideAdapter extends ArrayAdapter {
        private final List<GuideInfo> items;
        private final Context context;
        private final String contentPath;
        
        /**
         * Passes 0 as the row resource because getView inflates rows itself. contentPath is built
         * once per adapter, e.g. a files dir of /x/files gives "/x/files/content/".
         */
        public StartupGuideAdapter(Context context, List<GuideInfo> items) {
            super(context, 0, items);
            this.items   = items;                
            this.context = context;
            this.contentPath = new StringBuilder(context.getFilesDir().getAbsolutePath())
                            .append("/content/")
                            .toString();
        }
        
      
        /**
         * Index bounds are those of the list, so an index outside 0..size-1 throws, as List.get
         * does.
         */
        public GuideInfo getGuide(int i) {
            return this.items.get(i);
        }

        @Override
        public int getCount() {
            // Reads the stored list, which is the same list given to the superclass.
            return this.items.size();
        }

        @Override
        public Object getItem(int i) {
            return getGuide(i);
        }

        @Override
        public View getView(int i, View v, ViewGroup parent) {

            // A recycled row is reused; a new row is inflated only when none is offered.
            if (v == null) {
                v = inflater.inflate(resourceLookup.getLayoutId("startup_guide_listview_layout"), null);
            }

            GuideInfo guide = items.get(i);
            

            ImageView image = (ImageView) v.findViewById(resourceLookup.getIdentifier("startupGuideImage", "id"));
            // A recycled row's picture is cleared, so a blank name or a failed load shows none.
            image.setImageDrawable(null);
            // Only a non-blank image name is tried. getView waits for ImageLoader.loadBitmap to
            // return, and a null result leaves the view empty.
            if (StringUtils.isNotBlank(guide.getImageName())) {
                Bitmap bitmap = ImageLoader.loadBitmap(guide.getImageName(), contentPath);
                if (bitmap != null) {
                    image.setImageBitmap(null);
                    image.setImageBitmap(bitmap);
                    // Visibility is set only on a successful load; otherwise the view keeps
                    // whatever visibility it already had.
                    image.setVisibility(View.VISIBLE);
                }
            }

            // Runs even when no bitmap was set; with no drawable it changes nothing. Width is the
            // display width less 10 px, e.g. 1080 px → 1070 px.
            setImageWithMargins(image, image.getDrawable(), SgpUtility.getDisplayWidth(context)- 10  ,new Integer[] {5, 2, 5, 0});

            return v;
         }

    }
}
