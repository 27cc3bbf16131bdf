/*
 * Shows one story book. Each onStart shows a waiting dialog, and a worker thread builds the page
 * with loadBook and MakePlayHtml; mHandler then loads it into the WebView on the main thread and
 * closes the dialog. loadBook takes the player's current file, or else the last listened one,
 * joins its file and album rows, and renders the album description plus a single "album::file"
 * link. Link clicks open ActivityDesc with those two parts, and the call-state listener and the
 * Home key hand the shared play to StarPlay while it plays.
 */
package com.garnerel.childstorynew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import android.webkit.WebViewClient;

import com.melnovio.config.Config;
import com.melnovio.config.Html;
import com.melnovio.config.PlayConfig;
import com.melnovio.config.SysApplication;
import com.melnovio.myview.LogDialog;

/**
 * 我的故事书：播放器里的故事，没有就是最后收听的故事，像播放页那样显示专辑，链接 "专辑::文件" 开播放页
 */
public class MainPlayBook extends Activity {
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
		setContentView(R.layout.activity_main_play_book);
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
			// Only ringing and off-hook act, and only while a story is playing.
			if ((state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK)
					&& play.playStory.isPlaying()) {
				play.isPlay = true;
				play.StarPlay(MainPlayBook.this);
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
		MainWeb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!Config.isFastDoubleClick()) {
					Config.playMusic(MainPlayBook.this, R.raw.click);
					// For example, "12::345" opens album 12 at file 345; every link loadBook
					// writes has this form.
					String[] u = url.split("::");
					Intent intent = new Intent(MainPlayBook.this, ActivityDesc.class);
					Bundle bundle = new Bundle();
					bundle.putString("classid", u[0]);
					bundle.putString("fileid", u[1]);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				// Returning true for every link keeps the WebView itself from navigating, even
				// when a fast double click is dropped.
				return true;
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on every return to the screen, so the page follows whatever file the player
		// holds at that moment.
		dialog = LogDialog.DialogWaiting(this, getString(R.string.DialogTitle));
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				mainHtml = html.MakePlayHtml(loadBook(), false);
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	/** 播放器里的故事，否则最后收听的故事 */
	String loadBook() {
		String fileId = play.PlayFileId;
		// An empty PlayFileId means the player holds no file, so the newest bting_listen row by id
		// supplies one instead.
		if (fileId.equals(""))
			fileId = Config.Child_.getData2("select file_id from bting_listen order by id desc limit 1");
		String str = "";
		// Columns by index are 0 class_id, 1 file_name, 2 class_pic, 3 class_a, 4 visit_times, 5
		// recommend_idx and 6 class_desc; the join keeps a file only if its album row exists.
		Cursor cur = Config.Child.Query("select a.class_id,a.file_name,b.class_pic,b.class_a,b.visit_times,b.recommend_idx,b.class_desc"
				+ " from bt_file_list a,bt_file b where a.class_id=b.class_id and a.file_id=?", fileId);
		try {
			// Only the first matching row is rendered.
			if (cur.moveToNext()) {
				// The picture path loses its "upload/images/" part, e.g. "upload/images/a.jpg"
				// becomes "a.jpg".
				str = html.getPlayDesc(cur.getString(2).replace("upload/images/", ""), cur.getString(3), cur.getString(4),
						cur.getString(5), cur.getString(6));
				str += "<div style=\"width:100%;\">&nbsp;<a href=\"" + cur.getString(0) + "::" + fileId + "\">"
						+ cur.getString(1) + "</a></div>";
			}
		} finally {
			// The cursor is closed in finally, so it is released even if building the HTML throws.
			cur.close();
		}
		// When no row matched, str stays empty and the centered not-found text is returned
		// instead.
		return str.equals("") ? "<div style=\"width:100%;text-align:center;\">" + getString(R.string.NotFindData) + "</div>" : str;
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
