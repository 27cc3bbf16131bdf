/*
 * HTTP GET client for the story service. Each public method names one endpoint and passes
 * name/value pairs to get. get builds "<URL><method>.aspx?name=value&…" with URL-encoded values
 * and returns the body text from getText. Every failure comes back as an empty string: encoding,
 * connection, timeout or a status other than 200. So callers can't tell an error from an empty
 * reply, except where a method puts a default in place, as GetUser_byID does.
 */
package com.melnovio.config;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 故事服务接口：每个方法一个地址，返回文字，记录之间 "&#;"，字段之间 "&##"
 */
public class WebServices {

	public static final String URL = "http://www.storyapp.example/app/iPhone.mobile/";

	/** GET 一个方法，参数按名字、值成对给出；出错返回 "" */
	static String get(String method, String... params) {
		try {
			String url = URL + method + ".aspx?";
			// Pairs are read two at a time, and a trailing name with no value is dropped. Names
			// are not encoded. For example, ("NS_ENUM", "device", "a b", "code", "3") gives
			// NS_ENUM.aspx?device=a+b&code=3.
			for (int i = 0; i + 1 < params.length; i += 2)
				url += (i > 0 ? "&" : "") + params[i] + "=" + encode(params[i + 1]);
			return getText(url);
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/** 网址的文本，出错返回 "" */
	static String getText(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each give up after 10 seconds.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// The body is read only for status 200.
			return conn.getResponseCode() == 200 ? Config.readText(conn.getInputStream()) : "";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	static String encode(String value) throws UnsupportedEncodingException {
		// null is sent as an empty value; URLEncoder itself does not accept null.
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}

	/** 上传推送号 */
	public static String registerDeviceToken(String deviceId, String appCode, String lang, String push) {
		return get("registerDeviceToken", "device", deviceId, "app", appCode, "lang", lang, "push", push);
	}

	/** 使用统计 */
	public static String NS_ENUM(String deviceId, String code) {
		return get("NS_ENUM", "device", deviceId, "code", code);
	}

	/** 顶 */
	public static String Execute_DiscussIt5(String fileId, String classId, String deviceId) {
		return get("Execute_DiscussIt5", "file", fileId, "class", classId, "device", deviceId);
	}

	/** 踩 */
	public static String Execute_DiscussIt1(String fileId, String classId, String deviceId) {
		return get("Execute_DiscussIt1", "file", fileId, "class", classId, "device", deviceId);
	}

	/** 兑换码：成功为 "a&##VIP代码&##开始&##结束"，否则是提示文字 */
	public static String Execute_RegisterPromotionCode(String deviceId, String appCode, String code) {
		return get("Execute_RegisterPromotionCode", "device", deviceId, "app", appCode, "code", code);
	}

	/** 用户：{用户号, VIP代码, 开始, 结束}；读不到时为普通用户 */
	public static String[] GetUser_byID(String deviceId, String userId) {
		String[] user = get("GetUser_byID", "device", deviceId, "user", userId).split("&##");
		// Fewer than four fields give the default row {deviceId, "0", "-1", "-1"}. This includes
		// the failure reply "", which splits to one empty field.
		return user.length >= 4 ? user : new String[] { deviceId, "0", "-1", "-1" };
	}

	/** 本机的支付记录：每条 "支付时间&##开始&##结束&##名称"，记录之间 "&#;"，没有为 "" */
	public static String Execute_GetMyPayInfo(String deviceId) {
		return get("Execute_GetMyPayInfo", "device", deviceId);
	}

	/** 下单（套餐 1~3）：成功为 "a&##订单号&##名称"，否则是提示文字 */
	public static String Execute_GetPayOrder(String deviceId, String appCode, String plan) {
		return get("Execute_GetPayOrder", "device", deviceId, "app", appCode, "plan", plan);
	}

	/** 告诉服务器订单已经支付：成功为 "a&##VIP代码&##开始&##结束"，否则是提示文字 */
	public static String Execute_PayOrderOk(String deviceId, String orderId) {
		return get("Execute_PayOrderOk", "device", deviceId, "order", orderId);
	}

	/** class_id 大于 maxClassId 的专辑 */
	public static String Execute_GetData_NewPlayFile(String maxClassId, String lang) {
		return get("Execute_GetData_NewPlayFile", "max", maxClassId, "lang", lang);
	}

	/** file_id 大于 maxFileId 的文件 */
	public static String Execute_GetData_NewPlayFileList(String maxFileId, String lang) {
		return get("Execute_GetData_NewPlayFileList", "max", maxFileId, "lang", lang);
	}
}
