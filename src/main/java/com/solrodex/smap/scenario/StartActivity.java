package com.solrodex.smap.scenario;

import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrodex.smap.SmapBaseActivity;
import com.solrodex.smap.constants.AdvVariables;
import com.solrodex.smap.debug.PreferenceStore;
import com.solrodex.smap.scenario.engine.core.ScenarioPlayer;

import java.io.File;
import java.util.List;

/**
 * Plays a chapter file (extra "db_file_path"; without it, the common prologue under
 * filesDir/prologue/): shows its text blocks one at a time, speaker and text, and goes to the
 * next on a tap. The chapter is recorded as the story in progress; at its end, My page.
 */
public class StartActivity extends SmapBaseActivity {

    private List<ScenarioPlayer.Block> blocks;
    private int index;
    private TextView nameView;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("db_file_path");
        if (path == null) {
            path = new File(getFilesDir(), "prologue/common_prologue").getPath();
        }
        if (ScenarioPlayer.getInstance() != null) {
            ScenarioPlayer.getInstance().release();
        }
        ScenarioPlayer.init(this, path);
        ScenarioPlayer player = ScenarioPlayer.getInstance();
        blocks = player.getBlocks();

        PreferenceStore store = PreferenceStore.getInstance();
        store.put(AdvVariables.KEY_CHAPTER_PATH, path);
        store.put(AdvVariables.NOW_ADV_KEY, player.getInfo("key"));
        store.put(AdvVariables.NOW_ADV_TITLE, player.getInfo("title"));
        store.put(AdvVariables.NOW_ADV_CHAPTER, player.getInfo("chapter"));
        store.put("NOW_ADV_CHARACTER", player.getInfo("character"));
        ScenarioSettings.getInstance().setPlaying(true);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        nameView = new TextView(this);
        textView = new TextView(this);
        layout.addView(nameView);
        layout.addView(textView);
        setContentView(layout);
        showBlock();
    }

    private void showBlock() {
        if (index < blocks.size()) {
            nameView.setText(blocks.get(index).name);
            textView.setText(blocks.get(index).text);
        }
    }

    /** A tap shows the next block; after the last one the chapter ends and My page opens. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            index++;
            if (index < blocks.size()) {
                showBlock();
            } else {
                ScenarioSettings.getInstance().setPlaying(false);
                ScenarioPlayer.getInstance().release();
                startMypage(null);
                finish();
            }
        }
        return true;
    }
}
