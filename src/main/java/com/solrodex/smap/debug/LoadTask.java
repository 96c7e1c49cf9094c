/*
 * Runs on the AsyncTask thread pool: the button is disabled on the UI thread, every chapter path
 * is read in the background, and each block text the loader judges long is posted to the loader's
 * handler. The total goes out last, and the button is enabled again.
 */
package com.solrodex.smap.debug;

import android.os.AsyncTask;

import java.util.List;
import java.util.Map;

/**
 * The long-text check: reads every downloaded chapter and reports each text block that wraps
 * past four lines ("chapter label" and the text) to the loader's handler.
 */
final class LoadTask extends AsyncTask<Void, Void, Integer> {
	final DebugTool.ScenarioTextLoader loader;

	LoadTask(final DebugTool.ScenarioTextLoader loader) {
		this.loader = loader;
	}

	@Override
	protected void onPreExecute() {
		// Disabling the button first keeps a second check from starting while this one runs.
		loader.btn.setEnabled(false);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected Integer doInBackground(final Void... params) {
		int found = 0;
		for (String path : loader.getScenarioPaths()) {
			Map<String, Object> data = loader.loadScenarioData(path);
			// The chapter data must hold a List of block tags under "advList", and each tag must
			// be a key of the same map whose value is that block's text.
			for (String tag : (List<String>) data.get("advList")) {
				for (String text : loader.splitScenarioLines(String.valueOf(data.get(tag)))) {
					if (loader.isLongText(text)) {
						found++;
						// Posted from the worker thread; the handler runs on the main looper and
						// appends each line as it comes.
						loader.handler.obtainMessage(0, path + " " + tag + "\n" + text).sendToTarget();
					}
				}
			}
		}
		return found;
	}

	@Override
	protected void onPostExecute(final Integer found) {
		// Queued after every finding on the same handler, so the count is shown last.
		loader.handler.obtainMessage(0, "done: " + found).sendToTarget();
		loader.btn.setEnabled(true);
	}
}
