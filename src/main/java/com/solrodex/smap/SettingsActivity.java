/*
 * Builds the settings screen. onCreate sets the layout, fills each title, divider and button image
 * from named resources, and prefills the first and last name fields from the ScenarioSettings
 * singleton. It also binds the three speed buttons and the on/off buttons to one shared
 * SettingsOptionClickListener. updateSpeedButtons and updateAutoPlayButtons redraw those two
 * groups from the current ScenarioSettings values, and onCreate calls them last, once every view
 * is bound. Both are final and package-visible, so code elsewhere in the package can call them
 * again to redraw the buttons from the stored settings.
 */
package com.solrodex.smap;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.scenario.ScenarioSettings;

/**
 * resourceLookup, context, getResId and the setImage helpers used throughout are not declared
 * here, so they come from the SmapBaseActivity hierarchy.
 */
public class SettingsActivity extends SmapBaseActivity {

	/**
	 * Assigned in onCreate and null until then, so updateSpeedButtons and updateAutoPlayButtons
	 * must not run before onCreate has bound these views.
	 */
	private ImageView normalSpeedView, fastSpeedView, fullSpeedView;
	private ImageView onButton, offButton;
	/**
	 * View ids are looked up by resource name in onCreate and stay 0 until then; unlike the view
	 * fields they are package-visible, not private.
	 */
	int normalBtnId, fastBtnId, fullBtnId;
	int onBtnId, offBtnId;

	/**
	 * Built when the instance is constructed, before onCreate runs, so it receives this activity
	 * while the view fields are still null. A single listener instance serves all five option
	 * buttons.
	 */
	private View.OnClickListener clickListener = new SettingsOptionClickListener(this);

	/**
	 * Updates the speed buttons to match the current speed mode.
	 */
	final void updateSpeedButtons() {
		// Reads the mode from the ScenarioSettings singleton on every call instead of caching it.
		// A null mode would throw NullPointerException at the enum switch, so getSpeedMode must
		// return a value.
		ScenarioSettings.SpeedMode speedType = ScenarioSettings.getInstance().getSpeedMode();
		
		// Each case sets exactly one of the three buttons to its on image. A mode with no case
		// falls to default and leaves the images as they were.
		switch (speedType){
		case Normal:
			normalSpeedView.setImageResource(resourceLookup.getIdentifier("x04_05_btn_normal_on", "drawable"));
			fastSpeedView.setImageResource(resourceLookup.getIdentifier("x04_05_btn_fast_off", "drawable"));
			fullSpeedView.setImageResource(resourceLookup.getIdentifier("x04_05_btn_full_off", "drawable"));
			// Sizing must follow the three setImageResource calls because it reads getDrawable,
			// and swapping the order would size the previous image. Each button gets a quarter of
			// the display width by integer division, e.g. 1080 px → 270 px, with margin array {0,
			// 5, 0, 5}.
			setImageWithMargins(normalSpeedView, normalSpeedView.getDrawable(), SgpUtility.getDisplayWidth(context)/4 ,new Integer[] {0, 5, 0, 5});
			setImageWithMargins(fastSpeedView, fastSpeedView.getDrawable(), SgpUtility.getDisplayWidth(context)/4,new Integer[] {0, 5, 0, 5});
			setImageWithMargins(fullSpeedView, fullSpeedView.getDrawable(), SgpUtility.getDisplayWidth(context)/4,new Integer[] {0, 5, 0, 5});
			break;
		case Fast:
			normalSpeedView.setImageResource(resourceLookup.getIdentifier("x04_05_btn_norma_off", "drawable"));
			fastSpeedView.setImageResource(resourceLookup.getIdentifier("x04_05_btn_fast_on", "drawable"));
			fullSpeedView.setImageResource(resourceLookup.getIdentifier("x04_05_btn_full_off", "drawable"));
			setImageWithMargins(normalSpeedView, normalSpeedView.getDrawable(), SgpUtility.getDisplayWidth(context)/4,new Integer[] {0, 5, 0, 5});
			setImageWithMargins(fastSpeedView, fastSpeedView.getDrawable(), SgpUtility.getDisplayWidth(context)/4,new Integer[] {0, 5, 0, 5});
			setImageWithMargins(fullSpeedView, fullSpeedView.getDrawable(), SgpUtility.getDisplayWidth(context)/4,new Integer[] {0, 5, 0, 5});
			break;
		// Batch mode is the one shown by the full button's on image.
		case Batch:
			normalSpeedView.setImageResource(resourceLookup.getIdentifier("x04_05_btn_norma_off", "drawable"));
			fastSpeedView.setImageResource(resourceLookup.getIdentifier("x04_05_btn_fast_off", "drawable"));
			fullSpeedView.setImageResource(resourceLookup.getIdentifier("x04_05_btn_full_on", "drawable"));
			setImageWithMargins(normalSpeedView, normalSpeedView.getDrawable(), SgpUtility.getDisplayWidth(context) / 4,new Integer[] {0, 5, 0, 5});
			setImageWithMargins(fastSpeedView, fastSpeedView.getDrawable(), SgpUtility.getDisplayWidth(context) / 4,new Integer[] {0, 5, 0, 5});
			setImageWithMargins(fullSpeedView, fullSpeedView.getDrawable(), SgpUtility.getDisplayWidth(context) / 4,new Integer[] {0, 5, 0, 5});
			break;
		default:
			break;
		}
	}

	/**
	 * Updates the on/off buttons to match the current auto play mode.
	 */
	final void updateAutoPlayButtons() {
		// Same rule as the speed group: the mode is read fresh each call, and a null mode would
		// throw at the switch.
		ScenarioSettings.AutoPlayMode playType = ScenarioSettings.getInstance().getAutoPlayMode();

		switch (playType){
		case On:
			onButton.setImageResource(resourceLookup.getIdentifier("x04_05_btn_on_on", "drawable"));
			offButton.setImageResource(resourceLookup.getIdentifier("x04_05_btn_off_off", "drawable"));
			// Both buttons are sized after their images are set, each to a third of the display
			// width, e.g. 1080 px → 360 px.
			setImageWithMargins(onButton, onButton.getDrawable(), SgpUtility.getDisplayWidth(context) / 3,new Integer[] {0, 5, 0, 5});
			setImageWithMargins(offButton, offButton.getDrawable(), SgpUtility.getDisplayWidth(context) / 3,new Integer[] {0, 5, 0, 5});
			break;

		case Off:
			onButton.setImageResource(resourceLookup.getIdentifier("x04_05_btn_on_off", "drawable"));
			offButton.setImageResource(resourceLookup.getIdentifier("x04_05_btn_off_on", "drawable"));
			setImageWithMargins(onButton, onButton.getDrawable(), SgpUtility.getDisplayWidth(context) / 3,new Integer[] {0, 5, 0, 5});
			setImageWithMargins(offButton, offButton.getDrawable(), SgpUtility.getDisplayWidth(context) / 3,new Integer[] {0, 5, 0, 5});
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		// These ids depend only on resource names, so they can be resolved before setContentView;
		// only the findViewById calls below need the layout.
		normalBtnId = resourceLookup.getIdentifier("iv_nomal_btn", "id");
		fastBtnId = resourceLookup.getIdentifier("iv_fast_btn", "id");
		fullBtnId = resourceLookup.getIdentifier("iv_full_btn", "id");
		onBtnId = resourceLookup.getIdentifier("iv_on_btn", "id");
		offBtnId = resourceLookup.getIdentifier("iv_off_btn", "id");

		// Must run before any findViewById, since those calls search this layout.
		setContentView(resourceLookup.getLayoutId("settings_activity_layout"));
		setupHeaderWithBack("page_title_setting", null);
		setupNaviButtons();
		// Keeps the soft keyboard hidden on entry, even though the name EditTexts below could take
		// focus.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		ImageView speedTitleView= (ImageView) findViewById(getResId("iv_speed_title"));
		speedTitleView.setImageDrawable(resourceLookup.getDrawable("x04_05_text_00"));
		// Title images get the display width less 24 px, e.g. 1080 → 1056, with margins {0, 20, 0,
		// 20}. The other section titles below use the same width.
		setImageWithMargins(speedTitleView, speedTitleView.getDrawable(), SgpUtility.getDisplayWidth(context) - 24 ,new Integer[] {0, 20, 0, 20});

		// sectionLine1
		ImageView sectionLine1 = (ImageView) findViewById(getResId("line1"));
		sectionLine1.setImageDrawable(resourceLookup.getDrawable("x04_05_line"));


		ImageView bgmtitleView= (ImageView) findViewById(getResId("iv_bgm_title"));
		bgmtitleView.setImageDrawable(resourceLookup.getDrawable("x04_05_text_01"));
		setImageWithMargins(bgmtitleView, bgmtitleView.getDrawable(), SgpUtility.getDisplayWidth(context) - 24 ,new Integer[] {0, 20, 0, 20});

		// speed setting
		normalSpeedView = (ImageView) findViewById(normalBtnId);
		fastSpeedView = (ImageView) findViewById(fastBtnId);
		fullSpeedView = (ImageView) findViewById(fullBtnId);

		onButton  = (ImageView) findViewById(onBtnId);
		offButton = (ImageView) findViewById(offBtnId);

		// Binding these five fields here meets the precondition of the two update methods called
		// at the end of onCreate.
		normalSpeedView.setOnClickListener(clickListener);
		fastSpeedView.setOnClickListener(clickListener);
		fullSpeedView.setOnClickListener(clickListener);
		onButton.setOnClickListener(clickListener);
		offButton.setOnClickListener(clickListener);

		((LinearLayout)findViewById(resourceLookup.getIdentifier("layout_link_your_accounts", "id"))).setVisibility(View.GONE);
		((LinearLayout)findViewById(resourceLookup.getIdentifier("layout_use_other_account", "id"))).setVisibility(View.GONE);

		ImageView sectionLine2 = (ImageView) findViewById(getResId("line2"));
		sectionLine2.setImageDrawable(resourceLookup.getDrawable("x04_05_line"));

		ImageView nametitleView= (ImageView) findViewById(getResId("iv_name_title"));
		nametitleView.setImageDrawable(resourceLookup.getDrawable("x04_05_text_02"));
		setImageWithMargins(nametitleView, nametitleView.getDrawable(), SgpUtility.getDisplayWidth(context) - 24 ,new Integer[] {0, 20, 0, 20});

		ImageView firstNameView= (ImageView) findViewById(getResId("firstNameView"));
		firstNameView.setImageDrawable(resourceLookup.getDrawable("x04_05_first_name"));
		setImageWithMargins(firstNameView, firstNameView.getDrawable(), SgpUtility.getDisplayWidth(context) - 24 ,new Integer[] {0, 20, 0, 10});

		ImageView lastNameView= (ImageView) findViewById(getResId("lastNameView"));
		lastNameView.setImageDrawable(resourceLookup.getDrawable("x04_05_last_name"));
		setImageWithMargins(lastNameView, lastNameView.getDrawable(), SgpUtility.getDisplayWidth(context) - 24 ,new Integer[] {0, 20, 0, 10});

		// firstName
		EditText firstNameEdit = (EditText) findViewById(resourceLookup.getIdentifier("edt_txt_first_name", "id"));
		// Prefilled from the stored first name. The size unit is COMPLEX_UNIT_PX, so the
		// getTitleTextSize value is taken as pixels, not sp.
		firstNameEdit.setText(ScenarioSettings.getInstance().getFirstName());
		firstNameEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getTitleTextSize());
		applyEditTextMargins(firstNameEdit);


		// lastName
		EditText lastNameEdit = (EditText) findViewById(resourceLookup.getIdentifier("edt_txt_last_name", "id"));
		lastNameEdit.setText(ScenarioSettings.getInstance().getLastName());
		lastNameEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getTitleTextSize());
		applyEditTextMargins(lastNameEdit);

		ImageView maxlength= (ImageView) findViewById(getResId("maxlengthView"));
		maxlength.setImageDrawable(resourceLookup.getDrawable("x04_05_text_03"));
		setImageWithMargins(maxlength, maxlength.getDrawable(), SgpUtility.getDisplayWidth(context) - 24 ,new Integer[] {0, 10, 0, 20});

		// btn
		ImageView changeBtn = (ImageView) findViewById(resourceLookup.getIdentifier("iv_change_btn", "id"));
		changeBtn.setImageDrawable(resourceLookup.getDrawable("x04_05_btn_change"));
		// NameChangeClickListener gets this activity. Nothing in onCreate reads back or saves what
		// is typed in the two EditTexts.
		changeBtn.setOnClickListener(new NameChangeClickListener(this));
		// Half the display width, e.g. 1080 → 540 px.
		setImageWithMargins(changeBtn, changeBtn.getDrawable(), SgpUtility.getDisplayWidth(context) / 2 ,new Integer[] {0, 20, 0, 20});

		ImageView sectionLine3 = (ImageView) findViewById(getResId("line3"));
		sectionLine3.setImageDrawable(resourceLookup.getDrawable("x04_05_line"));

		ImageView linkaccountstitleView= (ImageView) findViewById(getResId("iv_link_accounts_title"));
		linkaccountstitleView.setImageDrawable(resourceLookup.getDrawable("x04_05_text_04"));
		setImageWithMargins(linkaccountstitleView, linkaccountstitleView.getDrawable(), SgpUtility.getDisplayWidth(context) - 24 ,new Integer[] {0, 20, 0, 20});

		// This button and the use-other-account button below are still filled and wired, but their
		// containing layouts were set to GONE above, so neither is shown.
		ImageView linkyouraccountsBtn = (ImageView) findViewById(getResId("iv_linkyouraccounts_btn"));
		linkyouraccountsBtn.setImageDrawable(resourceLookup.getDrawable("x04_05_btn_linkyouraccounts"));
		linkyouraccountsBtn.setOnClickListener(new SettingsUnimplementedClickListener(this));
		// Display width less 120 px, e.g. 1080 → 960, narrower than the 24 px inset of the titles.
		setImageWithMargins(linkyouraccountsBtn, linkyouraccountsBtn.getDrawable(), SgpUtility.getDisplayWidth(context) - 120 ,new Integer[] {0, 20, 0, 20});

		ImageView sectionLine4 = (ImageView) findViewById(getResId("line4"));
		sectionLine4.setImageDrawable(resourceLookup.getDrawable("x04_05_line"));

		ImageView useAccountTitleView= (ImageView) findViewById(getResId("id_use_account_title"));
		useAccountTitleView.setImageDrawable(resourceLookup.getDrawable("x04_05_text_05"));
		setImageWithMargins(useAccountTitleView, useAccountTitleView.getDrawable(), SgpUtility.getDisplayWidth(context) - 24 ,new Integer[] {0, 20, 0, 20});

		ImageView useotheraccountBtn = (ImageView) findViewById(getResId("iv_useotheraccount_btn"));
		useotheraccountBtn.setImageDrawable(resourceLookup.getDrawable("x04_05_btn_useotheraccount"));
		useotheraccountBtn.setOnClickListener(new SettingsPlaceholderClickListener(this));
		setImageWithMargins(useotheraccountBtn, useotheraccountBtn.getDrawable(), SgpUtility.getDisplayWidth(context) - 120 ,new Integer[] {0, 20, 0, 20});


		// Hides the BGM section only when isSoundTypeOn() returns false. Its contents are still
		// set up above, just not shown.
		if (isSoundTypeOn() == false) {
			((LinearLayout)findViewById(resourceLookup.getIdentifier("layout_bgm", "id"))).setVisibility(View.GONE);
		}

		// Runs after every view field is bound, as the update methods require; the two calls set
		// the button images and sizes from ScenarioSettings.
		updateSpeedButtons();
		updateAutoPlayButtons();
	}


}
