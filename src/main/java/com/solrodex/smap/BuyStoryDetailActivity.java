/*
 * Shows a character's paid story chapters as a list with read, buy or coming-soon buttons, plus an
 * about button and, when the chapter list holds a type-1 entry, a free-story button. onCreate and
 * onResume both read the chapter list from DataManager and pass it through filterStories. That
 * call returns the rows for the list adapter and also sets freeStoryName, which onCreate then
 * checks to decide whether the free section shows. StoryListAdapter builds each row from the
 * filtered chapters and gives each button a listener plus the row position as its tag.
 * onIabSuccess takes a completed in-app purchase and passes its product ID, signature and raw JSON
 * to PurchaseRegistApi.
 */
package com.solrodex.smap;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.BookmarkUploader;
import com.solrodex.smap.api.PurchaseRegistApi;
import com.solrodex.smap.data.DataManager;
import com.solrodex.smap.debug.JsonFieldReader;
import com.solrodex.smap.entity.ChapterInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ストーリー購入画面
 */
public class BuyStoryDetailActivity extends BaseActivity
{
    /**
     * Read from the launching intent's "characterId" extra; onResume reuses it to reload the
     * chapter list.
     */
    String characterId;
    /**
     * Assigned only inside filterStories, to the name of the last type-1 chapter seen; onCreate
     * shows the free section when it is not null.
     */
    String freeStoryName;
    ListView storyListView;
    boolean refreshPending = false;
    
    // 種別2は一覧に表示し、種別1は無料ストーリーとして保持する
    private List<ChapterInfo> filterStories(List<ChapterInfo> stories)
    {
        List<ChapterInfo> filteredStories = new ArrayList<ChapterInfo>();
        // A single pass keeps list order: types [1, 2, 3, 2] yield the two type-2 chapters in
        // their original order, set freeStoryName from the first entry and drop the type-3 entry.
        for (int i = 0; i < stories.size(); i++)
        {
            ChapterInfo chapterInfo = stories.get(i);
            if (chapterInfo.getType() == 2)
            {
                filteredStories.add(chapterInfo);
            }
            else if (chapterInfo.getType() == 1)
            {
                this.freeStoryName = chapterInfo.getName();
            }
        }
        return filteredStories;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Layouts, ids, strings and drawables are looked up by name at run time through
        // resourceLookup and getResId.
        setContentView(resourceLookup.getLayoutId("buy_story_detail_activity_layout"));
        
        this.characterId = getIntent().getStringExtra("characterId");
        DataManager dm = DataManager.getInstance();
        List<ChapterInfo> chapterInfos = dm.getChapterList(this.characterId);
        String characterName = dm.getCharacterName(this.characterId);
        
        setupHeaderWithBack("page_title_buy_story_detail", null);
        setupNaviButtons();
        
        int siteColor = getColorValue("site_color");

        ImageView line1 = (ImageView) findViewById(getResId("line1"));
        line1.setImageDrawable(resourceLookup.getDrawable("x02_01_line"));

        //about label
        TextView aboutLabel = (TextView) findViewById(getResId("tv_about_label"));
        
        String caption = resourceLookup.getString("text_format_buy_story_detail_about_title");
        aboutLabel.setText(String.format(caption, characterName));
        aboutLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleTextSize());
        aboutLabel.setTextColor(siteColor);
        // The category mark is scaled to the label's text size in pixels, so it is loaded after
        // setTextSize above to match the title height.
        Drawable categoryMark = loadScaledDrawable("x00_00_category_mark", (int)aboutLabel.getTextSize());
        aboutLabel.setCompoundDrawables(categoryMark, null, null, null);
        aboutLabel.setGravity(Gravity.BOTTOM);
        
        //about button
        ImageView aboutButton = (ImageView) findViewById(getResId("iv_about_btn"));
        aboutButton.setImageDrawable(resourceLookup.getDrawable("x03_02_about"));
        // The about button is sized against the display width minus 24, e.g. 696 for a display
        // width of 720, with the margin array {0, 5, 0, 5}.
        setImageWithMargins(aboutButton, 
                            aboutButton.getDrawable(),
                            SgpUtility.getDisplayWidth(this) - 24,
                            new Integer[] { 0, 5, 0, 5 });

        aboutButton.setOnClickListener(new AboutButtonClickListener(this));

        storyListView = (ListView) findViewById(getResId("lv_story_detail"));
        // filterStories has to run here, before the freeStoryName check below, because that check
        // reads the field this call sets.
        storyListView.setAdapter(new StoryListAdapter(this, filterStories(chapterInfos)));

        TextView freeTitle = (TextView) findViewById(getResId("tv_free_label"));
        ImageView freeButton = (ImageView) findViewById(getResId("iv_free_btn"));
        if (this.freeStoryName != null)
        {
            freeTitle.setVisibility(View.VISIBLE);
            freeButton.setVisibility(View.VISIBLE);
            
            // With the flag off, the name slot in the format string gets an empty string, so the
            // free title shows without the character name.
            if(isPrologueCharaDisplayEnabled()){
                freeTitle.setText(String.format(resourceLookup.getString("text_format_buy_story_detail_free_title"),characterName));
            }else{
                freeTitle.setText(String.format(resourceLookup.getString("text_format_buy_story_detail_free_title"),""));
            }

            
            freeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleTextSize());
            freeTitle.setTextColor(siteColor);
            categoryMark = loadScaledDrawable("x00_00_category_mark", (int) freeTitle.getTextSize());
            freeTitle.setCompoundDrawables(categoryMark, null, null, null);
            freeTitle.setCompoundDrawablePadding(getPaddingDp());
            freeTitle.setGravity(Gravity.BOTTOM);
            
            freeButton.setImageDrawable(resourceLookup.getDrawable("x03_02_free"));
            setImageWithMargins(freeButton,
                    freeButton.getDrawable(),
                    SgpUtility.getDisplayWidth(this) - 24,
                    new Integer[] { 0, 5, 0, 5 });

            freeButton.setOnClickListener(new FreeButtonClickListener(this));
        }
        else
        {
            // GONE rather than INVISIBLE, so the hidden free section takes no space in the layout.
            freeTitle.setVisibility(View.GONE);
            freeButton.setVisibility(View.GONE);
        }
   }

    
    @Override
    public void onPause ()
    {
        super.onPause();
    
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Rebuilds the adapter from a fresh DataManager read each time the screen comes to the
        // foreground, so purchase and status flags changed elsewhere appear. On first start this
        // runs right after onCreate and replaces the adapter set there.
        List<ChapterInfo> chapterInfos = DataManager.getInstance().getChapterList(this.characterId);
        storyListView = (ListView) findViewById(getResId("lv_story_detail"));
        storyListView.setAdapter(new StoryListAdapter(this, filterStories(chapterInfos)));
    }
    
    /**
     * Adapts the filtered type-2 chapters to list rows; the site color is read once at
     * construction and reused for every row title.
     */
    class StoryListAdapter extends BaseAdapter {
        List<ChapterInfo> items;
        private Context context;
        private int siteColor;

        public StoryListAdapter(Context context, List<ChapterInfo> items) {
            this.context = context;
            this.items = items;
            this.siteColor = getColorValue("site_color");
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public android.view.View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled, so each setting below is reapplied on every call to overwrite
            // what the previous chapter in this view left behind.
            if (convertView == null) {

                LayoutInflater inflater = LayoutInflater.from(this.context);
                convertView = inflater.inflate(resourceLookup.getLayoutId("buy_story_detail_listview_layout"), null);
            }
            
            ImageView line2 = (ImageView) convertView.findViewById(getResId("line2"));
            line2.setImageDrawable(resourceLookup.getDrawable("x02_01_line"));

            TextView storyTitle = (TextView) convertView.findViewById(getResId("tv_title"));
            ImageView readButton = (ImageView) convertView.findViewById(getResId("iv_story_btn"));
            ImageView buyButton = (ImageView) convertView.findViewById(getResId("iv_buy_read_btn"));

            ChapterInfo chapterInfo = this.items.get(position);
            storyTitle.setText(buildLineTitle(chapterInfo));
            storyTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleTextSize());
            storyTitle.setTextColor(this.siteColor);
            // As in onCreate, the mark is scaled after the text size is set, so it matches the row
            // title height.
            Drawable categoryMark = loadScaledDrawable("x00_00_category_mark", (int) storyTitle.getTextSize());
            storyTitle.setCompoundDrawables(categoryMark, null, null, null);
            storyTitle.setCompoundDrawablePadding(getPaddingDp());
            storyTitle.setGravity(Gravity.BOTTOM);

            readButton.setImageDrawable(resourceLookup.getDrawable("x03_02_btn_story"));
            // The listener receives only this adapter, so the position tag is what ties a click to
            // its row; the buy button below gets its tag the same way.
            readButton.setTag(Integer.valueOf(position));
            readButton.setOnClickListener(new StoryDetailClickListener(this));

            // Status 0 shows read or buy depending on isPurchased, and 1 shows coming soon.
            // For any other value the buy button keeps the image and listener of the recycled row.
            if (chapterInfo.getStatus() == 0) {
                if ( chapterInfo.isPurchased() ) {
                    // すでに購入済
                    buyButton.setImageDrawable(resourceLookup.getDrawable("x03_02_btn_read"));
                    buyButton.setTag(Integer.valueOf(position));
                    buyButton.setOnClickListener(new StoryReadClickListener(this));
                } 
                else {
                    // 未購入
                    buyButton.setImageDrawable(resourceLookup.getDrawable("x03_02_btn_buy"));
                    buyButton.setTag(Integer.valueOf(position));
                    buyButton.setOnClickListener(new StoryBuyClickListener(this));
                }
            } 
            else if (chapterInfo.getStatus() == 1) {
                // 準備中
                buyButton.setImageDrawable(resourceLookup.getDrawable("x03_02_btn_comingsoon"));
                buyButton.setTag(Integer.valueOf(position));
                // A coming-soon row has its click listener removed, so tapping the button does
                // nothing.
                buyButton.setOnClickListener(null);
            }  

            // Each of the two buttons is sized against half the display width minus 18, e.g. 720 /
            // 2 - 18 = 342, and their margin arrays mirror each other.
            setImageWithMargins(readButton,
                                readButton.getDrawable(),
                                SgpUtility.getDisplayWidth(context) / 2 - 18,
                                new Integer[] { 12, 5, 6, 5 });
            
            setImageWithMargins(buyButton,
                                buyButton.getDrawable(),
                                SgpUtility.getDisplayWidth(this.context) / 2 - 18,
                                new Integer[] { 6, 5, 12, 5 });
            return convertView;
        }
    }

    static boolean fetchingChapter = false;

    /**
     * Built with this activity as its argument when the activity instance is created.
     */
    BookmarkUploader.BookMarkLoadListener chapterLoadListener = new BuyStoryIabListener(this); 
    
    @Override
    public void onIabSuccess(String jo, String signature) {
        log("onIabSuccess(): jo: " + jo + " sig: " + signature);

        BuyStoryPurchaseResultCallback rtnCbk = new BuyStoryPurchaseResultCallback(this);

        try {
            // jo is the raw purchase JSON; only its productId is read here, and the whole string
            // is passed on unchanged with the signature. If jo does not parse, the JSONException
            // is caught and no registration call is made.
            JSONObject joObj = new JSONObject(jo);
            String productId = JsonFieldReader.getString(joObj, "productId");
            log("onIabSuccess()_PurchaseRegistScenarioApi: productId: " + productId);
            // The callback built above receives the result of the registration request.
            new PurchaseRegistApi(this).register(rtnCbk, productId, signature, jo);
        } catch (JSONException exception) {
        } 
    }
}
