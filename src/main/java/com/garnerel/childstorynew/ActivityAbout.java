/*
 * Shows the about page. onStart finds the views, opens a waiting dialog and builds the page HTML
 * on a worker thread from the installed version name. The main-thread handler then loads that HTML
 * into the web view, sets the link text below it and closes the dialog. Tapping that text opens
 * the site in the stock browser, or in any browser if that one is absent. Back plays a sound and
 * closes the screen.
 */
package com.garnerel.childstorynew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.melnovio.config.Config;
import com.melnovio.config.PlayConfig;
import com.melnovio.config.SysApplication;
import com.melnovio.myview.LogDialog;

public class ActivityAbout extends Activity implements View.OnClickListener {
	/**
	 * Passed as both flags and mask in onCreate, so only this bit is turned on and the other
	 * window flags stay as they are.
	 */
	public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000;

  WebView MainWeb;
  com.melnovio.config.Html html;
	PlayConfig play;
	TextView Aboutbting;
  /**
   * Written by the worker thread in loadShowPage and read by the handler after message 0; it stays
   * empty until then.
   */
  String htmlStr="";
  
  Dialog dialog;
  @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Runs on the main thread, since the handler is built there as the activity is
		// constructed. Only message 0 is ever sent, and the dialog is closed for any message.
		public void handleMessage(Message msg) {
			if(msg.what==0){
        MainWeb.loadDataWithBaseURL("about:blank", htmlStr, "text/html", "UTF-8", "");
        Aboutbting.setText(Html.fromHtml(getString(R.string.AboutBting)+"&nbsp;&nbsp;<font color=\"red\">http://storyapp.example</fong>"));
      }
				dialog.dismiss();
			};
		};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题栏
		getWindow().setFlags(FLAG_HOMEKEY_DISPATCHED, FLAG_HOMEKEY_DISPATCHED);
		setContentView(R.layout.activity_about);
		SysApplication.getinstance().AddActivity(this);
		play = ChildStoryOnline.play;
    html=new com.melnovio.config.Html(this);
	}
	
  void loadShowPage(){
    htmlStr=html.getAbout(_loadVersion());
  }
  
  /**
   * Reads the versionName of this package; if the lookup fails, the default 1.0 is returned.
   */
  public String _loadVersion(){
    String v="1.0";
    try {  
        PackageManager manager = this.getPackageManager();  
        PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);  
        v = info.versionName;   
    } catch (PackageManager.NameNotFoundException e) {  
        e.printStackTrace();  
    }  
    return  v;
  }
  

	/**
	 * Called from each onStart, so the views are looked up and the listener is set again each
	 * time. It must run before the worker's message arrives, because the handler uses both views.
	 */
	void init() {
    Aboutbting=(TextView) findViewById(R.id.Aboutbting);
    Aboutbting.setOnClickListener(this);
    MainWeb = (WebView) findViewById(R.id.MainWeb);
    MainWeb.setBackgroundColor(Color.parseColor("#ffffff"));
  }
	@Override
	@SuppressLint("ShowToast")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int repeatCount=event.getRepeatCount();
		if ((keyCode == KeyEvent.KEYCODE_BACK)&&(repeatCount==0) ) {
			// A second press inside the fast-repeat window is swallowed: true is returned but the
			// screen stays open.
			if (!Config.isFastDoubleClick()) {
				Config.playMusic(this, R.raw.blister);
				finish();
			} 
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e("onStart", "1");
    init();
    // Created before the thread starts because the handler dismisses it; one from an earlier
    // onStart whose load has not ended is closed first.
    if (dialog != null)
      dialog.dismiss();
    dialog = LogDialog.DialogWaiting(this, getString(R.string.DialogTitle));
		dialog.show();
    new Thread(new Runnable() {
			@Override
			public void run() {
        loadShowPage();
        mHandler.sendEmptyMessage(0) ;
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
		super.onDestroy();
		Log.e("onDestroy", "5");
	}

  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.Aboutbting: 
        if(!Config.isFastDoubleClick()){
          OpenUrl("http://storyapp.example");
        }
      break;
    }
	}
  void OpenUrl(String url){
    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    // Names the stock browser; without it the system picks a browser.
    it.setClassName("com.android.browser",   
    "com.android.browser.BrowserActivity");   
    try {
        startActivity(it);
    } catch (ActivityNotFoundException e) {
        // Clearing the component lets the system choose any app that can view the URL.
        startActivity(it.setComponent(null));
    }
  }

  
}
