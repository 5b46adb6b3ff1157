/*
 * Creates and opens the app's SQLite file dcrm.db and offers thin wrappers for raw queries,
 * inserts and updates. open() must be called before those wrappers, since they all use the db
 * field it sets. passwordHash is static and needs no database.
 */
package com.evrolia.dcrm.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class DBAdapter extends SQLiteOpenHelper {

	private static final String DB_NAME = "dcrm.db";
	private static final int DB_VERSION = 1;
	SQLiteDatabase db;

	public DBAdapter(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// All columns are TEXT with no keys or constraints, so duplicate rows are accepted.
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
		// The first time the file is missing, getWritableDatabase runs onCreate, which builds the
		// three tables.
		getWritableDatabase();
	}

	/**
	 * The form in which LOGIN_DETAILS keeps a password: its PBKDF2 hash, salted with the user name, in Base64.
	 */
	public static String passwordHash(String userName, String password) {
		try {
			// The user name's UTF-8 bytes serve as the salt, with 10000 iterations and a 256-bit
			// key. That gives 32 bytes, which NO_WRAP encodes as 44 Base64 characters with no line
			// break.
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), userName.getBytes(Charset.forName("UTF-8")), 10000, 256);
			return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// Turns the checked exception into an unchecked one, so callers need no try block.
			throw new IllegalStateException(e);
		}
	}

	public void open() {
		db = getWritableDatabase();
	}

	public Cursor getTableDataCursor(String sql) {
		return db.rawQuery(sql, null);
	}

	public long insertTableDate(String table, ContentValues values) {
		// Returns the new row id, or -1 when the insert fails.
		return db.insert(table, null, values);
	}

	public int updateTableData(String table, ContentValues values, String where) {
		// The where text is used as given, with no bind arguments, and null updates every row.
		// Returns the number of rows changed.
		return db.update(table, values, where, null);
	}
}
