// Stand-in for the servers the app names, not the real servers (see the class comment below).
package storyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for every server the app names (story service, old catalogue service, version and update
 * files, images, mp3 files, the Weibo API). Not the real servers: it runs on a free loopback port, and the JVM's
 * http.proxyHost/http.proxyPort point the app's http:// addresses at it. It routes on the requested
 * host and path, keeps its own small data, and computes each reply from the request.
 */
public class StubServer implements HttpHandler {

	private static StubServer instance;

	public final int port;
	final HttpServer server;

	/** newer catalogue rows, beyond the sample database's ids: class records and file records */
	public final List<String[]> classes = new ArrayList<String[]>();
	public final List<String[]> files = new ArrayList<String[]>();
	/** promotion codes a test registered, and those used */
	public final Set<String> promotionCodes = new HashSet<String>(), usedCodes = new HashSet<String>();
	/** device or user id -> VIP end date; only a test's call or a redeemed code puts one here */
	public final Map<String, String> vipUsers = new HashMap<String, String>();
	public final Map<String, String> pushTokens = new HashMap<String, String>();
	public final List<String> useReports = new ArrayList<String>();
	public final Map<String, Integer> votesUp = new HashMap<String, Integer>(), votesDown = new HashMap<String, Integer>();
	public final List<String> requests = new ArrayList<String>();
	/** device -> pay records {date, begin, end, title}; none by default, a test or a paid order adds one */
	public final Map<String, List<String[]>> payRecords = new HashMap<String, List<String[]>>();
	/** order id -> {device, plan}; the orders paid */
	final Map<String, String[]> payOrders = new HashMap<String, String[]>();
	final Set<String> paidOrders = new HashSet<String>();
	/** VIP plans 1..3: months and title */
	static final int[] PLAN_MONTHS = { 1, 6, 12 };
	static final String[] PLAN_TITLES = { "VIP会员一个月", "VIP会员半年", "VIP会员一年" };
	public int versionCode = 20;
	public String versionName = "2.0";
	/** Weibo: the fixed account's statuses (newest first), whether the signed-in user follows it,
	 * uploaded pictures by path, and the tokens handed out (kept across reset, as the app keeps its own) */
	public final List<WeiboStatus> statuses = new ArrayList<WeiboStatus>();
	public boolean following = false;
	public final Map<String, byte[]> weiboPics = new HashMap<String, byte[]>();
	public final Set<String> weiboTokens = new HashSet<String>();
	long weiboIds = 5000;
	static final String ACCOUNT = "示例账号", WEIBO_PIC = "http://api.weibo.example/pic/";

	/** a status, whether it has a picture, and its comments, each {id, text, created_at, screen_name} */
	public static class WeiboStatus {
		public long id;
		public String text, created;
		public int reposts;
		public boolean pic = true;
		public final List<String[]> comments = new ArrayList<String[]>();

		WeiboStatus(long id, String text, String created) {
			this.id = id;
			this.text = text;
			this.created = created;
		}
	}

	/** Starts the server once and points the JVM's HTTP proxy at it. */
	public static synchronized StubServer start() throws IOException {
		if (instance == null)
			instance = new StubServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(instance.port));
		return instance;
	}

	StubServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
		port = server.getAddress().getPort();
		classes.add(new String[] { "101", "佚名", "童话", "小猪的新家", "4", "upload/images/c101.jpg", "10", "1",
				"小猪们各自盖房子的故事。", "童话,睡前" });
		files.add(new String[] { "1001", "稻草房子", "101", "", "story/1001.mp3", "2016-01-01 08:00:00", "1", "0", "0",
				"524288", "4" });
		files.add(new String[] { "1002", "砖头房子", "101", "", "story/1002.mp3", "2016-01-02 08:00:00", "1", "0", "0",
				"524288", "4" });
		weiboSeed();
	}

	void weiboSeed() {
		statuses.clear();
		weiboPics.clear();
		following = false;
		statuses.add(new WeiboStatus(3003, "#睡前故事#今晚讲《小猪的新家》 http://www.storyhost.example/story/101",
				"Fri May 20 20:30:00 +0800 2016"));
		statuses.get(0).comments.add(new String[] { "4001", "真好听", "Fri May 20 21:00:00 +0800 2016", "小明妈妈" });
		statuses.add(new WeiboStatus(3002, "新故事上线啦，快来听听吧", "Thu May 19 19:00:00 +0800 2016"));
		statuses.get(1).pic = false;
		statuses.add(new WeiboStatus(3001, "#童话#丑小鸭终于变成了白天鹅", "Wed May 18 08:15:00 +0800 2016"));
		statuses.add(new WeiboStatus(3000, "快来听 http://www.storyhost.example/story/101 #童话#晚安故事", "Tue May 17 08:00:00 +0800 2016"));
	}

	public synchronized void reset() {
		promotionCodes.clear();
		usedCodes.clear();
		vipUsers.clear();
		pushTokens.clear();
		useReports.clear();
		votesUp.clear();
		votesDown.clear();
		requests.clear();
		payRecords.clear();
		payOrders.clear();
		paidOrders.clear();
		versionCode = 20;
		weiboSeed();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
		String path = uri.getPath();
		Map<String, String> q = query(uri.getRawQuery());
		if (ex.getRequestMethod().equals("POST")) {
			String form = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
			String ctype = "" + ex.getRequestHeaders().getFirst("Content-Type");
			if (ctype.startsWith("multipart/form-data"))
				multipart(form, ctype.substring(ctype.indexOf("boundary=") + 9), q);
			else {
				q.putAll(query(form));
				q.remove("pic"); // a picture comes only as a file part
			}
		}
		byte[] body;
		String type = "text/plain; charset=utf-8";
		int status = 200;
		synchronized (this) {
			requests.add(host + path);
			if (host.startsWith("api.weibo.example") && path.startsWith("/2/")) {
				String reply = weibo(path.substring(3), q);
				status = reply.startsWith("{\"error\"") ? 400 : 200;
				body = utf8(reply);
				type = "application/json; charset=utf-8";
			} else if (host.startsWith("www.storyapp.example") && path.startsWith("/app/iPhone.mobile/Service.asmx/")) {
				body = utf8(oldService(path.substring(path.lastIndexOf('/') + 1), q));
			} else if (host.startsWith("www.storyapp.example") && path.startsWith("/app/iPhone.mobile/")) {
				body = utf8(storyService(path.substring(path.lastIndexOf('/') + 1).replace(".aspx", ""), q));
				type = path.endsWith("/List.aspx") ? "text/html; charset=utf-8" : type;
			} else if (host.startsWith("updates.example")) {
				body = utf8("{\"name\":\"" + versionName + "\",\"message\":\"新版本" + versionName + "，更多好听的故事\","
						+ "\"url\":\"http://updates.example/android/app/childstorynew.apk\",\"code\":\"" + versionCode + "\"}");
			} else if (host.startsWith("storyhost.example") && path.endsWith("ChildStoryUpdate.txt")) {
				body = utf8("[{\"version\":\"" + versionCode + "\",\"text\":\"版本" + versionName + "：新增故事\"}]");
			} else if (path.endsWith(".mp3")) {
				// An .mp3 request gets a half-second WAV tone sampled at 8000 Hz, sent as
				// audio/wav, not MP3 data.
				body = tone(path);
				type = "audio/wav";
			} else if (path.endsWith(".jpg") || path.endsWith(".png")) {
				// Unless a picture was uploaded at this path, any .jpg or .png gets a generated
				// one-colour 60 by 60 JPEG, sent as image/jpeg even for .png, rather than a stored
				// picture.
				body = weiboPics.containsKey(path) ? weiboPics.get(path) : image(path);
				type = "image/jpeg";
			} else {
				status = 404;
				body = utf8("not found");
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	String storyService(String method, Map<String, String> q) {
		String device = q.get("device");
		if (method.equals("registerDeviceToken")) {
			pushTokens.put(device, q.get("push"));
			return "ok";
		} else if (method.equals("NS_ENUM")) {
			useReports.add(device + ":" + q.get("code"));
			return "ok";
		} else if (method.equals("Execute_DiscussIt5") || method.equals("Execute_DiscussIt1")) {
			Map<String, Integer> votes = method.endsWith("5") ? votesUp : votesDown;
			Integer n = votes.get(q.get("file"));
			votes.put(q.get("file"), n = (n == null ? 1 : n + 1));
			return (method.endsWith("5") ? "谢谢您的赞！这个故事已有" : "谢谢您的意见！这个故事已有") + n
					+ (method.endsWith("5") ? "人点赞" : "人不喜欢");
		} else if (method.equals("Execute_RegisterPromotionCode")) {
			String code = q.get("code");
			if (!promotionCodes.contains(code))
				return "兑换码无效";
			if (usedCodes.contains(code))
				return "兑换码已经用过了";
			usedCodes.add(code);
			String[] span = span(3);
			vipUsers.put(device, span[1]);
			return "a&##11&##" + span[0] + "&##" + span[1];
		} else if (method.equals("GetUser_byID")) {
			String end = vipUsers.get(device);
			return device + "&##" + (end == null ? "0&##-1&##-1" : "11&##" + span(0)[0] + "&##" + end);
		} else if (method.equals("Execute_GetMyPayInfo")) {
			List<String[]> rows = payRecords.get(device);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; rows != null && i < rows.size(); i++)
				sb.append(i > 0 ? "&#;" : "").append(String.join("&##", rows.get(i)));
			return sb.toString();
		} else if (method.equals("Execute_GetPayOrder")) {
			String plan = q.get("plan");
			if (device == null || plan == null || !plan.matches("[123]"))
				return "没有这个套餐";
			String order = "wx" + System.currentTimeMillis() + payOrders.size();
			payOrders.put(order, new String[] { device, plan });
			return "a&##" + order + "&##" + PLAN_TITLES[Integer.parseInt(plan) - 1];
		} else if (method.equals("Execute_PayOrderOk")) {
			String[] order = payOrders.get(q.get("order"));
			if (order == null || !order[0].equals(device))
				return "订单无效";
			if (!paidOrders.add(q.get("order")))
				return "订单已经支付过了";
			int plan = Integer.parseInt(order[1]) - 1;
			String now = span(0)[0], end = vipUsers.get(device);
			String begin = end != null && end.compareTo(now) > 0 ? end : now;
			end = addMonths(begin, PLAN_MONTHS[plan]);
			vipUsers.put(device, end);
			if (!payRecords.containsKey(device))
				payRecords.put(device, new ArrayList<String[]>());
			payRecords.get(device).add(new String[] { now, begin, end, PLAN_TITLES[plan] });
			return "a&##11&##" + begin + "&##" + end;
		} else if (method.equals("List") && "mypay".equals(q.get("table"))) { // the older program's pay records page
			String user = q.get("user");
			List<String[]> rows = new ArrayList<String[]>();
			if (payRecords.containsKey(user))
				rows.addAll(payRecords.get(user));
			else if (vipUsers.containsKey(user))
				rows.add(new String[] { "", span(0)[0], vipUsers.get(user), "VIP会员" });
			StringBuilder sb = new StringBuilder("<html><body><table>");
			for (String[] r : rows)
				sb.append("<tr><td>").append(r[3]).append("</td><td>").append(r[1]).append(" 至 ").append(r[2]).append("</td></tr>");
			return sb.append(rows.isEmpty() ? "<tr><td>没有支付记录</td></tr>" : "").append("</table></body></html>").toString();
		} else if (method.equals("Execute_GetData_NewPlayFile")) {
			return records(classes, q.get("max"), "");
		} else if (method.equals("Execute_GetData_NewPlayFileList")) {
			return records(files, q.get("max"), "");
		}
		return "";
	}

	String oldService(String method, Map<String, String> q) {
		if (method.equals("GetUser_byID")) {
			String user = q.get("userID") == null || q.get("userID").equals("") ? "u" + q.get("driverID") : q.get("userID");
			String end = vipUsers.get(user);
			if (end == null)
				return user + "&##0&##" + span(0)[0] + "&##" + span(0)[0];
			return user + "&##1&##" + span(0)[0] + "&##" + end;
		} else if (method.equals("GetData_NewPlayFile")) {
			return records(classes, q.get("classId"), "anyType{}");
		} else if (method.equals("GetData_NewPlayFileList")) {
			return records(files, q.get("fileId"), "anyType{}");
		}
		return "错误：没有这个方法";
	}

	/** the Weibo API over the statuses above: sign-in, the account's timeline (two a page), a status,
	 * its comments, comment / reply / repost, follow / unfollow / the flag, a new status with a picture */
	String weibo(String api, Map<String, String> q) {
		// Any client_id gets a new token here, with no secret, code or redirect as the Weibo API
		// requires; tokens run token1, token2 and so on by how many were issued, and expires_in is
		// always 86400.
		if (api.equals("oauth2/access_token")) {
			if (q.get("client_id") == null)
				return weiboError(21323, "client_id missing");
			String token = "token" + (weiboTokens.size() + 1);
			weiboTokens.add(token);
			return "{\"access_token\":\"" + token + "\",\"expires_in\":86400}";
		}
		if (!weiboTokens.contains(q.get("access_token")))
			return weiboError(21332, "invalid_access_token");
		String me = "听故事的宝宝";
		if (api.equals("statuses/user_timeline.json")) {
			if (!ACCOUNT.equals(q.get("screen_name")))
				return weiboError(20003, "User does not exists!");
			// Pages by two statuses and ignores count, which the Weibo API takes with a default of
			// 20: page 2 holds indexes 2 and 3, a page past the end gives an empty list, and page
			// 0 or less gives nothing because the loop starts below 0.
			int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
			StringBuilder sb = new StringBuilder();
			for (int i = (page - 1) * 2; i >= 0 && i < statuses.size() && i < page * 2; i++)
				sb.append(sb.length() > 0 ? "," : "").append(statusJson(statuses.get(i)));
			return "{\"statuses\":[" + sb + "],\"total_number\":" + statuses.size() + "}";
		} else if (api.equals("users/show.json")) {
			return ACCOUNT.equals(q.get("screen_name")) ? userJson() : weiboError(20003, "User does not exists!");
		} else if (api.equals("friendships/create.json") || api.equals("friendships/destroy.json")) {
			boolean follow = api.contains("create");
			if (!ACCOUNT.equals(q.get("screen_name")))
				return weiboError(20003, "User does not exists!");
			if (follow == following)
				return weiboError(follow ? 20506 : 20522, follow ? "Already followed" : "Not followed");
			following = follow;
			return userJson();
		} else if (api.equals("statuses/upload.json")) {
			if (q.get("pic") == null || q.get("status") == null)
				return weiboError(10016, "miss required parameter (pic, status)");
			// The status text has no 140-character limit here, unlike comments below and the Weibo
			// API.
			WeiboStatus s = new WeiboStatus(++weiboIds, q.get("status"), weiboNow());
			byte[] pic = q.get("pic").getBytes(StandardCharsets.ISO_8859_1);
			// The thumbnail and the large picture are the same uploaded bytes, whereas the Weibo
			// service serves a smaller thumbnail.
			weiboPics.put("/pic/thumb/" + s.id + ".jpg", pic);
			weiboPics.put("/pic/large/" + s.id + ".jpg", pic);
			statuses.add(0, s);
			return statusJson(s);
		}
		WeiboStatus s = null;
		for (WeiboStatus t : statuses)
			if (String.valueOf(t.id).equals(q.get("id")))
				s = t;
		if (s == null)
			return weiboError(20101, "target weibo does not exist!");
		if (api.equals("statuses/show.json")) {
			return statusJson(s);
		} else if (api.equals("comments/show.json")) {
			StringBuilder sb = new StringBuilder();
			for (int i = s.comments.size() - 1; i >= 0; i--)
				sb.append(sb.length() > 0 ? "," : "").append(commentJson(s.comments.get(i)));
			// Returns every comment, newest first, with no paging; the Weibo API pages comments by
			// count and page.
			return "{\"comments\":[" + sb + "],\"total_number\":" + s.comments.size() + "}";
		} else if (api.equals("comments/create.json") || api.equals("comments/reply.json")) {
			String text = q.get("comment");
			if (text == null || text.length() == 0 || text.length() > 140)
				return weiboError(20008, "content is null or too long");
			if (api.equals("comments/reply.json")) {
				String[] to = null;
				for (String[] c : s.comments)
					if (c[0].equals(q.get("cid")))
						to = c;
				if (to == null)
					return weiboError(20204, "target comment does not exist!");
				text = "回复@" + to[3] + ":" + text;
			}
			String[] c = { String.valueOf(++weiboIds), text, weiboNow(), me };
			s.comments.add(c);
			return commentJson(c);
		} else if (api.equals("statuses/repost.json")) {
			String text = q.get("status") == null || q.get("status").length() == 0 ? "转发微博" : q.get("status");
			s.reposts++;
			if ("1".equals(q.get("is_comment")) || "3".equals(q.get("is_comment")))
				s.comments.add(new String[] { String.valueOf(++weiboIds), text, weiboNow(), me });
			return "{\"id\":" + (++weiboIds) + ",\"created_at\":" + js(weiboNow()) + ",\"text\":"
					+ js(text + "//@" + ACCOUNT + ":" + s.text) + ",\"retweeted_status\":" + statusJson(s) + "}";
		}
		return weiboError(10014, "no such api: " + api);
	}

	/**
	 * The Weibo API's status also has a bmiddle_pic link beside these two, and more fields such as
	 * source.
	 */
	String statusJson(WeiboStatus s) {
		return "{\"id\":" + s.id + ",\"created_at\":" + js(s.created) + ",\"text\":" + js(s.text)
				+ (s.pic ? ",\"thumbnail_pic\":" + js(WEIBO_PIC + "thumb/" + s.id + ".jpg") + ",\"original_pic\":"
				+ js(WEIBO_PIC + "large/" + s.id + ".jpg") : "") + ",\"reposts_count\":" + s.reposts
				+ ",\"comments_count\":" + s.comments.size() + ",\"user\":" + userJson() + "}";
	}

	/**
	 * Only these four fields; the Weibo API's user object also carries name, location, follower
	 * counts and more.
	 */
	String userJson() {
		return "{\"id\":1001,\"screen_name\":" + js(ACCOUNT) + ",\"profile_image_url\":"
				+ js(WEIBO_PIC + "user/1001.jpg") + ",\"following\":" + following + "}";
	}

	static String commentJson(String[] c) {
		return "{\"id\":" + c[0] + ",\"text\":" + js(c[1]) + ",\"created_at\":" + js(c[2]) + ",\"user\":{\"screen_name\":"
				+ js(c[3]) + ",\"profile_image_url\":" + js(WEIBO_PIC + "user/" + Math.abs(c[3].hashCode()) + ".jpg") + "}}";
	}

	static String weiboError(int code, String error) {
		return "{\"error\":" + js(error) + ",\"error_code\":" + code + "}";
	}

	static String weiboNow() {
		return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(new java.util.Date());
	}

	/** a JSON string */
	static String js(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\')
				sb.append('\\').append(ch);
			else if (ch < 0x20)
				sb.append(String.format("\\u%04x", (int) ch));
			else
				sb.append(ch);
		}
		return sb.append('"').toString();
	}

	/** the fields of a multipart form (the body read as ISO-8859-1): text as UTF-8, "pic" as its bytes */
	static void multipart(String body, String boundary, Map<String, String> q) {
		for (String part : body.split("--" + Pattern.quote(boundary))) {
			int i = part.indexOf("\r\n\r\n");
			Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (i < 0 || !m.find() || m.start() > i)
				continue;
			String value = part.substring(i + 4, part.length() - 2);
			q.put(m.group(1), m.group(1).equals("pic") ? value
					: new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	static byte[] readAll(java.io.InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;)
			out.write(b, 0, n);
		return out.toByteArray();
	}

	/** records with an id above max, "&#;" between records and "&##" between fields */
	static String records(List<String[]> rows, String max, String none) {
		long m = max == null || max.equals("") ? 0 : Long.parseLong(max);
		StringBuilder sb = new StringBuilder();
		for (String[] row : rows) {
			if (Long.parseLong(row[0]) <= m)
				continue;
			if (sb.length() > 0)
				sb.append("&#;");
			sb.append(String.join("&##", row));
		}
		return sb.length() == 0 ? none : sb.toString();
	}

	/** now and now plus months, as "yyyy-MM-dd HH:mm:ss" */
	static String[] span(int months) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar c = Calendar.getInstance();
		String begin = f.format(c.getTime());
		c.add(Calendar.MONTH, months);
		return new String[] { begin, f.format(c.getTime()) };
	}

	/** "yyyy-MM-dd HH:mm:ss" plus months */
	static String addMonths(String date, int months) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(f.parse(date));
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException(date);
		}
		c.add(Calendar.MONTH, months);
		return f.format(c.getTime());
	}

	/** a small solid picture whose colour follows the name */
	static byte[] image(String path) throws IOException {
		BufferedImage img = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(path.hashCode() | 0x404040).getRGB();
		for (int x = 0; x < 60; x++)
			for (int y = 0; y < 60; y++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/** a short WAV tone whose pitch follows the file name */
	static byte[] tone(String path) {
		int rate = 8000, n = rate / 2;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int[] header = { 0x46464952, 36 + n, 0x45564157, 0x20746d66, 16, 0x00010001, rate, rate, 0x00080001,
				0x61746164, n };
		for (int h : header)
			for (int i = 0; i < 4; i++)
				out.write(h >> (8 * i));
		double freq = 300 + Math.abs(path.hashCode() % 500);
		for (int i = 0; i < n; i++)
			out.write((int) (128 + 100 * Math.sin(2 * Math.PI * freq * i / rate)));
		return out.toByteArray();
	}

	static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		return q;
	}

	static byte[] utf8(String s) {
		return s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}
}
