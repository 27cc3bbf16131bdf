/*
 * Shows the listening history in a WebView. Each onStart rebinds the WebView, shows a waiting
 * dialog and builds the page on a worker thread from html.getListen; mHandler then loads the page
 * on the main thread and closes the dialog. Link clicks are caught in shouldOverrideUrlLoading,
 * which either opens ActivityDesc or deletes an album's history and rebuilds the list. A
 * call-state listener and the Home key both hand the shared ChildStoryOnline.play to StarPlay
 * while a story plays, and the listener is removed in onDestroy.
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
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnovio.config.Config;
import com.melnovio.config.Html;
import com.melnovio.config.ImgAction;
import com.melnovio.config.PlayConfig;
import com.melnovio.config.SysApplication;
import com.melnovio.myview.LogDialog;

/**
 * 我的收听：每个听过的专辑最后听的文件和下一个，链接 "kind::id"
 */
public class ActivityListen extends Activity {
	public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000;
	WebView MainWeb;
	String mainHtml = "";

	Html html;
	PlayConfig play;
	Dialog dialog;
	PhoneStateListener phoneListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The constant is passed as both value and mask, so only that one bit of the window flags
		// changes.
		getWindow().setFlags(FLAG_HOMEKEY_DISPATCHED, FLAG_HOMEKEY_DISPATCHED);
		setContentView(R.layout.activity_listen);
		SysApplication.getinstance().AddActivity(this);

		// This is the player object shared with ChildStoryOnline; it must be non-null, since the
		// call listener and the Home key read play.playStory.
		play = ChildStoryOnline.play;
		html = new Html(this);

		TelephonyManager m_TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		m_TelephonyMgr.listen(phoneListener = new PhoneStateListener() {
			public void onCallStateChanged(int state, String incomingNumber) {
				super.onCallStateChanged(state, incomingNumber);
				// 来电或接听时暂停正在播放的故事
				if (state != TelephonyManager.CALL_STATE_IDLE && play.playStory.isPlaying()) {
					play.isPlay = true;
					play.StarPlay(ActivityListen.this);
				}
			}
		}, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				MainWeb.loadDataWithBaseURL("about:blank", mainHtml, "text/html", "UTF-8", "");
			}
			// The dialog is dismissed for every message, not only for what == 0.
			dialog.dismiss();
		}
	};

	void init() {
		MainWeb = (WebView) findViewById(R.id.MainWeb);
		MainWeb.setBackgroundColor(Color.parseColor("#ffffff"));
		MainWeb.setWebChromeClient(new WebChromeClient());
		MainWeb.getSettings().setJavaScriptEnabled(true);
		MainWeb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!Config.isFastDoubleClick()) {
					Config.playMusic(ActivityListen.this, R.raw.click);
					// Links have the form "kind::id". For example, "classid::7" opens album 7 at
					// file "-1", "d_classid::7" clears album 7's history, and "12::345" opens
					// album 12 at file 345. A link without "::" has no array[1].
					String[] array = url.split("::");
					if (array[0].equals("classid")) {
						OpenDesc(array[1], "-1");
					} else if (array[0].equals("d_classid")) {
						// 删除这个专辑的收听记录，再刷新列表
						Config.Child_.ExcSQL("delete from bting_listen where class_id=?", array[1]);
						loadList();
					} else {
						OpenDesc(array[0], array[1]);
					}
				}
				// Returning true for every link keeps the WebView from navigating, including
				// clicks dropped as fast double clicks.
				return true;
			}
		});
		ImageView MainTitle = (ImageView) findViewById(R.id.MainTitle);
		// The scale is taken against a 640-wide design: a width of 1080 gives 1.6875, so the title
		// becomes 400 × 1.6875 = 675 wide.
		Config.bl = Config.width / 640f;
		MainTitle.setImageBitmap(ImgAction._getCard(this, "title/" + getString(R.string.Language) + "/title-mylisten.png"));
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) MainTitle.getLayoutParams();
		linearParams.width = (int) (400 * Config.bl);
	}

	void loadList() {
		new Thread(new Runnable() {
			public void run() {
				// This runs off the main thread, and the result reaches the handler only through
				// the shared mainHtml field, so the message is sent after the assignment.
				mainHtml = html.MakePlayHtml(html.getListen(), false);
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		init();
		// onStart runs every time the screen comes back, so the list is rebuilt from the database
		// on each return.
		mainHtml = "";
		dialog = LogDialog.DialogWaiting(this, getString(R.string.DialogTitle));
		dialog.show();
		loadList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		MainWeb.destroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held Back key counts. true is returned even when a fast double
		// click is ignored, so the key never reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (!Config.isFastDoubleClick()) {
				Config.playMusic(this, R.raw.blister);
				finish();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			// Before going to the home screen, a playing story is handed to StarPlay with isPlay
			// set, the same as in the call listener.
			if (play.playStory.isPlaying()) {
				play.isPlay = true;
				play.StarPlay(this);
			}
			// The launcher is started directly with a main/home intent, and the key is consumed.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 打开播放
	public void OpenDesc(String ClassID, String FileId) {
		// The album and file go into the "classid" and "fileid" extras; callers here pass "-1" as
		// the file when only an album is known.
		Intent intent = new Intent(this, ActivityDesc.class);
		Bundle bundle = new Bundle();
		bundle.putString("classid", ClassID);
		bundle.putString("fileid", FileId);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
