/*
 * Wraps one SQLite database, smap.db, with three tables: server responses cached by path,
 * incentives queued in insertion order, and mails per user and character with an open flag. init
 * must run once before getInstance, which returns null until then. The static post and open
 * methods talk to the server, and receiveMails joins the two halves by posting for new mails and
 * inserting each one unopened. A mail row keeps the server's JSON in body, and reads merge the
 * stored open_state back into that JSON before wrapping it in MailData.
 */
package com.solrodex.smap.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrodex.smap.ResourceLookup;
import com.solrodex.smap.entity.IncentiveItem;
import com.solrodex.smap.entity.MailData;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's local store (SQLite): server responses by path, incentives not yet sent, and mails.
 * It also sends requests to the game server named by the "server_url" setting.
 */
public final class ApiClient extends SQLiteOpenHelper {

    /**
     * Set once by init and shared by the whole app; null until init runs.
     */
    private static ApiClient instance;

    private ApiClient(Context context) {
        // Schema version 1, for the tables built in onCreate.
        super(context, "smap.db", null, 1);
    }

    public static ApiClient getInstance() {
        return instance;
    }

    /**
     * Synchronized and null-checked, so repeated calls keep the first instance; only the
     * application context is kept, so no activity is held by the singleton.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ApiClient(context.getApplicationContext());
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // path is the primary key, so store overwrites the body for a path instead of adding a
        // second row.
        db.execSQL("CREATE TABLE responses (path TEXT PRIMARY KEY, body TEXT)");
        // _id autoincrements and gives getPendingIncentives its queue order; code and time
        // together select the rows removePendingIncentive deletes.
        db.execSQL("CREATE TABLE incentives (_id INTEGER PRIMARY KEY AUTOINCREMENT, code TEXT,"
                + " name TEXT, value TEXT, time INTEGER)");
        // mail_id is the primary key, so receiveMails skips a mail that is already stored and its
        // open_state is kept.
        db.execSQL("CREATE TABLE mails (mail_id TEXT PRIMARY KEY, user_id TEXT, character_id TEXT,"
                + " open_state INTEGER, body TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The stored response of a server path, or null when none was fetched. */
    public String request(String auth, String path) {
        // Only the path selects the row; the auth argument takes no part in the lookup.
        Cursor c = getReadableDatabase().rawQuery("SELECT body FROM responses WHERE path = ?",
                new String[] {path});
        try {
            // moveToFirst is false on an empty result, which gives null.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public void store(String path, String body) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("body", body);
        // replace inserts or overwrites on the path key, so the latest body stored for a path
        // wins.
        getWritableDatabase().replace("responses", null, values);
    }

    public void clearResponses() {
        // A null where clause deletes every cached response.
        getWritableDatabase().delete("responses", null, null);
    }

    public void addPendingIncentive(IncentiveItem item) {
        ContentValues values = new ContentValues();
        values.put("code", item.getCode());
        values.put("name", item.getName());
        values.put("value", item.getValue());
        values.put("time", item.getTime());
        // code carries no unique constraint, so adding the same item twice queues two rows.
        getWritableDatabase().insert("incentives", null, values);
    }

    public void removePendingIncentive(String code, long time) {
        // Deletes every row matching both code and time; time is bound as its decimal text and
        // compared with the INTEGER column by SQLite's type affinity.
        getWritableDatabase().delete("incentives", "code = ? AND time = ?",
                new String[] {code, String.valueOf(time)});
    }

    public List<IncentiveItem> getPendingIncentives() {
        List<IncentiveItem> items = new ArrayList<IncentiveItem>();
        // Ordered by _id, so items come back in the order they were queued; an empty table gives
        // an empty list.
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT code, name, value, time FROM incentives ORDER BY _id", null);
        try {
            while (c.moveToNext()) {
                items.add(new IncentiveItem(c.getString(0), c.getString(1), c.getString(2),
                        c.getLong(3)));
            }
        } finally {
            c.close();
        }
        return items;
    }

    /** True when the user has a mail not yet opened. */
    public boolean hasUnreadMail(String userId) {
        // String.valueOf turns a null id into the text "null", because a null bind argument is not
        // accepted.
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM mails WHERE user_id = ? AND open_state = 0",
                new String[] {String.valueOf(userId)});
        try {
            // COUNT always yields one row; any count above zero means at least one mail still has
            // open_state 0.
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }

    /** The user's mails from a character, in the order they came. */
    public ArrayList<MailData> getMailList(String userId, String characterId) {
        ArrayList<MailData> mails = new ArrayList<MailData>();
        // ORDER BY rowid keeps the order in which receiveMails inserted the mails.
        Cursor c = getReadableDatabase().rawQuery("SELECT body, open_state FROM mails"
                + " WHERE user_id = ? AND character_id = ? ORDER BY rowid",
                new String[] {String.valueOf(userId), String.valueOf(characterId)});
        try {
            while (c.moveToNext()) {
                mails.add(mail(c));
            }
        } finally {
            c.close();
        }
        return mails;
    }

    /** One of the user's mails, or null. */
    public MailData getMail(String userId, String mailId) {
        Cursor c = getReadableDatabase().rawQuery("SELECT body, open_state FROM mails"
                + " WHERE user_id = ? AND mail_id = ?",
                new String[] {String.valueOf(userId), String.valueOf(mailId)});
        try {
            return c.moveToFirst() ? mail(c) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Rebuilds the MailData from the stored JSON, with the row's open_state overriding any value
     * in the body; a body that no longer parses ends as IllegalStateException, since receiveMails
     * stores only JSON it has already parsed.
     */
    private static MailData mail(Cursor c) {
        try {
            return new MailData(new JSONObject(c.getString(0)).put("open_state", c.getInt(1)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void markMailOpened(String mailId, String characterId) {
        ContentValues values = new ContentValues();
        values.put("open_state", 1);
        // Matches mail_id and character_id together; with a mismatched character no row changes.
        getWritableDatabase().update("mails", values, "mail_id = ? AND character_id = ?",
                new String[] {mailId, characterId});
    }

    public void deleteMail(String mailId) {
        // Only mail_id is matched, so the row goes whatever its user.
        getWritableDatabase().delete("mails", "mail_id = ?", new String[] {mailId});
    }

    /** True when the user has a mail from the character not yet opened. */
    public boolean hasUnreadMail(String userId, String characterId) {
        Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM mails"
                + " WHERE user_id = ? AND character_id = ? AND open_state = 0",
                new String[] {String.valueOf(userId), String.valueOf(characterId)});
        try {
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }

    /**
     * Asks the server ("r2/mail/get/") for the user's new mails and keeps them here, unopened.
     * @return how many came, or -1 when the server could not be reached
     */
    public int receiveMails(String userId) {
        // The user id is sent as the auth parameter; a null body covers both an unreachable server
        // and a non-200 answer.
        String body = post("r2/mail/get/", "auth", userId);
        if (body == null) {
            return -1;
        }
        try {
            // A response without a mails array, or a mail lacking mail_id or character_id, throws
            // JSONException and gives -1; mails inserted before the failing one stay stored.
            org.json.JSONArray mails = new JSONObject(body).getJSONArray("mails");
            for (int i = 0; i < mails.length(); i++) {
                JSONObject mail = mails.getJSONObject(i);
                // Each mail becomes one row inserted with CONFLICT_IGNORE, so a mail already
                // stored keeps its row and, with it, its opened state.
                ContentValues values = new ContentValues();
                values.put("mail_id", mail.getString("mail_id"));
                values.put("user_id", userId);
                values.put("character_id", mail.getString("character_id"));
                // New mails start unopened; markMailOpened sets the flag to 1.
                values.put("open_state", 0);
                values.put("body", mail.toString());
                getWritableDatabase().insertWithOnConflict("mails", null, values,
                        SQLiteDatabase.CONFLICT_IGNORE);
            }
            // Counts every mail in the response, also those ignored as already stored; for
            // example, 3 mails with 1 already present still returns 3.
            return mails.length();
        } catch (JSONException e) {
            return -1;
        }
    }

    /**
     * Posts form parameters (name, value, name, value...) to a server path.
     * @return the response body, or null when the server could not be reached or answered an error
     */
    public static String post(String path, String... params) {
        try {
            // open has already sent the form; getResponseCode waits for the server's answer.
            HttpURLConnection con = open(path, params);
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = con.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies the body in 4096-byte chunks until read stops returning bytes.
            for (int n; (n = in.read(buf)) > 0;) {
                body.write(buf, 0, n);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the server declares.
            return body.toString("UTF-8");
        } catch (IOException e) {
            // Any I/O failure, including the timeouts set in open, becomes null.
            return null;
        }
    }

    /** Posts form parameters (name, value, name, value...) to a server path; the answer is to be read. */
    public static HttpURLConnection open(String path, String... params) throws IOException {
        StringBuilder form = new StringBuilder();
        // Params are read as name/value pairs; the i + 1 bound drops a trailing unpaired name, so
        // ("auth", "x", "model") sends only auth=x.
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (form.length() > 0) {
                form.append('&');
            }
            // Both sides are URL-encoded as UTF-8 and pairs are joined with '&'; String.valueOf
            // makes a null value the text "null".
            form.append(URLEncoder.encode(params[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
        }
        // The path is appended straight to the server_url setting, so server_url plus
        // "r2/mail/get/" is the full address requested.
        HttpURLConnection con = (HttpURLConnection) new URL(
                ResourceLookup.getString("server_url") + path).openConnection();
        // Connecting may take 5 s and each read 10 s; past that an IOException reaches the caller.
        con.setConnectTimeout(5000);
        con.setReadTimeout(10000);
        // Output enabled, so writing the form below makes the request a POST with the form as its
        // body.
        con.setDoOutput(true);
        OutputStream out = con.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        // Closing the stream finishes the body; the caller reads the answer from the returned
        // connection.
        out.close();
        return con;
    }
}
