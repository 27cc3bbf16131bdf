/*
 * Lists the saved favourites in a WebView and acts on clicks on its links. Every onStart sets up
 * the views and shows a waiting dialog, then builds the page from html.getFavour() on a worker
 * thread. mHandler then shows the markup on the main thread and dismisses the dialog. A link
 * either opens the detail screen or removes a class from bting_favour and rebuilds the list. While
 * the activity lives, a call-state listener and the Home key call play.StarPlay when playStory is
 * playing; onDestroy unregisters the listener and destroys the WebView.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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

public class ActivityFavour extends Activity implements View.OnClickListener{
	/**
	 * Given to setFlags as both value and mask, so no other window flag is touched.
	 */
	public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000;//需要自己定义标志  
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
	    setContentView(R.layout.activity_favour);	
	    SysApplication.getinstance().AddActivity(this);	   
	    
	    play = ChildStoryOnline.play;		
		html = new Html(this); //代码预加载
		
		initPhoneStatus();
	}
	
	/**
	 * Exists from construction, before onCreate registers it; onDestroy passes this same object
	 * with LISTEN_NONE.
	 */
	private btingPhoneListener phoneListener = new btingPhoneListener();

	private void initPhoneStatus()
	{
		TelephonyManager m_TelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	    m_TelephonyMgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	class btingPhoneListener extends PhoneStateListener
	{
	    public void onCallStateChanged(int state, String incomingNumber) 
	    {
	        super.onCallStateChanged(state, incomingNumber);
            // Ringing and off-hook share one step that runs only while a story is playing; every
            // other call state is ignored.
            switch (state) 
            {
                case TelephonyManager.CALL_STATE_RINGING: {
                    if (play.playStory.isPlaying()) 
        			{
        				play.isPlay = true; 
        				play.StarPlay(ActivityFavour.this);
                    }
                }
                break;
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    if (play.playStory.isPlaying()) 
        			{
        				play.isPlay = true; 
        				play.StarPlay(ActivityFavour.this);
                    }
                }
                break;
            }
	    }
	}

	
	/**
	 * Made on the main thread, so messages sent by worker threads are handled there; what 0 loads
	 * the page, and the dialog is closed whatever the message.
	 */
	@SuppressLint("HandlerLeak") private Handler mHandler = new Handler() {
		@Override public void handleMessage(Message msg) {				
			if (msg.what == 0) {
				MainWeb.loadDataWithBaseURL("about:blank",mainHtml, "text/html","UTF-8", "");				
			}		
			dialog.dismiss();
		}
	};
	
	void init()
	{	
		MainWeb = (WebView) findViewById(R.id.MainWeb);
		MainWeb.setBackgroundColor(Color.parseColor("#ffffff"));
		MainWeb.setWebChromeClient(new WebChromeClient());
		MainWeb.getSettings().setJavaScriptEnabled(true);
		MainWeb.setWebViewClient(new WebViewClient(){
    		@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!Config.isFastDoubleClick()) {
					Config.playMusic(ActivityFavour.this, R.raw.click);
					// For example "classid::12" opens class 12 with file "-1", "d_classid::12"
					// removes class 12 from the favourites, and "12::7" opens class 12 at file 7.
					String[] array = url.split("::"); 
					if (array[0].equals("classid")){
						OpenDesc(array[1],"-1");
					}
					else if(array[0].equals("d_classid")){
						// Doubling quotes keeps an id such as O'a inside the literal as 'O''a';
						// the row is gone before the worker rebuilds the list.
						Config.Child_.ExcSQL("delete from bting_favour where class_id='"+array[1].replace("'", "''")+"'");
						new Thread(new Runnable() {					 
							public void run() {  	
								mainHtml = html.MakePlayHtml(html.getFavour(), false);
								mHandler.sendEmptyMessage(0);    				     			 					    	 				        
							}  
						}).start();
					}
					else{
						OpenDesc(array[0],array[1]);
					}					
				}
				// Always true, so the WebView never loads a link URL itself, even when a fast
				// repeat click skipped the action.
				return true;
			}
    	 });	
		ImageView MainTitle = (ImageView) findViewById(R.id.MainTitle);
		 
		// With Config.width 720 the factor is 720 / 640 = 1.125, so the 400-pixel title is laid
		// out 450 pixels wide.
		Config.bl = Config.width / 640f;  
		MainTitle.setImageBitmap(ImgAction._getCard(this, "title/"+getString(R.string.Language)+"/title-myfavour.png"));	
		RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) MainTitle.getLayoutParams(); 
		linearParams.width=(int)(400*Config.bl); 
	};	
	
	@Override
	protected void onStart() { 
	    super.onStart();   
	    // Runs on each start, so the WebView is found and configured again after the activity
	    // returns, and before the worker so that mHandler finds MainWeb set.
	    init();
		mainHtml = "";		
		dialog = LogDialog.DialogWaiting(this,getString(R.string.DialogTitle));	
		dialog.show(); 
		new Thread(new Runnable() {					 
			public void run() {  	
				mainHtml = html.MakePlayHtml(html.getFavour(), false);
				mHandler.sendEmptyMessage(0);    				     			 					    	 				        
			}  
		}).start();	    
	}
	
	@Override
	protected void onResume() { 
	    super.onResume();
	    Log.e("onResume","2");
	}
	@Override
	protected void onPause() { 
	    super.onPause();
	    Log.e("onPause","3");
	}
	@Override
	protected void onStop() { 
	    super.onStop();
	    Log.e("onStop","4");
	}
	@Override
	protected void onDestroy() { 
	    super.onDestroy();	    
	    ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
	    Log.e("onDestroy","5");
	    MainWeb.destroy();
	}
	@Override
	public void onClick(View v) {
	}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        boolean status = false;  
        int repCount = event.getRepeatCount();  
        // A held Back key sends repeats that go to super; the first press finishes the activity
        // unless it follows another click too fast, and it is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_BACK && repCount == 0) {  
            if(!Config.isFastDoubleClick()){
				Config.playMusic(this, R.raw.blister);
				this.finish();
			}
            status = true;  
        } else if (keyCode == KeyEvent.KEYCODE_HOME  ) {  
        	if (play.playStory.isPlaying()){
				play.isPlay = true; 
				play.StarPlay(this);
            }
        	status = true;  
            Intent intent = new Intent(Intent.ACTION_MAIN);  
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
            intent.addCategory(Intent.CATEGORY_HOME);  
            startActivity(intent);  
        }else { //其他事件
            status = super.onKeyDown(keyCode, event);  
        }  
        return status;  
    } 
	
	
	//打开播放
	public void OpenDesc(String ClassID,String FileId){
		// Class and file ids travel as string extras; "-1" marks that no file was picked.
		Intent intent = new Intent(this, ActivityDesc.class);
		Bundle bundle = new Bundle();
		bundle.putString("classid", ClassID);
		bundle.putString("fileid", FileId);		
		intent.putExtras(bundle);
	    startActivity(intent); 
	}
	
}
