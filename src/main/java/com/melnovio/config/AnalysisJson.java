/*
 * Parses JSON into lists of string maps: the home page config into PlayConfig's static lists, a
 * version file fetched with WebServices.getText, and an app list from assets. All three build
 * their maps with toList and swallow errors. The version reader and the app list return null or an
 * empty list; AnalysisMain leaves the lists it has not yet replaced.
 */
package com.melnovio.config;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 解析 json：首页配置、版本文件、推荐应用
 */
public class AnalysisJson {

	/** main.json：main 是首页广告条，other 是分类菜单 */
	public static void AnalysisMain(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			// MainList is replaced before OtherList is read, so if "other" is missing only
			// MainList changes.
			PlayConfig.MainList = toList(obj.getJSONArray("main"));
			PlayConfig.OtherList = toList(obj.getJSONArray("other"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static ArrayList<Map<String, Object>> toList(JSONArray array) throws Exception {
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			Map<String, Object> map = new HashMap<String, Object>();
			for (Iterator<String> keys = item.keys(); keys.hasNext();) {
				String key = keys.next();
				// getString turns numbers and other values into text, so every map value is a
				// String.
				map.put(key, item.getString(key));
			}
			list.add(map);
		}
		return list;
	}

	/** 版本文件：{name, message, url, code}，读不到或格式不对返回 null */
	public static String[] _VersionNum(String url) {
		try {
			JSONObject obj = new JSONObject(WebServices.getText(url));
			// The result is discarded; a non-numeric code throws here, so the method returns null.
			Integer.parseInt(obj.getString("code"));
			return new String[] { obj.getString("name"), obj.getString("message"), obj.getString("url"),
					obj.getString("code") };
		} catch (Exception e) {
			return null;
		}
	}

	/** 推荐应用列表 */
	public static ArrayList<Map<String, Object>> getApp(Context context, String path) {
		try {
			return toList(new JSONArray(Config.getAssets(context, path)));
		} catch (Exception e) {
			// A missing asset reads as "", which fails to parse, so an empty list is returned.
			return new ArrayList<Map<String, Object>>();
		}
	}
}
