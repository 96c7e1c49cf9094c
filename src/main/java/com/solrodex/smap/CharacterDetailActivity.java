/*
 * Shows one character's detail image, with the character's name in the header, for the ID passed
 * in the launching intent. showDetailImage first tries the copy stored under the files directory.
 * If that load returns null, it shows a progress layout, hides the image view and starts
 * CharacterImageDownloadTask with both views.
 */
package com.solrodex.smap;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.CharacterImageDownloadTask;
import com.solrodex.smap.data.DataManager;
import com.solrodex.smap.debug.ImageLoader;
import com.solrodex.smap.entity.CharacterItem;

/**
 * キャラクター詳細
 * 
 */
public class CharacterDetailActivity extends SmapBaseActivity {

	/**
	 * 画像設定
	 */
	  private void showDetailImage(CharacterItem item) {
	    ImageView detailImageView = (ImageView)findViewById(resourceLookup.getIdentifier("charaDetailImage", "id"));
	    detailImageView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	    Bitmap overlaybitmap = null;
	    String contentPath = getFilesDir().getAbsolutePath() + "/content/";
	    LinearLayout progress = (LinearLayout) findViewById(resourceLookup.getIdentifier("detailProgress", "id"));
	    // The stored file name is resolved against the content directory under the app's files
	    // dir.
	    overlaybitmap = ImageLoader.loadBitmap(item.getDetailImage(), contentPath);
	    if (null != overlaybitmap){
	       	detailImageView.setImageBitmap(null);
	  		detailImageView.setImageBitmap(overlaybitmap);
	  		progress.setVisibility(View.GONE);
	  		detailImageView.setVisibility(View.VISIBLE);
	  	} else {
	  		progress.setVisibility(View.VISIBLE);
	        detailImageView.setVisibility(View.GONE);
	        try{
	        	// The image URL is stored as the view's tag and also passed to the task, along
	        	// with the file name and the width and height converted to strings.
	        	detailImageView.setTag(item.getDetailImageUrl());
	        	new CharacterImageDownloadTask(this, detailImageView, progress, null).execute(item.getDetailImageUrl(),item.getDetailImage(),String.valueOf(item.getDetailImageWidth()),String.valueOf(item.getDetailImageHeight()));
	        } catch(Exception e){
	        	// If starting the task throws, the progress layout is hidden and the empty image
	        	// view is shown again.
	        	progress.setVisibility(View.GONE);
	        	detailImageView.setVisibility(View.VISIBLE);
	        }
	  	}
	    // Sizing runs right away, before any download finishes, using the drawable the view holds
	    // at this point; the task fits the downloaded image.
	    setImage(detailImageView,detailImageView.getDrawable(), SgpUtility.getDisplayWidth(this));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(resourceLookup.getLayoutId("character_detail_activity_layout"));
		String characterID = getIntent().getStringExtra("characterId");
		// The item comes from DataManager by the intent's ID, and its name fills the header title.
		CharacterItem item = DataManager.getInstance().getCharacter(characterID);
		setupHeaderWithBack("page_title_character_detail", new String[] { item.getName() });
		showDetailImage(item);
	}

	@Override
	protected void onDestroy(){

	    super.onDestroy();
	}
}
