package com.evrolia.dcrm.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

public class DBAdapter extends SQLiteOpenHelper {

	private static final String DB_NAME = "dcrm.db";
	private static final int DB_VERSION = 1;
	SQLiteDatabase db;

	public DBAdapter(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE LOGIN_DETAILS (USER_NAME TEXT, PASSWORD TEXT)");
		database.execSQL("CREATE TABLE SCHOOL_INFO (SCHOOL_ID TEXT, SCHOOL_NAME TEXT, DISTRICT_ID TEXT, REACH_ID TEXT)");
		database.execSQL("CREATE TABLE PHOTOS_INFO (SCHOOL_ID TEXT, CAPTURED_DATE TEXT, UPLOAD_STATUS TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}

	/**
	 * Creates the database with its tables when it is not there yet.
	 */
	public void createDataBase() throws IOException {
		getWritableDatabase();
	}

	public void open() {
		db = getWritableDatabase();
	}

	public Cursor getTableDataCursor(String sql) {
		return db.rawQuery(sql, null);
	}

	public long insertTableDate(String table, ContentValues values) {
		return db.insert(table, null, values);
	}

	public int updateTableData(String table, ContentValues values, String where) {
		return db.update(table, values, where, null);
	}
}
