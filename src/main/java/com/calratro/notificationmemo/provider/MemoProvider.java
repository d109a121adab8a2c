/*
 * Exposes one SQLite table, memo_list, to other components through a single content URI and
 * rejects any other URI with an SQLException before touching the database. Inserts, updates and
 * deletes notify content observers of the URI they changed, so cursors watching the list can
 * refresh. The nested helper creates the table on first open and rebuilds it when the schema
 * version changes. dbHelper is assigned in onCreate, which the platform runs before it routes any
 * query or change here.
 */
package com.calratro.notificationmemo.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class MemoProvider extends ContentProvider {

	/**
	 * Maps the list URI to code 1; every operation compares against that code, so any path other
	 * than memo_list, including one with a row id appended, is refused.
	 */
	private static final UriMatcher uriMatcher;
	public static final Uri contentUri;
	private DatabaseHelper dbHelper;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.calratro.notificationmemo.provider.memo",
				"memo_list", 1);
		// Callers in MemoStore use this URI for every read and write.
		contentUri = Uri
				.parse("content://com.calratro.notificationmemo.provider.memo/memo_list");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (uriMatcher.match(uri) != 1) {
			throw new SQLException("Invalid URI. " + uri);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = db.delete("memo_list", selection, selectionArgs);
		// The notification is sent even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.notificationmemo.memo";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (uriMatcher.match(uri) != 1) {
			throw new SQLException("Invalid URI. " + uri);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowid = db.insert("memo_list", null, values);
		// SQLiteDatabase.insert reports failure with -1 rather than throwing, so the negative
		// check turns it into an exception.
		if (rowid < 0) {
			throw new SQLException("Faild to insert " + uri + " " + values);
		}
		Uri newUri = Uri.withAppendedPath(uri, String.valueOf(rowid));
		getContext().getContentResolver().notifyChange(newUri, null);
		return newUri;
	}

	@Override
	public boolean onCreate() {
		// Version 1 is the schema version; raising it makes SQLiteOpenHelper call onUpgrade on the
		// next open.
		dbHelper = new DatabaseHelper(getContext(), "memo.db", null, 1);
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		if (uriMatcher.match(uri) != 1) {
			throw new SQLException("Invalid URI. " + uri);
		}
		queryBuilder.setTables("memo_list");
		// Queries use the readable handle; the writable one is only opened by the methods that
		// change rows.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		return queryBuilder.query(db, projection, selection,
				selectionArgs, null, null, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		if (uriMatcher.match(uri) != 1) {
			throw new SQLException("Invalid URI. " + uri);
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = db.update("memo_list", values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	public static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuilder builder = new StringBuilder();
			builder.append("create table memo_list (");
			// memo_id is the row key, while memo_ch_id is the separate number MemoStore looks
			// memos up by; it has no uniqueness constraint here.
			builder.append("memo_id integer primary key autoincrement,");
			builder.append("memo_title text,");
			builder.append("memo_body text,");
			builder.append("memo_enable integer,");
			builder.append("memo_ch_id integer");
			builder.append(")");
			db.execSQL(builder.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Every stored memo is discarded on a version change, since the table is dropped
			// before being recreated empty.
			db.execSQL("drop table memo_list;");
			onCreate(db);

		}

	}

}
