/*
 * Classification panel shown on top of ChildStoryOnline for the play.OtherList entry given by its
 * numeric key. The constructor wires the views, then builds the page on a worker thread behind a
 * waiting dialog, and mHandler loads it into MainWeb. loadHtml also stores the keyword condition
 * in sqlStr, which goes with every link click to frmMain.AnalysisURL. The GoBack button hides the
 * panel.
 */
package com.garnerel.childstorynew;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garnerel.bting.frame.BtingFrame;
import com.melnovio.config.Config;
import com.melnovio.config.Html;
import com.melnovio.config.ImgAction;
import com.melnovio.config.PlayConfig;
import com.melnovio.myview.LogDialog;

public class ActivityClassification extends BtingFrame {

	WebView MainWeb;

	String mainHtml = "";

	/**
	 * These initializers run right after the BtingFrame constructor returns and before init(), so
	 * they read whatever self holds at that point.
	 */
	ChildStoryOnline frmMain = (ChildStoryOnline) self;

	Html html = frmMain.html;

	Dialog dialog;

	/**
	 * Index into play.OtherList. Integer.parseInt throws if the key is not a plain integer string.
	 */
	int Key = 0;

	PlayConfig play = frmMain.play;
	/**
	 * Stays "" until loadHtml has run on the worker thread, so a click before then passes an empty
	 * condition.
	 */
	String sqlStr = "";

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressLint("JavascriptInterface")
		public void handleMessage(Message msg) {

			if (msg.what == 0) {

				MainWeb.loadDataWithBaseURL("about:blank", mainHtml,
						"text/html", "UTF-8", "");

				dialog.dismiss();
			}
		}
	};

	public ActivityClassification(Context context, String key) {
		super(context, R.layout.activity_classification);
		// The key is parsed before init(), because init uses Key to pick the title image.
		Key = Integer.parseInt(key);
		init();

		mainHtml = "";
		dialog = LogDialog.DialogWaiting(frmMain,
				frmMain.getString(R.string.DialogTitle));
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadHtml();
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * 控件触摸事件
	 */
	public View.OnTouchListener MyTouch = new View.OnTouchListener() {
		// The control dims to 0.6 alpha while pressed and is restored on release or cancel. A
		// click fires only on release and not on a fast double tap. Returning true keeps the UP
		// event coming after DOWN.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setAlpha(0.6f);
					break;
				case MotionEvent.ACTION_UP:
					v.setAlpha(1.0f);
					if (!Config.isFastDoubleClick())
						onClick(v);
					break;
				case MotionEvent.ACTION_CANCEL:
					v.setAlpha(1.0f);
					break;
				}
			} catch (Exception e) {
				return false;
			}
			return true;
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	void init() {

		contentView.findViewById(R.id.GoBack).setOnTouchListener(MyTouch);

		MainWeb = (WebView) contentView.findViewById(R.id.MainWeb);

		MainWeb.setBackgroundColor(Color.parseColor("#ffffff"));
		MainWeb.setWebChromeClient(new WebChromeClient() {
		});

		MainWeb.getSettings().setJavaScriptEnabled(true);
		MainWeb.setWebViewClient(new WebViewClient() {
			@SuppressLint("SetJavaScriptEnabled")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!Config.isFastDoubleClick()) {
					Config.playMusic(frmMain, R.raw.click);
					frmMain.AnalysisURL(url,sqlStr);
				}
				return true;
			}
		});

		ImageView MainTitle = (ImageView) contentView
				.findViewById(R.id.MainTitle);
		MainTitle.setImageBitmap(ImgAction._getCard(frmMain, "title/"
				+ frmMain.getString(R.string.Language) + "/"
				+ play.OtherList.get(Key).get("title")));
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) MainTitle
				.getLayoutParams();
		// The product is truncated to int, e.g. a Config.bl of 1.5 gives a width of 600.
		linearParams.width = (int) (400 * Config.bl);
	}

	/**
	 * Builds an OR of like-clauses from the entry's comma-separated keywords. "a,b" gives
	 * "(class_keyword like '%a%'  or class_keyword like '%b%' )". An empty keyword string splits
	 * to one "" and gives like '%%'.
	 */
	void loadHtml() {

		String[] key_word = play.OtherList.get(Key).get("keyword").toString()
				.split(",");
		 sqlStr = "(class_keyword like '%" + key_word[0] + "%' ";
		for (int i = 1; i < key_word.length; i++) {
			sqlStr += " or class_keyword like '%" + key_word[i] + "%' ";
		}
		sqlStr += ")";

		String htmlTop = html.MakeTop2(play.OtherList.get(Key).get("image")
				.toString(), play.OtherList.get(Key).get("action").toString(),
				false);

		// Selects only the newest matching file, with the highest file_id, and gives it its class
		// name, picture and keywords from bt_file.
		String strUpdateHtml = "select file_id,file_name,class_id,(select class_name from bt_file where class_id=a.class_id ) class_name,";
		strUpdateHtml += "(select class_pic from bt_file where class_id=a.class_id ) class_pic,create_time,(select class_keyword from bt_file where class_id=a.class_id ) class_keyword ";
		strUpdateHtml += " from bt_file_list2  a  where ";
		strUpdateHtml += sqlStr;
		strUpdateHtml += " order by file_id desc  limit 1";
		String updatehtml = html.MakeUpdate(strUpdateHtml);
		// Lists every matching class, most visited first.
		String child = html.MainChild(
				"select class_id,class_name,recommend_idx,class_pic, visit_times from bt_file where "
						+ sqlStr + " order by visit_times  desc", false);
		mainHtml = html.MakeHtml(htmlTop + html.MakeJG("0.2") + updatehtml
				+ child, false, true);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.GoBack: {
			Config.playMusic(frmMain, R.raw.click);
			Hide();
			break;
		}
		default:
			break;
		}
	}
}
