/*
 * Download result handler for the GO list. On success it loads the fetched chapter into a fresh
 * ScenarioPlayer only to read its blocks, releases that player, and finds the first block whose
 * tag matches the label held in tool.pendingText. It then saves the chapter path and that block
 * index, closes the tool and opens the chapter in the activity. On failure it only shows the
 * status and detail.
 */
package com.solrodex.smap.debug;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.SmapBaseActivity;
import com.solrodex.smap.api.BookmarkUploader;
import com.solrodex.smap.constants.AdvVariables;
import com.solrodex.smap.scenario.engine.core.ScenarioPlayer;

import java.util.List;

/**
 * A chapter fetched from the GO list: closes the tool and plays the chapter from the first block
 * of the chosen label (tool.pendingText), saved as the play position that the player resumes at.
 */
final class PurchaseListener implements BookmarkUploader.BookMarkLoadListener {
	final DebugTool tool;

	PurchaseListener(final DebugTool tool) {
		this.tool = tool;
	}

	@Override
	public void onLoaded(final int status, final String path, final String detail) {
		final SmapBaseActivity activity = tool.activity;
		if (activity == null) {
			return;
		}
		if (path == null) {
			SgpUtility.showMessage(activity, "DL失敗: " + status + " " + detail);
			return;
		}
		// Any player already running is released before a new one is made for the fetched chapter.
		if (ScenarioPlayer.getInstance() != null) {
			ScenarioPlayer.getInstance().release();
		}
		ScenarioPlayer.init(activity, path);
		final List<ScenarioPlayer.Block> blocks = ScenarioPlayer.getInstance().getBlocks();
		// This player is only needed to read the block list, so it is released at once.
		ScenarioPlayer.getInstance().release();
		int index = 0;
		// Walks from the end to the start, so the last match kept is the first block with that
		// tag: tags [x, y, x] with label x end at 0.
		for (int i = blocks.size() - 1; i >= 0; i--) {
			if (blocks.get(i).tag.equals(tool.pendingText)) {
				// When no block matches, index stays 0 and play starts from the first block.
				index = i;
			}
		}
		PreferenceStore.getInstance().put(AdvVariables.KEY_CHAPTER_PATH, path);
		// The index is saved as text under the progress key, and the player resumes there after
		// openDbFile.
		PreferenceStore.getInstance().put(AdvVariables.KEY_PROGRESS_COUNT, String.valueOf(index));
		tool.dismiss();
		activity.openDbFile(path);
	}
}
