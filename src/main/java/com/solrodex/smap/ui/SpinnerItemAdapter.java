/*
 * Uses one row layout for both the closed spinner and its drop-down list, so the items look the
 * same in each.
 */
package com.solrodex.smap.ui;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** A spinner's items, each shown in the given row layout's text view. */
public class SpinnerItemAdapter extends ArrayAdapter<String> {

    public SpinnerItemAdapter(Context context, int layoutId, int textViewId, List<String> items) {
        super(context, layoutId, textViewId, items);
        setDropDownViewResource(layoutId);
    }
}
