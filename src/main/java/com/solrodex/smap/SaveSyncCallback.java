/*
 * Reconciles the device's bookmarks with a save fetched from the server. After closing the loading
 * dialog, it treats a side as empty when its list is null, has zero length, or has only empty
 * slots, and sorts the result into four cases. If neither side has data, it does nothing. A
 * one-sided case copies the filled side across: server data goes into BookmarkRepository and the
 * activity, and device data is uploaded. When both sides have data, the same user with a device
 * save no older than the server's keeps local data. Otherwise a dialog lists the server's three
 * slots and lets the user choose LOCAL DATA or SERVER DATA.
 */
package com.solrodex.smap;

import android.app.AlertDialog;

import com.solrodex.smap.api.SaveSyncTask;
import com.solrodex.smap.api.ServerSaveData;
import com.solrodex.smap.api.ServerSaveLoader;
import com.solrodex.smap.scenario.storage.bookmark.BookmarkRepository;
import com.solrodex.smap.util.BookmarkFormatter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ブックマークとがっちゃんこす。
 * ブックマークがローカルとサーバ側で異なっていればユーザに選択させる。
 */
final class SaveSyncCallback implements ServerSaveLoader.SaveDataCallback {
	final LoadBookMarkActivity activity;
	
	SaveSyncCallback(final LoadBookMarkActivity loadBookMarkActivity) {
		this.activity = loadBookMarkActivity;
	}
	
	@Override
	public void onServerSaveFetched(ServerSaveData serverSave) {			
		// The loading dialog is dismissed and cleared before any branch, so every outcome,
		// including the early returns, closes it.
		if (activity.loadingDialog != null) {
			activity.loadingDialog.dismiss();
			activity.loadingDialog = null;
		}		
		
		final BookmarkRepository repo = BookmarkRepository.getInstance();
		// カテゴリー１．ローカルセーブも、サーバーセーブも無し
		if ((activity.bookmarks == null || activity.bookmarks.length() == 0 || activity.isAllSlotsEmpty(activity.bookmarks)) &&
			(serverSave == null || serverSave.getBookmarks() == null || serverSave.getBookmarks().length() == 0 || activity.isAllSlotsEmpty(serverSave.getBookmarks()))) {
			// なにもしない。
			return;
		}
		
		// カテゴリー２．ローカルセーブは無し、サーバーセーブ有り。
		if (activity.bookmarks == null || activity.bookmarks.length() == 0 || activity.isAllSlotsEmpty(activity.bookmarks)) {
			// 上書きしてから設定。
			repo.setBookmarks(serverSave.getBookmarks());
			// serverSave cannot be null here, because the first test failed while the device side
			// is empty, so the server side holds bookmarks.
			repo.setUserId(serverSave.getUserId());
			repo.setSavedTime(String.valueOf(serverSave.getSavedTime()));
			// The activity's list now refers to the server list, so slot taps use the same data as
			// the repository.
			activity.bookmarks = serverSave.getBookmarks();
			activity.refreshBookmarkTexts();
			return;
		}
			
		// カテゴリー３．ローカルセーブ有り、サーバーセーブは無し。
		if (serverSave == null || serverSave.getBookmarks() == null || serverSave.getBookmarks().length() == 0 || activity.isAllSlotsEmpty(serverSave.getBookmarks())) {
			// ローカルのブックマークを送信してから保存する。		
			long lastLog = System.currentTimeMillis();
			// The upload and the stored save time share one timestamp.
			final SaveSyncTask saveSyncTask = new SaveSyncTask(activity);
			saveSyncTask.upload(null, activity.bookmarks, String.valueOf(lastLog));
			// The device save is tagged with the current session's user id, and the both-sided
			// check compares this id with the server's.
			repo.setUserId(SessionInfo.getUserId());
			repo.setBookmarks(activity.bookmarks);
			repo.setSavedTime(String.valueOf(lastLog));
	
			activity.refreshBookmarkTexts();
			return;
		}
	
		// カテゴリー４．ローカルセーブ、サーバーセーブの双方有り。
		
		// アカウントが一致し、セーブがローカルの方が新しいのであれば、とくになにもせず通常通り。
		if (repo.getUserId().equals(serverSave.getUserId())) {
			// This point is reached only when the user ids match. The stored time must be a
			// decimal string, or Long.parseLong throws. Example: local 1700 against server 1500
			// keeps local data, while local 1500 against server 1700 falls through to the dialog.
			final long serverTime = serverSave.getSavedTime();
			final long localTime = Long.parseLong(repo.getSavedTime());
			
			// Equal times count as the device being current.
			if(localTime >= serverTime) {
				activity.refreshBookmarkTexts();
				return;
			}
		}
			
		// アカウント非一致、あるいはサーバーセーブが新しい場合、ユーザーに選択させる。
		StringBuffer sb = new StringBuffer();
		
		String str = null;
		
		// サーバー値の文字列化
		try {
			// isNull is also true past the end of the array, so a list shorter than three slots
			// still yields three lines, with missing slots passed to BookmarkFormatter as null.
			// The slots are labelled 1 to 3 in the text.
			final JSONObject json1 = (serverSave.getBookmarks().isNull(0) == true) ? null : serverSave.getBookmarks().getJSONObject(0);
			final JSONObject json2 = (serverSave.getBookmarks().isNull(1) == true) ? null : serverSave.getBookmarks().getJSONObject(1);
			final JSONObject json3 = (serverSave.getBookmarks().isNull(2) == true) ? null : serverSave.getBookmarks().getJSONObject(2);
			
			str = BookmarkFormatter.format(json1, "1");
			sb.append(str);
			sb.append("\n");
			
			str = BookmarkFormatter.format(json2, "2");
			sb.append(str);
			sb.append("\n");
			
			str = BookmarkFormatter.format(json3, "3");
			sb.append(str);
			sb.append("\n");
		} catch (JSONException e) {
			// On a JSON error the lines built so far stay in sb, and the dialog is still shown.
			e.printStackTrace();
		}
		
		AlertDialog.Builder adoptAllDK = new AlertDialog.Builder(activity);
		adoptAllDK.setTitle("Another Device's Save Detected");
		adoptAllDK.setMessage("Server Saved Bookmarks are Following.\n\n" + sb.toString());
		
		// Both choice listeners reach the activity through this callback. The server save is
		// handed to the second listener, so it can be adopted if chosen.
		adoptAllDK.setPositiveButton("LOCAL DATA", new LocalDataChoiceListener(this));
		adoptAllDK.setNegativeButton("SERVER DATA", new ServerDataChoiceListener(this, serverSave));
		
		adoptAllDK.show();
		}
	
}
