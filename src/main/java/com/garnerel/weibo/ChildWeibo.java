/*
 * Wraps Weibo REST calls for a fixed screen name and for the signed-in user, turning timelines,
 * single statuses and comment lists into HTML table fragments whose onClick attributes call
 * window.method_* objects with status or comment ids. Each public method fills a WeiboParameters
 * bundle, sends it through the shared Weibo singleton with its access token, and hands the JSON
 * reply to a private parser. upload is the exception: it uses the Weibo instance passed in. The
 * parsers split status text into topic, body and link with getTitle, getContent and getHttp, and
 * turn created_at into day labels via getDateFormat and getDays. Failures are printed and become
 * "", false or "no", except in upload, which rethrows.
 */
package com.garnerel.weibo;

import android.content.Context;
import android.text.TextUtils;

import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields and every member is static, so calls share nothing but the Weibo singleton and
 * its stored token.
 */
public class ChildWeibo {

	/**
	 * Requests page i of the fixed screen name's timeline. Returns "" when the request throws,
	 * otherwise whatever JsonObject_statuses builds from the reply.
	 */
	public static String getTimeLine(Context context,int i) {
		String resultString="";
		String url = Weibo.SERVER + "statuses/user_timeline.json";
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("screen_name", "示例账号");
		 bundle.add("page", String.valueOf(i));
		try { 
			String rlt=Weibo.getInstance().request(context, url, bundle,
					"GET", Weibo.getInstance().getAccessToken());
			resultString=JsonObject_statuses(rlt);
		} catch (WeiboException e) {
			e.printStackTrace(); 
		}
		return resultString;
	}
	/**
	 * getJSONArray throws when "statuses" is missing, so the catch leaves "". A JSONException
	 * partway through the loop returns the rows built so far, without the closing tags.
	 */
	private static String JsonObject_statuses(String responseStr){
		String resultString="";
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(responseStr);
			JSONArray array = jsonObject.getJSONArray("statuses");  
			if (array != null) {
				resultString="<table><tr><td>";
			for(int i=0;i<array.length();i++) {  
			JSONObject obj = array.getJSONObject(i); 
			String thumbnail_pic;
			String original_pic;
		     String httpString; 
		    thumbnail_pic= obj.optString("thumbnail_pic");
		    original_pic=obj.optString("original_pic"); 
		     // The same text is cut three ways: topic via getTitle, body via getContent and
		     // trailing link via getHttp.
		     httpString=getHttp(obj.getString("text"));
		     String timeString = getDateFormat(obj.getString("created_at"));
		     
		     resultString+="<table style=\"width:100%;height:60px;\" cellpadding=\"0\" cellspacing=\"0\">";
		    // Visible text is HTML-encoded, while values inside the single-quoted JavaScript calls
		    // go through jsArg. The id comes from getLong and is written as a plain number.
		    resultString+="<tr style=\"width:100%;height:50px;\" align=\"left\"><td colspan=\"2\" style=\"width:100%;\">"+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+getTitle(obj.getString("text"))+"<span onClick=\"window.method_openWeibo.method_openWeibo('"+obj.getLong("id")+"');\">"+TextUtils.htmlEncode(getContent(obj.getString("text")))+"</span>"+"<span style=\"color:blue;\" onClick=\"window.method_openUrl.method_openUrl('"+jsArg(httpString)+"');\">"+TextUtils.htmlEncode(httpString)+"</span>"+"<br><img src=\" "+TextUtils.htmlEncode(thumbnail_pic)+"\" onClick=\"window.method_showPic.method_showPic('"+jsArg(original_pic)+"')\"/></td></tr>";
		    // created_at becomes a day label here. The footer passes the same status id to both
		    // the comments and reposts handlers beside their counts.
		    resultString+="<tr style=\"width:100%;height:10px;color:blue;\"><td style=\"border-bottom:1px solid #999999;width:65%;\" align=\"left\">\t\t\t\t\t\t\t"+timeString+"</td><td style=\"border-bottom:1px solid #999999;width:35%;\" align=\"right\"><span onClick=\"window.method_comments.method_comments('"+obj.getLong("id")+"');\">评论("+obj.getInt("comments_count")+")</span>|<span onClick=\"window.method_reposts.method_reposts('"+obj.getLong("id")+"')\">转发("+obj.getInt("reposts_count")+")</span></td></tr>";
		    resultString+="</table>";
			} 
			resultString+="</td></tr></table>";
			return resultString;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultString;
	}
	//单条微博详情
		public static String getWeiboShow(Context context,String weiboID) {
			// Fetches one status by id and returns "" when the request throws.
			String resultString="";
			String url = Weibo.SERVER + "statuses/show.json";
			WeiboParameters bundle = new WeiboParameters();
			bundle.add("id", weiboID);
			try { 
				String rlt=Weibo.getInstance().request(context, url, bundle,
						"GET", Weibo.getInstance().getAccessToken());
				resultString=JsonObject_WeiboShow(rlt);
			} catch (WeiboException e) {
				e.printStackTrace(); 
			}
			return resultString;
		}
		private static String JsonObject_WeiboShow(String responseStr){
			String resultString="";
			JSONObject jsonObject;
			try {
				String thumbnail_pic;
				String timeString;
				jsonObject = new JSONObject(responseStr);
			thumbnail_pic= jsonObject.optString("thumbnail_pic");
		     timeString = getDateFormat(jsonObject.getString("created_at")); 
				resultString+="<table style=\"width:100%;height:100px;\"  cellpadding=\"0\" cellspacing=\"0\">";
			    // Unlike the timeline rows, the whole text cell opens the status, and the link is
			    // plain encoded text with no handler of its own.
			    resultString+="<tr style=\"width:100%;height:90px;\" align=\"left\"><td onClick=\"window.method_openWeibo.method_openWeibo('"+jsonObject.getLong("id")+"');\">"+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+getTitle(jsonObject.getString("text"))+TextUtils.htmlEncode(getContent(jsonObject.getString("text")))+TextUtils.htmlEncode(getHttp(jsonObject.getString("text")))+"<br><img src=\" "+TextUtils.htmlEncode(thumbnail_pic)+"\" /><br>"+timeString+"</td></tr>";
			    resultString+="<tr style=\"width:100%;height:10px;color:blue;\" align=\"right\"><td style=\"border-bottom:1px solid #999999;\"><span onClick=\"window.method_comments.method_comments('"+jsonObject.getLong("id")+"');\">评论("+jsonObject.getInt("comments_count")+")</span>|<span onClick=\"window.method_reposts.method_reposts('"+jsonObject.getLong("id")+"')\">转发("+jsonObject.getInt("reposts_count")+")</span></td></tr>";
			    resultString+="</table>";
				resultString+="</td></tr></table>";
				return resultString ;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return resultString;
		}

		
		//评论详情
					public static String getWeiboComments(Context context,String weiboID) {
						// Fetches the comments on weiboID and returns "" when the request throws.
						String resultString="";
						String url = Weibo.SERVER + "comments/show.json";
						WeiboParameters bundle = new WeiboParameters();
						bundle.add("id", weiboID);
						try { 
							String rlt=Weibo.getInstance().request(context, url, bundle,
									"GET", Weibo.getInstance().getAccessToken());
							resultString=JsonObject_WeiboComments(rlt,weiboID);
						} catch (WeiboException e) {
							e.printStackTrace(); 
						}
						return resultString;
					}
					/**
					 * weiboID is the parent status: every row opens it, while each comment's own
					 * id goes to method_Comment for replying.
					 */
					private static String JsonObject_WeiboComments(String responseStr,String weiboID){
						String resultString="";
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseStr);
							JSONArray array = jsonObject.getJSONArray("comments");  
							if (array != null) {
								resultString="<table><tr><td>"; 
							for(int i=0;i<array.length();i++) {  
								String timeString;
								String profile_image_url;
								JSONObject userInfo;
							JSONObject obj = array.getJSONObject(i); 
				 timeString = getDateFormat(obj.getString("created_at"));
				 userInfo = obj.getJSONObject("user");  
				// getString throws if a comment's user lacks profile_image_url or screen_name,
				// ending the loop through the catch.
				profile_image_url= userInfo.getString("profile_image_url"); 
			    String screen_name= userInfo.getString("screen_name");
				     
				     resultString+="<table style=\"width:100%;height:60px;\" cellpadding=\"0\" cellspacing=\"0\">";
				     // 评论者昵称与内容来自第三方，转义后再放入页面
				     resultString+="<tr style=\"width:100%;height:50px;\" align=\"left\"><td style=\"width:60px;border-bottom:1px solid #999999;\" align=\"center\" rowspan=\"2\"><img src=\" "+TextUtils.htmlEncode(profile_image_url)+"\" /></td><td colspan=\"2\" align=\"left\" onClick=\"window.method_openWeibo.method_openWeibo('"+jsArg(weiboID)+"');\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+TextUtils.htmlEncode(screen_name)+":"+TextUtils.htmlEncode(obj.getString("text"))+"</td></tr>";
				     resultString+="<tr style=\"width:100%;height:10px;color:blue;\"><td style=\"border-bottom:1px solid #999999;width:65%;\" align=\"left\">"+timeString+"</td><td style=\"border-bottom:1px solid #999999;width:35%;\" align=\"right\">"
				     		+"<span onClick=\"window.method_Comment.method_Comment('"+obj.getLong("id")+"');\">回复</span></td></tr>";
				    
				    resultString+="</table>";
					} 
					resultString+="</td></tr></table>";
					return resultString;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return resultString;
	}
					
	/**
	 * Follows the fixed screen name. The reply is ignored and a failure is only printed.
	 */
	public static void getCreate(Context context) {
		String url = Weibo.SERVER + "friendships/create.json";
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("screen_name", "示例账号");
		try {
			Weibo.getInstance().request(context, url, bundle,
					"POST", Weibo.getInstance().getAccessToken());
		} catch (WeiboException e) {
			e.printStackTrace(); 
		}
	}
	/**
	 * Unfollows the fixed screen name, with the same discarded reply and printed failure as
	 * getCreate.
	 */
	public static void getDeStroy(Context context) {
		String url = Weibo.SERVER + "friendships/destroy.json";
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("screen_name", "示例账号");
		try {
			Weibo.getInstance().request(context, url, bundle,
					"POST", Weibo.getInstance().getAccessToken());
		} catch (WeiboException e) {
			e.printStackTrace(); 
		}
	}
	/**
	 * Returns the "following" flag from the user lookup. It is false when the request or the
	 * parsing fails.
	 */
	public static boolean getUserShow(Context context) {
		boolean isFollowing=false;
		String url = Weibo.SERVER + "users/show.json";
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("screen_name", "示例账号");
		try { 
			String rlt=Weibo.getInstance().request(context, url, bundle,
					"GET", Weibo.getInstance().getAccessToken());
			isFollowing=JsonObject_friendships(rlt);
		} catch (WeiboException e) {
			e.printStackTrace(); 
		}
		return isFollowing;
	}
	private static boolean JsonObject_friendships(String responseStr){
		JSONObject jsonObject;
		boolean isCreate=false;
		try {
			jsonObject = new JSONObject(responseStr);
			isCreate=jsonObject.getBoolean("following");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isCreate;
	}
	/**
	 * Returns "yes" once the request comes back without throwing, whatever the reply body holds,
	 * and "no" otherwise. getComment and getCommentReply report the same way.
	 */
	public static String getRepost(Context context,String weibo_id,String status) {
		String isRepost="no";
		String url = Weibo.SERVER + "statuses/repost.json";
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("id", weibo_id);
		bundle.add("status",status);
		bundle.add("is_comment","1");
		try {
			Weibo.getInstance().request(context, url, bundle,
					"POST", Weibo.getInstance().getAccessToken());
			isRepost="yes";
		} catch (WeiboException e) {
			e.printStackTrace(); 
		}
		return isRepost;
	}
	public static String getComment(Context context,String weibo_id,String comment) {
		String isComment="no";
		String url = Weibo.SERVER + "comments/create.json";
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("id", weibo_id);
		bundle.add("comment",comment);
		bundle.add("comment_ori","1");
		try {
			Weibo.getInstance().request(context, url, bundle,
					"POST", Weibo.getInstance().getAccessToken());
			isComment="yes";
		} catch (WeiboException e) {
			e.printStackTrace(); 
		}
		return isComment;
	}
	public static String getCommentReply(Context context,String cId,String weibo_id,String comment) {
		String isReply="no";
		String url = Weibo.SERVER + "comments/reply.json";
		WeiboParameters bundle = new WeiboParameters();
		// cid names the comment being answered, and id names the status it belongs to.
		bundle.add("cid", cId);
		bundle.add("id", weibo_id);
		bundle.add("comment",comment);
		try {
			Weibo.getInstance().request(context, url, bundle,
					"POST", Weibo.getInstance().getAccessToken());
			isReply="yes";
		} catch (WeiboException e) {
			e.printStackTrace(); 
		}
		return isReply;
	}
	/**
	 * 
	 * @param file
	 *            本地图片路径
	 * @param status
	 *            分享内容
	 */
	public static String upload(Context context, Weibo mWeibo,String file, String status,
			String lon, String lat) throws WeiboException {
		// The pic parameter carries the local path string exactly as given.
		WeiboParameters bundle = new WeiboParameters();

		bundle.add("pic", file);
		bundle.add("status", status);
		// lon and lat are sent only when non-null and non-empty.
		if (!TextUtils.isEmpty(lon))
			bundle.add("lon", lon);
		if (!TextUtils.isEmpty(lat))
			bundle.add("lat", lat);
		String url = Weibo.SERVER + "statuses/upload.json";
		try {
			return mWeibo.request(context, url, bundle, "POST",
					mWeibo.getAccessToken());
		} catch (WeiboException e) {
			// Unlike the other calls, failures reach the caller, wrapped in a new WeiboException.
			throw new WeiboException(e);
		}
	}
	/**
	 * 截取话题
	 */
	private static String getTitle(String str){ 
		// With '#', only the span from the first to the last '#' is kept. For example, "#abc# hi"
		// gives "#abc#". A single '#' yields just "#". Without '#', there is no topic: empty.
		if (str.indexOf('#')>=0) {
			str="<span style=\"color:blue;\">"+TextUtils.htmlEncode(str.substring(str.indexOf('#'),str.lastIndexOf('#')+1))+"</span>";
		}else{
			str="";
		}
		 return str; 
	}
	/**
	 * Escapes a value for a single-quoted JavaScript literal that sits inside an HTML attribute.
	 * For example, O'k becomes O\'k, and the HTML step then writes the quote as an entity, which
	 * the browser decodes back before the script runs.
	 */
	private static String jsArg(String str){
		// The backslash is replaced first; otherwise the backslashes added for quotes and newlines
		// would be doubled again. The line and paragraph separators are escaped because older
		// JavaScript treats them as line ends inside string literals.
		String js=str.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r")
				.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
		// Encoding last keeps the added backslashes and any quotes from closing the onClick
		// attribute.
		return TextUtils.htmlEncode(js);
	}
	/**
	 * 截取正文
	 */
	private static String getContent(String str){ 
		if (str.indexOf('#')>=0) {
			
			// A "http:" before the last '#' is not cut off here, so the text after the last '#'
			// is kept to the end.
			if (str.lastIndexOf("http:")>str.lastIndexOf('#')) {
				str=str.substring(str.lastIndexOf('#')+1,str.lastIndexOf("http:"));
			}else{
			str= str.substring(str.lastIndexOf('#')+1);
			}
		}
	    return str;
	}
	/**
	 * 截取http
	 */
	private static String getHttp(String str){
		// Keeps only from the last "http:" to the end. Without "http:", there is no link: empty.
		if (str.indexOf("http:")>=0) {
			
			str=str.substring(str.lastIndexOf("http:")
					);
		}else{
			str="";
		}
	    return str;
	}
	private static String getDateFormat(String time){
		SimpleDateFormat inSdf = null;
		SimpleDateFormat outSdf = null;
		String string=null;
		try {
			// The English locale lets day and month names parse whatever the device language is. Z
			// applies the reply's offset, and output uses the default zone.
			inSdf = new SimpleDateFormat("EEE MMM d HH:mm:ss Z yyyy",
					Locale.ENGLISH); 
			Date date = inSdf.parse(time);
			 outSdf = new SimpleDateFormat("yyyy-MM-dd");
			String date0 = outSdf.format(date);
			// getDays reads the clock on each of its up-to-three calls. A post from the previous
			// calendar day at 21:05 gives "昨天  21:05 ", with the double space coming from the
			// padded pattern.
			if (getDays(date0)==0) {
				outSdf = new SimpleDateFormat(" HH:mm ");
				string= "今天 "+outSdf.format(date);
				
			}else if (getDays(date0)==1) {
				outSdf = new SimpleDateFormat(" HH:mm ");
				string= "昨天 "+outSdf.format(date);
				
			}else if (getDays(date0)==2) {
				outSdf = new SimpleDateFormat(" HH:mm ");
				string= "前天 "+outSdf.format(date);
				
			}else{
				// Anything three or more days old, and any future day, shows the full
				// year-month-day form.
				outSdf = new SimpleDateFormat("yyyy年MM月dd HH:mm ");
				string= outSdf.format(date); 
			}
		} catch (ParseException e) { 
			e.printStackTrace();
		}
		// Stays null when created_at does not match the input pattern.
		return string;
	}
	// 距今天的天数，过去的日期为正数
	private  static int getDays(String date0) {  
		// Stays 0 if date0 fails to parse, so such a date is labelled as today.
		int days = 0; 
		 try {
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat outSdf = new SimpleDateFormat("yyyy-MM-dd");
			Date d1 = outSdf.parse(date0);
			Date d2 = cal.getTime();
						
			// d1 is midnight of the posting day and d2 is now. For a post from yesterday, at 10:00
			// today the gap is 34 hours, and 34/24 truncates to 1. Any date after today gives 0 or
			// a negative value.
			days = (int) ((d2.getTime() - d1.getTime()) / (24 * 60 * 60 * 1000));
		} catch (ParseException e) { 
			e.printStackTrace();
		} 
	    return days;  
	       
		}  
}
