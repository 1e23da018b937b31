/*
 * Checks PKLegacyDatabaseManager.SelectFromUserInfoTable, which reads an email and password from
 * the userinfo table of pokerking.db. With no file it returns null and must not create the
 * database. With the table present but empty it still returns null. Once one row exists, it
 * returns that row as a two-element array, email first. The test builds the file itself with
 * SQLiteDatabase, and each read uses a new manager.
 */
package com.syderio.pokerking.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** autoLogin with no stored login: the login kept by the previous version's database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.syderio.pokerengin.HoldemApplication.class)
public class PKLegacyDatabaseManagerTest {

	@Test
	public void readsTheOldLoginAndCreatesNoDatabaseWhenThereIsNone() {
		Context context = RuntimeEnvironment.getApplication();
		File file = context.getDatabasePath("pokerking.db");
		// Reading must not create the file; the next assertion checks that it is still absent.
		assertNull(new PKLegacyDatabaseManager(context).SelectFromUserInfoTable());
		assertFalse(file.exists());

		// openOrCreateDatabase needs the databases directory to exist.
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE userinfo (email TEXT, password TEXT)");
		// A table with no rows counts the same as no stored login.
		assertNull(new PKLegacyDatabaseManager(context).SelectFromUserInfoTable());
		// Bound arguments keep the email and password values out of the SQL text.
		db.execSQL("INSERT INTO userinfo (email, password) VALUES (?, ?)", new Object[] { "old@mail.example", "pw1" });
		db.close();
		// The result is ordered email then password.
		assertArrayEquals(new String[] { "old@mail.example", "pw1" },
				new PKLegacyDatabaseManager(context).SelectFromUserInfoTable());
	}
}
