package com.syderio.pokerking.api;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;

/**
 * Reads the login the previous version of the app kept in its SQLite database ("pokerking.db",
 * table "userinfo", columns "email" and "password"), so that user is signed in without typing it.
 */
public class PKLegacyDatabaseManager {
	private static final String DB_NAME = "pokerking.db";

	private final Context context;

	public PKLegacyDatabaseManager(Context context) {
		this.context = context;
	}

	/** {email, password}, or null when there is no old database, table or row. */
	public String[] SelectFromUserInfoTable() {
		File file = context.getDatabasePath(DB_NAME);
		if (!file.exists()) {
			return null;
		}
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			c = db.rawQuery("SELECT email, password FROM userinfo LIMIT 1", null);
			return c.moveToFirst() ? new String[] { c.getString(0), c.getString(1) } : null;
		} catch (SQLiteException e) {
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}
}
