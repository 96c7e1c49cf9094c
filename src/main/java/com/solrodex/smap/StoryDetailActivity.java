/*
 * Shows one chapter's image and a buy or read button for the characterId and scenarioId given in
 * the Intent. onCreate fetches the chapter from DataManager, and loadStoryImage either shows a
 * bitmap already in the files directory's "/content/" folder or shows a progress layout and starts
 * a CharacterImageDownloadTask. The button is chosen by chapter status: status 0 shows read or buy
 * by read flag, status 1 shows a coming-soon image with no listener, and any other status keeps
 * the layout's image. onIabSuccess passes a completed purchase to PurchaseRegistApi with a
 * PurchaseResultCallback.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.BookmarkUploader;
import com.solrodex.smap.api.CharacterImageDownloadTask;
import com.solrodex.smap.api.PurchaseRegistApi;
import com.solrodex.smap.data.DataManager;
import com.solrodex.smap.debug.ImageLoader;
import com.solrodex.smap.debug.JsonFieldReader;
import com.solrodex.smap.entity.ChapterInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [画像表示画面]
 */
public class StoryDetailActivity extends BaseActivity{

    /** キャラクターID */
    String characterId;

    /** シナリオID */
    String scenarioId;

    /** 既読フラグ true:既読 */
    boolean isRead = false;
    
    static boolean fetchingChapter = false;
    
    BookmarkUploader.BookMarkLoadListener chapterLoadListener = new StoryDetailRequestCallback(this);

    /**
     * 画像の読み込み
     */
    private void loadStoryImage(ChapterInfo chapter) {

        // 画像作成
        ImageView image = (ImageView) findViewById(resourceLookup.getIdentifier("storyDetailImage", "id"));
        image.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        LinearLayout progressLayout = (LinearLayout) findViewById(resourceLookup.getIdentifier("detailProgress", "id"));
        
        // Looks for the chapter image under the files dir plus "/content/"; a null bitmap sends
        // control to the download branch.
        Bitmap bitmap = ImageLoader.loadBitmap(chapter.getImageName(), (new StringBuilder(this.getFilesDir().getAbsolutePath()).append("/content/").toString()));
        if (bitmap != null) {
            image.setImageBitmap(null);
            image.setImageBitmap(bitmap);
            // On a local hit the progress layout is hidden and the image shown before sizing, so
            // setImage works on the loaded bitmap.
            progressLayout.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            
            setImage(image, image.getDrawable(), SgpUtility.getDisplayWidth(this));
            
        } else {
            progressLayout.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
            
            try {
                // Tags the image view with the URL before the task starts; the same URL is also
                // the task's first argument.
                image.setTag(chapter.getImageUrl());
                
                // 非同期でサーバから画像を読み込み
                CharacterImageDownloadTask drawImageTask = new CharacterImageDownloadTask(this,
                         image, progressLayout, null);
                // All four task arguments are strings, so width and height go through
                // String.valueOf, e.g. 640 → "640".
                drawImageTask.execute(chapter.getImageUrl(), chapter.getImageName(), String.valueOf(chapter.getWidth()), String.valueOf(chapter.getHeight()));
                
            } catch (Exception e) {
                // If building or starting the task throws, the progress layout is hidden and the
                // empty image shown, so the screen does not stay in its loading state.
                progressLayout.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
            }
            
            // Runs right after the task is started, without waiting for the download, so it sizes
            // the drawable the view holds at that moment; the task fits the downloaded image.
            setImage(image, image.getDrawable(), SgpUtility.getDisplayWidth(this));
            
        }
     }
    
    /**
     * [購入完了後の、課金成功時の処理]
     */
    @Override
    public void onIabSuccess(String productId, String signedData) {
        
        PurchaseResultCallback purchaseResultCallback = new PurchaseResultCallback(this);
        
        try {

            // The productId argument is parsed as a JSON object whose "productId" field names the
            // product. The full JSON text is still passed to register as its last argument.
            JSONObject jso = new JSONObject(productId);

            String prodId = JsonFieldReader.getString(jso, "productId");

            log("onIabSuccess()_PurchaseRegistScenarioApi: productId: " + prodId);

            PurchaseRegistApi api = new PurchaseRegistApi(this);
            api.register(purchaseResultCallback, prodId, signedData, productId);

        } catch (JSONException e) {
            // malformed purchase data is ignored
        }
    }

    //<-----------Activity-------------------->
    /** 
     * [画面初期化処理]
     * 
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(resourceLookup.getLayoutId("story_detail_activity_layout"));
        setupHeaderWithBack("page_title_story_info", null);
        setupNaviButtons();
        
        Intent intent = getIntent();
        // Both ids come from Intent extras, and their pair selects the chapter in getChapterInfo
        // below.
        characterId = intent.getStringExtra("characterId");
        scenarioId = intent.getStringExtra("scenarioId");
       
        DataManager dataManager = DataManager.getInstance();
        
        ChapterInfo chapter = dataManager.getChapterInfo(characterId, scenarioId);
        
        //画像をセットする
        loadStoryImage(chapter);
        
        // 購入・読む処理のボタンオブジェクト生成
        ImageView btnView = (ImageView) findViewById(resourceLookup.getIdentifier("iv_buy_read_btn", "id"));
       
        // Status 0 is the only case that sets a click listener.
        if(chapter.getStatus() == 0){
            
            // Only a read flag of exactly 1 counts as read; any other value shows the buy button.
            isRead = chapter.getReadFlag() == 1;
            
            if(isRead){
                btnView.setImageResource(resourceLookup.getIdentifier("x03_02_btn_read", "drawable"));
                btnView.setOnClickListener(new StoryDetailLoadClickListener(this));
          
            }else{
                btnView.setImageResource(resourceLookup.getIdentifier("x03_02_btn_buy", "drawable"));
                btnView.setOnClickListener(new StoryDetailRefreshClickListener(this));
            }
            
        } else if (chapter.getStatus() == 1) {
            
            btnView.setImageResource(resourceLookup.getIdentifier("x03_02_btn_comingsoon", "drawable"));
            // Clears any listener, so tapping the coming-soon image does nothing.
            btnView.setOnClickListener(null);
        }
        
        // Sizes whatever image the button now holds to half the display width, e.g. 1080 → 540 px.
        // For a status other than 0 or 1, that is the layout's own image.
        setImageWithMargins(btnView, btnView.getDrawable(), SgpUtility.getDisplayWidth(context) / 2, new Integer[] {0, 35, 0, 35});
        
    }

 
}
