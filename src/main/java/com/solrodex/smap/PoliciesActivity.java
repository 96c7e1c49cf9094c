/*
 * Shows two image buttons under a back header and navigation buttons. Each button gets a drawable,
 * the display width minus 10 with its own margins, and a separate tap listener that is handed this
 * activity.
 */
package com.solrodex.smap;

import android.os.Bundle;
import android.widget.ImageView;

import com.solrodex.sgp.SgpUtility;

public class PoliciesActivity extends SmapBaseActivity {

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(resourceLookup.getLayoutId("policies_activity_layout"));
        setupHeaderWithBack("page_title_policy", null);
        setupNaviButtons();

        final ImageView privavyBtn = (ImageView) findViewById(getResId("privavyBtn"));
        privavyBtn.setImageDrawable(resourceLookup.getDrawable("x04_11_btn_privacy"));
        // Both buttons use the display width minus 10 and the same margin values except the last,
        // which is 2 here and 0 for the terms button.
        setImageWithMargins(privavyBtn, privavyBtn.getDrawable(), SgpUtility.getDisplayWidth(this) - 10,
                new Integer[]{5, 0, 5, 2});
        privavyBtn.setOnClickListener(new PrivacyPolicyOpenListener(this));

        final ImageView termOfUseBtn = (ImageView) findViewById(getResId("termOfUseBtn"));
        termOfUseBtn.setImageDrawable(resourceLookup.getDrawable("x04_11_btn_term"));
        setImageWithMargins(termOfUseBtn, termOfUseBtn.getDrawable(), SgpUtility.getDisplayWidth(this) - 10,
                new Integer[]{5, 0, 5, 0});
        termOfUseBtn.setOnClickListener(new TermOfUseOpenListener(this));
    }

}
