/*
 * Ends the first-start prologue. It makes sure metadata is loaded, shows a title image and a list
 * of character images, and moves on once metadata is in. onCreate fetches metadata synchronously
 * before setting the layout, and PrologueEndAdapter draws each character's image from the content
 * folder under the files dir. proceedAfterMetaData either asks DataManager for metadata or calls
 * finishFirstStart, which marks the first start done in PreferenceStore and starts nextIntent.
 * Back key releases go to handleBackKey.
 */
package com.solrodex.smap;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.solrodex.sgp.SgpAppBean;
import com.solrodex.sgp.SgpUtility;
import com.solrodex.smap.data.ApiClient;
import com.solrodex.smap.data.DataManager;
import com.solrodex.smap.entity.CharacterItem;
import com.solrodex.smap.debug.ImageLoader;
import com.solrodex.smap.debug.PreferenceStore;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PrologueEndInfoActivity extends SmapBaseActivity {

    private ListView prologueListView;
    private ArrayAdapter<CharacterItem> prologueAdapter;
    private LayoutInflater inflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Metadata is fetched synchronously before the layout is set. There is one request, and if
        // it returns null, fetchMetaData runs and the request is tried once more. A null answer
        // or a JSONException (only printed) leaves the metadata unset.
        if (!DataManager.getInstance().isMetaLoaded()) {
            try {
                String auth = SgpAppBean.getBean(activity).getAuthCode();
                String json = ApiClient.getInstance().request(auth, "r2/meta_data/get/");
                log(String.format("onCreate(): jsonStr = %s", json));
                if (json == null) {
                    ImageLoader.fetchMetaData(this, auth);
                    json = ApiClient.getInstance().request(auth, "r2/meta_data/get/");
                    log(String.format("onCreate():setMetaData after: jsonStr = %s", json));
                }
                if (json != null) {
                    DataManager.setMetaData(new JSONObject(json));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        setContentView(resourceLookup.getLayoutId("prologue_end_activity_layout"));

        final ImageView titleView = (ImageView) findViewById(getResId("titleView"));
        titleView.setImageDrawable(resourceLookup.getDrawable("x01_10_text_00"));
        setImage(titleView, resourceLookup.getDrawable("x01_10_text_00"), SgpUtility.getDisplayWidth(this) - 10);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        prologueListView = (ListView) findViewById(getResId("prologueListView"));

        // ListViewAdapter生成
        prologueAdapter = new PrologueEndAdapter(this, DataManager.getInstance().getCharacterList());

        // ListにAdapterを紐付け
        prologueListView.setAdapter(prologueAdapter);

        prologueListView.setScrollingCacheEnabled(false);

        // リスナー設定
        prologueListView.setOnItemClickListener(createItemClickListener());

        // ListViewの境目ライン非表示
        prologueListView.setDivider(null);
    }

    private AdapterView.OnItemClickListener createItemClickListener() {
        return new PrologueEndItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        prologueListView = null;

        //Adapter破棄
        prologueAdapter = null;

        inflater = null;
        super.onDestroy();
    }

    /**
     * Uses layout resource 0 because getView inflates its own rows with the outer inflater; there
     * is one row per character and no extra row.
     */
    private class PrologueEndAdapter extends ArrayAdapter {

        private final List<CharacterItem> prologues;

        private final Context context;

        private final String contentDir;

        public PrologueEndAdapter(Context context, List<CharacterItem> prologues) {
            super(context, 0, prologues);
            this.prologues = prologues;
            this.context = context;
            this.contentDir = context.getFilesDir().getAbsolutePath() + "/content/";
        }

        public CharacterItem getPrologue(int position) {
            return prologues.get(position);
        }

        @Override
        public int getCount() {
            return prologues.size();
        }

        @Override
        public Object getItem(int position) {
            return getPrologue(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            if (view == null) {
                view = inflater.inflate(resourceLookup.getLayoutId("prologue_end_listview_layout"), null);
            }

            final CharacterItem prologue = prologues.get(position);
            final ImageView prologueImage = (ImageView) view.findViewById(resourceLookup.getIdentifier("prologueEndImage", "id"));
            // A recycled row's picture is cleared, so a blank name or a failed load shows none.
            prologueImage.setImageDrawable(null);
            if (StringUtils.isNotBlank(prologue.getImageFile())) {
                Bitmap image = ImageLoader.loadThumbnail(prologue.getImageFile(), contentDir);
                if (image != null) {
                    prologueImage.setImageBitmap(null);
                    prologueImage.setImageBitmap(image);
                    prologueImage.setVisibility(View.VISIBLE);
                }
            }

            // setImage runs for every row, including rows whose drawable stays null after a blank
            // name or a failed load.
            setImage(prologueImage, prologueImage.getDrawable(), SgpUtility.getDisplayWidth(context));
            return view;
        }
    }

    /**
     * If metadata is still missing, it is requested first. finishFirstStart moves on only once the
     * metadata is loaded.
     */
    public void proceedAfterMetaData() {
        // メタデータ未取得なら取得を要求、取得済みなら次画面へ
        if (!DataManager.getInstance().isMetaLoaded()) {
            DataManager.requestMetaData(PrologueEndInfoActivity.this);
        } else {
            finishFirstStart();
        }
    }

    /**
     * Stores the string "false", not a boolean, under isFirstStarting, then starts nextIntent and
     * closes this screen; nextIntent has to hold an intent by then.
     */
    public void finishFirstStart() {
        // 初回起動の判断に使用
        PreferenceStore.getInstance().putString("isFirstStarting", "false");
        startActivity(nextIntent);
        finish();
    }

    /**
     * The screen that follows the prologue, read by finishFirstStart; package-visible.
     */
    Intent nextIntent;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret;

        // Back key release goes to handleBackKey and is not passed to super, so the default back
        // handling on key up does not run. Key down and other keys still reach super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            handleBackKey();
            ret = false;
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

}
