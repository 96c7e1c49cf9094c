/*
 * Click handler that starts a long-text check: it empties the result text and hands the text view,
 * scroll view and clicked button to a new ScenarioTextLoader.
 */
package com.solrodex.smap.debug;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

/** Start of the long-text check: checks every downloaded chapter. */
final class CheckTextStartListener implements View.OnClickListener {
	final DebugTool tool;
	final TextView text;
	final ScrollView scroll;

	CheckTextStartListener(final DebugTool tool, final TextView text, final ScrollView scroll) {
		this.tool = tool;
		this.text = text;
		this.scroll = scroll;
	}

	@Override
	public void onClick(final View v) {
		text.setText("");
		// The clicked view is cast to Button, so this listener may only be set on a Button.
		tool.new ScenarioTextLoader(text, scroll, (Button) v).startLoading();
	}
}
