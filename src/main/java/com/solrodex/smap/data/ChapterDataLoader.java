/*
 * Opens a chapter file read-only as an SQLite database and sorts its info rows: those keyed title
 * into chapter names, those keyed character into character names. load always replaces the shared
 * instance, even when the file cannot be read, so getInstance then gives a loader with empty
 * lists; it is null only before the first load or after release.
 */
package com.solrodex.smap.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the names a chapter file holds: its chapter title(s) and character(s), from the file's
 * info table ("title" and "character" rows).
 */
public final class ChapterDataLoader {

    private static ChapterDataLoader instance;

    private final List<String> chapterNames = new ArrayList<String>();
    private final List<String> characterNames = new ArrayList<String>();

    private ChapterDataLoader() {
    }

    public static ChapterDataLoader getInstance() {
        return instance;
    }

    /** Loads the chapter file at the given path; a file that cannot be read gives no names. */
    public static void load(Context context, String path) {
        // A fresh loader on every call, so names from an earlier file never carry over.
        ChapterDataLoader loader = new ChapterDataLoader();
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
            Cursor c = db.rawQuery("SELECT key, value FROM info WHERE key IN (?, ?)",
                    new String[] {"title", "character"});
            // Rows come in whatever order the query yields; each goes to the list its key selects,
            // so several titles or characters are all kept.
            while (c.moveToNext()) {
                (c.getString(0).equals("title") ? loader.chapterNames : loader.characterNames)
                        .add(c.getString(1));
            }
            c.close();
            db.close();
        } catch (RuntimeException e) {
            // not a chapter file: no names
        }
        // Set after the try, so a failed read still publishes an empty loader.
        instance = loader;
    }

    public void release() {
        chapterNames.clear();
        characterNames.clear();
        instance = null;
    }

    public List<String> getChapterNames() {
        return chapterNames;
    }

    public List<String> getCharacterNames() {
        return characterNames;
    }
}
