/*
 * Static helpers for the picture folder under Config.db_url3 plus Config.db_url, for fetching text
 * over HTTP, and for counting months between dates. saveFile writes pictures into the same folder
 * that checkImage reads from. doUpdate fetches its text through getImageStream.
 */
package com.garnerel.storysDB;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melnovio.config.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 文件：下载的图片、网络文本、日期差
 */
public class DoFile {

	static File picDir() {
		return new File(Config.db_url3 + Config.db_url);
	}

	/** 下载保存的图片，没有时返回 null */
	public static Bitmap checkImage(String name, int size) {
		File file = new File(picDir(), name);
		if (!file.exists())
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A size of 2 decodes at half width and height.
		options.inSampleSize = size;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	/** 两个日期相差的月数 */
	public static int getMonthDiff(String begin, String end) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar b = Calendar.getInstance(), e = Calendar.getInstance();
			b.setTime(sdf.parse(begin));
			e.setTime(sdf.parse(end));
			// Counts from the year and month fields, then subtracts one when the end day falls
			// before the begin day: the 31st of month 1 to the 15th of month 3 gives 2 - 1 = 1.
			int months = (e.get(Calendar.YEAR) - b.get(Calendar.YEAR)) * 12 + e.get(Calendar.MONTH)
					- b.get(Calendar.MONTH);
			return e.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH) ? months - 1 : months;
		} catch (Exception ex) {
			// Unparsable or null input gives 0.
			return 0;
		}
	}

	/** 网址的文本，出错返回 "" */
	public static String doUpdate(String url) {
		try {
			InputStream is = getImageStream(url);
			// A non-200 status gives null and so "".
			return is == null ? "" : Config.readText(is);
		} catch (IOException e) {
			return "";
		}
	}

	public static InputStream getImageStream(String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		// Null for any status but 200; timeouts and connection errors throw IOException.
		return conn.getResponseCode() == HttpURLConnection.HTTP_OK ? conn.getInputStream() : null;
	}

	public static void saveFile(Bitmap bm, String fileName) throws IOException {
		File dir = picDir();
		if (!dir.exists())
			dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, fileName));
		// JPEG at quality 90, overwriting a file of the same name.
		bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}
}
