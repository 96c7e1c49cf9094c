/*
 * Lists each character from DataManager as a thumbnail row with an unread badge, followed by one
 * extra bonus row. PhotoInfoAdapter reports one more row than there are characters. It draws the
 * last row from a bundled drawable with its own tap handler and the bonus unread flag. Other rows
 * load a thumbnail file from the content folder under the files dir and check that character's
 * still. The adapter and PhotoItemClickListener are set in onCreate and set again in each
 * onResume.
 */
package com.solrodex.smap;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.data.DataManager;
import com.solrodex.smap.entity.CharacterItem;
import com.solrodex.smap.ui.UnreadImageView;
import com.solrodex.smap.debug.ImageLoader;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class PhotoInfoActivity extends SmapBaseActivity {


    private ListView photoListView;
    private ArrayAdapter<CharacterItem> photoAdapter;
    /**
     * Shared with PhotoInfoAdapter.getView, which inflates new rows with it, so it must be set
     * before the adapter is attached.
     */
    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(resourceLookup.getLayoutId("photo_info_activity_layout"));
        setupHeaderWithBack("page_title_photo_info", null);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        photoListView = (ListView) findViewById(resourceLookup.getIdentifier("photoListView", "id"));

        List<CharacterItem> photos = DataManager.getInstance().getCharacterList();

        // ListViewAdapter生成
        photoAdapter = new PhotoInfoAdapter(this, photos);

        // ListにAdapterを紐付け
        photoListView.setAdapter(photoAdapter);

        photoListView.setScrollingCacheEnabled(false);

        // リスナー設定
        photoListView.setOnItemClickListener(createItemClickListener());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilding the adapter on each resume makes the rows read the character list and unread
        // states again after returning from another screen.
        photoAdapter = new PhotoInfoAdapter(this, DataManager.getInstance().getCharacterList());
        photoListView.setAdapter(photoAdapter);

        photoListView.setScrollingCacheEnabled(false);

        // リスナー設定
        photoListView.setOnItemClickListener(createItemClickListener());
    }

    private AdapterView.OnItemClickListener createItemClickListener() {
        return new PhotoItemClickListener(this);
    }

    /**
     * Uses layout resource 0 because getView inflates its own rows and never uses ArrayAdapter's
     * default view.
     */
    class PhotoInfoAdapter extends ArrayAdapter {
        /** The screen, for the listeners of its rows. */
        final PhotoInfoActivity photoInfoActivity = PhotoInfoActivity.this;

        private final List<CharacterItem> photos;

        private final Context context;

        private final String contentDir;

        public PhotoInfoAdapter(Context context, List<CharacterItem> photos) {
            super(context, 0, photos);
            this.photos = photos;
            this.context = context;
            // Computed once per adapter; thumbnails are looked up by file name inside this folder.
            this.contentDir = context.getFilesDir().getAbsolutePath() + "/content/";
        }

        public CharacterItem getPhoto(int position) {
            return photos.get(position);
        }

        @Override
        public int getCount() {
            // One row beyond the character list: positions 0 to size-1 are characters and position
            // size is the bonus, so an empty list still shows the bonus row.
            return photos.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return getPhoto(position);
        }



        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            if (view == null) {
                view = inflater.inflate(resourceLookup.getLayoutId("photo_info_listview_layout"), null);
            }

            // キャラクタ画像の取得
            ImageView photoImage = (ImageView) view.findViewById(resourceLookup.getIdentifier("photoImage", "id"));
            // The last position is the bonus row. Views are recycled between the two kinds of row,
            // so each branch sets the image, the tap handler and the badge every time.
            if(position == photos.size()){
                // 末尾はボーナス
                photoImage.setImageDrawable(resourceLookup.getDrawable("x02_06_bonus"));

                setImage(photoImage, photoImage.getDrawable(), SgpUtility.getDisplayWidth(context));
                photoImage.setOnClickListener(new PhotoBonusOpenListener(this));

                // 未読確認
                UnreadImageView ivUnread = (UnreadImageView) view.findViewById(resourceLookup.getIdentifier("iv_photo_unread", "id"));
                ivUnread.setImageDrawable(resourceLookup.getDrawable("x02_01_unread"));

                // The bonus badge follows hasUnreadBonus, not any single still.
                if (DataManager.getInstance().hasUnreadBonus()) {
                    ivUnread.setUnread();
                } else {
                    ivUnread.clearUnread();
                }
                setImage(photoImage, photoImage.getDrawable(), SgpUtility.getDisplayWidth(context));
            }else{
                CharacterItem photo = photos.get(position);
                // A view recycled from the bonus row loses its image and tap (the row's own tap
                // opens the stills); the thumbnail is set when the file name is non-blank and
                // loadThumbnail returns a bitmap.
                photoImage.setImageDrawable(null);
                photoImage.setOnClickListener(null);
                photoImage.setClickable(false);
                if (StringUtils.isNotBlank(photo.getFileName())) {
                    //画像読み込み処理
                    Bitmap image = ImageLoader.loadThumbnail(photo.getFileName(), contentDir);
                    if (image != null) {
                        photoImage.setImageBitmap(null);
                        photoImage.setImageBitmap(image);
                        photoImage.setVisibility(View.VISIBLE);
                    }
                }

                // 未読確認
                UnreadImageView ivUnread = (UnreadImageView) view.findViewById(resourceLookup.getIdentifier("iv_photo_unread", "id"));
                ivUnread.setImageDrawable(resourceLookup.getDrawable("x02_01_unread"));

                String stillId = photo.getStillId();
                // The badge is on when DataManager reports this character's still id as unread,
                // and it is set or cleared either way because the view may be recycled.
                if (DataManager.getInstance().isStillUnread(stillId)) {
                    ivUnread.setUnread();
                } else {
                    ivUnread.clearUnread();
                }
                // The drawable can be null here when no thumbnail was loaded; setImage still gets
                // the display width.
                setImage(photoImage, photoImage.getDrawable(), SgpUtility.getDisplayWidth(context));
            }

            return view;
        }
    }
}
