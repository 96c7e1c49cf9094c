/*
 * Builds a full-screen debug overlay on top of the current SmapBaseActivity and routes its button
 * taps to maintenance actions. These are resetting app data, clearing purchases, editing Exp
 * parameters, setting a fast-forward break point, scanning downloaded scenarios for text that
 * wraps past four lines, and downloading or playing a character's chapters. One shared instance is
 * kept per activity: getInstance swaps it out when asked for a different activity, and dismiss
 * tears down the window and clears that shared reference. show() must run before any pane is
 * opened, because every pane is built inside the sub-pane frame of the inflated debugLayout. Only
 * one pane lives in that frame at a time: selectPane closes the open one through hidePanel before
 * showing the next, tracked by activePaneId and selectedIndex.
 */
package com.solrodex.smap.debug;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrodex.sgp.SgpConfig;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.BaseActivity;
import com.solrodex.smap.BuyStoryDetailActivity;
import com.solrodex.smap.NameRegistrationActivity;
import com.solrodex.smap.ResourceIds.Id;
import com.solrodex.smap.ResourceIds.Layout;
import com.solrodex.smap.SmapBaseActivity;
import com.solrodex.smap.api.BookmarkUploader;
import com.solrodex.smap.constants.AdvVariables;
import com.solrodex.smap.data.DataManager;
import com.solrodex.smap.entity.ChapterInfo;
import com.solrodex.smap.entity.CharacterItem;
import com.solrodex.smap.scenario.StartActivity;
import com.solrodex.smap.scenario.engine.core.ScenarioConfig;
import com.solrodex.smap.scenario.engine.core.ScenarioPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Listens for taps on the buttons that show() wires up; the pane buttons built later use separate
 * listener objects.
 */
public class DebugTool implements View.OnClickListener {
	/**
	 * Host activity the overlay is attached to, whose type decides which rows show; dismiss sets
	 * it to null, so methods that use it must not run after dismiss.
	 */
	SmapBaseActivity activity;
	/**
	 * Shared instance handed out by getInstance; dismiss clears it, so the next call builds a
	 * fresh one.
	 */
	private static DebugTool instance;
	/**
	 * Root of the overlay; null whenever it is not attached, which is the condition show() checks
	 * before building and removeView checks before removing.
	 */
	private LinearLayout debugLayout;
	/**
	 * Fetched from DataManager in the constructor and again on demand by getAllScenarioPaths,
	 * since dismiss sets it to null.
	 */
	private DataManager scenarioManager;
	/**
	 * Ids of at most the first five characters, one per DL/GO button pair; stays null if metadata
	 * was not loaded when the tool was built.
	 */
	private List<String> characterIds;
	String pendingTitle;
	String pendingText;
	/**
	 * Filled by loadScenarioTags with one "title tag" entry per tag, at the same index as that tag
	 * in the GO list.
	 */
	List<String> pendingDescriptions;

	/**
	 * Item listeners for the DL and GO lists, made once per tool and reused by every list built in
	 * showDlPanel and showGoPanel.
	 */
	private AdapterView.OnItemClickListener dlItemClickListener;
	private AdapterView.OnItemClickListener goItemClickListener;

	/**
	 * Callbacks given to BookmarkUploader: playScenario uses downloadListener, startScenario uses
	 * purchaseListener.
	 */
	BookmarkUploader.BookMarkLoadListener downloadListener;
	BookmarkUploader.BookMarkLoadListener purchaseListener;

	/**
	 * Character slot (0 to 4) of the open DL or GO list, or -1 when no list is open; reset by
	 * hidePanel.
	 */
	private int selectedIndex = -1;
	/**
	 * One of the PANE_ID_ values while a pane is shown, -1 otherwise; each show...Panel method
	 * sets it and hidePanel clears it.
	 */
	private int activePaneId = -1;

	/**
	 * Pane ids compared in selectPane; only the two list panes also carry a character index.
	 */
	private static final int PANE_ID_EXP_PARAM = 0;
	private static final int PANE_ID_BREAK_POINT = 1;
	private static final int PANE_ID_CHECK_TEXT = 2;
	private static final int PANE_ID_DL_LISTVIEW = 3;
	private static final int PANE_ID_GO_LISTVIEW = 4;

	/**
	 * Creates the listeners first, then stores the activity and, if metadata is loaded, copies up
	 * to five character ids. Example: with eight characters the ids of items 0 to 4 are kept; with
	 * three, only 0 to 2.
	 */
	private DebugTool(SmapBaseActivity a) {
		dlItemClickListener = new DlItemClickListener(this);
		goItemClickListener = new GoItemClickListener(this);
		downloadListener = new DownloadListener(this);
		purchaseListener = new PurchaseListener(this);

		activity = a;
		if (scenarioManager == null) {
			scenarioManager = DataManager.getInstance();
		}
		if (scenarioManager.isMetaLoaded()) {
			List<CharacterItem> characters = scenarioManager.getCharacterList();
			characterIds = new ArrayList<String>();
			for (int i = 0, size = Math.min(characters.size(), 5); i < size; i++) {
				CharacterItem item = characters.get(i);
				characterIds.add(item.getCharacterId());
			}

		}
	}

	/**
	 * Returns the instance for activity a. The first call builds it, a call with a different
	 * activity dismisses the old overlay and builds a new one, and a call with an equal activity
	 * reuses the existing one along with any open pane.
	 */
	public static DebugTool getInstance(SmapBaseActivity a) {
		if (instance == null) {
			instance = new DebugTool(a);
		} else if (!instance.activity.equals(a)) {
			instance.dismiss();
			instance = new DebugTool(a);
		}
		return instance;
	}

	/**
	 * Detaches the overlay from the window manager. WindowManager throws IllegalArgumentException
	 * for a view it does not hold; that is logged and ignored, so debugLayout is still cleared and
	 * show() can rebuild later.
	 */
	public void removeView() {
		if (debugLayout != null) {
			try {
				((WindowManager) activity.getSystemService(android.content.Context.WINDOW_SERVICE)).removeView(debugLayout);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			debugLayout = null;
		}
	}

	/**
	 * Removes the overlay and drops the activity, the shared instance and the data manager; the
	 * object is not meant to be used after this, since activity is null.
	 */
	public void dismiss() {
		removeView();
		activity = null;
		instance = null;
		scenarioManager = null;
	}

	/**
	 * Inflates and attaches the overlay once; while debugLayout is set, further calls do nothing.
	 * The window fills the screen as an application panel over the activity's window, is
	 * translucent, and watches outside touches.
	 */
	public synchronized void show() {
		if (debugLayout == null) {
			WindowManager windowManager = (WindowManager) activity.getSystemService(android.content.Context.WINDOW_SERVICE);
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
					WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
			debugLayout = (LinearLayout) activity.getLayoutInflater().inflate(Layout.debug_tool_view_layout, null);
			
			Button btnClose = (Button) debugLayout.findViewById(Id.btn_close);
			Button btnReset = (Button) debugLayout.findViewById(Id.btn_reset);
			Button btnConsumePurchase = (Button) debugLayout.findViewById(Id.btn_consume_purchase);
			Button btnPrologueSkip = (Button) debugLayout.findViewById(Id.btn_read_flg_on);
			Button btnReviewOff = (Button) debugLayout.findViewById(Id.btn_status);

			// Five DL and five GO buttons; slot i belongs to characterIds entry i.
			Button[] dlButtons = { (Button) debugLayout.findViewById(Id.btn_dl_1), (Button) debugLayout.findViewById(Id.btn_dl_2), (Button) debugLayout.findViewById(Id.btn_dl_3),
					(Button) debugLayout.findViewById(Id.btn_dl_4), (Button) debugLayout.findViewById(Id.btn_dl_5) };
			Button[] goButtons = { (Button) debugLayout.findViewById(Id.btn_go_1), (Button) debugLayout.findViewById(Id.btn_go_2), (Button) debugLayout.findViewById(Id.btn_go_3),
					(Button) debugLayout.findViewById(Id.btn_go_4), (Button) debugLayout.findViewById(Id.btn_go_5) };

			TextView tvStatus = (TextView) debugLayout.findViewById(Id.tv_status);

			Button btnExpParamEdit = (Button) debugLayout.findViewById(Id.btn_exp_param);
			Button btnBleakPoint = (Button) debugLayout.findViewById(Id.btn_bleak_point);
			Button btnCheckText = (Button) debugLayout.findViewById(Id.btn_check_text);

			btnClose.setText("close");
			btnClose.setOnClickListener(this);

			btnReset.setText("リセット");
			btnReset.setOnClickListener(this);

			btnConsumePurchase.setText("購入情報削除");
			btnConsumePurchase.setOnClickListener(this);

			btnPrologueSkip.setText("プロローグスキップ");
			btnPrologueSkip.setOnClickListener(this);
			
			btnReviewOff.setText("審査中状態解除");
			btnReviewOff.setOnClickListener(this);

			// Every button starts disabled and is enabled only when data is loaded and index i has
			// a character entry (none when the tool was built before the data came).
			for (int i = 0; i < 5; i++) {
				dlButtons[i].setText("DL" + (i + 1));
				dlButtons[i].setOnClickListener(this);
				goButtons[i].setText("GO" + (i + 1));
				goButtons[i].setOnClickListener(this);
				dlButtons[i].setEnabled(false);
				goButtons[i].setEnabled(false);
				if (scenarioManager != null) {
					if (scenarioManager.isMetaLoaded() && characterIds != null) {
						if (i >= characterIds.size()) {
							dlButtons[i].setEnabled(false);
							goButtons[i].setEnabled(false);
						} else {
							dlButtons[i].setEnabled(true);
							goButtons[i].setEnabled(true);
						}
					}
				}
			}
			// Status line lists each Exp parameter with its stored value.
			tvStatus.setText(buildStatusText());

			btnExpParamEdit.setText("Expパラメータ編集");
			btnExpParamEdit.setOnClickListener(this);

			btnBleakPoint.setText("ブレークポイント設定");
			btnBleakPoint.setOnClickListener(this);

			btnCheckText.setText("4行超えテキストチェック");
			btnCheckText.setOnClickListener(this);

			// The view is attached before the row visibility below is set; each try block uses a
			// cast that throws ClassCastException as its test of the host activity's type.
			windowManager.addView(debugLayout, layoutParams);
			try {
				// GO row is hidden on StartActivity and shown on any other host.
				StartActivity startActivity = (StartActivity) activity;
				View goLayout = debugLayout.findViewById(Id.ll_go_layout);
				goLayout.setVisibility(View.GONE);

			} catch (ClassCastException e) {
				View goLayout = debugLayout.findViewById(Id.ll_go_layout);
				goLayout.setVisibility(View.VISIBLE);
			}

			try {
				// Purchase-clear button is shown only for a BaseActivity host, which is the type
				// consumePurchase casts to.
				BaseActivity baseActivity = (BaseActivity) activity;
				btnConsumePurchase.setVisibility(View.VISIBLE);
			} catch (ClassCastException e) {
				btnConsumePurchase.setVisibility(View.GONE);
			}

			try {
				// The whole row holding the prologue-skip button is shown only on
				// NameRegistrationActivity, which is the type skipPrologue casts to.
				NameRegistrationActivity nameRegiActivity = (NameRegistrationActivity) activity;
				View viewCurrent = (View) btnPrologueSkip.getParent();
				viewCurrent.setVisibility(View.VISIBLE);
			} catch (ClassCastException e) {
				View viewCurrent = (View) btnPrologueSkip.getParent();
				viewCurrent.setVisibility(View.GONE);
			}

			try {
				// Row holding the review-clear button is shown only on BuyStoryDetailActivity.
				BuyStoryDetailActivity buyActivity = (BuyStoryDetailActivity) activity;
				View viewCurrent = (View) btnReviewOff.getParent();
				viewCurrent.setVisibility(View.VISIBLE);
			} catch (ClassCastException e) {
				View viewCurrent = (View) btnReviewOff.getParent();
				viewCurrent.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Joins every Exp key as "key : value" followed by two spaces; ExpParams.addKey is called with
	 * LOVE before getKeys is read. Example: keys LOVE and HP with stored values 3 and 7 give "LOVE
	 * : 3  HP : 7  ".
	 */
	private String buildStatusText() {
		PreferenceStore prefs = PreferenceStore.getInstance();
		ExpParams.addKey("LOVE");
		ArrayList<String> list = ExpParams.getKeys();
		int i = 0;
		String text = "";
		while (i < list.size()) {
			text += list.get(i) + " : " + prefs.getExpParam(list.get(i)) + "  ";
			i = i + 1;
		}
		return text;
	}

	@Override
	public void onClick(View v) {
		// Maps each button id to its action. DL and GO buttons 1 to 5 pass slots 0 to 4, and the
		// three tool buttons pass 0, which their panes ignore.
		int id = v.getId();
		if (id == Id.btn_close) {
			dismiss();
		} else if (id == Id.btn_reset) {
			resetData();
		} else if (id == Id.btn_consume_purchase) {
			consumePurchase();
		} else if (id == Id.btn_read_flg_on) {
			skipPrologue();
		} else if (id == Id.btn_status) {
			clearReviewStatus();
		} else if (id == Id.btn_dl_1) {
			selectPane(PANE_ID_DL_LISTVIEW, 0);
		} else if (id == Id.btn_dl_2) {
			selectPane(PANE_ID_DL_LISTVIEW, 1);
		} else if (id == Id.btn_dl_3) {
			selectPane(PANE_ID_DL_LISTVIEW, 2);
		} else if (id == Id.btn_dl_4) {
			selectPane(PANE_ID_DL_LISTVIEW, 3);
		} else if (id == Id.btn_dl_5) {
			selectPane(PANE_ID_DL_LISTVIEW, 4);
		} else if (id == Id.btn_go_1) {
			selectPane(PANE_ID_GO_LISTVIEW, 0);
		} else if (id == Id.btn_go_2) {
			selectPane(PANE_ID_GO_LISTVIEW, 1);
		} else if (id == Id.btn_go_3) {
			selectPane(PANE_ID_GO_LISTVIEW, 2);
		} else if (id == Id.btn_go_4) {
			selectPane(PANE_ID_GO_LISTVIEW, 3);
		} else if (id == Id.btn_go_5) {
			selectPane(PANE_ID_GO_LISTVIEW, 4);
		} else if (id == Id.btn_exp_param) {
			selectPane(PANE_ID_EXP_PARAM, 0);
		} else if (id == Id.btn_bleak_point) {
			selectPane(PANE_ID_BREAK_POINT, 0);
		} else if (id == Id.btn_check_text) {
			selectPane(PANE_ID_CHECK_TEXT, 0);
		}
	}

	/**
	 * Toggles panes. With a pane open, tapping the same non-list pane or the same list slot closes
	 * it and returns; anything else closes it and opens the new one. Example: with DL2 open (pane
	 * 3, index 1), DL2 closes it, DL4 swaps to slot 3, and GO1 swaps to the GO list at slot 0.
	 */
	private void selectPane(int paneId, int index) {
		if (activePaneId != -1) {
			if (activePaneId == paneId) {
				if (selectedIndex == index || (activePaneId != PANE_ID_DL_LISTVIEW && activePaneId != PANE_ID_GO_LISTVIEW)) {
					hidePanel();
					return;
				} else {
					hidePanel();
				}
			} else {
				hidePanel();
			}
		}

		// Only the list panes record index in selectedIndex, since only they compare it on the
		// next tap.
		switch (paneId) {
		case PANE_ID_EXP_PARAM: {
			System.out.println("PAIN_ID_EXP_PARAM");
			showExpParamPanel();
		}
			break;

		case PANE_ID_BREAK_POINT: {
			System.out.println("PAIN_ID_BLEAK_POINT");
			showBreakPointPanel();
		}
			break;

		case PANE_ID_CHECK_TEXT: {
			System.out.println("PAIN_ID_CHECK_TEXT");
			showCheckTextPanel();
		}
			break;

		case PANE_ID_DL_LISTVIEW: {
			System.out.println("PAIN_ID_DL_LISTVIEW");
			selectedIndex = index;
			showDlPanel(index);
		}
			break;

		case PANE_ID_GO_LISTVIEW: {
			System.out.println("PAIN_ID_GO_LISTVIEW");
			selectedIndex = index;
			showGoPanel(index);
		}
			break;
		}

	}

	/**
	 * Builds the Exp parameter editor: a spinner of keys, a text field preset to the first key's
	 * stored value, and OK/Cancel buttons. The OK listener is given the spinner and the field to
	 * read when tapped.
	 */
	private void showExpParamPanel() {
		FrameLayout flSubPain = (FrameLayout) debugLayout.findViewById(Id.fl_sub_pain);
		PreferenceStore prefs = PreferenceStore.getInstance();

		LinearLayout subLayout = new LinearLayout(activity.getApplicationContext());
		subLayout.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		subLayout.setOrientation(LinearLayout.VERTICAL);

		TextView tvMessage = new TextView(activity.getApplicationContext());
		tvMessage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tvMessage.setText("Expパラメータを変更できます。");

		Spinner spinnerParamKeys = new Spinner(activity);
		spinnerParamKeys.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		ArrayList<String> keys = ExpParams.getKeys();
		// With no keys the list gets LOVE, so the spinner and keys.get(0) below have an entry.
		if (keys.size() == 0)
			keys.add("LOVE");

		SgpConfig sgpConfig = SgpConfig.getInstance(activity.getApplicationContext());
		// Spinner rows use the custam_spinner_item layout, with the text placed in the view whose
		// id activity.getResId("text1") returns.
		spinnerParamKeys.setAdapter(new ArrayAdapter<String>(activity.getApplicationContext(), sgpConfig.getLayoutId("custam_spinner_item"), activity.getResId("text1"), keys));

		EditText editParamValue = new EditText(activity.getApplicationContext());
		String paramKey = keys.get(0);
		// Preset from the key shown first in the spinner; this method adds no listener for spinner
		// selection changes.
		editParamValue.setText(prefs.getExpParam(paramKey));

		LinearLayout buttonLayout = new LinearLayout(activity.getApplicationContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

		Button btnOk = new Button(activity.getApplicationContext());
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams2.weight = 1;
		btnOk.setLayoutParams(layoutParams2);
		btnOk.setText(android.R.string.ok);
		btnOk.setOnClickListener(new ExpParamOkListener(this, spinnerParamKeys, editParamValue));

		Button btnCancel = new Button(activity.getApplicationContext());
		LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams3.weight = 1;
		btnCancel.setLayoutParams(layoutParams3);
		btnCancel.setText(android.R.string.cancel);
		btnCancel.setOnClickListener(new ExpParamCancelListener(this));

		subLayout.addView(tvMessage);
		subLayout.addView(spinnerParamKeys);
		subLayout.addView(editParamValue);
		subLayout.addView(buttonLayout);

		buttonLayout.addView(btnOk);
		buttonLayout.addView(btnCancel);

		// Added into the shared sub-pane frame, which hidePanel empties before the next pane.
		flSubPain.addView(subLayout);
		flSubPain.invalidate();

		activePaneId = PANE_ID_EXP_PARAM;
	}

	/**
	 * Builds the break-point editor, preset with the stored break point; BreakPointOkListener is
	 * given the field to read when OK is tapped.
	 */
	private void showBreakPointPanel() {
		FrameLayout flSubPain = (FrameLayout) debugLayout.findViewById(Id.fl_sub_pain);

		LinearLayout subLayout = new LinearLayout(activity.getApplicationContext());
		subLayout.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		subLayout.setOrientation(LinearLayout.VERTICAL);

		TextView tvMessage = new TextView(activity.getApplicationContext());
		tvMessage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tvMessage.setText("テキストウインドウの1行目に該当文字列が表示されると、早送りが解除されます。\n" + "※一度、早送りが解除されると、ブレークポイントは削除されます。");

		EditText editTextBreakPoint = new EditText(activity.getApplicationContext());
		editTextBreakPoint.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		editTextBreakPoint.setText(PreferenceStore.getInstance().getBreakPoint());

		LinearLayout buttonLayout = new LinearLayout(activity.getApplicationContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

		Button btnOk = new Button(activity.getApplicationContext());
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams2.weight = 1;
		btnOk.setLayoutParams(layoutParams2);
		btnOk.setText(android.R.string.ok);
		btnOk.setOnClickListener(new BreakPointOkListener(this, editTextBreakPoint));

		Button btnCancel = new Button(activity.getApplicationContext());
		LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams3.weight = 1;
		btnCancel.setLayoutParams(layoutParams3);
		btnCancel.setText(android.R.string.cancel);
		btnCancel.setOnClickListener(new BreakPointCancelListener(this));

		subLayout.addView(tvMessage);
		subLayout.addView(editTextBreakPoint);
		subLayout.addView(buttonLayout);

		buttonLayout.addView(btnOk);
		buttonLayout.addView(btnCancel);

		flSubPain.addView(subLayout);
		flSubPain.invalidate();

		activePaneId = PANE_ID_BREAK_POINT;
	}

	/**
	 * Holds the views of the text-check pane and does the checking work. It loads scenarios
	 * through ScenarioPlayer, cuts their text into message blocks and measures how many lines each
	 * block takes in the text window. startLoading hands the loader to LoadTask, and
	 * CheckTextHandler is given the same loader.
	 */
	class ScenarioTextLoader {

		/**
		 * Output views and start button the check works with; tags starts as an empty string.
		 */
		TextView tv;
		ScrollView sl;
		Button btn;
		String tags;
		/**
		 * Player last opened by loadScenarioData.
		 */
		private ScenarioPlayer sp;

		@SuppressLint("HandlerLeak")
		Handler handler = new CheckTextHandler(this);

		public ScenarioTextLoader(TextView t, ScrollView s, Button b) {
			tv = t;
			sl = s;
			btn = b;
			tags = "";
		}

		/**
		 * Greedy word wrap: adds space-separated words to the current line while marginLeft plus
		 * the measured width stays within marginRight, and emits the line when the next word would
		 * overflow. Every emitted line ends with a newline. Example: words a, b, c where only two
		 * fit: "a " and "a b " fit, "a b c " overflows, so "a b " is emitted and c, being last,
		 * follows alone, giving two lines.
		 */
		private String wrapText(String text, Paint paint, int marginLeft, int marginRight) {
			String result = "";
			String[] words = text.split(" ");
			String buffer = "";
			String lineBuffer = "";
			for (int i = 0; i < words.length; i++) {
				String candidate = buffer + words[i] + " ";
				if (marginLeft + paint.measureText(candidate) > marginRight) {
					result += buffer + "\n";
					buffer = words[i] + " ";
					lineBuffer = words[i] + " ";
					// A word that overflows and is also the last one is emitted on its own line
					// here, because the loop ends without another flush.
					if (i == (words.length - 1)) {
						result += lineBuffer + "\n";
					}
				} else if (i == (words.length - 1)) {
					result += candidate + "\n";
				} else {
					buffer = candidate;
				}
			}
			return result;
		}

		/**
		 * Releases any current ScenarioPlayer before calling init on scenarioPath, then maps each
		 * tag to its tag data and stores the tag list itself under "advList". The new player stays
		 * open in sp.
		 */
		final Map<String, Object> loadScenarioData(String scenarioPath) {
			Map<String, Object> map = new HashMap<String, Object>();
			
			if (ScenarioPlayer.getInstance() != null) {
				ScenarioPlayer.getInstance().release();
			}
			ScenarioPlayer.init(activity.getApplicationContext(), scenarioPath);

			sp = ScenarioPlayer.getInstance();

			List<String> list = sp.getTags();
			for (String tag : list) {
				map.put(tag, sp.getTagData(tag));
			}
			map.put("advList", list);
			return map;
		}

		/**
		 * Uses find(), so only the ^ and $ anchors in the pattern make it a whole-line test.
		 */
		private boolean matches(String regex, String input) {
			return Pattern.compile(regex).matcher(input).find();
		}

		/**
		 * Groups consecutive text lines into message blocks. A line that is a lone tag closes the
		 * current block; comment lines starting with ; and blank lines are skipped without closing
		 * it; FONT and KEYWAIT tags are stripped from text. Blocks are trimmed and empty ones
		 * dropped. Example: "hello", "<KEYWAIT>", ";note", "world" yields [hello, world].
		 */
		final List<String> splitScenarioLines(String scenarioText) {
			List<String> result = new ArrayList<String>();
			String[] linesContent = scenarioText.split("\n");
			String buffer = "";

			for (int i = 0; i < linesContent.length; i++) {
				String line = linesContent[i];
				// WINDOW tags and any other whole-line tag take the same path; both end the block.
				if (matches("^<WINDOW.*>$", line)) {
					if (buffer.trim().length() != 0) {
						result.add(buffer.trim());
					}
					buffer = "";
				} else if (matches("^<.*>$", line)) {
					if (buffer.trim().length() != 0) {
						result.add(buffer.trim());
					}
					buffer = "";
				} else if (matches("^;", line)) {
					// コメント行は読み飛ばす
				} else if (line.trim().length() != 0) {
					buffer += stripFontTags(line) + "\n";
				}
			}
			// Flushes the last block, which no tag line follows.
			if (buffer.trim().length() != 0) {
				result.add(buffer.trim());
			}

			return result;
		}

		/**
		 * The reluctant .*? ends each match at the first >, so "<FONT size=20>Hi" becomes "Hi"
		 * without eating the text after the tag.
		 */
		private String stripFontTags(String line) {
			String result = line;
			result = result.replaceAll("<FONT.*?>", "");
			result = result.replaceAll("<KEYWAIT.*?>", "");
			return result;
		}

		/**
		 * True at five or more wrapped lines, meaning text that runs past the four lines the check
		 * looks for.
		 */
		final boolean isLongText(String text) {
			int lines = countLines(text);
			return lines >= 5;
		}

		/**
		 * Counts display lines. Each newline-split line that fits is kept as one, wider ones are
		 * passed through wrapText, and the rebuilt text is split again. The Paint uses
		 * ScenarioConfig.textSize scaled by screen width over 480, with a serif face. Example:
		 * textSize 20 on a 720-wide screen gives 30px text.
		 */
		private int countLines(String text) {
			String[] logs = text.split("\n");
			StringBuilder buffer = new StringBuilder("");
			float sentenceFontSizeDef = ScenarioConfig.textSize;
			float scale = AdvVariables.screenWidth / 480.0f;
			float advTextSize = sentenceFontSizeDef * scale;
			Paint paint = new Paint();
			paint.setColor(PreferenceStore.getInstance().getTextColor());
			paint.setAntiAlias(true);
			paint.setTextSize(advTextSize);
			paint.setTypeface(Typeface.SERIF);
			int marginLeft = 16;
			int marginRight = 10;
			int leftMargin = 26;
			// Usable right edge is the display width minus 26; on a 480-wide display a line fits
			// when 26 plus its width is at most 454.
			int rightMargin = SgpUtility.getDisplayWidth(activity) - marginLeft - marginRight;

			for (int i = 0; i < logs.length; i++) {
				float lTextLength = leftMargin + paint.measureText(logs[i]);
				if (lTextLength > rightMargin) {
					buffer.append(wrapText(logs[i], paint, leftMargin, rightMargin));
				} else {
					buffer.append(logs[i] + "\n");
				}
			}

			// String.split drops trailing empty strings, so the final newline adds no line.
			String[] bufferLogs = buffer.toString().split("\n");

			return bufferLogs.length;

		}


		/** The chapters the check reads: every downloaded one. */
		final List<String> getScenarioPaths() {
			return getAllScenarioPaths();
		}

		/**
		 * Starts the check by handing this loader to LoadTask.
		 */
		public void startLoading() {
			new LoadTask(this).execute();
		}

	}

	/**
	 * Builds the text-check pane: a message, a scrolling result view and Start/Cancel buttons; the
	 * start listener is given the result TextView and its ScrollView.
	 */
	private void showCheckTextPanel() {

		FrameLayout flSubPain = (FrameLayout) debugLayout.findViewById(Id.fl_sub_pain);

		// Height 0 with weight 2 lets the sub pane grow to a share of the overlay's spare height;
		// hidePanel puts it back to wrap content.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0);
		layoutParams.weight = 2;
		flSubPain.setLayoutParams(layoutParams);


		LinearLayout subLayout = new LinearLayout(activity.getApplicationContext());
		subLayout.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		subLayout.setOrientation(LinearLayout.VERTICAL);

		TextView tvMessage = new TextView(activity.getApplicationContext());
		tvMessage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tvMessage.setText("WindowTextが4行超えに自動改行される。シナリオを検出します。\n※DL済みの全シナリオをチェックします。");

		ScrollView sl = new ScrollView(activity.getApplicationContext());
		// Weight 1 makes the scroll view take the space left between the message and the buttons.
		LinearLayout.LayoutParams slLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0);
		slLayoutParams.weight = 1;
		sl.setLayoutParams(slLayoutParams);

		LinearLayout slInner = new LinearLayout(activity.getApplicationContext());
		slInner.setOrientation(LinearLayout.VERTICAL);

		TextView tv = new TextView(activity.getApplicationContext());

		LinearLayout buttonLayout = new LinearLayout(activity.getApplicationContext());
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

		Button btnOk = new Button(activity.getApplicationContext());
		LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams3.weight = 1;
		btnOk.setLayoutParams(layoutParams3);
		btnOk.setText("開始");
		btnOk.setOnClickListener(new CheckTextStartListener(this, tv, sl));

		Button btnCancel = new Button(activity.getApplicationContext());
		LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams4.weight = 1;
		btnCancel.setLayoutParams(layoutParams4);
		btnCancel.setText(android.R.string.cancel);
		btnCancel.setOnClickListener(new CheckTextCancelListener(this));

		subLayout.addView(tvMessage);
		subLayout.addView(sl);
		subLayout.addView(buttonLayout);
		sl.addView(slInner);

		slInner.addView(tv);

		buttonLayout.addView(btnOk);
		buttonLayout.addView(btnCancel);

		flSubPain.addView(subLayout);
		flSubPain.invalidate();

		activePaneId = PANE_ID_CHECK_TEXT;
	}

	/**
	 * Collects the on-disk file path of every chapter of every character, in list order, leaving
	 * out chapters with no file. Fetches the DataManager again if dismiss cleared it.
	 */
	final List<String> getAllScenarioPaths() {
		
		List<String> list = new ArrayList<String>();
		if (scenarioManager == null) {
			scenarioManager = DataManager.getInstance();
		}
		List<CharacterItem> chrLists = scenarioManager.getCharacterList();
		for (CharacterItem chrItem : chrLists) {
			List<ChapterInfo> scenarioLists = chrItem.getChapters();
			for (ChapterInfo item : scenarioLists) {
				String path = getFilePath(item.getName());
				if (path != null) {
					list.add(path);
				}
			}
		}
		return list;
	}

	/**
	 *シナリオファイル名のパスを返す。
	 * */
	private String getFilePath(String chapterName) {
		
		// Looks first under the activity's SD card data path with the chapter name appended
		// directly, then under the app's files directory in prologue/; returns null when neither
		// file exists.
		String path1 = activity.getSdCardDataPath() + chapterName;
		File file = new File(path1);
		String path2 = null;
		if (file.exists()) {
			path2 = path1;
		} else {
			path1 = activity.getFilesDir().getAbsolutePath() + "/prologue/" + chapterName;
			file = new File(path1);
			if (file.exists()) {
				path2 = path1;
			}
		}
		return path2;
	}

	/**
	 * シナリオをブックマークローダーから実行。
	 *@param scenarioPath シナリオファイル名のパス
	 *@see	BookmarkUploader
	 */
	
	final void playScenario(String scenarioPath) {
		// Finds the first chapter whose name equals scenarioPath. A free or purchased chapter is
		// loaded through BookmarkUploader with downloadListener; an unpaid one only shows a
		// not-purchased message. A name that matches no chapter is loaded anyway.
		boolean checkLaypoint = false;
		List<CharacterItem> chrList = scenarioManager.getCharacterList();

		for (CharacterItem chrItem : chrList) {
			List<ChapterInfo> scenarioList = chrItem.getChapters();
			for (ChapterInfo item : scenarioList) {
				if (item.getName().equals(scenarioPath)) {
					checkLaypoint = item.isFree();
					if (checkLaypoint) {
						BookmarkUploader uploader = new BookmarkUploader(activity, downloadListener);
						uploader.load(scenarioPath);
					} else {
						if (item.isPurchased()) {
							BookmarkUploader uploader = new BookmarkUploader(activity, downloadListener);
							uploader.load(scenarioPath);
						} else {
							SgpUtility.showMessage(activity, "このシナリオは未購入です。");
						}
					}
					return;
				}
			}
		}

		// Reached only when no chapter name matched.
		BookmarkUploader uploader = new BookmarkUploader(activity, downloadListener);
		uploader.load(scenarioPath);
	}

	/**
	 * データのリセット。
	 */
	
	private void resetData() {
		// Clears saved state, all preferences, the resources removed by deleteResources called
		// with true and with false, and the unpack flag, then restarts the app. Any exception ends
		// the sequence quietly and skips every step after it, including the restart.
		activity.resetSavedState();
		try {
			PreferenceStore prefs = PreferenceStore.getInstance();
			prefs.clear();
			SgpUtility.deleteResources(activity, null, true);
			SgpUtility.deleteResources(activity, null, false);
			PreferenceStore.with(activity).put("pref_key_tar_file_unpacked", null);
			activity.restartApplication();
		} catch (Exception e) {
		}
	}

	final void startScenario(String scenarioPath, String info) {
		// Clears saved state before loading, and uses purchaseListener rather than the
		// downloadListener that playScenario uses.
		activity.resetSavedState();
		BookmarkUploader uploader = new BookmarkUploader(activity, purchaseListener);
		uploader.load(scenarioPath);
	}

	private void consumePurchase() {
		// The cast holds because this button is visible only when the activity is a BaseActivity;
		// skipPrologue relies on the same rule.
		BaseActivity baseActivity = (BaseActivity) activity;
		baseActivity.consumePurchase();
	}
	
	private void skipPrologue() {
		NameRegistrationActivity nameRegiActivity = (NameRegistrationActivity) activity;
		nameRegiActivity.registerName();
	}

	private void clearReviewStatus() { // 審査中状態解除
		// The character comes from the activity's "characterId" intent extra. The first chapter of
		// type 2 with status 1 is set to status 0, the activity's onResume is called, and the tool
		// is dismissed. Other chapters are skipped, and if none match, the overlay stays open.
		String characterId = activity.getIntent().getStringExtra("characterId");
		System.out.println("characterId: " + characterId);
		List<ChapterInfo> scenarioList = scenarioManager.getChapterList(characterId);
		for (ChapterInfo item : scenarioList) {
			if (item.getType() == 2) {
				if (item.getStatus() != 1) continue;
				
				System.out.println("scenarioItem.getStatus(): "	+ item.getStatus());
				item.setStatus(0);
				activity.onResume();
				dismiss();
				break;
			}
		}
	}

	/**
	 * Builds the DL pane for character slot position: a list of that character's chapter names,
	 * handled by dlItemClickListener, and a Cancel button.
	 */
	private void showDlPanel(int position) {
		FrameLayout flSubPain = (FrameLayout) debugLayout.findViewById(Id.fl_sub_pain);

		LinearLayout subLayout = new LinearLayout(activity.getApplicationContext());
		subLayout.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		subLayout.setOrientation(LinearLayout.VERTICAL);

		TextView tvMessage = new TextView(activity.getApplicationContext());
		tvMessage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tvMessage.setText("シナリオの購入及びDLを行います。");

		ListView listView = new ListView(activity.getApplicationContext());
		// position is always below characterIds.size() here, because show() enables only the DL and
		// GO buttons that have an entry.
		ArrayList<String> scenarioTitles = getScenarioTitles(characterIds.get(position));
		listView.setAdapter(new ArrayAdapter<String>(activity.getApplicationContext(), android.R.layout.simple_list_item_1, scenarioTitles));
		listView.setOnItemClickListener(dlItemClickListener);

		LinearLayout buttonLayout = new LinearLayout(activity.getApplicationContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

		Button btnCancel = new Button(activity.getApplicationContext());
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams2.weight = 1;
		btnCancel.setLayoutParams(layoutParams2);
		btnCancel.setText(android.R.string.cancel);
		btnCancel.setOnClickListener(new DlCancelListener(this));

		subLayout.addView(tvMessage);
		subLayout.addView(listView);
		subLayout.addView(buttonLayout);

		buttonLayout.addView(btnCancel);

		flSubPain.addView(subLayout);
		flSubPain.invalidate();

		activePaneId = PANE_ID_DL_LISTVIEW;

	}

	/**
	 * Builds the GO pane: a list of the scenario tags of each downloaded chapter of the character,
	 * handled by goItemClickListener. Like the check pane it takes height weight 2, with the list
	 * filling the space above Cancel.
	 */
	private void showGoPanel(int position) {
		FrameLayout flSubPain = (FrameLayout) debugLayout.findViewById(Id.fl_sub_pain);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0);
		layoutParams.weight = 2;
		flSubPain.setLayoutParams(layoutParams);

		LinearLayout subLayout = new LinearLayout(activity.getApplicationContext());
		subLayout.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		subLayout.setOrientation(LinearLayout.VERTICAL);

		TextView tvMessage = new TextView(activity.getApplicationContext());
		tvMessage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tvMessage.setText("シナリオ再生を行います");

		ListView listView = new ListView(activity.getApplicationContext());
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0);
		layoutParams2.weight = 1;
		listView.setLayoutParams(layoutParams2);
		// This call also refills pendingDescriptions in step with the list.
		ArrayList<String> scenarioTags = loadScenarioTags(characterIds.get(position));
		listView.setAdapter(new ArrayAdapter<String>(activity.getApplicationContext(), android.R.layout.simple_list_item_1, scenarioTags));
		listView.setOnItemClickListener(goItemClickListener);

		LinearLayout buttonLayout = new LinearLayout(activity.getApplicationContext());
		LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

		Button btnCancel = new Button(activity.getApplicationContext());
		LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams4.weight = 1;
		btnCancel.setLayoutParams(layoutParams4);
		btnCancel.setText(android.R.string.cancel);
		btnCancel.setOnClickListener(new GoCancelListener(this));

		subLayout.addView(tvMessage);
		subLayout.addView(listView);
		subLayout.addView(buttonLayout);

		buttonLayout.addView(btnCancel);

		flSubPain.addView(subLayout);
		flSubPain.invalidate();

		activePaneId = PANE_ID_GO_LISTVIEW;
	}


	/**
	 *キャラクタアイテムからシナリオタイトルを取得。
	 *@param characterId キャラクタID
	 *@return シナリオタイトルのリスト
	 */
	private ArrayList<String> getScenarioTitles(String characterId) {
		// Returns chapter names in chapter order, or an empty list when the character has no
		// chapter list.
		ArrayList<String> titles = new ArrayList<String>();
		if (scenarioManager != null) {
			scenarioManager = DataManager.getInstance();
		}
		CharacterItem item = scenarioManager.getCharacter(characterId);
		List<ChapterInfo> lists = item.getChapters();

		if (lists != null) {
			for (int i = 0; i < lists.size(); i++) {
				ChapterInfo scenarioItem = lists.get(i);
				titles.add(scenarioItem.getName());
			}
			return titles;
		} else {
			return titles;
		}

	}

	/**
	 *キャラクタのシナリオタイトルを取得し、各々のシナリオのタグ一覧を取得。
	 *@param characterId キャラクタID
	 *@return 全シナリオのタグ一覧
	 */

	private ArrayList<String> loadScenarioTags(String characterId) {
		ArrayList<String> tagsAll = new ArrayList<String>();
		// Rebuilt on each call, so it matches only the latest GO list.
		pendingDescriptions = new ArrayList<String>();
		ArrayList<String> scenarioTitles = getScenarioTitles(characterId);
		ArrayList<String> paths = new ArrayList<String>();
		// Keeps titles and paths in step: a title without a file is removed, and i is stepped back
		// so the title that slid into slot i is checked next. Example: [A, B, C] with B missing
		// ends as titles [A, C] plus their two paths.
		for (int i = 0; i < scenarioTitles.size(); i++) {
			String path = getFilePath(scenarioTitles.get(i));
			if (path != null) {
				paths.add(path);
			} else {
				scenarioTitles.remove(i);
				i -= 1;
			}
		}

		// Each path gets a fresh ScenarioPlayer after the previous one is released, and the last
		// one stays open afterwards. Example: chapter A with tags t1 and t2 adds t1 and t2 to the
		// list, and "A t1" and "A t2" to pendingDescriptions.
		for (int i = 0; i < paths.size(); i++) {
			if (ScenarioPlayer.getInstance() != null) {
				ScenarioPlayer.getInstance().release();
			}
			ScenarioPlayer.init(activity, paths.get(i));
			List<String> lists = ScenarioPlayer.getInstance().getTags();
			for (int j = 0; j < lists.size(); j++) {
				tagsAll.add(lists.get(j));
				pendingDescriptions.add(scenarioTitles.get(i) + " " + lists.get(j));
			}
		}
		return tagsAll;
	}

	/**
	 *サブペインを閉じる。
	 */
	
	final void hidePanel() {
		// Resets the size, drops every child view and clears both ids, so the next selectPane sees
		// no pane open.
		FrameLayout flSubPain = (FrameLayout) debugLayout.findViewById(Id.fl_sub_pain);
		flSubPain.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		flSubPain.removeAllViews();
		flSubPain.invalidate();

		// Asks the VM to collect garbage after the pane's views are dropped.
		System.gc();

		activePaneId = -1;
		selectedIndex = -1;
	}

}
