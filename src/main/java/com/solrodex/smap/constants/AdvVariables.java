/*
 * Names the keys under which the scenario player's state is saved, both as string constants and as
 * numbered key sets built from a prefix. Several constants are aliases of one string, so writing
 * through any of them changes the same stored value. Numbered keys always start at 1, not 0.
 */
package com.solrodex.smap.constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of the scenario state kept in PreferenceStore and in bookmarks. The current story is
 * one set of keys: the title and chapter that My page and bookmarks show are the ones the
 * overwrite dialog names.
 */
public final class AdvVariables {

    /** Key of the current chapter in the meta data (DataManager.getChapterInfo). */
    public static final String NOW_ADV_KEY = "NOW_ADV_KEY";
    /**
     * NOW_ADV_TITLE, TITLE and KEY_ADV_NAME are one key, "NOW_ADV_TITLE", so changing this string
     * changes all three.
     */
    public static final String NOW_ADV_TITLE = "NOW_ADV_TITLE";
    /**
     * CHAPTER and KEY_CHAPTER_NO share this key, "NOW_ADV_CHAPTER", in the same way.
     */
    public static final String NOW_ADV_CHAPTER = "NOW_ADV_CHAPTER";
    public static final String TITLE = NOW_ADV_TITLE;
    public static final String CHAPTER = NOW_ADV_CHAPTER;
    public static final String KEY_ADV_NAME = NOW_ADV_TITLE;
    /** Chapter number; "0" is a prologue. */
    public static final String KEY_CHAPTER_NO = NOW_ADV_CHAPTER;
    /** File path of the chapter being played. */
    public static final String KEY_CHAPTER_PATH = "NOW_ADV_PATH";

    public static final String KEY_ADV_SYNTAX = "ADV_SYNTAX";
    public static final String KEY_ADV_SYNTAX_STATE = "ADV_SYNTAX_STATE";
    public static final String KEY_BACKGROUND_COLOR = "ADV_BACKGROUND_COLOR";
    public static final String KEY_PROGRESS_FLAG = "ADV_PROGRESS_FLAG";
    public static final String KEY_PROGRESS_COUNT = "ADV_PROGRESS_COUNT";
    public static final String KEY_PROGRESS_STATE = "ADV_PROGRESS_STATE";
    public static final String KEY_TALK_NAME = "ADV_TALK_NAME";
    public static final String KEY_TALK_TEXT = "ADV_TALK_TEXT";
    public static final String KEY_TALK_VOICE = "ADV_TALK_VOICE";
    public static final String KEY_TALK_IMAGE = "ADV_TALK_IMAGE";
    public static final String KEY_TALK_STATE = "ADV_TALK_STATE";

    public static final String ADV_STATE_KEY_1 = "ADV_STATE_1";
    /** A bookmark restores ADV_STATE_KEY_1 (the chapter's request, "name=<file>") to 12; 2 is the block reached. */
    public static final String ADV_STATE_KEY_2 = KEY_PROGRESS_COUNT;
    /**
     * ADV_STATE_KEY_2 above is not "ADV_STATE_2" but the same key as KEY_PROGRESS_COUNT; the
     * numbered strings resume here at 3.
     */
    public static final String ADV_STATE_KEY_3 = "ADV_STATE_3";
    public static final String ADV_STATE_KEY_4 = "ADV_STATE_4";
    public static final String ADV_STATE_KEY_5 = "ADV_STATE_5";
    public static final String ADV_STATE_KEY_6 = "ADV_STATE_6";
    public static final String ADV_STATE_KEY_7 = "ADV_STATE_7";
    public static final String ADV_STATE_KEY_8 = "ADV_STATE_8";
    public static final String ADV_STATE_KEY_9 = "ADV_STATE_9";
    public static final String ADV_STATE_KEY_10 = "ADV_STATE_10";
    public static final String ADV_STATE_KEY_11 = "ADV_STATE_11";
    public static final String ADV_STATE_KEY_12 = "ADV_STATE_12";

    /**
     * Each array holds four keys numbered from 1, from "ADV_CHOICE_TEXT_1" to "ADV_CHOICE_TEXT_4",
     * so index 0 maps to suffix 1 and there is no key for a fifth entry.
     */
    public static final String[] CHOICE_TEXT_KEYS = keys("ADV_CHOICE_TEXT_", 4);
    public static final String[] CHOICE_JUMP_KEYS = keys("ADV_CHOICE_JUMP_", 4);
    public static final String[] CHOICE_FLAG_KEYS = keys("ADV_CHOICE_FLAG_", 4);
    public static final String[] CHOICE_PARAM_KEYS = keys("ADV_CHOICE_PARAM_", 4);
    public static final String[] CHOICE_RESULT_KEYS = keys("ADV_CHOICE_RESULT_", 4);

    /**
     * Three keys per sound channel, such as "ADV_BGM1_1" to "ADV_BGM1_3".
     */
    public static final String[] BGM1_KEYS = keys("ADV_BGM1_", 3);
    public static final String[] BGM2_KEYS = keys("ADV_BGM2_", 3);
    public static final String[] SE1_KEYS = keys("ADV_SE1_", 3);
    public static final String[] SE2_KEYS = keys("ADV_SE2_", 3);
    public static final String[] VOICE_KEYS = keys("ADV_VOICE_", 3);

    /** Screen width in pixels, set by the scenario player (480 is scale 1). */
    public static int screenWidth = 480;

    private AdvVariables() {
    }

    /**
     * Suffixes run from 1 to count, so index i holds prefix + (i + 1).
     */
    private static String[] keys(String prefix, int count) {
        String[] keys = new String[count];
        for (int i = 0; i < count; i++) {
            keys[i] = prefix + (i + 1);
        }
        return keys;
    }

    /**
     * Unlike the fixed arrays, this returns a new list on each call, so callers may change it; a
     * layerCount of 0 or less gives an empty list. For example, layerKeys("ADV_IMAGE_", 2) gives
     * ["ADV_IMAGE_1", "ADV_IMAGE_2"].
     */
    private static List<String> layerKeys(String prefix, int layerCount) {
        List<String> keys = new ArrayList<String>();
        for (int i = 0; i < layerCount; i++) {
            keys.add(prefix + (i + 1));
        }
        return keys;
    }

    /**
     * The layer getters share layerKeys and differ only in prefix, so lists built for the same
     * layerCount line up by index: getImageKeys(3).get(0) and getVisibleKeys(3).get(0) both end in
     * "_1".
     */
    public static List<String> getImageKeys(int layerCount) {
        return layerKeys("ADV_IMAGE_", layerCount);
    }

    public static List<String> getTalkTextKeys(int layerCount) {
        return layerKeys("ADV_LAYER_TEXT_", layerCount);
    }

    public static List<String> getClearFlagKeys(int layerCount) {
        return layerKeys("ADV_CLEAR_FLAG_", layerCount);
    }

    public static List<String> getDeferredValueKeys(int layerCount) {
        return layerKeys("ADV_DEFERRED_", layerCount);
    }

    public static List<String> getVisibleKeys(int layerCount) {
        return layerKeys("ADV_VISIBLE_", layerCount);
    }

    public static List<String> getFollowSeKeys(int layerCount) {
        return layerKeys("ADV_FOLLOW_SE_", layerCount);
    }

    public static List<String> getFollowVoiceKeys(int layerCount) {
        return layerKeys("ADV_FOLLOW_VOICE_", layerCount);
    }
}
