/*
 * Shows three bookmark slots, labels each from the stored bookmark JSON, and copies a chosen slot
 * into the PreferenceStore. onCreate reads the bookmarks from BookmarkRepository, fills the slot
 * texts and shows a non-cancelable loading dialog. onResume re-reads the bookmarks and starts a
 * BookmarkLoader with SaveSyncCallback, and onPause dismisses the dialog. loadBookmarkSlot writes
 * a slot's keys to the store, marks the scenario as bookmark-loaded and may send one upload.
 * handleResponse stores a chapter path and calls openDbAndFinish.
 */
package com.solrodex.smap;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.api.BookmarkLoader;
import com.solrodex.smap.api.BookmarkUploader;
import com.solrodex.smap.api.BookmarkUploader.BookMarkLoadListener;
import com.solrodex.smap.constants.AdvVariables;
import com.solrodex.smap.debug.JsonFieldReader;
import com.solrodex.smap.debug.PreferenceStore;
import com.solrodex.smap.scenario.ScenarioSettings;
import com.solrodex.smap.scenario.storage.bookmark.BookmarkRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadBookMarkActivity extends SmapBaseActivity {
	/**
	 * Holds the repository's slots at indexes 0 to 2 and may be null. It is reloaded in onCreate,
	 * onResume and loadBookmarkSlot.
	 */
	JSONArray bookmarks = null;
	/**
	 * Created and shown at the end of onCreate. onPause dismisses it and sets it to null, and
	 * onResume does not recreate it.
	 */
	ProgressDialog loadingDialog;

	// はじめてのしおり 
	private TextView bookmarkText1 = null;
	// 2 番目のしおり 
	private TextView bookmarkText2 = null;
	// 3 番目のしおり 
	private TextView bookmarkText3 = null;

	// ブックマーク情報の有無
	Boolean[] hasBookmark = {false , false , false};

	/**
	 * Static, so it survives new instances of this activity. This class only ever sets it to true,
	 * so the upload in loadBookmarkSlot runs at most once while the flag stays set.
	 */
	static boolean saveRequestSent = false;

	/**
	 * A single listener is created with this activity and passed to every BookmarkUploader this
	 * instance starts.
	 */
	BookMarkLoadListener uploadCallback = new BookMarkLoadCallback(this);

	/**
	 * Reports the flag that loadBookmarkSlot sets after copying a slot.
	 */
	final boolean isBookmarkLoaded(){
		return ScenarioSettings.getInstance().isBookmarkLoaded();
	}

	/**
	 * しおりテキストの再表示
	 */
	final void refreshBookmarkTexts(){
		// Relabels the slots the same way onCreate does and resets hasBookmark along the way. It
		// must run after onCreate has created the three text views. A JSONException on one slot
		// skips the remaining labels and all the size updates.
		try {
			bookmarkText1.setText(this.formatBookmarkLabel(bookmarks!=null&&!bookmarks.isNull(0)?bookmarks.getJSONObject(0):null,1));
			bookmarkText2.setText(this.formatBookmarkLabel(bookmarks!=null&&!bookmarks.isNull(1)?bookmarks.getJSONObject(1):null,2));
			bookmarkText3.setText(this.formatBookmarkLabel(bookmarks!=null&&!bookmarks.isNull(2)?bookmarks.getJSONObject(2):null,3));
			
			this.applyBookmarkTextSize(bookmarkText1);
			this.applyBookmarkTextSize(bookmarkText2);
			this.applyBookmarkTextSize(bookmarkText3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ブックマークテキスト生成
	 */
	private TextView createBookmarkText(int res_Id , int height){
		// Looks up a view that already exists in the inflated layout and gives it a fixed pixel
		// height, the bookmark text color and a transparent background.
		TextView bookMarkTextView = (TextView)findViewById(res_Id);
		bookMarkTextView.setTextColor(this.getColorValue("bookmark_color"));
		bookMarkTextView.setBackgroundColor(Color.TRANSPARENT);
		bookMarkTextView.setHeight(height);
		return bookMarkTextView;
	}

	/**
	 * ブックマーク文字列の表示フォーマット
	 */
	private String formatBookmarkLabel(JSONObject bookmark,int order){
		// order is 1-based, so slot 1 updates hasBookmark[0]. The format string receives order,
		// character name, label and chapter in that order. An empty slot gets the no-bookmark
		// label, an empty name and an empty chapter.
		String format = ResourceLookup.getString("text_format_bookmark_label");

		String characterName = "";
		// 表示ラベル
		String label = "";
		String chapter = "";

		if ( bookmark == null ) {
			label = ResourceLookup.getString("text_label_bookmark_no_bookmark");
			hasBookmark[order-1] = false;
		}else{
			characterName = bookmark.optString("NOW_ADV_CHARACTER");
			if(this.isCharacterNamePrefixed()){
				// Removes every "name " occurrence from the title. With character "Aoi" and title
				// "Aoi Morning", the label becomes "Morning".
				label = bookmark.optString(AdvVariables.TITLE).replace(characterName+" ", "");
			}else{
				label = bookmark.optString(AdvVariables.TITLE);
			}
			// A chapter of "0" leaves the chapter text empty. A missing CHAPTER key gives "" from
			// optString, which is not "0", so the chapter format is still applied.
			if(!bookmark.optString(AdvVariables.CHAPTER).equals("0")){
				chapter = String.format(ResourceLookup.getString("text_format_bookmark_chapter") ,  bookmark.optString(AdvVariables.CHAPTER));
			}
			hasBookmark[order-1] = true;
		}

		// This applies only to a real bookmark whose chapter text is empty. An empty slot already
		// has an empty name.
		if((bookmark!=null&& "".equals(chapter)&&!this.isPrologueCharaDisplayEnabled())){
			// 章情報がなく、キャラクター名を表示しない設定のとき
			characterName = "";
		}

		return  String.format(format, order , characterName , label , chapter ) ;
	}

	/**
	 * フォントサイズ
	 */
	private void applyBookmarkTextSize(TextView view){
		// Scales 13.5 px from a 320-wide design and truncates to a whole pixel. A 720-wide display
		// gives 720/320*13.5 = 30.375, which becomes 30.
		final int displayWidth = SgpUtility.getDisplayWidth(this.getApplicationContext());
		float large= (float)displayWidth *1.0f/320.0f *13.5f;
		large = (int)large;
		ResourceLookup.log(tag,"fontSize: "+large);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX , large);
	}

	/**
	 * ブックマークが全て空かチェックする
	 */
	boolean isAllSlotsEmpty(JSONArray allBookmarkPref){
		// A JSON null at a slot counts as empty. A zero-length array returns true, and the
		// argument must not be null.
		for(int slot=0;slot < allBookmarkPref.length();slot++){
			if(!allBookmarkPref.isNull(slot)){
				return false;
			}
		}
		return true;
	}

	/**
	 * The play state keys that a bookmark holds as text (exp_params and pref_key_auto_save are JSON
	 * objects besides): the ones loadBookmarkSlot restores and the player's save stores.
	 */
	public static List<String> getBookmarkKeys(boolean soundOn){
		// Keys are added in this order: the three shared fields, the twelve ADV state keys, the
		// nine mail keys, the per-layer image, visible, SE and voice keys, and then the five sound
		// groups.
		List<String> keys = new ArrayList<String>();
		String[] sharedFieldsName = new String[]{"NOW_ADV_CHARACTER"
				,AdvVariables.TITLE , AdvVariables.CHAPTER};
		keys.addAll(Arrays.asList(sharedFieldsName));

		String[] advStateKeys = new String[]{
				AdvVariables.ADV_STATE_KEY_1, AdvVariables.ADV_STATE_KEY_2, AdvVariables.ADV_STATE_KEY_3, AdvVariables.ADV_STATE_KEY_4,
				AdvVariables.ADV_STATE_KEY_5, AdvVariables.ADV_STATE_KEY_6, AdvVariables.ADV_STATE_KEY_7, AdvVariables.ADV_STATE_KEY_8,
				AdvVariables.ADV_STATE_KEY_9, AdvVariables.ADV_STATE_KEY_10, AdvVariables.ADV_STATE_KEY_11, AdvVariables.ADV_STATE_KEY_12
		};
		keys.addAll(Arrays.asList(advStateKeys));

		// メール情報
		String[] mailKeys = new String[]{
			"pref_key_mail_acquisition_screen",
			"pref_key_mail_auth_code",
			"pref_key_mail_id",
			"pref_key_mail_character_id",
			"pref_key_mail_scenairo_id",
			"pref_key_mail_adv_name",
			"pref_key_mail_title",
			"pref_key_mail_recive_time",
			"pref_key_mail_send_name",
		};
		keys.addAll(Arrays.asList(mailKeys));

		// layer_count must parse as an int.
		int layerCount = Integer.parseInt(ResourceLookup.getString("layer_count"));
		keys.addAll(AdvVariables.getImageKeys(layerCount));
		keys.addAll(AdvVariables.getVisibleKeys(layerCount));
		keys.addAll(AdvVariables.getFollowSeKeys(layerCount));
		keys.addAll(AdvVariables.getFollowVoiceKeys(layerCount));

		// With sound off, loadBookmarkSlot writes none of these keys, so any sound values already
		// in the store stay as they were.
		if(soundOn){
			for(String[] soundKeys : new String[][]{AdvVariables.BGM1_KEYS, AdvVariables.BGM2_KEYS,
					AdvVariables.SE1_KEYS, AdvVariables.SE2_KEYS, AdvVariables.VOICE_KEYS}){
				keys.addAll(Arrays.asList(soundKeys));
			}
		}
		return keys;
	}

	void loadBookmarkSlot(int order){
		// order is 0-based here, unlike formatBookmarkLabel. A value of 3 or more throws
		// ArrayIndexOutOfBoundsException.
		hasBookmark[order] = false;
		PreferenceStore store = PreferenceStore.getInstance();
		// Re-reads the repository so the load uses its current contents rather than the array read
		// in onCreate.
		bookmarks = BookmarkRepository.getInstance().getBookmarks();
		if(null != bookmarks) {
			JSONObject bookmark = JsonFieldReader.getObject(bookmarks , order);
			for(String key : getBookmarkKeys(this.isSoundTypeOn())){
				store.put( key ,JsonFieldReader.getValue(bookmark, key));
			}

			try{
				// getJSONObject throws when the key is missing or does not hold an object. The
				// catch then stores "" in place of the object's JSON text.
				store.put( "exp_params" ,bookmark.getJSONObject("exp_params").toString());
			}catch(JSONException e){
				store.put( "exp_params" ,"");
			}

			try{
				store.put("pref_key_auto_save" , bookmark.getJSONObject("pref_key_auto_save").toString());
			}catch(JSONException e){
				store.put( "pref_key_auto_save" ,"");
			}

			// The flag is set only after every key has been written to the store.
			ScenarioSettings.getInstance().setBookmarkLoaded(true);
			// 送信は一度だけ行う
			if(!saveRequestSent){
				saveRequestSent = true;
				// Uploads the value that was just stored under ADV_STATE_KEY_1.
				new BookmarkUploader(this , uploadCallback).send(store.get( AdvVariables.ADV_STATE_KEY_1));
			}
		}
	}
	
	/**
	 * Builds the dispose dialog. Cancel goes to DisposeCancelListener, and OK goes to
	 * BookMarkDeleteListener, which receives the slot order as given.
	 */
	void showDisposeConfirm(final int order){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(ResourceLookup.getString("dialog_msg_bookmark_comfirm"));
		builder.setMessage(ResourceLookup.getString("dialog_msg_bookmark_dispose"));
		builder.setNegativeButton(android.R.string.cancel, new DisposeCancelListener(this));
		builder.setPositiveButton(android.R.string.ok, new BookMarkDeleteListener(this , order));

		// ダイアログ作成・表示
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(ResourceLookup.getLayoutId("bookmark_load_activity_layout"));
		this.setupHeaderWithBack("page_title_bookmark" , null);
		this.setupNaviButtons();

		// タイトル画像
		ImageView bookmarkTitle = (ImageView)this.findViewById(getResId("iv_bookmark_txt"));

		// しおり選択ボタン
		ImageView buttonBookmark1 = (ImageView)this.findViewById(getResId("bookmark1"));

		// しおり選択ボタン
		ImageView buttonBookmark2 = (ImageView)this.findViewById(getResId("bookmark2"));
		// しおり選択ボタン
		ImageView buttonBookmark3 = (ImageView)this.findViewById(getResId("bookmark3"));

		// The same Drawable instance is set on all three slot buttons.
		Drawable bookmarkButtonDrawable = ResourceLookup.getDrawable("x02_02_btn_bookmark");

		// タイトル画像
		bookmarkTitle.setImageDrawable(ResourceLookup.getDrawable("x02_02_text"));
		// Each image is sized to the display width less 10 px.
		this.setImage(bookmarkTitle , bookmarkTitle.getDrawable() , SgpUtility.getDisplayWidth(this)-10);

		buttonBookmark1.setImageDrawable(bookmarkButtonDrawable);
		this.setImage(buttonBookmark1 , buttonBookmark1.getDrawable() , SgpUtility.getDisplayWidth(this)-10);
		buttonBookmark2.setImageDrawable(bookmarkButtonDrawable);
		this.setImage(buttonBookmark2 , buttonBookmark2.getDrawable() , SgpUtility.getDisplayWidth(this)-10);
		buttonBookmark3.setImageDrawable(bookmarkButtonDrawable);
		this.setImage(buttonBookmark3 , buttonBookmark3.getDrawable() , SgpUtility.getDisplayWidth(this)-10);

		// しおりテキスト
		try {

			bookmarks = BookmarkRepository.getInstance().getBookmarks();
			int buttonWidth = buttonBookmark1.getDrawable().getIntrinsicWidth();
			int buttonHeight = buttonBookmark1.getDrawable().getIntrinsicHeight();
			// ボタン画像を画面幅に合わせたときの高さ
			int textHeight = (int)(1.0f * SgpUtility.getDisplayWidth(this) / buttonWidth * buttonHeight);

			bookmarkText1 = this.createBookmarkText(getResId("bookmark1Text") , textHeight);
			bookmarkText1.setText(this.formatBookmarkLabel(bookmarks!=null&&!bookmarks.isNull(0)?bookmarks.getJSONObject(0):null,1));
			// Each slot has its own listener class, so the slot is decided by which listener is
			// attached.
			bookmarkText1.setOnClickListener(new BookMarkSlot0ClickListener(this));
			this.applyBookmarkTextSize(bookmarkText1);

			bookmarkText2 = this.createBookmarkText(getResId("bookmark2Text") , textHeight);
			bookmarkText2.setText(this.formatBookmarkLabel(bookmarks!=null&&!bookmarks.isNull(1)?bookmarks.getJSONObject(1):null,2));
			bookmarkText2.setOnClickListener(new BookMarkSlot1ClickListener(this));
			this.applyBookmarkTextSize(bookmarkText2);

			bookmarkText3 = this.createBookmarkText(getResId("bookmark3Text") , textHeight);
			bookmarkText3.setText(this.formatBookmarkLabel(bookmarks!=null&&!bookmarks.isNull(2)?bookmarks.getJSONObject(2):null,3));
			bookmarkText3.setOnClickListener(new BookMarkSlot2ClickListener(this));
			this.applyBookmarkTextSize(bookmarkText3);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// ダイアログの作成
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(ResourceLookup.getString("loading_message"));
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}

	/**
	 * The chapter file of the loaded bookmark: the restored state is that chapter's, so the player
	 * continues it where the bookmark left it.
	 */
	void handleResponse(String path) {
		// A null path stores nothing and leaves this activity open. Otherwise the path is in the
		// store before openDbAndFinish runs.
		if (path != null) {
			PreferenceStore.getInstance().put(AdvVariables.KEY_CHAPTER_PATH, path);
			openDbAndFinish(path);
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		// The null check covers a later pause, after the first pause has already dismissed the
		// dialog and cleared the field.
		if(null != loadingDialog){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		// Runs on every resume, including the first one after onCreate. Each time it reloads the
		// array and starts a new BookmarkLoader whose result goes to SaveSyncCallback.
		bookmarks = BookmarkRepository.getInstance().getBookmarks();
		BookmarkLoader loader = new BookmarkLoader(this);
		loader.load(new SaveSyncCallback(this));
	}
}
