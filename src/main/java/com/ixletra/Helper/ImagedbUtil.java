/*
 * Wraps one SQLite table of pictures behind an SQLiteOpenHelper. open() must run before any
 * create, update, delete or query call, because mDb stays null until then. Rows are addressed by
 * their autoincrement _id, except in getCursorArgs, which selects by image path. The getters hand
 * out the column names so that callers can look up cursor columns.
 */
package com.ixletra.Helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import mellerel.doc.reader.eu.Global;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The picture database at Global.getDatabaseDir(): one row per picture with its thumbnail, its
 * recognised text and its rotation. Cursors come back already on their first row.
 */
public class ImagedbUtil {
	private static final String TABLE = "images";
	private static final String KEY = "_id";
	private static final String IMG_PATH = "img_path";
	private static final String THUMB_PATH = "thumb_path";
	private static final String RECOG = "recog";
	private static final String ANGLE = "angle";
	private static final String CREATED = "created";

	private final SQLiteOpenHelper mHelper;
	private SQLiteDatabase mDb;

	public ImagedbUtil(Context context) {
		// The helper takes Global.getDatabaseDir() as its database name, at version 1. onCreate
		// builds the table the first time that database is opened.
		mHelper = new SQLiteOpenHelper(context, Global.getDatabaseDir(), null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (" + KEY
						+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + IMG_PATH
						+ " TEXT, " + THUMB_PATH + " TEXT, " + RECOG + " TEXT, "
						+ ANGLE + " INTEGER, " + CREATED + " TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public ImagedbUtil open() {
		// The app folder is created first so that it exists before the database is opened.
		// getWritableDatabase runs onCreate when the table does not exist yet.
		new File(Global.getAppDir()).mkdirs();
		mDb = mHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mHelper.close();
	}

	public long create(String imgPath, String thumbPath, String recog, int angle) {
		ContentValues values = new ContentValues();
		values.put(IMG_PATH, imgPath);
		values.put(THUMB_PATH, thumbPath);
		values.put(RECOG, recog);
		values.put(ANGLE, angle);
		// The creation time is stored as local-time text, to the minute. insert returns the new
		// _id, or -1 when the row could not be written.
		values.put(CREATED, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		return mDb.insert(TABLE, null, values);
	}

	public boolean update(int key, String recog) {
		ContentValues values = new ContentValues();
		values.put(RECOG, recog);
		// True only when a row with that _id existed and was changed; an unknown key gives false.
		return mDb.update(TABLE, values, KEY + "=?", new String[] { String.valueOf(key) }) > 0;
	}

	public boolean updateAngle(int key, int angle) {
		ContentValues values = new ContentValues();
		values.put(ANGLE, angle);
		return mDb.update(TABLE, values, KEY + "=?", new String[] { String.valueOf(key) }) > 0;
	}

	public boolean delete(int key) {
		return mDb.delete(TABLE, KEY + "=?", new String[] { String.valueOf(key) }) > 0;
	}

	/**
	 * Every row, with the given columns.
	 */
	public Cursor getCursor(String... columns) {
		Cursor cursor = mDb.query(TABLE, columns, null, null, null, null, null);
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * The rows of the picture args[0], with the given columns.
	 */
	public Cursor getCursorArgs(String[] columns, String[] args) {
		// args must hold exactly one value, the image path, to match the single placeholder.
		Cursor cursor = mDb.query(TABLE, columns, IMG_PATH + "=?", args, null, null, null);
		cursor.moveToFirst();
		return cursor;
	}

	public String getKEY() {
		return KEY;
	}

	public String getIMG_PATH() {
		return IMG_PATH;
	}

	public String getTHUMB_PATH() {
		return THUMB_PATH;
	}

	public String getRECOG() {
		return RECOG;
	}

	public String getANGLE() {
		return ANGLE;
	}

	public String getCREATED() {
		return CREATED;
	}
}
