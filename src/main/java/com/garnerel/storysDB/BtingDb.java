/*
 * Saves numbered parameters as strings in private preferences, under "p" plus the number, so id 2
 * uses key "p2".
 */
package com.garnerel.storysDB;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 参数存储：按编号保存(1 昵称 2 用户号 3 用户类型 5 开始时间 6 结束时间 7 月数)
 */
public class BtingDb {

	SharedPreferences sp;

	public BtingDb(Context context) {
		sp = context.getSharedPreferences("bting_parament", Context.MODE_PRIVATE);
	}

	public void setParament(int id, String value) {
		// commit writes synchronously before returning.
		sp.edit().putString("p" + id, value).commit();
	}

	public void setParament(int id, int value) {
		setParament(id, String.valueOf(value));
	}

	/** 没有保存过时为 null */
	public String readParament(int id) {
		return sp.getString("p" + id, null);
	}

	public int readParament(int id, int defaultValue) {
		try {
			// A missing value is null, which parseInt rejects with NumberFormatException, so
			// unsaved and non-numeric values both give defaultValue.
			return Integer.parseInt(readParament(id));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
