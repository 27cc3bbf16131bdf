/*
 * Shows a WebView page in this Activity with one block per entry of play.OtherList: an icon, a
 * title link and up to three of the most visited matching classes from bt_file. Each onStart
 * rebuilds the page on a worker thread while a waiting dialog is shown. The worker then messages
 * mHandler, which loads the page into MainWeb on the main thread. Link clicks are caught by the
 * WebViewClient and routed through AnalysisURL, either to ActivityDesc or to an
 * ActivityClassification1 panel. A call-state listener is registered in onCreate and released in
 * onDestroy.
 */
package com.garnerel.childstorynew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.melnovio.config.Config;
import com.melnovio.config.Html;
import com.melnovio.config.PlayConfig;
import com.melnovio.config.SysApplication;
import com.melnovio.myview.LogDialog;

public class ActivityCategory extends Activity {

	WebView MainWeb;
	PlayConfig play;
	/**
	 * Written by loadMainHtml on the worker thread and read by mHandler. The message is sent only
	 * after the build returns, so the handler always sees a finished page.
	 */
	String strHtml = "";
	/**
	 * Created and shown in onStart, and dismissed by mHandler once the page is loaded.
	 */
	Dialog dialog;
	Html html;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);

		SysApplication.getinstance().AddActivity(this);
		// ActivityClassification1 reads play and html back through this activity, so both must be
		// set before OpenClassification can run.
		play = ChildStoryOnline.play;
		html = new Html(this);
		init();
		// Starts the call-state listening that onDestroy turns off again with LISTEN_NONE.
		initPhoneStatus();
	}

	/**
	 * Runs on the worker thread started in onStart and only builds strHtml. Nothing here touches
	 * views, which is why mHandler does the loading afterwards.
	 */
	public void loadMainHtml() {

		strHtml = "<div>";
		strHtml += "<table style=\"width:100%;border-bottom:1px dashed #cccccc;border-right:1px dashed #cccccc;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
		for (int i = 0; i < play.OtherList.size(); i++)
		{
			// The icon cell spans 4 rows: the title row plus at most 3 class rows, matching the
			// query's "limit 3".
			strHtml += "<tr><td style=\"width:25%;text-align:center;border-top:1px dashed #cccccc;border-left:1px dashed #cccccc;\" rowspan=\"4\">";
			strHtml += "<img src=\"file:///android_asset/circlebtn/"
					+ getString(R.string.Language)
					+ "/"
					+ play.OtherList.get(i).get("icon").toString()
					+ "\" style=\"max-width:75%;\"  onclick=\"javascript:ClickAndDone(this,'"
					+ play.OtherList.get(i).get("key_action").toString() + "');\"/>";
			strHtml += "</td>";

			
			// The href carries the list index, e.g. "key::2" for the third entry. AnalysisURL
			// turns it back into that index for ActivityClassification1.
			strHtml += "<td style=\"width:100%;height:36px;text-align:left;border-top:1px dashed #cccccc;border-left:1px dashed #cccccc;\" ><a href=\"key::"+i+"\"><span class=\"lable4\" >"
					+ play.OtherList.get(i).get("t_name").toString() + "</span></a></td>";
			strHtml += "</tr>";

			/** 循环读取list表中内容 */
			String[] key_word = play.OtherList.get(i).get("keyword").toString()
					.split(",");
			// The "(" opened here is closed in strSql. For keyword "a,b" the query is "... where
			// (1=0  or class_keyword like '%a%' or class_keyword like '%b%') order by  visit_times
			// desc limit 3".
			String sql_c = "(1=0 ";
			for (int j = 0; j < key_word.length; j++) {
				sql_c += " or class_keyword like '%" + key_word[j] + "%'";
			}
			String strSql = "select class_id,class_name from bt_file where "
					+ sql_c + ") order by  visit_times desc limit 3";

			Cursor cursor = null;
			// A failed query or read is swallowed, so that entry simply gets no class rows and the
			// rest of the page is still built.
			try {

				cursor = Config.Child.Query(strSql);
				while (cursor.moveToNext()) {

					// Each row links as "class::<class_id>", which AnalysisURL sends to OpenDesc.
					strHtml += "<tr><td style=\"width:75%;height:36px;text-align:left;border-top:1px dashed #cccccc;border-left:1px dashed #cccccc;\" ><a href=\"class::"
							+ cursor.getString(0)
							+ "\"><span class=\"lable5\">"
							+ cursor.getString(1) + "</span></a></td>";
					strHtml += "</tr>";

				}
				cursor.close();

			} catch (Exception e) {
				if (cursor != null)
					cursor.close();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}

		// Closes the div and table opened at the start, which gives a valid empty table when
		// OtherList is empty.
		strHtml += "</table></div>";

	}

	/**
	 * Created with the no-argument constructor on the main thread, so handleMessage runs there,
	 * where the WebView may be touched.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0)
				MainWeb.loadDataWithBaseURL("about:blank", html.MakeHtml(
						strHtml, false, true), "text/html", "UTF-8", "");
			// The dialog is dismissed for any message, even when msg.what is not 0 and no page is
			// loaded.
			dialog.dismiss();
		}
	};

	/**
	 * Splits a link on "::" and dispatches on the prefix. For example, "class::15" opens
	 * ActivityDesc for class 15, and "key::2" opens the classification panel for entry 2. Links
	 * with any other prefix are ignored.
	 */
	public void AnalysisURL(String url,String sqlstr) {
		if(!sqlstr.equals(""))
			sqlstr=" and "+sqlstr;
		
		String[] u = url.split("::");
		
		if (u[0].equals("class"))
			OpenDesc(u[1], "-1");
		else if (u[0].equals("key"))
			OpenClassification(u[1]);
			
	}
	
	//打开分类
	public void OpenClassification(String key) {
		// The panel is shown inside R.id.frame on top of this activity instead of starting a new
		// Activity.
		ActivityClassification1 menu = new ActivityClassification1(this,key);
		FrameLayout fram = (FrameLayout) findViewById(R.id.frame);
		menu.ShowInLayout(fram);
	}

	//打开标题
	public void OpenDesc(String classId, String fileId) {
		// Passes the ids as strings in the extras. Links from this page always pass "-1" as the
		// fileid.
		Intent i = new Intent(this, ActivityDesc.class);
		Bundle b = new Bundle();
		b.putString("classid", classId);
		b.putString("fileid", fileId);
		i.putExtras(b);
		startActivity(i);
	}

	/**
	 * Turns on JavaScript for the page, because its icons use an onclick handler.
	 */
	void init() {
		MainWeb = (WebView) findViewById(R.id.MainWeb);

		MainWeb.setBackgroundColor(Color.parseColor("#ffffff"));
		MainWeb.setWebChromeClient(new WebChromeClient() {
		});

		MainWeb.getSettings().setJavaScriptEnabled(true);
		MainWeb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!Config.isFastDoubleClick()) {
					Config.playMusic(ActivityCategory.this, R.raw.click);
					AnalysisURL(url,"");
				}
				// Returning true keeps the WebView from navigating by itself, even when a fast
				// double click is dropped.
				return true;
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to the foreground, so the page and its query results are rebuilt
		// each time.
		strHtml = "";
		dialog = LogDialog.DialogWaiting(this, getString(R.string.DialogTitle));
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadMainHtml();
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("onResume", "2");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("onPause", "3");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("onStop", "4");
	}

	@Override
	protected void onDestroy() {
		// Releases the listener registered in initPhoneStatus.
		super.onDestroy();
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
	}

	@Override
	@SuppressLint("ShowToast")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits Back to the first press of a held key. Back and Home are
		// consumed by returning true, and other keys go to the default handling.
		boolean bReturn = true;
		int eventId = event.getRepeatCount();
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (eventId == 0)) {
			if (!Config.isFastDoubleClick()) {
				Config.playMusic(this, R.raw.blister);
				this.finish();
			}
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			// Before going to the launcher, a playing story gets play.isPlay set and StarPlay
			// called, the same as for an incoming call.
			if (play.playStory.isPlaying()) {
				play.isPlay = true;
				play.StarPlay(this);
			}
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		} else {
			bReturn = super.onKeyDown(keyCode, event);
		}
		return bReturn;
	}

	// 添加手机来电话判断
	private btingPhoneListener phoneListener = new btingPhoneListener();

	/**
	 * The listener only receives call-state changes, which it gets until onDestroy.
	 */
	private void initPhoneStatus() {
		TelephonyManager m_TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		m_TelephonyMgr.listen(phoneListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * Ringing and off-hook are handled the same way. Idle does nothing.
	 */
	class btingPhoneListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				if (play.playStory.isPlaying()) {
					play.isPlay = true;
					play.StarPlay(ActivityCategory.this);
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (play.playStory.isPlaying()) {
					play.isPlay = true;
					play.StarPlay(ActivityCategory.this);
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			}
		}
	};
}
