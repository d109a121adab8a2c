/*
 * Robolectric tests that drive MemoProvider through the application's ContentResolver, checking
 * each layer in turn. They cover registration from the manifest, insert, query, update and delete
 * on the base URI with change notifications, rejection of any other URI, and the DatabaseHelper
 * upgrade path. Each test assumes it starts against an empty memo table.
 */
package com.calratro.notificationmemo.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemoProviderTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication()
			.getContentResolver();

	/**
	 * Builds a row with only the title and channel id columns, so every other column takes the
	 * table's defaults.
	 */
	private static ContentValues memo(String title, int channelId) {
		ContentValues values = new ContentValues();
		values.put("memo_title", title);
		values.put("memo_ch_id", channelId);
		return values;
	}

	@Test
	public void hostStartsProviderFromManifest() {
		assertTrue(resolver.acquireContentProviderClient(MemoProvider.contentUri)
				.getLocalContentProvider() instanceof MemoProvider);
	}

	@Test
	public void resolverCallsReachTableAndNotify() {
		Uri first = resolver.insert(MemoProvider.contentUri, memo("a", 2));
		// The first insert into an empty table gets row id 1, and the provider returns the base
		// URI with that id appended.
		assertEquals(Uri.withAppendedPath(MemoProvider.contentUri, "1"), first);
		// An insert notifies observers on the new row's URI, not on the base URI.
		assertEquals(first, shadowOf(resolver).getNotifiedUris().get(0).uri);
		resolver.insert(MemoProvider.contentUri, memo("b", 1));
		resolver.insert(MemoProvider.contentUri, memo("c", 3));

		// Rows "a" (channel 2) and "b" (channel 1) pass the filter while "c" (channel 3) does not,
		// and descending order puts "a" first; the projection limits the cursor to one column.
		Cursor cursor = resolver.query(MemoProvider.contentUri, new String[] { "memo_title" },
				"memo_ch_id < ?", new String[] { "3" }, "memo_ch_id desc");
		assertEquals(1, cursor.getColumnCount());
		assertEquals(2, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("a", cursor.getString(0));
		cursor.close();

		// Only "a" (2) and "c" (3) match channel greater than 1, so two rows change. The three
		// inserts produced notifications 0 to 2, which makes the update index 3 and the delete
		// index 4, both on the base URI.
		assertEquals(2, resolver.update(MemoProvider.contentUri, memo("d", 4), "memo_ch_id > 1", null));
		assertEquals(MemoProvider.contentUri, shadowOf(resolver).getNotifiedUris().get(3).uri);
		// A null selection deletes all three rows.
		assertEquals(3, resolver.delete(MemoProvider.contentUri, null, null));
		assertEquals(MemoProvider.contentUri, shadowOf(resolver).getNotifiedUris().get(4).uri);
		assertEquals("vnd.android.cursor.dir/vnd.notificationmemo.memo",
				resolver.getType(MemoProvider.contentUri));
	}

	@Test
	public void otherUriThrowsSQLException() {
		// A row URI with an appended id is rejected by all four operations, not only by query.
		Uri other = Uri.withAppendedPath(MemoProvider.contentUri, "1");
		assertThrows(SQLException.class, () -> resolver.query(other, null, null, null, null));
		assertThrows(SQLException.class, () -> resolver.insert(other, memo("a", 1)));
		assertThrows(SQLException.class, () -> resolver.update(other, memo("a", 1), null, null));
		assertThrows(SQLException.class, () -> resolver.delete(other, null, null));
	}

	@Test
	public void databaseHelperUpgradeDropsRowsAndRecreatesTable() {
		// Version 1 creates the file-backed "upgrade.db" and its table, which then gets one row.
		MemoProvider.DatabaseHelper helper = new MemoProvider.DatabaseHelper(
				RuntimeEnvironment.getApplication(), "upgrade.db", null, 1);
		helper.getWritableDatabase().insert("memo_list", null, memo("a", 1));
		helper.close();

		// Reopening the same file at version 2 runs the upgrade, which leaves the table empty with
		// five columns.
		helper = new MemoProvider.DatabaseHelper(RuntimeEnvironment.getApplication(),
				"upgrade.db", null, 2);
		Cursor cursor = helper.getWritableDatabase().query("memo_list", null, null, null, null, null, null);
		assertEquals(0, cursor.getCount());
		assertEquals(5, cursor.getColumnCount());
		cursor.close();
		helper.close();
	}
}
