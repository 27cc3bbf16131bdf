/*
 * Player state around one MediaPlayer. playArray holds the selected file row, and
 * PlayFileId/PlayClassId name the file actually loaded. The isPlay, isload and listen flags decide
 * what each StarPlay call does: pause, load, record a listen, or start. LoadPlayList and
 * playLastOrNext choose a row through selectFile, which only replaces playArray. The player's
 * source changes only when StarPlay runs with isload true. The constructor reads the music stream
 * volume and the play settings stored in config row code 11.
 */
package com.melnovio.config;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 播放器：当前专辑文件、播放状态、下载队列和播放设置
 */
public class PlayConfig {

	public static List<Map<String, Object>> MainList = new ArrayList<Map<String, Object>>();// 首页广告条
	public static List<Map<String, Object>> OtherList = new ArrayList<Map<String, Object>>();// 分类菜单

	public Map<String, Object> UserArray = new HashMap<String, Object>();// 宝宝信息
	public MediaPlayer playStory = new MediaPlayer();
	public boolean isPlay = false;// 正在播放
	public boolean isload = true;// 需要重新加载文件
	public boolean listen = true;// 需要记录收听
	public boolean IsPlayDesc = false;
	public int PlayCode = 0;// 0 顺序 1 单曲 2 循环
	public String PlayFileId = "", PlayClassId = "";// 播放器里的文件
	public Map<String, Object> playArray = new HashMap<String, Object>();// 选中的文件
	public List<Map<String, Object>> DownloadArray = new ArrayList<Map<String, Object>>();
	public Map<String, Object> playSetArray = new HashMap<String, Object>();
	public AudioManager audiomanage;
	public int maxVolume, currentVolume;

	/**
	 * The column order here is the order selectFile reads by index 0–4.
	 */
	static final String FILE_SQL = "select file_id,file_name,class_id,file_link,product_price from bt_file_list ";

	public PlayConfig() {
		audiomanage = (AudioManager) SysApplication.getinstance().getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
		try {
			// Only the first object of the JSON array is read, and optString turns missing keys
			// into "". A failure here happens before any put, so either all three keys are set or
			// none.
			JSONObject set = new JSONArray(Config.Child_.getData2("select str from config where code=11")).getJSONObject(0);
			playSetArray.put("Volume", set.optString("Volume"));
			playSetArray.put("for", set.optString("for"));
			playSetArray.put("lx", set.optString("lx"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 播放/暂停，正在播放返回 true */
	public boolean StarPlay(Context context) {
		try {
			// A call while playing only pauses. isload stays false, so the next call resumes the
			// same source without reloading it.
			if (isPlay) {
				playStory.pause();
				isPlay = false;
				return false;
			}
			if (isload) {
				String fileId = playArray.get("file_id").toString();
				// A downloaded <file_id>.mp3 under ChildConfig/story is preferred. Otherwise the
				// network address is built from file_link.
				File local = new File(Config.db_url3 + Config.db_url + "/ChildConfig/story/" + fileId + ".mp3");
				// reset puts the player back into the idle state, where setDataSource is allowed
				// even if a source was loaded.
				playStory.reset();
				playStory.setDataSource(local.exists() ? local.getPath()
						: "http://www.story.example/" + playArray.get("file_link"));
				// prepare blocks until the source is ready, network sources included.
				playStory.prepare();
				// These change only after prepare succeeds, so they name the file the player last
				// loaded.
				PlayFileId = fileId;
				PlayClassId = playArray.get("class_id").toString();
				isload = false;
			}
			if (listen) {
				// listen is cleared after the record, so later resumes add no rows until something
				// sets it true again.
				AddListen();
				listen = false;
			}
			playStory.start();
			isPlay = true;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the player is reported stopped. If loading failed, isload is still
			// true, so the next call tries again.
			isPlay = false;
			return false;
		}
	}

	/** 记录收听：收听历史和收听次数 */
	void AddListen() {
		String classId = playArray.get("class_id").toString(), fileId = playArray.get("file_id").toString();
		// Two rows are written. The first goes to Child_, keyed by the current time to the second,
		// with the album name looked up in Child. The second goes to Child and names the next
		// file, the lowest file_id above the current one in the same album.
		Config.Child_.ExcSQL("insert into bting_listen(id,file_id,class_id,class_name)values(?,?,?,?)",
				DateTime.getDate("yyyyMMddHHmmss"), fileId, classId,
				Config.Child.getData2("select class_name from bt_file where class_id=?", classId));
		Config.Child.ExcSQL("insert into bt_listen(class_id,file_id,file_name,next_file_name)values(?,?,?,?)",
				classId, fileId, playArray.get("file_name").toString(),
				Config.Child.getData2("select file_name from bt_file_list where class_id=? and file_id>? order by file_id limit 1",
						classId, fileId));
	}

	/** 选中专辑的文件；fileId 为 -1 时取这个专辑正在播放的文件，否则取第一个 */
	public void LoadPlayList(String classId, String fileId) {
		if (fileId.equals("-1")) {
			// PlayFileId is non-empty only after a StarPlay load has succeeded.
			if (classId.equals(PlayClassId) && !PlayFileId.equals(""))
				fileId = PlayFileId;
			else
				fileId = Config.Child.getData2("select min(file_id) from bt_file_list where class_id=?", classId);
		}
		// If no row matches, playArray keeps its previous selection, because selectFile returns
		// false without touching it.
		selectFile(FILE_SQL + "where file_id=?", fileId);
	}

	boolean selectFile(String sql, String... args) {
		Cursor cur = Config.Child.Query(sql, args);
		try {
			// Only the first row is used; finally closes the cursor on the early return as well.
			if (!cur.moveToFirst())
				return false;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("file_id", cur.getString(0));
			map.put("file_name", cur.getString(1));
			map.put("class_id", cur.getString(2));
			map.put("file_link", cur.getString(3));
			// A null price is stored as "0".
			map.put("product_price", cur.getString(4) == null ? "0" : cur.getString(4));
			playArray = map;
			return true;
		} finally {
			cur.close();
		}
	}

	/**
	 * 选上一个(&lt;)、下一个(&gt;)或同一个(=)文件；order 为 desc 时取最近的上一个。
	 * 循环模式(2)到头时回到另一头。选中返回 "ok"
	 */
	public String playLastOrNext(String op, String order, String dir, int code) {
		String classId = playArray.get("class_id").toString(), fileId = playArray.get("file_id").toString();
		// op goes straight into the SQL. With "<" and "desc" the nearest lower file_id comes
		// first; with ">" ascending order gives the nearest higher one.
		String sort = order.equals("desc") ? " desc" : "";
		if (selectFile(FILE_SQL + "where class_id=? and file_id" + op + "? order by file_id" + sort + " limit 1",
				classId, fileId))
			return "ok";
		// Loop mode wraps around. At the last file with ">" and code 2, the query without the
		// file_id condition picks the album's lowest file_id; with desc it picks the highest.
		if (code == 2 && selectFile(FILE_SQL + "where class_id=? order by file_id" + sort + " limit 1", classId))
			return "ok";
		// Nothing matched: playArray is unchanged and the result is dir followed by " end".
		return dir + " end";
	}

	/** 毫秒换成 分:秒 */
	public String getTimemm(int ms) {
		int s = ms / 1000;
		// Seconds are zero-padded but minutes are not: 65000 ms gives "1:05" and 3723000 ms gives
		// "62:03".
		return s / 60 + ":" + (s % 60 < 10 ? "0" : "") + s % 60;
	}
}
