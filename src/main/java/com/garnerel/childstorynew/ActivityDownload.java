/*
 * Shows the stored download list in a WebView and turns clicks on its links into actions. Each
 * onStart sets up the WebView and shows a waiting dialog, then builds the page from
 * html.getMyDownload() on a worker thread. mHandler loads that markup on the main thread and
 * closes the dialog. Links are split on "::" and either open the detail screen or delete rows from
 * bting_download2 and rebuild the page. A call-state listener and the Home key both call
 * play.StarPlay while playStory is playing, and onDestroy removes the listener and destroys the
 * WebView.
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

public class ActivityDownload extends Activity implements View.OnClickListener{
	/**
	 * Passed to setFlags in onCreate as both the value and the mask, so only that bit of the
	 * window flags changes.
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
	    setContentView(R.layout.activity_download);	
	    SysApplication.getinstance().AddActivity(this);	   
	    
	    play = ChildStoryOnline.play;		
		html = new Html(this); //代码预加载
		
		initPhoneStatus();
	}
	
	/**
	 * Built when the activity object is constructed, so it exists before onCreate calls
	 * initPhoneStatus; the same instance is passed with LISTEN_NONE in onDestroy to stop its
	 * callbacks.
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
            // Ringing and off-hook run the same step, and idle or other states do nothing;
            // play.StarPlay is called only if a story is playing at that moment.
            switch (state) 
            {
                case TelephonyManager.CALL_STATE_RINGING: {
                    if (play.playStory.isPlaying()) 
        			{
        				play.isPlay = true; 
        				play.StarPlay(ActivityDownload.this);
                    }
                }
                break;
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    if (play.playStory.isPlaying()) 
        			{
        				play.isPlay = true; 
        				play.StarPlay(ActivityDownload.this);
                    }
                }
                break;
            }
	    }
	}

	
	/**
	 * Created on the main thread as a field initializer, so handleMessage runs there and may touch
	 * the WebView; message 0 loads mainHtml with the base URL about:blank, and the dialog is
	 * dismissed for any message.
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
					Config.playMusic(ActivityDownload.this, R.raw.click);
					// Links take the form a::b. For example "classid::12" opens class 12 with file
					// "-1", "d_classid::12" deletes that class's rows, "d_fileid::7" deletes file
					// 7, and "12::7" opens class 12 at file 7.
					String[] array = url.split("::"); 
					if (array[0].equals("classid")){
						OpenDesc(array[1],"-1");
					}
					else if(array[0].equals("d_classid")){
						// Single quotes are doubled, so an id O'a becomes 'O''a' in the SQL
						// literal; the delete finishes before the rebuild thread starts, so the
						// new list no longer holds the row.
						Config.Child_.ExcSQL("delete from bting_download2 where class_id='"+array[1].replace("'", "''")+"'");
						new Thread(new Runnable() {					 
							public void run() {  	
								mainHtml = html.MakePlayHtml(html.getMyDownload(), false);
								mHandler.sendEmptyMessage(0);    				     			 					    	 				        
							}  
						}).start();
					}
					else if(array[0].equals("d_fileid")){
						Config.Child_.ExcSQL("delete from bting_download2 where file_id='"+array[1].replace("'", "''")+"'");
						new Thread(new Runnable() {					 
							public void run() {  	
								mainHtml = html.MakePlayHtml(html.getMyDownload(), false);
								mHandler.sendEmptyMessage(0);    				     			 					    	 				        
							}  
						}).start();
					}
					else{
						OpenDesc(array[0],array[1]);
					}					
				}
				// Returning true keeps the WebView from navigating by itself, also when a fast
				// repeat click was ignored.
				return true;
			}
    	 });	
		ImageView MainTitle = (ImageView) findViewById(R.id.MainTitle);
		 
		// Scales the title against a 640-pixel design width; with Config.width 1080 the factor is
		// 1.6875 and the title becomes 675 pixels wide.
		Config.bl = Config.width / 640f;  
		MainTitle.setImageBitmap(ImgAction._getCard(this, "title/"+getString(R.string.Language)+"/title-mydt.png"));	
		RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) MainTitle.getLayoutParams(); 
		linearParams.width=(int)(400*Config.bl); 
	};	
	
	@Override
	protected void onStart() { 
	    super.onStart();   
	    // init runs on every start, so the views are set up again each time the activity returns;
	    // it runs before the worker so that MainWeb is set when mHandler uses it.
	    init();
		mainHtml = "";		
		dialog = LogDialog.DialogWaiting(this,getString(R.string.DialogTitle));	
		dialog.show(); 
		new Thread(new Runnable() {					 
			public void run() {  	
				mainHtml = html.MakePlayHtml(html.getMyDownload(), false);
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
        // Only the first Back event counts, and held-key repeats fall through to super. The key is
        // reported handled even when a fast repeat press skips finish.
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
		// The ids go as the string extras "classid" and "fileid"; link handlers pass "-1" as the
		// file id when only a class was chosen.
		Intent intent = new Intent(this, ActivityDesc.class);
		Bundle bundle = new Bundle();
		bundle.putString("classid", ClassID);
		bundle.putString("fileid", FileId);		
		intent.putExtras(bundle);
	    startActivity(intent); 
	}
	
}
