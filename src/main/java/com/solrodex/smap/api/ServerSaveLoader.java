/*
 * Lets screens fetch the server save without depending on how it is fetched; callers get the
 * result only through the callback.
 */
package com.solrodex.smap.api;

/** Fetches the bookmarks saved on the server; BookmarkLoader does it. */
public interface ServerSaveLoader {

    /** Told the server's save, or null when there is none or it could not be had. */
    interface SaveDataCallback {
        void onServerSaveFetched(ServerSaveData serverSave);
    }

    void load(SaveDataCallback callback);
}
