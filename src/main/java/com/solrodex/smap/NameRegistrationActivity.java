/*
 * Collects the player's first and last name and records them. onCreate sizes the title, label and
 * button images to the screen, prefills both fields from resources and wires the register button.
 * registerName stores the name in ScenarioSettings, sets the isCommonPrologue flag, grants
 * incentives "1" and "2", opens PrologueEndInfoActivity and finishes this screen.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.debug.PreferenceStore;
import com.solrodex.smap.scenario.ScenarioSettings;
import com.solrodex.smap.api.IncentiveSender;

/**
 * 名前登録画面
 */
public class NameRegistrationActivity extends SmapBaseActivity {

    public void registerName() {

        PreferenceStore pref = PreferenceStore.getInstance();

        // The fields are read as typed, so empty strings pass through to setName unchanged.
        String firstName = ((EditText) findViewById(getResId("firstNameText"))).getText().toString();
        String lastName = ((EditText) findViewById(getResId("lastNameText"))).getText().toString();
        // ScenarioSetting更新
        ScenarioSettings.getInstance().setName(firstName, lastName);
        // フラグの更新
        pref.putValue("isCommonPrologue", "true");
        // The flag is written twice, through putValue and putValuePersistent, so both paths of
        // PreferenceStore hold "true".
        pref.putValuePersistent("isCommonPrologue", "true");

        // インセンティブ付与処理を行う
        IncentiveSender sender = new IncentiveSender(this);
        // Each grant gets its own System.currentTimeMillis call, so the two times can differ by a
        // few milliseconds.
        sender.grant("1", System.currentTimeMillis());
        sender.grant("2", System.currentTimeMillis());

        // prologueEnd_info画面
        startActivity(new Intent(getApplicationContext(),
                PrologueEndInfoActivity.class));
        // finish removes this screen from the back stack, so back from the prologue end screen
        // does not return to name entry.
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = true;
        // Only the back release is taken over and sent to handleBackKey; everything else goes to
        // super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {

            handleBackKey();
            ret = false;

        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceLookup.getLayoutId("name_registration_activity_layout"));

        int screenWidth = SgpUtility.getDisplayWidth(NameRegistrationActivity.this);

        ImageView nameRegText = (ImageView) findViewById(getResId("titleView"));
        nameRegText.setImageDrawable(ResourceLookup.getDrawable("x01_09_text_00"));
        setImage(nameRegText, nameRegText.getDrawable(), screenWidth);

        int marginMin = 10;
        // Each label gets 30% of the screen width, so 720 gives 216.
        int textWidth = (int)(screenWidth * 3F / 10);

        ImageView firstName = (ImageView) findViewById(getResId("firstNameView"));
        firstName.setImageDrawable(ResourceLookup.getDrawable("x01_09_first_name"));
        setImageLayout(firstName, firstName.getDrawable(), textWidth, new Integer[]{0, 30, 0, marginMin}, 3);

        ImageView lastName = (ImageView) findViewById(getResId("lastNameView"));
        lastName.setImageDrawable(ResourceLookup.getDrawable("x01_09_last_name"));
        setImageLayout(lastName, lastName.getDrawable(), textWidth, new Integer[]{0, 20, 0, marginMin}, 3);

        ImageView maxLength = (ImageView) findViewById(getResId("maxlengthView"));
        maxLength.setImageDrawable(ResourceLookup.getDrawable("x01_09_text_01"));
        setImageWithMargins(maxLength, maxLength.getDrawable(), screenWidth, new Integer[]{0, 20, 0, 20});

        // EditText.firstNameText
        EditText firstNameText = (EditText) findViewById(getResId("firstNameText"));
        // Both fields start with default names from resources, and registerName uses them if they
        // are left unedited.
        firstNameText.setText(ResourceLookup.getString("first_name"));
        firstNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleTextSize());

        // EditText.lastNameText
        EditText lastNameText = (EditText) findViewById(getResId("lastNameText"));
        lastNameText.setText(ResourceLookup.getString("last_name"));
        lastNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleTextSize());


        ImageView regBtn = (ImageView) findViewById(getResId("iv_regist_btn"));
        regBtn.setImageDrawable(ResourceLookup.getDrawable("x01_09_btn_registration"));
        setImageWithMargins(regBtn, regBtn.getDrawable(), screenWidth, new Integer[]{10, 50, 10, 20});
        regBtn.setOnClickListener(new RegisterButtonClickListener(this));

        // IMEが下がるように変更
        Window w = getWindow();
        // Keeps the soft keyboard hidden when the window gains focus.
        w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
