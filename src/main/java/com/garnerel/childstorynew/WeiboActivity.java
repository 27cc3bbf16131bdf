/*
 * Shows the bound user's Weibo timeline as HTML in a WebView, with pull-to-refresh at the top and
 * bottom to load further pages. Network fetches run off the UI thread and report back through
 * sendMessage. sendMessage puts an int code in msg.obj for MyAdMessageHandler, which does all UI
 * work on the constructing thread's looper. JavaScript bridge methods in the page store a weibo id
 * or URL and post codes 10 to 14, which open MainActivity screens or the browser. The page
 * counter, the accumulated HTML in oldRlt and the static currentWeiboID are shared across these
 * paths; WeiboComments reads currentWeiboID.
 */
package com.garnerel.childstorynew;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnerel.FrameWorks.btingFrame;
import com.garnerel.weibo.ChildWeibo;

import sqq.ScrollViewPull.widget.TryRefreshableView;

@SuppressLint("SetJavaScriptEnabled")
public class WeiboActivity extends btingFrame {
	/**
	 * Handles result and bridge codes on the looper of the thread that built this frame.
	 */
	private MyAdMessageHandler myAdHandler;
	ProgressDialog proDialog;
	String rltString = "";
	int page = 1;
	String oldRlt = "";
	Button _weibo_share_btn_close, _weibo_share_btn_Weibo;
	RelativeLayout _login_layout;
	TryRefreshableView rv;
	ScrollView this_sv;
	Button _btnExit;
	LinearLayout _trymyRV;
	TextView Tweibo_id, Tweibo_title;
	String weibo_id, weibo_title;
	WebView msvWebView;

	public static String currentWeiboID = "";
	String s;
	String _original_pic = "";
	String _url = "";

	public WeiboActivity(Context context) {
		super(context, R.layout.layout_weibo2);

		Dialog_weibo();
	}

	void Dialog_weibo() {

		// Looper.myLooper() requires construction on a thread that has a looper, normally the UI
		// thread, because the handler updates views.
		myAdHandler = new MyAdMessageHandler(Looper.myLooper());

		_weibo_share_btn_close = (Button) contentView.findViewById(R.id.weibo_share_btn_close);
		_weibo_share_btn_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Hide();

			}
		});
		_btnExit = (Button) contentView.findViewById(R.id.btnExit);
		_btnExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Hide();

			}
		});
		_weibo_share_btn_Weibo = (Button) contentView.findViewById(R.id.weibo_share_btn_Weibo);
		_weibo_share_btn_Weibo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Binding is only started when no account is bound yet.
				if (!MainActivity.isBinding)
					((MainActivity) self).Binding_weibo();
			}
		});

		_login_layout = (RelativeLayout) contentView.findViewById(R.id.Login_layout);

		this_sv = (ScrollView) contentView.findViewById(R.id.trymySv);
		rv = (TryRefreshableView) contentView.findViewById(R.id.trymyRV);
		// The refreshable view is given its footer, footer text and scroll view directly, before
		// any refresh can start.
		rv.mfooterView = contentView.findViewById(R.id.tryrefresh_footer);
		rv.sv = this_sv;
		rv.mfooterViewText = (TextView) contentView.findViewById(R.id.tryrefresh_footer_text);

		msvWebView = (WebView) contentView.findViewById(R.id.webView1);
		msvWebView.getSettings().setJavaScriptEnabled(true);

		// Each object is exposed to page JavaScript under the given name. Bridge methods are
		// called on a WebView background thread, so they only record the argument and post a code
		// for the handler.
		msvWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void method_openWeibo(String weiboID) {
				currentWeiboID = weiboID;
				sendMessage(10);
			}
		}, "method_openWeibo");

		msvWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void method_reposts(String weiboID) {
				currentWeiboID = weiboID;
				sendMessage(11);
			}
		}, "method_reposts");

		msvWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void method_comments(String weiboID) {
				currentWeiboID = weiboID;
				sendMessage(12);
			}
		}, "method_comments");

		msvWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void method_showPic(String original_pic) {
				_original_pic = original_pic;
				sendMessage(13);
			}
		}, "method_showPic");

		msvWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void method_openUrl(String url) {
				_url = url;
				sendMessage(14);
			}
		}, "method_openUrl");

		// A state of 4 on the header or on the footer selects which task runs, though both load
		// the next page and append it.
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {
			public void onRefresh() {
				// 4: refreshing state of the header / footer
				if (rv.mRefreshState == 4) {
					new GetHeaderDataTask().execute();
				} else if (rv.mfooterRefreshState == 4) {
					new GetFooterDataTask().execute();
				}
			}
		});
	}

	/**
	 * When no account is bound, nothing happens. Otherwise the current value of page is fetched
	 * and replaces oldRlt. page is never reset, so after two pulls from page 1 this reloads page 3
	 * alone.
	 */
	public void showWeibo() {
		if (MainActivity.isBinding) {// 如果已绑定微博
			proDialog = ProgressDialog.show(self, "正在获取微博数据...", "请稍后...", true, true);
			new Thread() {
				public void run() {
					rltString = ChildWeibo.getTimeLine(self, page);
					// The length test is what rejects an empty result; a null result would throw
					// here.
					if (rltString != "" && rltString.length() > 0) {
						oldRlt = rltString;
						sendMessage(0);
					} else {
						sendMessage(1);
					}
				}
			}.start();
		}

	}

	// 创建handler所需对象
	class MyAdMessageHandler extends Handler {
		public MyAdMessageHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(android.os.Message msg) {
			// msg.obj carries the boxed int from sendMessage: 0 is success, 1 is fetch failure,
			// and 10 to 14 come from the JavaScript bridge.
			switch ((Integer) (msg.obj)) {
			case 0:
				proDialog.dismiss();
				// The whole accumulated HTML is reloaded each time, so appended pages appear as
				// one document.
				msvWebView.loadDataWithBaseURL("about:blank", oldRlt, "text/html", "UTF-8", "");
				_login_layout.setVisibility(View.GONE);
				rv.setVisibility(View.VISIBLE);
				// 刷新完成，重置布局
				rv.finishRefresh();
				break;
			case 1:// 失败
				proDialog.dismiss();
				Toast.makeText(self, "获取微博信息失败！", Toast.LENGTH_LONG).show();
				break;
			case 10:
				((MainActivity) self).getWeiboShow();
				break;
			case 11:
				((MainActivity) self).getWeiboReposts();
				break;
			case 12:
				((MainActivity) self).getWeiboComments();
				break;
			case 13:
				// An empty value is ignored, and only http or https links are handed to a browser
				// via ACTION_VIEW; other schemes are dropped.
				if (_original_pic.equals("")) {

				} else if (isWebUri(Uri.parse(_original_pic))) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(_original_pic));
					i.addCategory(Intent.CATEGORY_BROWSABLE);
					self.startActivity(i);
				}
				break;
			case 14:
				if (_url.equals("")) {

				} else if (isWebUri(Uri.parse(_url))) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(_url));
					i.addCategory(Intent.CATEGORY_BROWSABLE);
					self.startActivity(i);
				}
				break;
			default:
				break;
			}
		}
	}

	private class GetHeaderDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			// page is advanced before the fetch and never rolled back on failure. From page 1, a
			// pull requests page 2, and a failed pull makes the next one ask for page 3.
			page++;
			rltString = ChildWeibo.getTimeLine(self, page);
			if (rltString != "" && rltString.length() > 0) {
				// The new page's HTML is appended to everything loaded so far rather than
				// replacing it.
				oldRlt += rltString;
				sendMessage(0);
			} else {
				sendMessage(1);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
		}
	}

	private void sendMessage(int msg) {
		// The int code is boxed into obj; the handler's switch casts it back to Integer.
		Message message = Message.obtain();
		message.obj = msg;
		myAdHandler.sendMessage(message);
	}

	/**
	 * Strings without a scheme, such as a bare relative path, give a null scheme and so return
	 * false.
	 */
	private static boolean isWebUri(Uri uri) {
		String scheme = uri.getScheme();
		return scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
	}

	private class GetFooterDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			page++;
			rltString = ChildWeibo.getTimeLine(self, page);
			if (rltString != "" && rltString.length() > 0) {
				oldRlt += rltString;
				sendMessage(0);
			} else {
				sendMessage(1);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
		}
	}
}
