/*
 * onCreate loads the character's stills from DataManager, sets the cache path and the row tap
 * listener, and then starts a download for each still whose file is missing. Each finished
 * download invalidates the list, so visible rows redraw and load their thumbnails from disk.
 * onResume sets a new StillAdapter over the same stills list. AlbumStillClickListener reads
 * stillDir to ignore taps on stills whose files are not there yet.
 */
package com.solrodex.smap;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrodex.sgp.SgpHttp;
import com.solrodex.smap.data.DataManager;
import com.solrodex.smap.debug.ImageLoader;
import com.solrodex.smap.entity.AlbumStill;
import com.solrodex.smap.ui.UnreadImageView;

import java.io.File;
import java.util.List;

/**
 * A character's album stills (extra "characterId"), one row each with its thumbnail, title and
 * unread mark. The still images are fetched from the server ("r2/still/get/") into
 * cacheDir/stillCache/, where the enlarged view reads them.
 */
public class PhotoDetailActivity extends SmapBaseActivity {

	ListView photoListView;
	/**
	 * Loaded once in onCreate and shared by the downloads and every adapter built on resume.
	 */
	List<AlbumStill> stills;
	/**
	 * Ends with a slash; file names are resolved against it with new File(stillDir, name) here and
	 * in the tap listener.
	 */
	String stillDir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceLookup.getLayoutId("photo_detail_activity_layout"));
		String characterId = getIntent().getStringExtra("characterId");
		setupHeaderWithBack("page_title_photo_detail",
				new String[] {DataManager.getInstance().getCharacterName(characterId)});

		stills = DataManager.getInstance().getAlbumStills(characterId);
		// The app cache can be cleared by the system, so stills may have to be fetched again on a
		// later visit.
		stillDir = getCacheDir().getAbsolutePath() + "/stillCache/";
		photoListView = (ListView) findViewById(getResId("lv_photo"));
		photoListView.setOnItemClickListener(new AlbumStillClickListener(this));
		// Runs after photoListView is set, because each download callback invalidates it.
		fetchStills();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilt on every resume, so the unread marks follow what has been seen.
		photoListView.setAdapter(new StillAdapter());
	}

	/** Fetches the stills not yet in the still cache; each one fetched redraws the rows. */
	private void fetchStills() {
		// The user id goes as the auth parameter; it and the file name are URL-encoded before
		// being added to the query.
		final String auth = SessionInfo.getUserId();
		SgpHttp http = new SgpHttp(this);
		for (AlbumStill still : stills) {
			File file = new File(stillDir, still.getFileName());
			// Only stills whose file is missing are fetched, each into the exact path the rows and
			// the tap listener read.
			if (!file.isFile()) {
				http.download(new SgpHttp.OnDownloadFinishedListener() {
					@Override
					public void onDownloadFinished(String path) {
						// The downloaded path is not used; redrawing makes each visible row reload
						// its thumbnail from stillDir.
						photoListView.invalidateViews();
					}
				}, ResourceLookup.getString("server_url") + "r2/still/get/?auth=" + Uri.encode(auth)
						+ "&name=" + Uri.encode(still.getFileName()), file.getPath());
			}
		}
	}

	/** The rows: a still's thumbnail, unread mark and title. */
	class StillAdapter extends ArrayAdapter<AlbumStill> {

		StillAdapter() {
			// Resource id 0 is given because getView inflates its own rows; the adapter shows the
			// activity's stills list directly.
			super(PhotoDetailActivity.this, 0, stills);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Recycled rows are reused, and the thumbnail, unread mark and title are all set again
			// below, so nothing from the row's previous still carries over.
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(
						ResourceLookup.getLayoutId("photo_detail_listview_layout"), parent, false);
			}
			AlbumStill still = getItem(position);
			ImageView photoView = (ImageView) view.findViewById(getResId("iv_photo"));
			// The thumbnail is read from stillDir on every bind, so a row redrawn after its
			// download shows the new image.
			Bitmap thumbnail = ImageLoader.loadThumbnail(still.getFileName(), stillDir);
			photoView.setImageBitmap(thumbnail);

			UnreadImageView unreadView = (UnreadImageView) view.findViewById(getResId("iv_photo_unread"));
			// The drawable is set on each bind, and setUnread or clearUnread then picks the mark's
			// state from isUnread.
			unreadView.setImageDrawable(ResourceLookup.getDrawable("x02_01_unread"));
			if (still.isUnread()) {
				unreadView.setUnread();
			} else {
				unreadView.clearUnread();
			}

			TextView titleView = (TextView) view.findViewById(getResId("tv_photo_title"));
			titleView.setText(still.getTitle());
			// The colour is looked up by resource name on each bind.
			titleView.setTextColor(getColorValue("photo_title_color"));
			return view;
		}
	}
}
