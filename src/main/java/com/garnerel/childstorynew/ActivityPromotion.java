/*
 * Shows a full-screen page of recommended apps in a WebView. On each start, a worker thread builds
 * HTML from three bundled JSON lists, then mHandler loads the page and closes the waiting dialog.
 * Links in the page use a section::value form that the WebViewClient maps back to list entries,
 * launching the installed app or opening its URL. A phone-state listener and the Home key both
 * pass the playing story to PlayConfig.StarPlay.
 */
package com.garnerel.childstorynew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnovio.config.AnalysisJson;
import com.melnovio.config.Config;
import com.melnovio.config.ImgAction;
import com.melnovio.config.PlayConfig;
import com.melnovio.config.SysApplication;
import com.melnovio.config.html_app;
import com.melnovio.myview.LogDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityPromotion extends Activity implements View.OnClickListener{
	
	
	PlayConfig play;

	String mainHtml = "";
	
	WebView MainWeb;
	
	html_app html;
	
	ArrayList<Map<String, Object>> child = new ArrayList<Map<String, Object>>();
	ArrayList<Map<String, Object>> english = new ArrayList<Map<String, Object>>();
	ArrayList<Map<String, Object>> leisure = new ArrayList<Map<String, Object>>();

	public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(FLAG_HOMEKEY_DISPATCHED, FLAG_HOMEKEY_DISPATCHED);
		setContentView(R.layout.activity_promotion);
		SysApplication.getinstance().AddActivity(this);//收集Activity
		// play is the static instance held by ChildStoryOnline. It must be set before this
		// activity starts, because the phone listener and onKeyDown read play.playStory.
		play = ChildStoryOnline.play;

		html = new html_app();

		initPhoneStatus();
	}
	
	/**
	 * 监听通话状态
	 */

	private btingPhoneListener phoneListener = new btingPhoneListener();

	private void initPhoneStatus() {

		TelephonyManager m_TelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// Registered here and removed in onDestroy with LISTEN_NONE.
		m_TelephonyMgr.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);

	}
	class btingPhoneListener extends PhoneStateListener
	{
		public void onCallStateChanged(int state,String incomingNumber)
		{
			super.onCallStateChanged(state, incomingNumber);
			switch(state)
			{
			// On off-hook or ringing, a playing story gets isPlay set and StarPlay called with
			// this activity. The idle state does nothing.
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if(play.playStory.isPlaying())
				{
					play.isPlay = true;
					play.StarPlay(ActivityPromotion.this);
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				if(play.playStory.isPlaying())
				{
					play.isPlay = true;
					play.StarPlay(ActivityPromotion.this);
				}
				break;
			default:
				break;
			}
		}

	}
	void loadData(){
		child = AnalysisJson.getApp(this, "appicon/child.json");
		english = AnalysisJson.getApp(this, "appicon/english.json");
		leisure = AnalysisJson.getApp(this, "appicon/leisure.json");
		// The sections are appended in the fixed order child, english, leisure. Their tags match
		// the prefixes the link handler checks.
		mainHtml = html.getHtml(child,getString(R.string.BtingChild),"child");
		mainHtml += html.getHtml(english,getString(R.string.BtingEnglish),"english");
		mainHtml += html.getHtml(leisure,getString(R.string.BtingLeisure),"leisure");
		
	}
	
	@SuppressLint({ "InlinedApi", "SetJavaScriptEnabled" })
	void init(){
		MainWeb = (WebView) findViewById(R.id.MainWeb);
		MainWeb.setBackgroundColor(Color.parseColor("#ffffff"));
		MainWeb.setWebChromeClient(new WebChromeClient());
		MainWeb.getSettings().setJavaScriptEnabled(true);
		
		MainWeb.setWebViewClient(new WebViewClient() {
             
            public boolean shouldOverrideUrlLoading(WebView view, String url) { 
	            if (!Config.isFastDoubleClick()) { 
	            	Config.playMusic(ActivityPromotion.this, R.raw.click);
	        		// Links have the form section::value. For example, child::2 opens the third
	        		// child entry, bting::x opens x as a URL, and any other prefix indexes
	        		// leisure. Returning true stops the WebView from loading the link itself,
	        		// including when a fast double click is ignored.
	        		String[] u = url.split("::"); 
	        		if (u[0].equals("child")) {
	        			AppClick(child.get(Integer.parseInt(u[1])));
	        		}else if (u[0].equals("english")){
	        			AppClick(english.get(Integer.parseInt(u[1])));
	        		}else if (u[0].equals("bting")){
	        			OpenUrl(u[1]);
	        		}else{ 
	        			AppClick(leisure.get(Integer.parseInt(u[1])));
	        		} 
		          }  
	        	return true; 
            }
		});
		
		ImageView MainTitle = (ImageView) findViewById(R.id.MainTitle);
		// Scales against a 640-pixel design width, and the title is sized to 400 design pixels.
		// For example, a width of 1080 gives 1.6875 and a 675-pixel title. The factor is stored in
		// the shared Config.
		Config.bl = Config.width/640f; 
		 
		MainTitle.setImageBitmap( ImgAction._getCard(this, "title/"+getString(R.string.Language)+"/title-myfavour.png"));
		 
		RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) MainTitle.getLayoutParams();
		linearParams.width = (int)(400*Config.bl);
	}
	
	@Override
	protected void onStart() { 
		super.onStart();
		// Runs on every start, so the WebView is found again and its clients are set again each
		// time.
		init();
		
		mainHtml = "";
		if (dialog != null) // from an earlier onStart whose load has not ended
			dialog.dismiss();
		dialog = LogDialog.DialogWaiting(this, getString(R.string.DialogTitle));
	    dialog.show();

		// The HTML is built off the UI thread, one build at a time. Message 0 then loads it into
		// the WebView on the handler's thread.
		new Thread(new Runnable() {
			public void run() {  
				synchronized (ActivityPromotion.this) {
					loadData(); 
					mainHtml=html.MakeHtml(mainHtml); 
				}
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
		super.onDestroy();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		Log.e("onDestroy", "5");
		// The WebView is destroyed after the phone listener is removed.
		MainWeb.destroy();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) { 
		}
	} 
	
	@Override
	public boolean onKeyDown(int keyCode, final KeyEvent event) {

		boolean returnVal = true;
		int repeatCount = event.getRepeatCount();
		// Back finishes the activity only on the first press with no key repeat, and only when it
		// is not a fast double click. It returns true either way, so the event is consumed. Home
		// keeps the story playing and then opens the home screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && repeatCount == 0) { 
            if (!Config.isFastDoubleClick()) {
            	Config.playMusic(this, R.raw.blister);
            	finish();
             }
		}else if (keyCode == KeyEvent.KEYCODE_HOME){
			if(play.playStory.isPlaying())
			{
				play.isPlay = true;
				play.StarPlay(ActivityPromotion.this);
			}
		    Intent intent=new Intent(Intent.ACTION_MAIN);
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
		    intent.addCategory(Intent.CATEGORY_HOME);
		    startActivity(intent);
		} else {
			returnVal = super.onKeyDown(keyCode, event);
		}

		return returnVal;
	}

	/**
	 * Scans every installed package and compares names without regard to case.
	 */
	private boolean isAvilible(String packageName){
		final PackageManager packageManager = getPackageManager();//获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
		for ( int i = 0; i < pinfo.size(); i++ ) { 
			if(pinfo.get(i).packageName.equalsIgnoreCase(packageName))
				return true;
		}
		return false;
	}

	public void AppClick(Map<String, Object> map) {
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launcher activity, and then the entry's url is opened instead.
		Intent intent = getPackageManager().getLaunchIntentForPackage(map.get("pack").toString());
		if (intent != null) { 
			startActivity(intent);
		} else {
			OpenUrl(map.get("url").toString());
		}
		
	}

	void OpenUrl(String url) { 
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));  
		// Targets the stock browser activity by class name; without it the system chooses.
		it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");  
		try {
			startActivity(it);
		} catch (ActivityNotFoundException e) {
			// If the stock browser activity is absent, clearing the component lets any handler of
			// ACTION_VIEW take the URL.
			startActivity(it.setComponent(null));
		}
	}
	Dialog dialog;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) { 
				MainWeb.loadDataWithBaseURL("about:blank",mainHtml, "text/html", "UTF-8", "");
			}
			// Dismisses the dialog shown in onStart for every message, not only message 0.
			dialog.dismiss(); 
		}
	};

}
