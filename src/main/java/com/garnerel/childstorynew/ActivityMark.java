/*
 * Builds the picture-book page once, in onCreate. A worker thread joins the top banner from
 * html.getMarkTop with the story rows from html.getMarkChild and wraps them with MakePlayHtml;
 * mHandler then loads the result into the WebView on the main thread and closes the waiting
 * dialog. Link clicks are routed by their "::" parts to MainKisd, an external browser, or
 * ActivityDesc. The call-state listener and the Home key hand the shared ChildStoryOnline.play to
 * StarPlay while it plays, and the listener is removed in onDestroy.
 */
package com.garnerel.childstorynew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnovio.config.Config;
import com.melnovio.config.Html;
import com.melnovio.config.PlayConfig;
import com.melnovio.config.SysApplication;
import com.melnovio.myview.LogDialog;

/**
 * 绘本：微信横幅、有图画页的故事（两个一行）和微店横幅。链接 "class::weixin" 开微信页，
 * "weidian::weidian" 开微店，"专辑::文件" 开播放页
 */
public class ActivityMark extends Activity {
	public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000;
	static final String WEIDIAN_URL = "http://weidian.example/storyshop";
	WebView MainWeb;
	String mainHtml = "";
	Html html;
	PlayConfig play;
	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(FLAG_HOMEKEY_DISPATCHED, FLAG_HOMEKEY_DISPATCHED);
		setContentView(R.layout.activity_activity_mark);
		SysApplication.getinstance().AddActivity(this);
		play = ChildStoryOnline.play;
		html = new Html(this);
		// init must run before the worker starts, because the handler writes into MainWeb. The
		// dialog must also exist before the worker starts, because the handler dismisses it.
		init();
		initPhoneStatus();
		dialog = LogDialog.DialogWaiting(this, getString(R.string.DialogTitle));
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				// The banner path includes the Language string resource, so each language has its
				// own image folder.
				mainHtml = html.MakePlayHtml(html.getMarkTop("top-img/" + getString(R.string.Language) + "/weixin.jpg")
						+ html.getMarkChild(), false);
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * The listener is created with the activity, so the same instance that was registered can be
	 * unregistered in onDestroy.
	 */
	private btingPhoneListener phoneListener = new btingPhoneListener();

	private void initPhoneStatus() {
		TelephonyManager m_TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		m_TelephonyMgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	class btingPhoneListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			// Only ringing and off-hook act; the idle state is ignored.
			if ((state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK)
					&& play.playStory.isPlaying()) {
				play.isPlay = true;
				play.StarPlay(ActivityMark.this);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				MainWeb.loadDataWithBaseURL("about:blank", mainHtml, "text/html", "UTF-8", "");
			}
			dialog.dismiss();
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	void init() {
		MainWeb = (WebView) findViewById(R.id.MainWeb);
		MainWeb.setBackgroundColor(Color.parseColor("#ffffff"));
		MainWeb.setWebChromeClient(new WebChromeClient());
		MainWeb.getSettings().setJavaScriptEnabled(true);
		MainWeb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!Config.isFastDoubleClick()) {
					Config.playMusic(ActivityMark.this, R.raw.click);
					String[] u = url.split("::");
					// The whole URL must equal "class::weixin". Any other "class::x" link falls
					// through to OpenDesc("class", "x").
					if (url.equals("class::weixin")) {
						startActivity(new Intent(ActivityMark.this, MainKisd.class));
					} else if (u[0].equals("weidian")) {
						Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(WEIDIAN_URL));
						// An explicit browser component is tried first. If that app is missing,
						// setComponent(null) clears the target and the system picks any app that
						// can view the URL.
						it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
						try {
							startActivity(it);
						} catch (ActivityNotFoundException e) {
							startActivity(it.setComponent(null));
						}
					} else {
						// For example, "12::345" opens album 12 at file 345; a link with no "::"
						// has no u[1].
						OpenDesc(u[0], u[1]);
					}
				}
				// Returning true for every link keeps the WebView itself from navigating, even
				// when a fast double click is dropped.
				return true;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		MainWeb.destroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// status starts as true, so Back and Home are always consumed; only other keys take the
		// default result.
		boolean status = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (!Config.isFastDoubleClick()) {
				Config.playMusic(this, R.raw.blister);
				finish();
			}
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			if (play.playStory.isPlaying()) {
				play.isPlay = true;
				play.StarPlay(this);
			}
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		} else {
			status = super.onKeyDown(keyCode, event);
		}
		return status;
	}

	/**
	 * The album and file are passed as the "classid" and "fileid" extras.
	 */
	public void OpenDesc(String ClassID, String FileId) {
		Intent intent = new Intent(this, ActivityDesc.class);
		Bundle bundle = new Bundle();
		bundle.putString("classid", ClassID);
		bundle.putString("fileid", FileId);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
