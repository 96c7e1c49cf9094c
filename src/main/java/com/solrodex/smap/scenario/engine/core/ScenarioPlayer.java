/*
 * Opens the file read-only when created and answers each query with a short-lived cursor.
 * getBlocks runs the whole script in one pass that keeps the current speaker, image and IF across
 * labels. A block's visibility is decided each time isShown is called, so it follows exp params
 * that change after parsing. init must run before getInstance returns a player, and an instance
 * cannot be used again after release closes its database.
 */
package com.solrodex.smap.scenario.engine.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solrodex.smap.debug.ExpParams;
import com.solrodex.smap.debug.PreferenceStore;
import com.solrodex.smap.entity.MailData;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a chapter or mail "DB" file: an SQLite database with the tables
 * script(seq, tag, data), image(name, data) and info(key, value).
 * Script text: a line that is only a tag ("&lt;...&gt;") closes the current text block;
 * &lt;WINDOW NAME=x&gt; sets the speaker, &lt;BG x&gt; the image shown; ";" starts a comment;
 * text lines gather into a block with inline &lt;FONT...&gt; and &lt;KEYWAIT...&gt; removed.
 * The blocks between &lt;IF LOVE &gt;= 3&gt; and &lt;ENDIF&gt; are shown only while that exp param
 * (PreferenceStore, registered in ExpParams) compares true (&gt;= &lt;= == != &gt; &lt;); IFs do not nest.
 * One global instance, set by init and cleared by release.
 */
public final class ScenarioPlayer {

	/**
	 * Replaced by init without closing the previous player; callers release it first.
	 */
	private static ScenarioPlayer instance;

	private final SQLiteDatabase db;

	/**
	 * For "<IF LOVE >= 3>", group 1 is LOVE, group 2 is ">=" and group 3 is "3"; spaces around the
	 * operator are optional.
	 */
	private static final Pattern IF = Pattern.compile("<IF\\s+(\\w+)\\s*(>=|<=|==|!=|>|<)\\s*(-?\\d+)\\s*>");

	/** One text block: speaker, text, the image shown with it, its label and its IF (or null). */
	public static final class Block {
		public final String name;
		public final String text;
		public final String image;
		public final String tag;
		/**
		 * Holds the groups of the matched IF line; every block under that IF shares this matcher.
		 */
		private final Matcher condition;

		Block(String name, String text, String image, String tag, Matcher condition) {
			this.name = name;
			this.text = text;
			this.image = image;
			this.tag = tag;
			this.condition = condition;
		}

		/** Whether the block is shown with the exp params as they are now (a non-number is 0). */
		public boolean isShown() {
			if (condition == null) {
				return true;
			}
			String key = condition.group(1);
			String operator = condition.group(2);
			// Registers the key on every evaluation.
			ExpParams.addKey(key);
			int value;
			try {
				value = Integer.parseInt(PreferenceStore.getInstance().getExpParam(key).trim());
			} catch (NumberFormatException e) {
				value = 0;
			}
			// E.g. a stored "4" against "3" gives c = 1, so ">=", ">" and "!=" are true.
			int c = Integer.compare(value, Integer.parseInt(condition.group(3)));
			// The pattern admits only six operators, so the final branch is "<".
			return operator.equals(">=") ? c >= 0 : operator.equals("<=") ? c <= 0 : operator.equals("==") ? c == 0
					: operator.equals("!=") ? c != 0 : operator.equals(">") ? c > 0 : c < 0;
		}
	}

	private ScenarioPlayer(String path) {
		db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
	}

	public static void init(Context context, String path) {
		instance = new ScenarioPlayer(path);
	}

	public static ScenarioPlayer getInstance() {
		return instance;
	}

	public void release() {
		db.close();
		// Releasing an older instance leaves a newer global one in place.
		if (instance == this) {
			instance = null;
		}
	}

	/** The labels of the file, in script order. */
	public List<String> getTags() {
		List<String> tags = new ArrayList<String>();
		// Script order is seq, not insertion order.
		Cursor c = db.rawQuery("SELECT tag FROM script ORDER BY seq", null);
		while (c.moveToNext()) {
			tags.add(c.getString(0));
		}
		c.close();
		return tags;
	}

	/** The script text of one label, or null. */
	public Object getTagData(String tag) {
		return query("SELECT data FROM script WHERE tag = ?", tag);
	}

	/** A chapter value (title, character, chapter, key), or "" when the file has none. */
	public String getInfo(String key) {
		String value = query("SELECT value FROM info WHERE key = ?", key);
		return value == null ? "" : value;
	}

	/** An image stored in the file, scaled by scale, or null. */
	public Bitmap getImage(String name, float scale) {
		Cursor c = db.rawQuery("SELECT data FROM image WHERE name = ?", new String[] { name });
		// No row gives null data and null is returned; a blob that does not decode gives a null
		// bitmap too.
		byte[] data = c.moveToFirst() ? c.getBlob(0) : null;
		c.close();
		Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null || scale == 1.0f) {
			return bitmap;
		}
		// Each side is kept at least 1 px; a width of 1 at scale 0.5 would give 0 and becomes 1.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
	}

	/** The text blocks of every label, in script order. */
	public List<Block> getBlocks() {
		List<Block> blocks = new ArrayList<Block>();
		String name = "";
		String image = "";
		StringBuilder buffer = new StringBuilder();
		Matcher condition = null;
		for (String tag : getTags()) {
			// The script data is read as text and split into lines.
			for (String line : ((String) getTagData(tag)).split("\n")) {
				if (line.matches("^<.*>$")) {
					// The block is closed before the tag takes effect, so text above a tag keeps
					// the previous speaker, image and IF.
					addBlock(blocks, name, buffer, image, tag, condition);
					if (IF.matcher(line).matches()) {
						// A fresh matcher, whose matches() call fills the groups that isShown
						// reads later.
						condition = IF.matcher(line);
						condition.matches();
					} else if (line.equals("<ENDIF>")) {
						condition = null;
					} else if (line.startsWith("<WINDOW")) {
						name = attribute(line, "NAME");
					} else if (line.startsWith("<BG ")) {
						// Takes the text between "<BG " and the closing '>', so "<BG room>" gives
						// "room".
						image = line.substring(4, line.length() - 1).trim();
					}
				} else if (!line.startsWith(";") && line.trim().length() != 0) {
					// The lazy match ends at the first '>', so "a<FONT size=2>b" becomes "ab".
					buffer.append(line.replaceAll("<FONT.*?>", "").replaceAll("<KEYWAIT.*?>", "")).append('\n');
				}
			}
			// The end of each label closes its block, so no block spans two labels, while the
			// speaker, image and IF carry over.
			addBlock(blocks, name, buffer, image, tag, condition);
		}
		return blocks;
	}

	private static void addBlock(List<Block> blocks, String name, StringBuilder buffer, String image, String tag,
			Matcher condition) {
		// Blank blocks are dropped, but the buffer is cleared in either case.
		if (buffer.toString().trim().length() != 0) {
			blocks.add(new Block(name, buffer.toString().trim(), image, tag, condition));
		}
		buffer.setLength(0);
	}

	private static String attribute(String tagLine, String key) {
		// Accepts quoted or bare values: NAME="A" and NAME=A both give "A".
		Matcher m = Pattern.compile(key + "=\"?([^\">]*)\"?").matcher(tagLine);
		return m.find() ? m.group(1).trim() : "";
	}

	private String query(String sql, String arg) {
		Cursor c = db.rawQuery(sql, new String[] { arg });
		// Only the first matching row is used.
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	/** Fills a mail from this (mail) file: its text blocks as the body, the image shown with them as the image. */
	public MailData readMail(MailData mail) {
		StringBuilder body = new StringBuilder();
		String image = "";
		for (Block block : getBlocks()) {
			// Every block is included, whatever its IF, joined by newlines; the image is that of
			// the last block, or "" when there are no blocks.
			body.append(body.length() == 0 ? "" : "\n").append(block.text);
			image = block.image;
		}
		mail.setContent(body.toString(), image);
		return mail;
	}
}
