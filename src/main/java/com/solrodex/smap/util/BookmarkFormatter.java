/*
 * Builds a one-line label from a bookmark's stored character, title and chapter values. Missing
 * values print as empty.
 */
package com.solrodex.smap.util;

import com.solrodex.smap.constants.AdvVariables;

import org.json.JSONObject;

/** One line describing a bookmark slot, for the choice between device and server saves. */
public final class BookmarkFormatter {

    private BookmarkFormatter() {
    }

    /** "label: character title (chapter n)", or "label: ---" for an empty slot. */
    public static String format(JSONObject bookmark, String label) {
        if (bookmark == null) {
            return label + ": ---";
        }
        // An empty or "0" chapter is left out; label "2", character A, title T and chapter 3 give
        // "2: A T (chapter 3)".
        String chapter = bookmark.optString(AdvVariables.CHAPTER);
        return label + ": " + bookmark.optString("NOW_ADV_CHARACTER") + " "
                + bookmark.optString(AdvVariables.TITLE)
                + (chapter.length() == 0 || chapter.equals("0") ? "" : " (chapter " + chapter + ")");
    }
}
