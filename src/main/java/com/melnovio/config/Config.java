/*
 * Global static state and small helpers: screen values, the two ChildDb databases, storage paths,
 * device and app codes, and share text, plus click debouncing, sound playback, text reading, a
 * network check and number formatting. Only defaults are set here, so the databases and codes must
 * be filled before use.
 */
package com.melnovio.config;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.garnerel.childstorynew.ChildDb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

/**
 * 全局配置：屏幕、数据库、设备号、分享内容和常用小工具
 */
public class Config {

	public static int width = 640;// 屏幕宽度
	public static float bl = 1.0f;// 分辨率比例
	public static ChildDb Child;// 目录数据库
	public static ChildDb Child_;// 用户数据库
	public static String db_url3 = "";// 存储根目录
	public static String db_url = "/child";// 程序目录
	public static String UserDeviceId = "";
	public static String AppCode = "";
	public static boolean IsUpload = true;// 推送号未上传
	public static String ShareContent = "";
	public static String ShareImg = "";

	/**
	 * Start values lie well before any uptime, so the first click or back press is never taken as
	 * a repeat.
	 */
	private static long lastClickTime = -1000;
	private static long exitTime = -10000;

	/** 500 毫秒内的第二次点击 */
	public static boolean isFastDoubleClick() {
		long time = SystemClock.uptimeMillis();
		// A click 300 ms after the last returns true without moving the time, so a third at 600 ms
		// is measured from the first and passes.
		if (time >= lastClickTime && time - lastClickTime < 500)
			return true;
		lastClickTime = time;
		return false;
	}

	/** 2 秒内第二次按返回键 */
	public static boolean isExit() {
		long time = SystemClock.uptimeMillis();
		// Same rule with a 2 second window for a double back press.
		if (time >= exitTime && time - exitTime < 2000)
			return true;
		exitTime = time;
		return false;
	}

	/** 点击声音 */
	public static void playMusic(Context context, int rawId) {
		MediaPlayer mp = MediaPlayer.create(context, rawId);
		if (mp == null)
			return;
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer m) {
				// Each player releases itself when done; if create returns null, nothing plays.
				m.release();
			}
		});
		mp.start();
	}

	/** assets 里的文本 */
	public static String getAssets(Context context, String path) {
		try {
			return readText(context.getAssets().open(path));
		} catch (IOException e) {
			return "";
		}
	}

	/** 读完并关闭流，UTF-8 文本 */
	public static String readText(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// read returns -1 at the end, ending the loop; the stream is closed here, not by the
		// caller.
		while ((n = is.read(buf)) > 0)
			out.write(buf, 0, n);
		is.close();
		return out.toString("UTF-8");
	}

	public static String getString(Context context, String path) {
		return getAssets(context, path);
	}

	public static boolean isNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 推荐指数(0~5)换成半星数 0~10 */
	public static BigDecimal getStar(String recommend_idx) {
		try {
			// Doubles and rounds half up: "4.3" gives 9, "6" gives 12 clamped to 10, and bad or
			// null text gives 0.
			BigDecimal half = new BigDecimal(recommend_idx.trim()).multiply(new BigDecimal(2))
					.setScale(0, BigDecimal.ROUND_HALF_UP);
			return half.max(BigDecimal.ZERO).min(BigDecimal.TEN);
		} catch (Exception e) {
			return BigDecimal.ZERO;
		}
	}

	/** 字节数换成兆，两位小数 */
	public static String getMyStyleNumber(int bytes) {
		// 1572864 bytes gives "1.50".
		return new BigDecimal(bytes).divide(new BigDecimal(1024 * 1024), 2,
				BigDecimal.ROUND_HALF_UP).toString();
	}
}
