/*
 * Keeps one process-wide copy of the server's meta data JSON and serves typed views of it to
 * screens: characters and their chapters are parsed once by setMetaData, while news, FAQs, guides,
 * stills and bonus are read from the JSON on each call. fetchMetaData calls
 * ImageLoader.fetchMetaData, then reads the META_PATH response from ApiClient's store and hands it
 * to setMetaData; requestMetaData and loadStartupData build on it for the prologue and My page.
 * The device notice, the start-up flag and a queued next screen are held here too, and clear
 * resets all of them. Read marks change the held JSON in place, so later views see them until new
 * meta data replaces it.
 */
package com.solrodex.smap.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.solrodex.sgp.SgpAppBean;
import com.solrodex.sgp.SgpConfig;
import com.solrodex.smap.MyPageActivity;
import com.solrodex.smap.PrologueEndInfoActivity;
import com.solrodex.smap.ResourceLookup;
import com.solrodex.smap.debug.ImageLoader;
import com.solrodex.smap.debug.PreferenceStore;
import com.solrodex.smap.entity.AlbumStill;
import com.solrodex.smap.entity.BonusItem;
import com.solrodex.smap.entity.BonusList;
import com.solrodex.smap.entity.ChapterInfo;
import com.solrodex.smap.entity.CharacterItem;
import com.solrodex.smap.entity.FaqItem;
import com.solrodex.smap.model.NewsItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the meta data that the server sends ("r2/meta_data/get/"): characters and their
 * chapters, news, album stills, the My page image, and the notice for device models.
 */
public final class DataManager {

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final DataManager instance = new DataManager();

    /**
     * Null until setMetaData runs; the list helpers treat null as empty.
     */
    private JSONObject meta;
    private final List<CharacterItem> characters = new ArrayList<CharacterItem>();
    private JSONObject notice;
    private boolean startupDataLoaded;
    /**
     * Screen queued by setNextScreen and consumed once by startNextScreen.
     */
    private Intent nextScreen;

    public static final String META_PATH = "r2/meta_data/get/";

    private DataManager() {
    }

    public static DataManager getInstance() {
        return instance;
    }

    /** Takes the meta data response. */
    public static synchronized void setMetaData(JSONObject json) {
        // Synchronized on the class; the character list is rebuilt from scratch, so characters
        // missing from the new meta data disappear.
        instance.meta = json;
        instance.characters.clear();
        JSONArray list = json.optJSONArray("characters");
        // A missing characters array leaves the list empty; each entry goes to CharacterItem as
        // optJSONObject gives it.
        for (int i = 0; list != null && i < list.length(); i++) {
            instance.characters.add(new CharacterItem(list.optJSONObject(i)));
        }
    }

    /**
     * Fetches the meta data from the server into the local store and takes it (again); false
     * when it could not be had.
     */
    public static boolean fetchMetaData(Activity activity) {
        // Auth code of the signed-in user, used for both the image loader and the store lookup.
        String auth = SgpAppBean.getBean(activity).getAuthCode();
        ImageLoader.fetchMetaData(activity, auth);
        // No request is made here: the body comes from the response store, and is null when none
        // was stored.
        String json = ApiClient.getInstance().request(auth, META_PATH);
        try {
            setMetaData(new JSONObject(json));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Fetches the meta data, then lets the prologue end screen go on. */
    public static void requestMetaData(PrologueEndInfoActivity activity) {
        // When the fetch fails, finishFirstStart is not called.
        if (fetchMetaData(activity)) {
            activity.finishFirstStart();
        }
    }

    /**
     * Fetches everything My page shows at start (meta data, the notice for this device), then
     * builds My page.
     */
    public static void loadStartupData(MyPageActivity activity) {
        // Without meta data My page is not built and startupDataLoaded stays false.
        if (!fetchMetaData(activity)) {
            return;
        }
        // Blocking request on the calling thread, sending the auth code and this device's model
        // code.
        String notice = ApiClient.post("r2/notice/get/", "auth",
                SgpAppBean.getBean(activity).getAuthCode(), "model",
                SgpConfig.getInstance(activity).getModelCode());
        try {
            // No response and bad JSON both leave notice null, so getNoticeKey returns null and
            // hasNotice answers false.
            instance.notice = notice == null ? null : new JSONObject(notice);
        } catch (Exception e) {
            instance.notice = null;
        }
        // Set even without a notice, since only the meta data is required.
        instance.startupDataLoaded = true;
        activity.setupMainView();
    }

    public void clear() {
        meta = null;
        characters.clear();
        notice = null;
        startupDataLoaded = false;
        nextScreen = null;
    }

    public boolean isMetaLoaded() {
        return meta != null;
    }

    public boolean isStartupDataLoaded() {
        return startupDataLoaded;
    }

    public List<CharacterItem> getCharacterList() {
        return characters;
    }

    /** The character of the given id, or null. */
    public CharacterItem getCharacter(String characterId) {
        // Linear search; a null characterId equals no item's id, so it finds nothing.
        for (CharacterItem item : characters) {
            if (item.getCharacterId().equals(characterId)) {
                return item;
            }
        }
        return null;
    }

    public String getCharacterName(String characterId) {
        CharacterItem item = getCharacter(characterId);
        return item == null ? null : item.getName();
    }

    public List<ChapterInfo> getChapterList(String characterId) {
        CharacterItem item = getCharacter(characterId);
        // An unknown character gives a new empty list rather than null, so callers can loop
        // without a check.
        return item == null ? new ArrayList<ChapterInfo>() : item.getChapters();
    }

    public ChapterInfo getChapterInfo(String characterId, String scenarioId) {
        for (ChapterInfo info : getChapterList(characterId)) {
            if (info.getScenarioId().equals(scenarioId)) {
                return info;
            }
        }
        return null;
    }

    /** The chapter of the given key (ChapterInfo.getKey), or null. */
    public ChapterInfo getChapterInfo(String key) {
        // Searches every character's chapters in order; the first chapter with the key wins.
        for (CharacterItem item : characters) {
            for (ChapterInfo info : item.getChapters()) {
                if (info.getKey().equals(key)) {
                    return info;
                }
            }
        }
        return null;
    }

    private JSONArray list(String name) {
        // Missing meta data or a missing array both give an empty array, so callers never handle
        // null.
        JSONArray list = meta == null ? null : meta.optJSONArray(name);
        return list == null ? new JSONArray() : list;
    }

    private boolean anyUnread(String name) {
        JSONArray list = list(name);
        for (int i = 0; i < list.length(); i++) {
            // An entry counts only with unread true; a missing flag reads as false.
            if (list.optJSONObject(i).optBoolean("unread")) {
                return true;
            }
        }
        return false;
    }

    /** The news titles, one a line, for the My page ticker. */
    public String getNewsText() {
        StringBuilder text = new StringBuilder();
        JSONArray news = list("news");
        for (int i = 0; i < news.length(); i++) {
            // A newline goes before every title but the first, so titles A and B give A, newline,
            // B; no news gives an empty string.
            text.append(i == 0 ? "" : "\n").append(news.optJSONObject(i).optString("title"));
        }
        return text.toString();
    }

    public boolean hasUnreadNews() {
        return anyUnread("news");
    }

    public boolean hasUnreadAlbum() {
        return anyUnread("stills");
    }

    public boolean hasUnreadBonus() {
        BonusList bonus = getBonusList();
        if (bonus != null) {
            // a locked photo shows no unread mark (PhotoBonusActivity), so it does not count
            for (BonusItem item : bonus.getInviterItems()) {
                if (item.isUnread() && !item.isLocked()) {
                    return true;
                }
            }
            for (BonusItem item : bonus.getInviteeItems()) {
                if (item.isUnread() && !item.isLocked()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isStillUnread(String stillId) {
        // Only album stills are searched here, not bonus photos.
        JSONObject still = find("stills", "still_id", stillId);
        return still != null && still.optBoolean("unread");
    }

    private JSONObject find(String list, String key, String value) {
        JSONArray items = list(list);
        for (int i = 0; i < items.length(); i++) {
            // optString gives an empty string for a missing key; the first entry whose value
            // equals the given one is returned.
            if (items.optJSONObject(i).optString(key).equals(value)) {
                return items.optJSONObject(i);
            }
        }
        return null;
    }

    public List<NewsItem> getNewsList() {
        List<NewsItem> items = new ArrayList<NewsItem>();
        // One item per array entry, in the order the server sent them.
        for (int i = 0; i < list("news").length(); i++) {
            items.add(new NewsItem(list("news").optJSONObject(i)));
        }
        return items;
    }

    public List<FaqItem> getFaqList() {
        List<FaqItem> items = new ArrayList<FaqItem>();
        for (int i = 0; i < list("faqs").length(); i++) {
            items.add(new FaqItem(list("faqs").optJSONObject(i)));
        }
        return items;
    }

    public List<GuideInfo> getGuideList() {
        List<GuideInfo> items = new ArrayList<GuideInfo>();
        for (int i = 0; i < list("guides").length(); i++) {
            items.add(new GuideInfo(list("guides").optJSONObject(i)));
        }
        return items;
    }

    /** The invitation bonus, or null when the meta data has none. */
    public BonusList getBonusList() {
        JSONObject bonus = meta == null ? null : meta.optJSONObject("bonus");
        // Built anew from the held JSON on every call.
        return bonus == null ? null : new BonusList(bonus);
    }

    /** A still of the album (by its id; the character and product narrow nothing further). */
    public AlbumStill getAlbumStill(String characterId, String productId, String stillId) {
        JSONObject still = find("stills", "still_id", stillId);
        return still == null ? null : new AlbumStill(still);
    }

    /** The character's album stills. */
    public List<AlbumStill> getAlbumStills(String characterId) {
        List<AlbumStill> stills = new ArrayList<AlbumStill>();
        for (int i = 0; i < list("stills").length(); i++) {
            // Every still is wrapped, then kept only when its character id matches.
            AlbumStill still = new AlbumStill(list("stills").optJSONObject(i));
            if (still.getCharacterId().equals(characterId)) {
                stills.add(still);
            }
        }
        return stills;
    }

    /**
     * Marks an album still or bonus photo seen, here and on the server ("r2/still/read/"), which
     * leaves it out of the unread ones in later meta data.
     */
    public void markStillRead(final String stillId) {
        // Looks first among album stills, then in both bonus lists; a bonus photo with the same id
        // replaces an album match, and the last match wins.
        JSONObject still = find("stills", "still_id", stillId);
        JSONObject bonus = meta == null ? null : meta.optJSONObject("bonus");
        for (String side : new String[] {"inviter", "invitee"}) {
            JSONArray items = bonus == null ? null : bonus.optJSONArray(side);
            for (int i = 0; items != null && i < items.length(); i++) {
                if (items.optJSONObject(i).optString("still_id").equals(stillId)) {
                    still = items.optJSONObject(i);
                }
            }
        }
        // An unknown or already read id stops here, so the server hears about a still at most once
        // per held meta data.
        if (still == null || !still.optBoolean("unread")) {
            return;
        }
        // Dropping the flag in the held JSON makes anyUnread and isStillUnread treat the still as
        // read at once.
        still.remove("unread");
        final String auth = SgpAppBean.getBean(ResourceLookup.getContext()).getAuthCode();
        // The report runs on its own thread so the caller is not blocked; its result is not
        // checked, and the local mark stays whatever the server answers.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiClient.post("r2/still/read/", "auth", auth, "still_id", stillId);
            }
        }).start();
    }

    public BonusItem getInviterItem(String stillId) {
        // Requires bonus meta data, as getBonusList is null without it.
        return bonusItem(getBonusList().getInviterItems(), stillId);
    }

    public BonusItem getInviteeItem(String stillId) {
        return bonusItem(getBonusList().getInviteeItems(), stillId);
    }

    private static BonusItem bonusItem(List<BonusItem> items, String stillId) {
        for (BonusItem item : items) {
            if (item.getStillId().equals(stillId)) {
                return item;
            }
        }
        return null;
    }

    public String getMyPageImageName() {
        // optString gives an empty string when the key is missing; null only before meta data
        // arrives.
        return meta == null ? null : meta.optString("mypage_image");
    }

    public String getNoticeKey() {
        // The null fallback makes a notice without notice_key read as no notice.
        return notice == null ? null : notice.optString("notice_key", null);
    }

    /** True when the notice has not been shown yet and names this device model (or "all"). */
    public boolean hasNotice(String noticeKey, String modelCode) {
        // The key of the last notice shown is kept in preferences under notice_shown; an equal key
        // means this notice was already shown.
        if (noticeKey == null || noticeKey.equals(shownNotices().get("notice_shown"))) {
            return false;
        }
        // A noticeKey taken from getNoticeKey means a notice is held, which is read here.
        JSONArray models = notice.optJSONArray("models");
        for (int i = 0; models != null && i < models.length(); i++) {
            String model = models.optString(i);
            // "all" matches every device; otherwise the model code must equal one listed.
            if (model.equals("all") || model.equals(modelCode)) {
                return true;
            }
        }
        return false;
    }

    public void showNotice(Activity activity) {
        // The key is recorded before the dialog appears, so the notice counts as shown however the
        // dialog is closed.
        shownNotices().put("notice_shown", getNoticeKey());
        new AlertDialog.Builder(activity).setTitle(notice.optString("title"))
                .setMessage(notice.optString("message"))
                .setPositiveButton(android.R.string.ok, null).show();
    }

    private PreferenceStore shownNotices() {
        return PreferenceStore.with(ResourceLookup.getContext());
    }

    /** Queues a screen to open, instead of My page, when a jump to My page is requested. */
    public void setNextScreen(Intent intent) {
        nextScreen = intent;
    }

    public boolean hasNextScreen() {
        return nextScreen != null;
    }

    public void startNextScreen(Activity activity) {
        // Cleared before starting, so the queued screen is launched only once.
        Intent intent = nextScreen;
        nextScreen = null;
        PreferenceStore.getInstance().setLocked(false);
        activity.startActivity(intent);
    }
}
