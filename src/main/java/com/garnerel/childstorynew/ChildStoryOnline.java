/*
 * Builds and shows the app's home page in a WebView: onStart reads a language-specific JSON asset
 * on a worker thread, builds one HTML string from local database queries, and posts message 0 to
 * mHandler, which loads the page on the main thread and closes the waiting dialog. Links in that
 * page never navigate; shouldOverrideUrlLoading passes them to AnalysisURL, which splits them on
 * "::" and either starts another activity or overlays a view in the frame layout. onCreate also
 * starts push, loads the stored user record into the shared static play, checks the remote version
 * and registers a call-state listener that onDestroy removes. play is created here and read by
 * MainKisd, so this activity must be created first.
 */
package com.garnerel.childstorynew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.melnovio.baidupush.Utils;
import com.melnovio.config.AnalysisJson;
import com.melnovio.config.Config;
import com.melnovio.config.Html;
import com.melnovio.config.ImgAction;
import com.melnovio.config.PlayConfig;
import com.melnovio.config.SysApplication;
import com.melnovio.config.WebServices;
import com.melnovio.myview.LogDialog;

public class ChildStoryOnline extends Activity implements OnClickListener {
	/**
	 * Raw window flag set in onCreate, used together with the KEYCODE_HOME branch in onKeyDown.
	 */
	public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000;
	RelativeLayout  AppCode;
	WebView MainWeb; 
	Dialog dialog;
	/**
	 * Static so other activities (MainKisd reads it in onCreate) share one player and user map; a
	 * new instance replaces it on every onCreate.
	 */
	public static PlayConfig play;
	/**
	 * Written by the worker thread started in onStart and read by mHandler on the main thread;
	 * reset to empty at each onStart.
	 */
	String mainHtml = ""; 
	TextView CodeMeg;
	Html html;
	/**
	 * Download address taken from the version check and opened by the Submit button; stays empty
	 * if the check did not run or returned null.
	 */
	String AppDownurl = "";
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				 // Loaded with base about:blank; all link clicks are caught by the WebViewClient
				 // below anyway.
				 MainWeb.loadDataWithBaseURL("about:blank", mainHtml,
				 "text/html", "UTF-8", "");
			}
			dialog.dismiss();
		}
	};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE); 
		// Stored before init runs, because init derives Config.bl from it.
		Config.width=wm.getDefaultDisplay().getWidth();
		// Must be requested before setContentView, otherwise the window feature request throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		 getWindow().setFlags(FLAG_HOMEKEY_DISPATCHED, FLAG_HOMEKEY_DISPATCHED);
        setContentView(R.layout.activity_main);
        SysApplication.getinstance().AddActivity(this); 
        // Must exist before getUserInfo below, which fills its UserArray.
        play=new   PlayConfig();
        html=new Html(this);
        
        init();
        
        loadPush();
        getUserInfo();
       
        // A launch with a description extra shows it with the title in a dialog; a missing extra
        // or "0" shows nothing. onNewIntent repeats this check for a running instance.
        if(getIntent()!=null && getIntent().getStringExtra("description")!=null && !getIntent().getStringExtra("description").equals("0") )
        	LogDialog.MegChang(this,getIntent().getStringExtra("description")+"\n"+getIntent().getStringExtra("title"));
        Version();
        initPhoneStatus();
        UserGUIJI();
    }
    /**
     * Routes a link of the form prefix::value. Examples: class::weixin starts MainKisd; class::12
     * opens ActivityDesc with class 12 and file -1; key::abc overlays a classification for abc;
     * more::all or find::x overlays search in find mode; 12::34 opens ActivityDesc with class 12
     * and file 34. The URL must contain "::", because u[1] is read unconditionally. A non-empty
     * sqlstr gets an " and " prefix so it can be appended to a query condition.
     */
    public void AnalysisURL(String url,String sqlstr){
		 // url: class::id, key::word, find::..., more::all or classId::fileId
		 if (sqlstr.equals(""))
				sqlstr="";
			 else
				sqlstr=" and "+sqlstr;
		 String[] u= url.split("::");
		 if (u[0].equals("class")){
			 if(u[1].equals("weixin")){
				 startActivity(new Intent(this, MainKisd.class));
			 }else
		    	OpenDesc(u[1], "-1");
		 }else if (u[0].equals("key")){
			 OpenClassification(u[1]);
		 }else{
			 // Tested before the other prefix checks, so any prefix other than class or key with
			 // the value update (e.g. find::update) opens search in update mode.
			 if(u[1].equals("update")) {
				 OpenFind(sqlstr,"update");
			 }else if(url.equals("more::all")) {
				 OpenFind(sqlstr,"find");
		     }else if(u[0].equals("find")) {
		    	 OpenFind(sqlstr,"find");
		     }else{
		    	// Fallback: the two parts are taken as class id and file id.
		    	OpenDesc(u[0], u[1]);
		    }
		 }
	}
	@SuppressLint("SetJavaScriptEnabled")
	void init() {
		CodeMeg=(TextView) findViewById(R.id.CodeMeg);
		AppCode=(RelativeLayout) findViewById(R.id.AppCode);
		AppCode.setClickable(false);
		findViewById(R.id.Submit).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Hides the update prompt and opens the address stored by Version.
				AppCode.setVisibility(View.GONE);
				OpenUrl(AppDownurl);
			}
		});
		findViewById(R.id.Exit).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				AppCode.setVisibility(View.GONE);
			}
		});
		
		MainWeb = (WebView) findViewById(R.id.MainWeb);
		MainWeb.setBackgroundColor(Color.parseColor("#ffffff"));   
		MainWeb.setWebChromeClient(new WebChromeClient());
		MainWeb.getSettings().setJavaScriptEnabled(true);
		// Returning true consumes every navigation, so the WebView always stays on the generated
		// page; a tap caught by Config.isFastDoubleClick is dropped with no sound and no routing.
		MainWeb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(!Config.isFastDoubleClick()){
					Config.playMusic(ChildStoryOnline.this, R.raw.click);
					AnalysisURL(url,"");
				}
			   return true;
			}
		});
		findViewById(R.id.BarCode).setOnClickListener(this);
		findViewById(R.id.MainFind).setOnClickListener(this);
		ImageView MainTitle=(ImageView) findViewById(R.id.MainTitle);
		// Scale factor is half the screen width over 320; a 1080-pixel screen gives 540/320 =
		// 1.6875, so the title below becomes 400 * 1.6875 = 675 pixels wide.
		Config.bl=(Config.width/2.0f)/320.0f;
		MainTitle.setImageBitmap(ImgAction._getCard(this, "title/"+getString(R.string.Language)+ "/title-kids.png"));
		RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) MainTitle.getLayoutParams(); //取控件当前的布局参数
		// The LayoutParams object is changed in place, which takes effect because the first layout
		// pass has not yet run during onCreate.
		linearParams.width = (int) (400*Config.bl);
		((ImageView) findViewById(R.id.MainWeiXin)).setImageBitmap(ImgAction._getAssetsImg(this,"button-img/"+getString(R.string.Language)+ "/barbtn-weixin.png"));
		((ImageView) findViewById(R.id.MainClass)).setImageBitmap(ImgAction._getAssetsImg(this,"button-img/"+getString(R.string.Language)+ "/barbtn-category.png"));
		((ImageView) findViewById(R.id.MainMark)).setImageBitmap(ImgAction._getAssetsImg(this,"button-img/"+getString(R.string.Language)+ "/barbtn-mark.png"));
		((ImageView) findViewById(R.id.MainBook)).setImageBitmap(ImgAction._getAssetsImg(this,"button-img/"+getString(R.string.Language)+ "/barbtn-book.png"));
		((ImageView) findViewById(R.id.MainMy)).setImageBitmap(ImgAction._getAssetsImg(this,"button-img/"+getString(R.string.Language)+ "/barbtn-my.png"));
	        
		findViewById(R.id.MainWeiXin).setOnClickListener(this);
		findViewById(R.id.MainClass).setOnClickListener(this);
		findViewById(R.id.MainMy).setOnClickListener(this);
		findViewById(R.id.MainBook).setOnClickListener(this);
		findViewById(R.id.MainMark).setOnClickListener(this);
		findViewById(R.id.MainMy).setOnClickListener(this);
	}
	
	public void setImageBitmap(ImageView img,String imgUrl){
		img.setImageBitmap(ImgAction._getAssetsImg(this,imgUrl));
	}
	/**
	 * Runs on the worker thread after AnalysisMain and needs PlayConfig.MainList to hold at least
	 * one entry; entry 0 gives the top banner's image and action. The parts are joined in page
	 * order: hidden fields, banner, last-listened section, spacer, menu, newest file, and the 20
	 * most-visited classes.
	 */
	void loadMainHtml(){
		String htmlTop = html.MakeTop(PlayConfig.MainList.get(0).get("image").toString(), PlayConfig.MainList.get(0).get("action").toString(), true);
		String htmlListen=loadListen();
		String htmlMenu=html.MakeMenu(getString(R.string.Language));
		String updatehtml=html.MakeUpdate("select file_id,file_name,class_id,(select class_name from bt_file where class_id=a.class_id ) class_name,(select class_pic from bt_file where class_id=a.class_id ) class_pic,create_time from bt_file_list2  a  order by file_id desc  limit 1");
		String Child=html.MainChild("select class_id,class_name,recommend_idx,class_pic, visit_times from bt_file  order by visit_times   desc limit 20",true);
		mainHtml=html.MakeHtml(html.MakeHidden() + htmlTop+htmlListen+html.MakeJG("0.2")+htmlMenu+updatehtml+Child, true, true);
	}
	
	/**
	 * Uses the most recent listening record's file id; with no record it falls back to the newest
	 * file in bt_file_list. It then looks up that file's name and class id to build the section.
	 */
	String loadListen(){
		String fileId = Config.Child_
				.getData2("select file_id from bting_listen order by id desc limit 1");
		 if(fileId.equals("")){
			fileId = Config.Child
					.getData2("select file_id from bt_file_list order by file_id desc limit 1");
		 }
		 String fileName = Config.Child.getData2("select file_name from bt_file_list where file_id="+fileId);
		 String classId = Config.Child
					.getData2("select class_id from bt_file_list  where file_id="+fileId);
		 return html.MakeListen(fileId, fileName, getString(R.string.ListenTitle), classId);
	}
	/**
	 * Each button first passes the shared double-click guard and plays the click sound, then
	 * navigates; search opens with no extra condition in find mode.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BarCode:
			if(!Config.isFastDoubleClick()){
				Config.playMusic(ChildStoryOnline.this, R.raw.click);
				OpenCapture();
			}
			break;
	    case R.id.MainFind:
	    	if(!Config.isFastDoubleClick()){
				Config.playMusic(ChildStoryOnline.this, R.raw.click);
				OpenFind("","find");
	    	}
			break;
		case R.id.MainMark:
			if(!Config.isFastDoubleClick()){
				Config.playMusic(ChildStoryOnline.this, R.raw.click);
				startActivity(new Intent(this, ActivityMark.class));  
			}
			   break;
		 case R.id.MainBook:
				if(!Config.isFastDoubleClick()){
					Config.playMusic(ChildStoryOnline.this, R.raw.click);
					startActivity(new Intent(this, MainPlayBook.class));  
				}
				   break;
		case R.id.MainClass:
			 if(!Config.isFastDoubleClick()){
				 Config.playMusic(this, R.raw.click);
				 startActivity(new Intent(this, ActivityCategory.class)); 
			 }
			 break;
		case R.id.MainWeiXin:
			if(!Config.isFastDoubleClick()){
				Config.playMusic(this, R.raw.click);
				startActivity(new Intent(this, MainKisd.class));  
			}
			break;
		case R.id.MainMy:
			if(!Config.isFastDoubleClick()){
				Config.playMusic(ChildStoryOnline.this, R.raw.click);
				startActivity(new Intent(this, ActivityUser.class));  
			}
			break;
		}
	}
	
	@SuppressLint("ShowToast")
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean result = true ;
		int repeatCount = event.getRepeatCount();
		// Only the first back event counts, not auto-repeats. When Config.isExit returns true the
		// process is ended; otherwise the OutApp toast is shown. Back is consumed either way, so
		// it never simply finishes this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && repeatCount == 0) {
			// 是否退出应用程序  
			if(Config.isExit())
			{
				System.exit(0);
				android.os.Process.killProcess(android.os.Process.myPid());  
				
			}
			else
				Toast.makeText(this, getString(R.string.OutApp), Toast.LENGTH_SHORT).show();
			
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			// While a story is playing, sets isPlay and calls StarPlay before going home; the
			// phone listener does the same on ringing or off-hook.
			if (play.playStory.isPlaying()) {
				play.isPlay = true;
				play.StarPlay(this);
			}
			// Launches the home screen itself and returns true, so this activity is left running
			// behind it.
			Intent intent = new Intent(Intent.ACTION_MAIN) ;
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
			intent.addCategory(Intent.CATEGORY_HOME) ;
			startActivity(intent) ;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onStart() {
		 super.onStart();
		 // Rebuilt on every start, so coming back from another activity refreshes the page. A new
		 // dialog is created each time and stays up until mHandler dismisses it.
		 mainHtml = "";
		 dialog=LogDialog.DialogWaiting(this, getString(R.string.DialogTitle));
		 dialog.show();
		 new Thread(new Runnable(){  
				@Override
				public void run() {
				// Must finish before loadMainHtml, which reads PlayConfig.MainList.
				AnalysisJson.AnalysisMain(Config.getAssets(ChildStoryOnline.this,"top-img/"+getString(R.string.Language)+"/main.json"));
				loadMainHtml();
				mHandler.sendEmptyMessage(0);
			 }
			}).start();  
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("onResume", "2");
		// Runs once per upload flag. When the push log cache contains errorCode=0, the text from
		// userId= onward is sent with the device id, the app code and a language code: cn gives
		// "0", tw gives "1", anything else "3". IsUpload is cleared only on that path, so a cache
		// without errorCode=0 is checked again on the next resume.
		if (Config.IsUpload&&!Utils.logStringCache.equals("")) {
			  if(Utils.logStringCache.indexOf("errorCode=0")>-1){
				    String Push = Utils.logStringCache.substring(Utils.logStringCache.indexOf("userId="));
					WebServices.registerDeviceToken(Config.UserDeviceId, Config.AppCode,
							(getString(R.string.Language).equals("cn") ? "0" : (getString(R.string.Language).equals("tw") ? "1" : "3")),
							Push);
					Config.IsUpload=false;
			  }
		}
		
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
		if(dialog!=null)
			dialog.dismiss();
		// Saves the push log cache through Utils.setLogText as the activity goes away.
		Utils.setLogText(getApplicationContext(), Utils.logStringCache);
		if (MainWeb != null) 
			MainWeb.destroy();
	}
	
	void OpenUrl(String url){
		Intent it = new Intent( "android.intent.action.VIEW", Uri.parse(url));
		// Tries the stock browser component first; if it is not installed, clears the component
		// and lets the system choose any handler for the VIEW intent.
		it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");  
		try {
			startActivity(it);
		} catch (ActivityNotFoundException e) {
			startActivity(it.setComponent(null));
		}
	}
	
	/**
	 * A fileid of -1 is passed by AnalysisURL when the link names only a class.
	 */
	public void OpenDesc(String classid, String fileid) {
		 Intent i = new Intent(this,ActivityDesc.class);
	     Bundle b = new Bundle();
	     b.putString("classid",classid);
	     b.putString("fileid",fileid);
		 i.putExtras(b);
		 startActivity(i);  
	}
	
	public void OpenCapture() {
		startActivity(new Intent(this, MipcaActivityCapture.class)); 
	}
	
	public void OpenClassification(String key){
    	// Classification, search and AppCode are views placed into the frame over the page, not
    	// separate activities.
    	ActivityClassification menu = new ActivityClassification(this,  key);
    	FrameLayout   fram=(FrameLayout) findViewById(R.id.frame);
		menu.ShowInLayout(fram);      
	}
	
	public void OpenFind(String sqlstr,String code){
		ActivityFind menu = new ActivityFind(this,sqlstr,code);
    	FrameLayout   fram=(FrameLayout) findViewById(R.id.frame);
		menu.ShowInLayout(fram);      
	}
	
	public void OpenAppCode(String url,String meg){
		AppCode menu = new AppCode(this,url,meg);
    	FrameLayout   fram=(FrameLayout) findViewById(R.id.frame);
		menu.ShowInLayout(fram);      
	}
    public void getUserInfo(){

		// The config row with code 1 must hold at least five fields joined by "&&", e.g.
		// "a&&b&&c&&d&&e", stored in order as name, Birthday, img, code and date. A shorter row
		// makes an index read throw.
		String[] UserStr=Config.Child_.getData2("select str from config where code=1").split("&&");
		play.UserArray.put("name", UserStr[0]);
		play.UserArray.put("Birthday",UserStr[1]);
		play.UserArray.put("img",UserStr[2]);
		play.UserArray.put("code",UserStr[3]);
		play.UserArray.put("date",UserStr[4]);
    }
    //百度推送 
    void loadPush(){
    	// Starts push work with the api_key meta-data value, then registers notification builder
    	// 1, whose layout and view ids are looked up by resource name; getIdentifier returns 0 for
    	// a name it cannot find.
    	Resources resource = this.getResources();
        String pkgName = this.getPackageName();
        // login type 0: API key
        PushManager.startWork(getApplicationContext(),
                0, 
                Utils.getMetaValue(ChildStoryOnline.this, "api_key"));
        CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
        		getApplicationContext(), resource.getIdentifier(
                        "notification_custom_builder", "layout", pkgName),
                resource.getIdentifier("notification_icon", "id", pkgName),
                resource.getIdentifier("notification_title", "id", pkgName),
                resource.getIdentifier("notification_text", "id", pkgName));
        // Tapping a notification clears it, and arrival uses the default sound and vibration.
        cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
        cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
                | Notification.DEFAULT_VIBRATE);
        cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
        cBuilder.setLayoutDrawable(resource.getIdentifier(
                "simple_notification_icon", "drawable", pkgName));
        PushManager.setNotificationBuilder(this, 1, cBuilder);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, which the check below depends on.
        setIntent(intent);
        if(getIntent()!=null && getIntent().getStringExtra("description")!=null &&  !getIntent().getStringExtra("description").equals("0"))
        	LogDialog.MegChang(this, getIntent().getStringExtra("description") + "\n" +getIntent().getStringExtra("title"));
    }
    
    /**
     * Inner class so it can reach play and this activity. Ringing and off-hook both call StarPlay
     * while a story is playing; every other state is ignored.
     */
    class btingPhoneListener extends PhoneStateListener {
		@Override  
		public void onCallStateChanged(int state, String incomingNumber) {  
			super.onCallStateChanged(state, incomingNumber);  
			switch (state) {  
			case TelephonyManager.CALL_STATE_RINGING:  
				if (play.playStory.isPlaying()) {
					play.isPlay = true;
					play.StarPlay(ChildStoryOnline.this);
				}
				break;  
			case TelephonyManager.CALL_STATE_OFFHOOK:  
				if (play.playStory.isPlaying()) {
					play.isPlay = true;
					play.StarPlay(ChildStoryOnline.this);
				}
				break;  
			default:  
				break;  
			}  
		}  
	}  

	/**
	 * One held instance, so onDestroy can unregister the same object that initPhoneStatus
	 * registered.
	 */
	private btingPhoneListener phoneListener = new btingPhoneListener();

	private   void  initPhoneStatus() {
		   TelephonyManager m_TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);  
		   m_TelephonyMgr.listen( phoneListener,  PhoneStateListener.LISTEN_CALL_STATE);  
	       }
	 /**
	  * Runs only with a network, on the main thread, from onCreate. The result array gives the
	  * message at index 1, the download address at index 2 and the latest version code at index 3.
	  * The prompt shows the message with the installed code, and is visible only if the installed
	  * code is lower: installed 5 with remote 6 shows it, 6 or above hides it. A null result
	  * leaves the prompt unchanged.
	  */
	 void Version(){
	    		
	    		if(Config.isNetworkInfo(this)){
	    			String url="http://updates.example/android/app/childstorynew.1.tif";
	    			String [] version=AnalysisJson._VersionNum(url);
	    			if(version!=null){
	    				int versionCode=Integer.parseInt(version[3]);
	    				AppDownurl=version[2];
	    				CodeMeg.setText(android.text.Html.fromHtml(version[1]+"  "+ _loadCode()));
	    				if(_loadCode()< versionCode){
	    				     AppCode.setVisibility(View.VISIBLE);
	                    }else
	                    	AppCode.setVisibility(View.GONE);
	    			}	
	    		}
	    	 
	     }
	  /**
	   * Installed versionCode of this package, or 0 if the lookup fails; 0 makes any positive
	   * remote code count as newer in Version.
	   */
	  public int _loadCode(){
			 int VCode=0;
			 try {
				PackageManager packageManager = getPackageManager();
		    	PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
		    	VCode=packInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return VCode;
		 }

	 /**
	  * Only with a network, passes the device id and "0" to WebServices.NS_ENUM; MainKisd passes
	  * "2".
	  */
	 public void UserGUIJI(){
		 if(Config.isNetworkInfo(this)){
			 WebServices.NS_ENUM(Config.UserDeviceId, "0"); 
	               } 
		 }
}
