/*
 * Owns the one SQLiteOpenHelper. init sets the context and schema, db() opens lazily through
 * getWritableDatabase, and query, first and write are the paths the managers use. Every path
 * synchronizes on this singleton, so reads, transactions, init and close run one at a time. The
 * tables are created from SCHEMA when the file is first made.
 */
package com.mm.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The local database, file {@value #DB_NAME}. The managers open it on use, so it keeps working
 * after {@link #close()}; every access holds this object's lock, so a close never cuts a query.
 */
public class DBHelper {
	public enum DB_TYPE { PHONE }

	public static final String DB_NAME = "devicechannel.db";
	/**
	 * The schema runs only on creation, so an existing file keeps its tables as they are.
	 */
	private static final int DB_VERSION = 1;
	// Deleting a device takes its channels, pushes and alarm outputs with it, also when the rows
	// are deleted by raw SQL; deleting a channel takes its group entries.
	private static final String[] SCHEMA = {
		"CREATE TABLE devices (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER NOT NULL DEFAULT 0,"
			+ " name TEXT NOT NULL, ip TEXT, port INTEGER NOT NULL DEFAULT 0, username TEXT, password TEXT,"
			+ " uid TEXT, deviceType INTEGER NOT NULL DEFAULT 0, channelCount INTEGER NOT NULL DEFAULT 0,"
			+ " alarmOutCount INTEGER NOT NULL DEFAULT 0, previewType INTEGER NOT NULL DEFAULT 0,"
			+ " hasVTO INTEGER NOT NULL DEFAULT 0, subscribe INTEGER NOT NULL DEFAULT 0,"
			+ " soundOnly INTEGER NOT NULL DEFAULT 0)",
		"CREATE TABLE channels (id INTEGER PRIMARY KEY AUTOINCREMENT, did INTEGER NOT NULL,"
			+ " num INTEGER NOT NULL, name TEXT, previewNo INTEGER NOT NULL DEFAULT -1,"
			+ " isVTO INTEGER NOT NULL DEFAULT 0, UNIQUE (did, num))",
		"CREATE TABLE pushs (id INTEGER PRIMARY KEY AUTOINCREMENT, deviceId INTEGER NOT NULL,"
			+ " channelId INTEGER NOT NULL, type TEXT NOT NULL, pushType INTEGER NOT NULL DEFAULT 0,"
			+ " UNIQUE (channelId, type))",
		"CREATE TABLE alarmchannels (id INTEGER PRIMARY KEY AUTOINCREMENT, did INTEGER NOT NULL,"
			+ " num INTEGER NOT NULL, pos INTEGER NOT NULL, name TEXT, state INTEGER NOT NULL DEFAULT 0,"
			+ " UNIQUE (did, num))",
		"CREATE TABLE favgroups (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL)",
		"CREATE TABLE group_channels (groupId INTEGER NOT NULL, channelId INTEGER NOT NULL,"
			+ " UNIQUE (groupId, channelId))",
		"CREATE TABLE memorychannel (id INTEGER PRIMARY KEY, split INTEGER NOT NULL, channelIds TEXT NOT NULL)",
		"CREATE TRIGGER devices_delete AFTER DELETE ON devices BEGIN"
			+ " DELETE FROM channels WHERE did = OLD.id; DELETE FROM pushs WHERE deviceId = OLD.id;"
			+ " DELETE FROM alarmchannels WHERE did = OLD.id; END",
		"CREATE TRIGGER channels_delete AFTER DELETE ON channels BEGIN"
			+ " DELETE FROM group_channels WHERE channelId = OLD.id; DELETE FROM pushs WHERE channelId = OLD.id; END",
	};

	/**
	 * Reads one row at the cursor's position; query calls it once per row.
	 */
	interface Row<T> {
		T read(Cursor c);
	}

	/**
	 * Runs inside write's transaction, so throwing rolls the work back.
	 */
	interface Work<T> {
		T run(SQLiteDatabase db);
	}

	private static DBHelper sInstance;
	private Context mContext;
	private SQLiteOpenHelper mHelper;

	public static synchronized DBHelper instance() {
		if (sInstance == null) {
			sInstance = new DBHelper();
		}
		return sInstance;
	}

	/** Takes the context the database is opened with later. */
	public synchronized void init(Context context) {
		// Closes any older helper first, so calling init again does not leave a database open.
		close();
		// The application context is kept rather than the caller's, so a passed Activity is not
		// held.
		mContext = context.getApplicationContext();
		mHelper = new SQLiteOpenHelper(mContext, DB_NAME, null, DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String sql : SCHEMA) {
					db.execSQL(sql);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public synchronized Context getContext() {
		return mContext;
	}

	public void open() {
		db();
	}

	public synchronized void open(Context context) {
		// Only the first open with a context builds the helper; later contexts are ignored.
		if (mHelper == null) {
			init(context);
		}
		open();
	}

	/** Creates the tables where they are missing. */
	public void initDataBase(Context context, DB_TYPE type) {
		open(context);
	}

	/** May be called any number of times; the next use opens the database again. */
	public synchronized void close() {
		if (mHelper != null) {
			mHelper.close();
		}
	}

	synchronized SQLiteDatabase db() {
		// Needs init to have run first, since mHelper is null until then.
		return mHelper.getWritableDatabase();
	}

	synchronized <T> List<T> query(Row<T> row, String sql, Object... args) {
		String[] params = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			// Every argument is passed as text, so device id 7 becomes "7", and SQLite compares it
			// by column affinity.
			params[i] = String.valueOf(args[i]);
		}
		Cursor c = db().rawQuery(sql, params);
		try {
			List<T> list = new ArrayList<T>();
			while (c.moveToNext()) {
				list.add(row.read(c));
			}
			return list;
		} finally {
			// The cursor is closed even if the row reader throws.
			c.close();
		}
	}

	<T> T first(Row<T> row, String sql, Object... args) {
		// Reads all matching rows and keeps the first; null when there are none.
		List<T> list = query(row, sql, args);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Runs the work in one transaction. */
	synchronized <T> T write(Work<T> work) {
		// The lock is held through the whole transaction, so no other access runs between its
		// statements.
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			T result = work.run(db);
			// Marked successful only after the work returns; if it throws, endTransaction rolls
			// back.
			db.setTransactionSuccessful();
			return result;
		} finally {
			db.endTransaction();
		}
	}
}
