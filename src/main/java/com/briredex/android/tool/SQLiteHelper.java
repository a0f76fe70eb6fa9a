/*
 * Creates the database's three tables on first open: one for the device MAC, one for the language
 * and display choices, and one for the last played item with its name, film, links, column key and
 * position. The caller supplies the name and version. onUpgrade leaves existing tables untouched,
 * so raising the version adds no columns.
 */
package com.briredex.android.tool;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/** iptv.db: the device MAC, the display choice and the last played channel. */
public class SQLiteHelper extends SQLiteOpenHelper {

	public SQLiteHelper(Context context, String name, CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets these statements run on a database that already has the tables
		// without error.
		db.execSQL("CREATE TABLE IF NOT EXISTS macaddress (ID INTEGER PRIMARY KEY AUTOINCREMENT, Mac TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS display (ID INTEGER PRIMARY KEY AUTOINCREMENT, LanguageS TEXT, DisplayS TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS lastplay (ID INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT, Film TEXT, Picurl TEXT, Type INTEGER, Filmtype INTEGER, Vodid INTEGER, Format TEXT, ServerInfo TEXT, Servertype INTEGER, Httpurl TEXT, Columnkey TEXT, Position INTEGER, Links TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
