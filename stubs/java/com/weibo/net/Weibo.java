// Stand-in for the Sina Weibo SDK, not the real SDK. request() is a plain HTTP client of the Weibo
// API at SERVER (GET: parameters in the query string; POST: a form body, or a multipart body when
// "pic" names a picture file), sending the held access token as "access_token". There is no sign-in
// page: authorize() signs in at once by GETting SERVER + "oauth2/access_token" and keeps the token.
package com.weibo.net;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class Weibo {
    public static final String SERVER = "http://api.weibo.example/2/";

    public interface AuthListener {
        void onComplete(String accessToken);

        void onError(WeiboException e);
    }

    private static Weibo instance;
    private String accessToken;

    public static synchronized Weibo getInstance() {
        if (instance == null)
            instance = new Weibo();
        return instance;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Only checks that a token is held, and authorize never reads expires_in, so a session here
     * never runs out; the Weibo SDK also checks the token's expiry time.
     */
    public boolean isSessionValid() {
        return accessToken != null && accessToken.length() > 0;
    }

    /** Signs in at once and reports on the calling thread. */
    public void authorize(Activity activity, AuthListener listener) {
        // The Weibo SDK opens a web page where the user signs in; here the package name serves as
        // client_id and no user takes part.
        WeiboParameters params = new WeiboParameters();
        params.add("client_id", activity.getPackageName());
        try {
            String body = request(activity, SERVER + "oauth2/access_token", params, "GET", null);
            accessToken = new JSONObject(body).getString("access_token");
        } catch (WeiboException e) {
            listener.onError(e);
            return;
        } catch (JSONException e) {
            listener.onError(new WeiboException(e));
            return;
        }
        listener.onComplete(accessToken);
    }

    /** Returns the reply body; throws on an I/O error or a non-2xx status. */
    public String request(Context context, String url, WeiboParameters params, String httpMethod,
                          String token) throws WeiboException {
        Map<String, String> values = new LinkedHashMap<String, String>(params.values);
        if (token != null)
            values.put("access_token", token);
        HttpURLConnection conn = null;
        try {
            boolean post = "POST".equalsIgnoreCase(httpMethod);
            String pic = values.get("pic");
            File file = pic == null ? null : new File(pic);
            if (!post && !values.isEmpty())
                url += (url.indexOf('?') < 0 ? "?" : "&") + encode(values);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                conn.setDoOutput(true);
                if (file != null && file.isFile())
                    writeMultipart(conn, values, file);
                else {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(encode(values).getBytes("UTF-8"));
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            boolean ok = code >= 200 && code < 300;
            String body = read(ok ? conn.getInputStream() : conn.getErrorStream());
            if (!ok)
                throw new WeiboException(body.length() > 0 ? body : "HTTP " + code);
            return body;
        } catch (IOException e) {
            throw new WeiboException(e);
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    private static String encode(Map<String, String> values) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (sb.length() > 0)
                sb.append('&');
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static void writeMultipart(HttpURLConnection conn, Map<String, String> values, File file)
            throws IOException {
        String boundary = "----weibo" + Long.toHexString(System.nanoTime());
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (e.getKey().equals("pic"))
                continue;
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"\r\n\r\n" + (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes("UTF-8"));
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\""
                + file.getName() + "\"\r\nContent-Type: " + (type == null ? "application/octet-stream" : type)
                + "\r\n\r\n").getBytes("UTF-8"));
        Files.copy(file.toPath(), out);
        out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null)
            return "";
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1; )
            buf.write(b, 0, n);
        in.close();
        return buf.toString("UTF-8");
    }
}
