/*
 * Shows this device's payment records. onCreate only prepares the WebView and the call-state
 * listener. Each onStart checks the network, shows a waiting dialog and fetches the records on a
 * worker thread through WebServices.Execute_GetMyPayInfo with Config.UserDeviceId. The worker
 * renders them with html.GetMyPayInfo and MakePlayHtml into mainHtml, then mHandler loads the page
 * on the main thread and closes the dialog. The Home key and a ringing or off-hook call hand the
 * shared ChildStoryOnline.play to StarPlay while it plays.
 */
package com.garnerel.childstorynew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.melnovio.config.Config;
import com.melnovio.config.Html;
import com.melnovio.config.PlayConfig;
import com.melnovio.config.SysApplication;
import com.melnovio.config.WebServices;
import com.melnovio.myview.LogDialog;

/**
 * 支付记录：从故事服务取本机的支付记录，在 WebView 里显示
 */
public class ActivityPlayInfo extends Activity {
	public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000;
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
		setContentView(R.layout.activity_play_info);
		SysApplication.getinstance().AddActivity(this);
		play = ChildStoryOnline.play;
		html = new Html(this);
		init();
		initPhoneStatus();
	}

	/**
	 * The listener is kept in a field so the instance registered in initPhoneStatus can be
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
			// Only the two non-idle call states act, and only while a story is playing.
			if ((state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK)
					&& play.playStory.isPlaying()) {
				play.isPlay = true;
				play.StarPlay(ActivityPlayInfo.this);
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
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Without a network, a message is shown and the fetch is skipped; the fetch is tried again
		// on the next onStart.
		if (!Config.isNetworkInfo(this)) {
			LogDialog.MegChang(this, getString(R.string.NotFindNetWork));
			return;
		}
		dialog = LogDialog.DialogWaiting(this, getString(R.string.DialogTitle));
		dialog.show();
		// The web call and the HTML building run off the main thread. Because onStart runs on
		// every return to the screen, the records are fetched again each time.
		new Thread(new Runnable() {
			public void run() {
				mainHtml = html.MakePlayHtml(html.GetMyPayInfo(WebServices.Execute_GetMyPayInfo(Config.UserDeviceId)), false);
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		MainWeb.destroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// status starts as true, so Back and Home are consumed; only other keys take the default
		// result.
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
}
