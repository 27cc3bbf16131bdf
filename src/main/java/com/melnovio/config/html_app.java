/*
 * Builds the HTML for a list of recommended apps and wraps a body in a full page that loads the
 * stylesheet from assets. The links use the forms tag::index and bting::url rather than web
 * addresses, so whatever shows the page has to handle those forms itself.
 */
package com.melnovio.config;

import java.util.List;
import java.util.Map;

/**
 * 推荐应用页面
 */
public class html_app {

	/** 一组应用，链接为 tag::序号，下载页链接为 bting::网址 */
	public String getHtml(List<Map<String, Object>> list, String title, String tag) {
		String html = "<div style=\"width:100%;background-color:#bbd2c4;text-align:left;\"><h1>&nbsp;" + title + "</h1></div>";
		html += "<table style=\"width:100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> app = list.get(i);
			// The row index i is the link target, so it only identifies an app while list keeps
			// the same order. icon is a path relative to the assets root.
			html += "<tr style=\"border-bottom:1px dashed #cdcfcf;\"><td style=\"width:70px;\"><a href=\"" + tag + "::" + i
					+ "\"><img src=\"file:///android_asset/" + app.get("icon") + "\" style=\"width:60px;height:60px;\"/></a></td>";
			html += "<td style=\"text-align:left;\"><a href=\"" + tag + "::" + i + "\"><span>" + app.get("name")
					+ "</span></a><br/>" + app.get("desc") + "&nbsp;<a href=\"bting::" + app.get("url") + "\">下载</a></td></tr>";
		}
		return html + "</table>";
	}

	public String MakeHtml(String body) {
		// The page declares utf-8, which the Chinese text in the rows needs to render correctly.
		return "<html><head><meta charset=\"utf-8\"/>"
				+ "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/html/styles.css\"/>"
				+ "</head><body>" + body + "</body></html>";
	}
}
