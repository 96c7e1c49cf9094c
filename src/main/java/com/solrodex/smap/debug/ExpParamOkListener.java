/*
 * Click handler that stores the typed value under the spinner's selected parameter name in the
 * play state store, then closes the pane.
 */
package com.solrodex.smap.debug;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

/** OK of the exp param pane: sets the chosen parameter to the typed value. */
final class ExpParamOkListener implements View.OnClickListener {
	final DebugTool tool;
	final Spinner keys;
	final EditText value;

	ExpParamOkListener(final DebugTool tool, final Spinner keys, final EditText value) {
		this.tool = tool;
		this.keys = keys;
		this.value = value;
	}

	@Override
	public void onClick(final View v) {
		// The spinner's items must be Strings; the value is kept as text inside the exp_params
		// JSON.
		PreferenceStore.getInstance().setExpParam((String) keys.getSelectedItem(), value.getText().toString());
		tool.hidePanel();
	}
}
