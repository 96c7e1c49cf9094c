/*
 * Drives one playback screen. onCreate swaps in a fresh global ScenarioPlayer, parses every block,
 * decodes their images up front, restores the saved block index and records the chapter in
 * PreferenceStore. Each block is typed out one character at a time by typeStep on the main-thread
 * handler. A tap either finishes the typing or calls next, which skips blocks whose IF is false
 * and ends the chapter after the last one. With auto play on, autoStep is posted once a block is
 * fully shown. The block index is saved at every block, and onDestroy cancels both runnables.
 */
package com.solrodex.smap.scenario;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.LoadBookMarkActivity;
import com.solrodex.smap.SmapBaseActivity;
import com.solrodex.smap.constants.AdvVariables;
import com.solrodex.smap.debug.PreferenceStore;
import com.solrodex.smap.scenario.engine.core.ScenarioConfig;
import com.solrodex.smap.scenario.engine.core.ScenarioPlayer;
import com.solrodex.smap.scenario.storage.bookmark.BookmarkRepository;
import com.solrodex.smap.util.BookmarkFormatter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays a chapter file (extra "db_file_path") one text block per tap, or with no extras the
 * common prologue unpacked into filesDir/prologue/. At the end it goes to My page. A long press
 * in a chapter saves a bookmark.
 */
public class StartActivity extends SmapBaseActivity implements View.OnClickListener, View.OnLongClickListener {

	/** File name of the common prologue in filesDir/prologue/. */
	public static final String COMMON_PROLOGUE = "common_prologue";

	/**
	 * Milliseconds that auto play waits after a block's text is complete before it moves to the
	 * next block.
	 */
	private static final long AUTO_PLAY_WAIT = 1500L;

	/**
	 * Both runnables are posted here on the main thread, so they never run alongside the tap
	 * handlers; onDestroy removes them.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ScenarioPlayer player;
	/**
	 * Bitmaps decoded once per distinct image name in onCreate; showBlock only looks them up.
	 */
	private final Map<String, Bitmap> images = new HashMap<String, Bitmap>();
	private List<ScenarioPlayer.Block> blocks;
	private boolean commonPrologue;
	/**
	 * Position in blocks, counting hidden blocks too, so a saved count maps straight back to the
	 * same block.
	 */
	private int index;
	/**
	 * Text of the current block after the name placeholders are filled in; shown counts how many
	 * of its characters are on screen, from 0 to text.length().
	 */
	private String text = "";
	private int shown;
	private TextView nameView;
	private TextView textView;
	private ImageView imageView;

	/**
	 * Each run shows one more character and, through showText, posts itself again until the text
	 * is complete.
	 */
	private final Runnable typeStep = new Runnable() {
		@Override
		public void run() {
			showText(shown + 1);
		}
	};

	private final Runnable autoStep = new Runnable() {
		@Override
		public void run() {
			next();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra("db_file_path");
		// Without the extra, the screen plays the prologue, and it skips progress, chapter records
		// and bookmarks.
		commonPrologue = path == null;
		if (commonPrologue) {
			path = getFilesDir().getAbsolutePath() + "/prologue/" + COMMON_PROLOGUE;
		}
		// init replaces the global instance without closing it, so the previous player's database
		// is released first.
		if (ScenarioPlayer.getInstance() != null) {
			ScenarioPlayer.getInstance().release();
		}
		ScenarioPlayer.init(this, path);
		player = ScenarioPlayer.getInstance();
		blocks = player.getBlocks();
		// The images are read now: the debug tool's text check reopens the one global player.
		for (ScenarioPlayer.Block block : blocks) {
			if (block.image.length() != 0 && !images.containsKey(block.image)) {
				images.put(block.image, player.getImage(block.image, 1.0f));
			}
		}
		setContentView(createView());

		PreferenceStore store = PreferenceStore.getInstance();
		if (!commonPrologue) {
			// Continue keeps the saved block; a reset state or another chapter starts at the first.
			String count = store.get(AdvVariables.KEY_PROGRESS_COUNT);
			// Resumes only when the stored path is this chapter and the count is all digits;
			// Math.min clamps it, so a saved 12 with 10 blocks starts at block 9.
			if (path.equals(store.get(AdvVariables.KEY_CHAPTER_PATH)) && count != null && count.matches("\\d+")) {
				index = Math.min(Integer.parseInt(count), blocks.size() - 1);
			}
			String title = player.getInfo("title");
			String chapter = player.getInfo("chapter");
			// Written after the comparison above, because the comparison needs the previous
			// chapter's path.
			store.put(AdvVariables.KEY_CHAPTER_PATH, path);
			store.put(AdvVariables.KEY_ADV_NAME, title);
			store.put(AdvVariables.KEY_CHAPTER_NO, chapter);
			store.put("NOW_ADV_CHARACTER", player.getInfo("character"));
			store.put(AdvVariables.NOW_ADV_KEY, player.getInfo("key"));
			// The request that fetches this chapter again (a restored bookmark sends it).
			store.put(AdvVariables.ADV_STATE_KEY_1, "name=" + getIntent().getStringExtra("DB_NAME"));
			ScenarioSettings.getInstance().setPlaying(true);
		}
		showBlock();
	}

	private View createView() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		root.setOnClickListener(this);
		root.setOnLongClickListener(this);
		// Stores the display width in a static field; the text size below is scaled from it.
		AdvVariables.screenWidth = SgpUtility.getDisplayWidth(this);
		// Scales the base size to the screen, e.g. 20 × 720 / 480 = 30 px on a 720 px wide
		// display.
		float size = ScenarioConfig.textSize * AdvVariables.screenWidth / 480.0f;
		int color = PreferenceStore.getInstance().getTextColor();
		imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Height 0 with weight 1 gives the image all the space the two text views leave.
		root.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		nameView = new TextView(this);
		textView = new TextView(this);
		for (TextView tv : new TextView[] { nameView, textView }) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			tv.setTextColor(color);
			tv.setTypeface(Typeface.SERIF);
			tv.setPadding(26, 10, 10, 10);
			root.addView(tv);
		}
		// Keeps the text area at least four lines tall, so the image does not jump as blocks of
		// different length appear.
		textView.setMinLines(4);
		return root;
	}

	/** Tap: finishes the text being typed, or goes on to the next block. */
	@Override
	public void onClick(View v) {
		// While typing is under way, the first tap completes it; only a tap on complete text
		// advances.
		if (shown < text.length()) {
			showText(text.length());
		} else {
			next();
		}
	}

	/** Long press in a chapter: the choice of bookmark slot, each labelled with what it holds. */
	@Override
	public boolean onLongClick(View v) {
		// Returning false leaves the long press unconsumed in the prologue.
		if (commonPrologue) {
			return false;
		}
		JSONArray saved = BookmarkRepository.getInstance().getBookmarks();
		final JSONArray bookmarks = saved != null ? saved
				: new JSONArray(Arrays.asList(JSONObject.NULL, JSONObject.NULL, JSONObject.NULL));
		String[] slots = new String[3];
		for (int i = 0; i < slots.length; i++) {
			slots[i] = BookmarkFormatter.format(bookmarks.optJSONObject(i), String.valueOf(i + 1));
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Save bookmark");
		builder.setItems(slots, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Writes into the same array the labels came from, so the other two slots are kept
				// as they were.
				saveBookmark(bookmarks, which);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.create().show();
		return true;
	}

	/** Stores the play state in the slot under the keys that a loaded bookmark restores, with the saved time. */
	private void saveBookmark(JSONArray bookmarks, int slot) {
		PreferenceStore store = PreferenceStore.getInstance();
		JSONObject bookmark = new JSONObject();
		try {
			for (String key : LoadBookMarkActivity.getBookmarkKeys(isSoundTypeOn())) {
				// Copies the current stored value of every key that a loaded bookmark restores.
				bookmark.put(key, store.get(key));
			}
			for (String key : new String[] { "exp_params", "pref_key_auto_save" }) {
				String json = store.getOrDefault(key, "");
				// These two keys hold JSON text and are nested as objects; an empty value puts
				// null, which org.json treats as removing the key.
				bookmark.put(key, json.length() == 0 ? null : new JSONObject(json));
			}
			bookmarks.put(slot, bookmark);
		} catch (JSONException e) {
			// Malformed stored JSON aborts before anything is written to the repository.
			throw new IllegalStateException(e);
		}
		BookmarkRepository.getInstance().setBookmarks(bookmarks);
		// The time is saved as epoch milliseconds in text, after the slots.
		BookmarkRepository.getInstance().setSavedTime(String.valueOf(System.currentTimeMillis()));
	}

	private void next() {
		// Cancels a pending auto step so that a tap during the wait does not advance twice.
		handler.removeCallbacks(autoStep);
		int following = index + 1;
		// Skips blocks whose IF is false with the exp params as they are now; e.g. at index 3 of 6
		// with blocks 4 and 5 hidden, following reaches 6 and the chapter ends.
		while (following < blocks.size() && !blocks.get(following).isShown()) {
			following++;
		}
		if (following < blocks.size()) {
			index = following;
			showBlock();
		} else {
			finishChapter();
		}
	}

	private void showBlock() {
		ScenarioPlayer.Block block = blocks.get(index);
		ScenarioSettings settings = ScenarioSettings.getInstance();
		nameView.setText(block.name);
		// A block with no image keeps the picture already shown.
		if (block.image.length() != 0) {
			imageView.setImageBitmap(images.get(block.image));
		}
		text = block.text.replace("<FIRSTNAME>", settings.getFirstName()).replace("<LASTNAME>", settings.getLastName());
		// The breakpoint (debug tool) ends auto play when its text is on the block's first line,
		// and is used up then.
		String breakPoint = PreferenceStore.getInstance().getBreakPoint();
		// Checked on the filled-in text, so a breakpoint can match a substituted name.
		if (breakPoint.length() != 0 && settings.getAutoPlayMode() == ScenarioSettings.AutoPlayMode.On
				&& text.split("\n")[0].contains(breakPoint)) {
			settings.setAutoPlayMode(ScenarioSettings.AutoPlayMode.Off);
			PreferenceStore.getInstance().setBreakPoint("");
		}
		if (!commonPrologue) {
			// Saving at every block is what lets onCreate resume at this block.
			PreferenceStore.getInstance().put(AdvVariables.KEY_PROGRESS_COUNT, String.valueOf(index));
		}
		// Batch speed shows the whole text at once; any other speed starts typing from 0
		// characters.
		showText(settings.getSpeedMode() == ScenarioSettings.SpeedMode.Batch ? text.length() : 0);
	}

	/** Shows the first count characters; types on at the speed setting, then waits or auto plays. */
	private void showText(int count) {
		// Drops a pending step so only one typing chain runs, e.g. after a tap completes the text.
		handler.removeCallbacks(typeStep);
		shown = count;
		textView.setText(text.substring(0, count));
		if (shown < text.length()) {
			boolean fast = ScenarioSettings.getInstance().getSpeedMode() == ScenarioSettings.SpeedMode.Fast;
			// 10 ms per character when fast, otherwise 40 ms, so 100 characters take 1 s or 4 s.
			handler.postDelayed(typeStep, fast ? 10L : 40L);
		} else if (ScenarioSettings.getInstance().getAutoPlayMode() == ScenarioSettings.AutoPlayMode.On) {
			handler.postDelayed(autoStep, AUTO_PLAY_WAIT);
		}
	}

	/**
	 * The end: the common prologue sets the first-start flag; a chapter's story stays in play
	 * (My page offers Resume) with its progress back at the first block.
	 */
	private void finishChapter() {
		PreferenceStore store = PreferenceStore.getInstance();
		if (commonPrologue) {
			store.putString("isFirstStarting", "true");
		} else {
			// Resets the count, so the next start of the same chapter begins at the first block.
			store.put(AdvVariables.KEY_PROGRESS_COUNT, "0");
		}
		startMypage(null);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Stops posted steps so nothing runs against a destroyed screen.
		handler.removeCallbacks(typeStep);
		handler.removeCallbacks(autoStep);
		// Releases the player only if it is still the global one, so a newer player opened since
		// is left alone.
		if (ScenarioPlayer.getInstance() == player) {
			player.release();
		}
		super.onDestroy();
	}
}
