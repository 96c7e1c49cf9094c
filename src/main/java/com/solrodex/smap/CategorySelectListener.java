package com.solrodex.smap;

import android.view.View;
import android.widget.AdapterView;

/** Fills the bonus list with the photos of the chosen category (all / inviter / invitee). */
final class CategorySelectListener implements AdapterView.OnItemSelectedListener {

	final PhotoBonusActivity activity;

	CategorySelectListener(final PhotoBonusActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.currentCategory = (String) parent.getItemAtPosition(position);
		activity.bonusListView.setAdapter(activity.setBackButton());
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
