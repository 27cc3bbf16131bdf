/*
 * A search panel, built on BtingFrame, lists rows of bt_file or bt_file2 in a WebView and narrows
 * them as the user types. The constructor sets up the views, shows a waiting dialog and loads the
 * unfiltered list on a worker thread. Each text change rewrites the LIKE filter in sql_ and starts
 * another worker, and loadHtml combines sql_ with sqlstr according to code. mHandler shows the
 * result on the main thread, links go to ChildStoryOnline.AnalysisURL, and GoBack hides the panel
 * and destroys the WebView.
 */
package com.garnerel.childstorynew;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnerel.bting.frame.BtingFrame;
import com.melnovio.config.Config;
import com.melnovio.config.Html;
import com.melnovio.config.PlayConfig;
import com.melnovio.myview.ClearEditText;
import com.melnovio.myview.LogDialog;

public class ActivityFind extends BtingFrame{ 
	WebView MainWeb;	
	String mainHtml = "";
	String sqlstr = "";
	String code = "";
	/**
	 * Starts as the always-true 1=1, so the first load lists every row that sqlstr allows.
	 */
	String sql_ = "1=1";
	/** Counts the typed texts; a filter load runs only while its text is still the latest. */
	volatile int query = 0;
	//过滤框
	ClearEditText filter_edit;
	
	ChildStoryOnline frmMain;
	Html html;
	PlayConfig play;
	Dialog dialog;
	
	@SuppressLint("HandlerLeak") private Handler mHandler = new Handler() {
		@SuppressLint("JavascriptInterface") @Override public void handleMessage(Message msg) {				
			if (msg.what == 0) {
				MainWeb.loadDataWithBaseURL("about:blank",mainHtml, "text/html","UTF-8", "");
				dialog.dismiss();
			}						
		}
	};
	
	// 按下变暗，抬起时恢复并触发点击
	public View.OnTouchListener MyTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true claims the gesture so ACTION_UP reaches this listener; an exception
			// leaves handled false.
			boolean handled = false;
			try {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setAlpha(0.6f);
					break;
				case MotionEvent.ACTION_UP:
					v.setAlpha(1.0f);
					if (!Config.isFastDoubleClick()) {
						// The click fires only on release and is dropped for a fast repeat;
						// ACTION_CANCEL restores the view without a click.
						onClick(v);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					v.setAlpha(1.0f);
					break;
				}
				handled = true;
			} catch (Exception e) {
			}
			return handled;
		}
	};
	
	public ActivityFind(Context context,String sql,String code) {
		super(context, R.layout.activity_find);	
		sqlstr = sql;
		this.code = code;
		// self is cast to ChildStoryOnline, so this panel must be built by that activity; its html
		// builder and the static player are reused.
		frmMain = ((ChildStoryOnline)self);   
		html = frmMain.html;
		play = ChildStoryOnline.play;
		//初始化控件
		init(); 
		mainHtml = "";		
		dialog = LogDialog.DialogWaiting(frmMain,frmMain.getString(R.string.DialogTitle));	
		dialog.show(); 
		new Thread(new Runnable() {					 
			public void run() {  	
				loadHtml();  
				mHandler.sendEmptyMessage(0);    				     			 					    	 				        
			}  
		}).start();
	}
	
	void init()
	{			
		contentView.findViewById(R.id.GoBack).setOnTouchListener(MyTouch);
		MainWeb = (WebView) contentView.findViewById(R.id.MainWeb);
		MainWeb.setBackgroundColor(Color.parseColor("#ffffff"));
		MainWeb.setWebChromeClient(new WebChromeClient());
		MainWeb.getSettings().setJavaScriptEnabled(true);
		MainWeb.setWebViewClient(new WebViewClient(){			
			@SuppressLint("SetJavaScriptEnabled") @Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!Config.isFastDoubleClick()) {
					Config.playMusic(frmMain, R.raw.click);					
				    // Link handling is left to frmMain, which also receives sqlstr.
				    frmMain.AnalysisURL(url,sqlstr);
				}
				return true;
			}
    	 });		
		filter_edit = (ClearEditText)contentView.findViewById(R.id.filter_edit); 
		filter_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {					
				String key = s.toString().replace("'", "''");
				if(code.equals("find")){
					// In "find" mode the text is matched against four class columns, and other
					// modes add file_name; typing ab gives class_name like '%ab%' and so on, with
					// quotes doubled.
					sql_ = " (class_name like '%"+key+"%' or class_a like '%"+key+"%' or class_b like '%"+key+"%' or class_keyword like '%"+key+"%')";	
				}
				else{
					sql_ = " (class_name like '%"+key+"%' or class_a like '%"+key+"%' or class_b like '%"+key+"%' or class_keyword like '%"+key+"%' or file_name like '%"+key+"%')";
				}
				// Typing a then b starts loads stamped 1 and 2; if the first gets the lock only
				// after query is 2, it returns without loading.
				final int stamp = ++query;
				new Thread(new Runnable() {					 
					public void run() {  	
						// One load at a time; a load that a newer text has overtaken is skipped.
						synchronized (ActivityFind.this) {
							if (stamp != query) return;
							// sql_ is read when the load runs, so it uses the filter text current
							// at that moment.
							loadHtml();
							mHandler.sendEmptyMessage(0);
						}
					}  
				}).start();	
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {			
					
			}

			@Override
			public void afterTextChanged(Editable s) {					
					
			}				
		});
		
		
	};
	
	
	/**
	 * sqlstr sits between the filter and ORDER BY, so it must be empty or text that continues the
	 * WHERE clause; a code other than find or update leaves mainHtml unchanged.
	 */
	void loadHtml(){
		String sql = "";
		if(code.equals("find")){
			sql = "select class_id,class_name,recommend_idx,class_pic, visit_times ";
			sql += " from  bt_file where "+sql_+" "+this.sqlstr+" order by class_id";
			mainHtml = html.MakeHtml(html.MainChild_find(sql),false,true);
		}
		else if(code.equals("update")){
			 sql = "select class_id,class_name,file_id,file_name,class_pic, create_time ";
			sql += " from  bt_file2  where "+sql_+" "+this.sqlstr+" order by create_time desc";		 
				mainHtml = html.MakeHtml(html.MakeUpdateFind(sql),false,true);						
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.GoBack:
			Config.playMusic(frmMain, R.raw.blister);
			Hide();
			// Hide runs first and then the WebView is destroyed, so this panel's page cannot be
			// shown again.
			MainWeb.destroy();//重要
			break;		
		}
	}
		
}
