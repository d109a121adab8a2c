/*
 * Static helpers that read and write memos through MemoProvider, addressing each memo by its
 * memo_ch_id value rather than by its row id. Most readers first call hasMemos, which queries the
 * whole table, and fall back to "", 0 or null when the table is empty or no row matches. saveMemo
 * works as an upsert: it tries an update on the channel id and inserts only when no row was
 * changed, and for a new memo it asks nextChannelId for the smallest unused positive id. The
 * memo_enable column stores 1 or 0 and is only set to 1 through setMemoEnabled.
 */
package com.calratro.notificationmemo.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class MemoStore {

	public static String getMemoTitle(Context context, int channelId) {

		if (hasMemos(context)) {

			ContentResolver resolver = context.getContentResolver();
			Cursor cursor = resolver.query(MemoProvider.contentUri,
					new String[] { "memo_title" }, "memo_ch_id =?",
					new String[] { String.valueOf(channelId) }, null);

			// Only the first matching row is read, so if several rows share a channel id the title
			// comes from whichever the query returns first.
			if (cursor != null && cursor.getCount() > 0) {

				cursor.moveToFirst();
				String title = cursor.getString(cursor
						.getColumnIndex("memo_title"));
				cursor.close();
				return title;
			}

			if (cursor != null) {
				cursor.close();
			}
			return "";
		}

		return "";
	}

	public static void setMemoEnabled(Context context, int channelId,
			boolean enabled) {
		if (hasMemos(context)) {

			ContentResolver resolver = context.getContentResolver();
			ContentValues values = new ContentValues();
			values.put("memo_enable", enabled ? 1 : 0);
			// The channel id is concatenated into the where clause; with no matching row the
			// update changes nothing and no row is created.
			resolver.update(MemoProvider.contentUri, values, "memo_ch_id = "
					+ channelId, null);
		}
	}

	/**
	 * Runs an unrestricted query and only checks the row count, so it costs a full table scan for
	 * every reader that calls it first.
	 */
	public static boolean hasMemos(Context context) {
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(MemoProvider.contentUri, null, null,
				null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			return true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return false;
	}

	public static boolean saveMemo(Context context, int channelId,
			String title, String body) {

		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("memo_title", title);
		values.put("memo_body", body);
		int enabled = 0;
		// A channel id of 0 marks a new memo: it receives a fresh id and starts disabled, while an
		// existing memo keeps its current memo_enable value.
		if (channelId == 0) {

			channelId = nextChannelId(context);
			values.put("memo_enable", 0);
			values.put("memo_ch_id", channelId);
		} else {

			enabled = getMemoEnabled(context, channelId);
			values.put("memo_enable", enabled);
			values.put("memo_ch_id", channelId);
		}

		// Update returns the number of rows changed; 0 means no memo has this channel id yet, so
		// the values are inserted as a new row.
		if (resolver.update(MemoProvider.contentUri, values, "memo_ch_id = "
				+ channelId, null) <= 0) {

			resolver.insert(MemoProvider.contentUri, values);
		}

		// Returns the previous enabled state, so a new memo always yields false.
		return enabled != 0;
	}

	/**
	 * Walks the ids in ascending order and returns the first position where id i+1 is absent, so
	 * gaps are reused: ids 1,2,4 give 3 and ids 1,2,3 give 4. An empty table gives 1.
	 */
	public static int nextChannelId(Context context) {

		if (hasMemos(context)) {

			ContentResolver resolver = context.getContentResolver();
			Cursor cursor = resolver.query(MemoProvider.contentUri, null, null,
					null, "memo_ch_id asc");

			if (cursor != null && cursor.getCount() > 0) {

				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					int id = i + 1;
					if (id != cursor.getInt(cursor
							.getColumnIndex("memo_ch_id"))) {
						cursor.close();
						return id;
					}
					cursor.moveToNext();
				}

				// No gap was found, so the ids are 1 through count and the next free one is count
				// + 1.
				int id = cursor.getCount();
				cursor.close();
				return id + 1;
			}
		}
		return 1;
	}

	public static String getMemoBody(Context context, int channelId) {

		if (hasMemos(context)) {

			ContentResolver resolver = context.getContentResolver();
			Cursor cursor = resolver.query(MemoProvider.contentUri,
					new String[] { "memo_body" }, "memo_ch_id =?",
					new String[] { String.valueOf(channelId) }, null);

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				String body = cursor.getString(cursor
						.getColumnIndex("memo_body"));
				cursor.close();
				return body;
			}

			if (cursor != null) {
				cursor.close();
			}
			return "";
		}

		return "";
	}

	public static int getMemoEnabled(Context context, int channelId) {

		if (hasMemos(context)) {
			ContentResolver resolver = context.getContentResolver();
			Cursor cursor = resolver.query(MemoProvider.contentUri,
					new String[] { "memo_enable" }, "memo_ch_id =?",
					new String[] { String.valueOf(channelId) }, null);

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// Yields 1 or 0 as written by saveMemo and setMemoEnabled, and 0 when no row
				// matches.
				int enabled = cursor.getInt(cursor
						.getColumnIndex("memo_enable"));
				cursor.close();
				return enabled;
			}

			if (cursor != null) {
				cursor.close();
			}
			return 0;
		}
		return 0;
	}

	/**
	 * Returns null rather than an empty array when the table is empty or no memo is enabled, so
	 * callers must check for null.
	 */
	public static int[] getEnabledChannelIds(Context context) {

		if (hasMemos(context)) {

			ContentResolver resolver = context.getContentResolver();
			Cursor cursor = resolver.query(MemoProvider.contentUri,
					new String[] { "memo_ch_id" }, "memo_enable =?",
					new String[] { "1" }, null);

			if (cursor != null && cursor.getCount() > 0) {
				int[] ids = new int[cursor.getCount()];
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					ids[i] = cursor
							.getInt(cursor.getColumnIndex("memo_ch_id"));
					cursor.moveToNext();
				}
				cursor.close();
				return ids;
			}

			if (cursor != null) {
				cursor.close();
			}
			return null;
		}

		return null;
	}

	/**
	 * Returns the number of rows removed, 0 when no memo has this channel id; the freed id becomes
	 * available to nextChannelId.
	 */
	public static int deleteMemo(Context context, int channelId) {
		ContentResolver resolver = context.getContentResolver();
		return resolver.delete(MemoProvider.contentUri, "memo_ch_id =?",
				new String[] { String.valueOf(channelId) });
	}

}
