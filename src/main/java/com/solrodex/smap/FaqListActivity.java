/*
 * Lists FAQ entries from DataManager, each row showing the entry's image from the app's files
 * directory, and passes row taps to FaqItemClickListener. onCreate sets the inflater before
 * attaching FaqAdapter, because getView inflates rows through that activity field. onDestroy
 * clears the list view, adapter and inflater references.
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
import com.solrodex.smap.entity.FaqItem;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Faq一覧画面
 * 
 */
public class FaqListActivity extends SmapBaseActivity {
	private ListView faqListView = null;
	
    private ArrayAdapter<FaqItem> adapter = null;

    private LayoutInflater inflater = null;
	
    private AdapterView.OnItemClickListener createItemClickListener(){
		return new FaqItemClickListener(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(resourceLookup.getLayoutId("faq_list_activity_layout"));
		setupHeaderWithBack("page_title_faq",null);
		setupNaviButtons();

        // Set before the adapter is attached, because FaqAdapter.getView inflates rows through
        // this field.
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        faqListView = (ListView) findViewById(resourceLookup.getIdentifier("faqListView","id"));
        adapter = new FaqAdapter(this, DataManager.getInstance().getFaqList());
        faqListView.setAdapter(adapter);
        faqListView.setScrollingCacheEnabled(false);
        faqListView.setOnItemClickListener(createItemClickListener());

 
    }

    @Override
    protected void onDestroy(){
        
        faqListView = null;
        adapter = null;
        inflater = null;
        
        super.onDestroy();
    }

    
	private class FaqAdapter extends ArrayAdapter<FaqItem> {
        private final List<FaqItem> faqItems;
        private final Context context;
        private final String contentPath;
        
        public FaqAdapter(final Context context,final List<FaqItem> items) {
            // The resource id is 0 because getView inflates rows itself; faqItems keeps the same
            // list for getCount and getItem.
            super(context, 0, items);
            this.faqItems = items;
            this.context = context;
            // Computed once per adapter and passed with each image name to ImageLoader.loadBitmap.
            this.contentPath = this.context.getFilesDir().getAbsolutePath() + "/content/";
        }
        
        public FaqItem getItemAt(int position) {
            return faqItems.get(position);
        }
        
        @Override
        public int getCount() {
            return faqItems.size();
        }

        @Override
        public FaqItem getItem(int arg0) {
           // Returns the real FaqItem, so AdapterView.getItemAtPosition yields the entry for a
           // tapped row.
           return getItemAt(arg0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
        		convertView = inflater.inflate(resourceLookup.getLayoutId("faq_listview_layout"), null);
            }

            Bitmap bitmap = null;

            final FaqItem item = this.faqItems.get(position);
            ImageView imageView = (ImageView)convertView.findViewById(resourceLookup.getIdentifier("faqImage", "id"));
            // A recycled row's picture is cleared, so a blank name or a failed load shows none.
            imageView.setImageDrawable(null);
            // The load is tried only for a non-blank image name, and a null result leaves the
            // cleared row without a picture.
            if (StringUtils.isNotBlank(item.getImage())){
  
                    bitmap  = ImageLoader.loadBitmap(item.getImage(), this.contentPath);
                    if (null != bitmap){
                        imageView.setImageBitmap(null);
                        imageView.setImageBitmap(bitmap);
                        imageView.setVisibility(View.VISIBLE);
                    }
            }
            // Each image is sized against the display width minus 10, e.g. 710 for a width of 720,
            // with the margin array {5, 2, 5, 0}; this runs even for rows without a drawable.
            setImageWithMargins(imageView, imageView.getDrawable(), SgpUtility.getDisplayWidth(context) - 10, new Integer[] {5,2,5,0});
            return convertView;
        }
    }
}
