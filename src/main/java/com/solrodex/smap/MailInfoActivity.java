/*
 * Lists the characters held by DataManager, one row each. Each row shows the character's picture
 * from the app's content folder and an unread mark set by asking ApiClient whether that character
 * has unread mail. onCreate starts a background thread that calls receiveMails for the session
 * user; when it returns, it notifies the adapter on the UI thread so rows are rebuilt and their
 * unread marks queried again. Row clicks are handled by MailInfoItemClickListener.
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
import com.solrodex.smap.data.ApiClient;
import com.solrodex.smap.data.DataManager;
import com.solrodex.smap.entity.CharacterItem;
import com.solrodex.smap.debug.ImageLoader;
import com.solrodex.smap.ui.UnreadImageView;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * メール情報画面。
 */
public class MailInfoActivity extends SmapBaseActivity {

    private ArrayAdapter<CharacterItem> adapter;
    private ListView characterList;
    /**
     * Set in onCreate before the adapter exists, and getView uses it to inflate rows.
     */
    private LayoutInflater inflater;

    private class CharacterListAdapter extends ArrayAdapter {

        private final List<CharacterItem> characters;
        private final Context context;

        /**
         * Folder under the app's internal files directory, built once and passed to ImageLoader
         * with each row's image file name.
         */
        private final String filesPath;

        public CharacterListAdapter(Context context, List<CharacterItem> characters) {
            super(context, 0, characters);
            this.characters = characters;
            this.context = context;
            this.filesPath = context.getFilesDir().getAbsolutePath() + "/content/";
        }

        public CharacterItem getCharacter(int position) {
            return characters.get(position);
        }

        @Override
        public int getCount() {
            return characters.size();
        }

        @Override
        public Object getItem(int position) {
            return getCharacter(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(resourceLookup.getLayoutId("mail_info_listview_layout"), null);
            }

            CharacterItem item = characters.get(position);

            ImageView characterImage = (ImageView) convertView.findViewById(resourceLookup.getIdentifier("characterImage", "id"));
            
            // 画像ファイルを取得
            Bitmap bmp = null;
            // A recycled row's picture is cleared, so with no bitmap the row shows none.
            characterImage.setImageDrawable(null);
            // A blank or null file name skips loading, leaving the image cleared above.
            if (StringUtils.isNotBlank(item.getImageFile())) {
            	bmp = ImageLoader.loadBitmap(item.getImageFile(), filesPath);
			}
            
            // 画像セット
            if (bmp != null) {
				characterImage.setImageBitmap(null);
				characterImage.setImageBitmap(bmp);
				characterImage.setVisibility(View.VISIBLE);
			}

            // サイズ変更
            MailInfoActivity.this.setImage(characterImage, characterImage.getDrawable(), SgpUtility.getDisplayWidth(context));

            // 未読アイコン
            UnreadImageView uiv = (UnreadImageView) convertView.findViewById(resourceLookup.getIdentifier("uiv_unread", "id"));
            uiv.setImageDrawable(resourceLookup.getDrawable("x02_01_unread"));

            // Queried on every bind, so each notifyDataSetChanged picks up the latest unread state
            // for visible rows.
            boolean newMail = ApiClient.getInstance().hasUnreadMail(SessionInfo.getUserId(), item.getCharacterId());
            if (newMail) {
                uiv.setUnread();
            } else {
                uiv.clearUnread();
            }
            return convertView;
        }
    }

    private AdapterView.OnItemClickListener createItemClickListener() {
        return new MailInfoItemClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(resourceLookup.getLayoutId("mail_info_activity_layout"));

        setupHeaderWithBack("page_title_mail_info", null);
        setupNaviButtons();

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        characterList = (ListView) findViewById(resourceLookup.getIdentifier("characterListView", "id"));

        // New mails from the server join the stored ones off the UI thread; the marks are drawn
        // again once they are in.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiClient.getInstance().receiveMails(SessionInfo.getUserId());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }).start();
        // If the thread finishes before this assignment, adapter is still null and no notify
        // happens. Rows built afterwards query unread state themselves anyway.
        adapter = new CharacterListAdapter(this, DataManager.getInstance().getCharacterList());

        characterList.setAdapter(adapter);
        characterList.setScrollingCacheEnabled(false);
        characterList.setOnItemClickListener(createItemClickListener());
    }

    @Override
    protected void onDestroy() {
        // Clearing adapter makes a receiveMails thread that finishes after destroy skip its
        // notify.
        characterList = null;
        adapter = null;
        inflater = null;
        super.onDestroy();
    }
}
