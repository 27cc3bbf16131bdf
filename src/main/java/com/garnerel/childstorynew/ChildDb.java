/*
 * Opens a SQLite database file kept in the child folder of external storage, copying it from a raw
 * resource the first time. Every query and statement checks isOpen, so a failed open yields null,
 * "" or a no-op. The file name and resource id are static, so each new instance overwrites them
 * for all instances.
 */
package com.garnerel.childstorynew;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ChildDb {

	SQLiteDatabase db;
	private static String DATABASE_FILENAME = "child.db";// 数据库文件名称
	private static int databaseId = 0;
	private final String DATABASE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/child";

	public Boolean isOpen = false;

	public ChildDb(Context context, String dbname, int dbId) {
		super();

		DATABASE_FILENAME = dbname;
		databaseId = dbId;

		if (!isOpen)
			db = openDatabase(context);

		// openDatabase returns null on any exception, so isOpen ends up false and every accessor
		// stays inert.
		isOpen = db != null;

	}

	protected void onDestroy() {
		db.close();
	}

	private SQLiteDatabase openDatabase(Context context) {
		try {
			String databaseFilename = DATABASE_PATH + "/" + DATABASE_FILENAME;

			File dir = new File(DATABASE_PATH);
			if (!dir.exists())
				dir.mkdir();
			// The copy happens only when the database file is missing; an existing file is never
			// replaced.
			if (!(new File(databaseFilename)).exists()) {
				// 打开资源中的数据库
				try (InputStream is = context.getResources().openRawResource(
						databaseId);
						// 目标文件路径: a temporary name until the copy is whole
						FileOutputStream fos = new FileOutputStream(databaseFilename + ".part")) {
					byte[] buffer = new byte[8192];
					int count = 0;
					// 将资源中的数据库复制到数据库文件
					while ((count = is.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
					}
				} // 关闭资源
				// Copying into a .part file and renaming it afterward means a copy that threw
				// never leaves a file under the real name, so the next start copies again.
				new File(databaseFilename + ".part").renameTo(new File(databaseFilename));
			}
			SQLiteDatabase database = SQLiteDatabase.openDatabase(
					databaseFilename, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			isOpen = true;
			return database;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public Cursor Query(String sqltxt) {
		return isOpen ? db.rawQuery(sqltxt, null) : null;
	}

	public void ExcSQL(String sqltxt) {
		if (isOpen)
			db.execSQL(sqltxt);
	}

	/**
	 * Returns the first column of the first row, or "" when closed or when there are no rows.
	 */
	public String getData(String sqltxt) {
		if (!isOpen)
			return "";
		String rlt = "";
		Cursor cursor = db.rawQuery(sqltxt, null);
		if (cursor.moveToFirst()) {
			rlt = cursor.getString(0);
		}
		cursor.close();
		return rlt;
	}

	/** 第一列的文字，没有记录或为 null 时返回 "" */
	public String getData2(String sqltxt, String... args) {
		if (!isOpen)
			return "";
		String rlt = null;
		Cursor cursor = db.rawQuery(sqltxt, args);
		if (cursor.moveToFirst()) {
			rlt = cursor.getString(0);
		}
		cursor.close();
		return rlt == null ? "" : rlt;
	}

	public Cursor Query(String sqltxt, String... args) {
		return isOpen ? db.rawQuery(sqltxt, args) : null;
	}

	public void ExcSQL(String sqltxt, Object... args) {
		if (isOpen)
			db.execSQL(sqltxt, args);
	}

	/**
	 * A null or "" result counts as 0; any other text must be an integer or parseInt throws.
	 */
	public int getNumber(String sqltxt) {
		String rlt = getData(sqltxt);
		if (rlt == null || rlt.equals(""))
			return 0;
		else
			return Integer.parseInt(rlt);
	}

	/**
	 * Clearing isOpen makes later calls return null or "", or do nothing.
	 */
	public void close() {
		if (isOpen)
			db.close();
		isOpen = false;
	}
}
