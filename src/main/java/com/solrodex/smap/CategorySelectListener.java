/*
 * Spinner listener for PhotoBonusActivity. It stores the picked category string and replaces the
 * bonus list's adapter with a newly built one.
 */
package com.solrodex.smap;

import android.view.View;
import android.widget.AdapterView;

/** A category picked in the photo bonus spinner: lists that category's photos. */
final class CategorySelectListener implements AdapterView.OnItemSelectedListener {
	final PhotoBonusActivity activity;

	CategorySelectListener(final PhotoBonusActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
		// The category is stored before createBonusAdapter runs, and each pick builds a fresh
		// adapter.
		activity.currentCategory = (String) parent.getItemAtPosition(position);
		activity.bonusListView.setAdapter(activity.createBonusAdapter());
	}

	@Override
	public void onNothingSelected(final AdapterView<?> parent) {
	}
}
