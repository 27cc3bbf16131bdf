/*
 * Shows one story album's page in a WebView and drives the shared player object from it. Worker
 * threads reload the playlist and build HTML from local database queries (either the album
 * description or its track list); mHandler on the main thread then loads that HTML, updates labels
 * and dismisses the waiting dialog. Playback, play mode, previous/next and auto-advance all act on
 * the PlayConfig taken from ChildStoryOnline.play, so fields such as PlayFileId, playArray, isPlay
 * and DownloadArray are shared with other screens. Page links of the form "play::id" and
 * "down::id" start a track or queue an mp3, and downloads run one at a time through StarDownLoad,
 * LoopDown and DownloadMp3. A self-reposting runnable moves the seek bar every second, and a
 * phone-state listener pauses playback during calls.
 */
package com.garnerel.childstorynew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.melnovio.config.Config;
import com.melnovio.config.DateTime;
import com.melnovio.config.Html;
import com.melnovio.config.PlayConfig;
import com.melnovio.config.SysApplication;
import com.melnovio.myview.LogDialog;
import com.melnovio.myview.MySeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class ActivityDesc extends Activity implements AdListener{
	/**
	 * Set as a window flag in onCreate; onKeyDown handles KEYCODE_HOME in its own branch.
	 */
	public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000;

    /**
     * leftmargin and topmargin place the ShowTime label above the seek-bar thumb; topmargin is
     * read once from the label's first layout position and then reused.
     */
    int left=0,top=0,right=0,bottom=0,leftmargin=0,topmargin=0;
	/**
	 * screenHeight is the display height minus 50 pixels, set in init.
	 */
	int screenWidth,screenHeight;
	/**
	 * HTML built on a worker thread by loadPage or loadChild and read by mHandler on the main
	 * thread; whichever of the two ran last decides what the WebView shows.
	 */
	String mainHtml="";
	WebView MainWeb; 
	Html html; 
	/**
	 * viewSize holds ShowTime's width from the first progress change; a smaller width later means
	 * the label has been squeezed at the right edge.
	 */
	int lastX,lastY,viewSize=0;
	FrameLayout framInfo;
	
	ImageView PlayDesc,//说明
			PlayAutonext,//播放类型
			PlayLast,//上一个
			PlayStart,//播放
			PlayNext,//下一个
			PlayMenu,
			GoBack,
			PlayList;//播放器菜单
	Button ShowTime;
	TextView PlayClassName,//专辑名
		  PlayFileName,//歌名
		  PlayTitle;
	MySeekBar sBar;//滚动条
	LinearLayout Mybar;
	/**
	 * True only between onStartTrackingTouch and onStopTrackingTouch, so progress changes made by
	 * the timer do not seek.
	 */
	boolean TrackingTouch=false;//是否拖动状态
	
	Dialog dialog;
	/**
	 * Both come from the intent extras. FileId then follows whichever track is opened or
	 * auto-played, and message 110 treats FileId "-1" as matching any track of the playing class.
	 */
	String ClassId="",FileId="";
	PlayConfig play;
	/**
	 * islist is false when the description half of PlayList was chosen and true for the track
	 * list; isDownLoad keeps downloads to one at a time; DownFinish is set when a download
	 * completes.
	 */
	boolean islist=false,isDownLoad=false,DownFinish=false;
	/**
	 * fileSize is the Content-Length of the current download and is stored with the download
	 * record; downLoadFileSize counts the bytes read so far.
	 */
	int fileSize=0,downLoadFileSize=0;
	/**
	 * Class picture path with its "upload/images/" prefix removed, filled in by loadPage.
	 */
	String PlayImg;
	boolean isRomdenDown=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setFlags(FLAG_HOMEKEY_DISPATCHED, FLAG_HOMEKEY_DISPATCHED);
		 setContentView(R.layout.activity_desc);
		 SysApplication.getinstance().AddActivity(this);//加入听歌界面
		 
		 html=new Html(this);
		 // The player state is shared with other screens; IsPlayDesc stays true while this page is
		 // open and is cleared only by the GoBack button.
		 play=ChildStoryOnline.play;
		 play.IsPlayDesc=true;
		 // Callers must supply both "classid" and "fileid"; if the intent carries no extras,
		 // getExtras() returns null and this line throws.
		 ClassId=getIntent().getExtras().getString("classid");
		 FileId=getIntent().getExtras().getString("fileid");
		 
		 // init only wires the views and the player listeners; the page content is loaded in
		 // onStart, which runs after onCreate.
		 init();
		 initPhoneStatus();
		 AddMogoThis();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	void init(){
		DisplayMetrics dm = getResources().getDisplayMetrics();  
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels-50;
		
		framInfo=(FrameLayout)findViewById(R.id.frameInfo);
		
		PlayDesc=(ImageView)findViewById(R.id.PlayDesc);
		PlayDesc.setOnTouchListener(MyTouch);
		PlayAutonext=(ImageView)findViewById(R.id.PlayAutonext);
		PlayAutonext.setOnTouchListener(MyTouch);
		PlayLast=(ImageView)findViewById(R.id.PlayLast);
		PlayLast.setOnTouchListener(MyTouch);
		PlayStart=(ImageView)findViewById(R.id.PlayStart);
		PlayStart.setOnTouchListener(MyTouch);
		PlayNext=(ImageView)findViewById(R.id.PlayNext);
		PlayNext.setOnTouchListener(MyTouch);
		PlayMenu=(ImageView)findViewById(R.id.PlayMenu);
		PlayMenu.setOnTouchListener(MyTouch);
		PlayClassName=(TextView)findViewById(R.id.PlayClassName);
		PlayFileName=(TextView)findViewById(R.id.PlayFileName);
		PlayTitle=(TextView)findViewById(R.id.PlayTitle);
		PlayTitle.setOnTouchListener(MyTouch);
		Mybar=(LinearLayout)findViewById(R.id.Mybar);
		ShowTime=(Button)findViewById(R.id.ShowTime);
		sBar=(MySeekBar)findViewById(R.id.Sbar);//滚动条
		// A new MediaPlayer is created only when none exists, so a track started on another screen
		// keeps playing; its completion listener is replaced by the one set below.
		if(play.playStory==null)
			play.playStory=new MediaPlayer();//音频播放器 
		play.playStory.setLooping(false);//播放器不循环播放
		// When a track ends, the next one is chosen on a worker thread. On success, message 3
		// starts it and refreshes the list; on failure, message 7 dismisses the dialog and shows
		// the "next" notice.
		play.playStory.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp) {
				play.isload=true;
				play.listen=true;//计数器继续
				dialog=LogDialog.DialogWaiting(ActivityDesc.this, getString(R.string.DialogTitle));
				dialog.show();
				new Thread(new Runnable(){
					public void run(){
						String contStr="";
						// Sequential and loop modes both ask for the next id with ">", and
						// single-repeat asks for "=". The mode itself is also passed, so how the
						// end of the list is treated is decided inside playLastOrNext.
						if(play.PlayCode==0)//顺序
							contStr=">";
						else if(play.PlayCode==1)//单曲
							contStr="=";
						else if(play.PlayCode==2)//循环
							contStr=">";
						String AutoStr=play.playLastOrNext(contStr,"","next",play.PlayCode);
						// Success is detected as the substring "ok" anywhere in the returned
						// string.
						if(AutoStr.indexOf("ok")>-1){//播放成功
							// FileId is refreshed from playArray so the ChildLab call in message 3
							// highlights the new track; loadChild marks the current row from
							// playArray itself.
							FileId=play.playArray.get("file_id").toString();
							loadChild();
							mHandler.sendEmptyMessage(3);
						}else{//播放失败--取消等待状态
							mHandler.sendEmptyMessage(7);
						}
					} 
				}).start();
			}
		});
		
		sBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
		
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean arg2) {
				RelativeLayout.LayoutParams   paramsStrength = new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Centers the label on the thumb. For example, thumb center 200 with label width
				// 80 gives leftmargin 160; a negative result is clamped to 0 at the left edge.
				leftmargin=sBar.getSeekBarThumb().getBounds().centerX()-ShowTime.getWidth()/2;
				if(leftmargin<0) //移动到左边界
					leftmargin=0;
				if(viewSize==0)
					viewSize=ShowTime.getWidth();
				 // Once the label is narrower than its first width, leftmargin becomes its current
				 // left edge (right minus width), which holds it in place at the right edge.
				 if(ShowTime.getWidth()<viewSize)//移动到右边界
					 leftmargin=ShowTime.getRight()-ShowTime.getWidth();
				 paramsStrength.leftMargin = leftmargin;
				 if(topmargin==0)
					 topmargin=ShowTime.getTop();
				 paramsStrength.topMargin = topmargin;
				 ShowTime.setLayoutParams(paramsStrength);
				 // The time text comes from the player's actual position, not from the progress
				 // value.
				 ShowTime.setText(play.getTimemm(play.playStory.getCurrentPosition()));//显示当前播放位置的时间
				// Seeks only while the user drags, so the once-per-second setProgress from
				// runnablehandlerImg does not seek the player to where it already is.
				if(TrackingTouch)//正常情况下不在拖动状态
					play.playStory.seekTo(progress);//根据触摸位置调用current postion
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				TrackingTouch=true;//打开拖动状态
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				TrackingTouch=false;//关闭拖动状态
				// The final thumb position is applied once more when the drag ends.
				play.playStory.seekTo(seekBar.getProgress());//拖动的末尾也调用方法
			}});
		
		
		
		GoBack=(ImageView)findViewById(R.id.GoBack);
		GoBack.setOnTouchListener(MyTouch);
		
		PlayList=(ImageView)findViewById(R.id.PlayList);
		// The PlayList icon works as two buttons. The left half reloads the playlist and shows the
		// description (message 0); the right half shows the track list (message 1).
		PlayList.setOnTouchListener(new  View.OnTouchListener(){
			@Override
        	public boolean onTouch(View v, MotionEvent event) {
        		try {
	            		switch (event.getAction()) {
		            		case MotionEvent.ACTION_DOWN: {
		            			v.setAlpha(0.6f);
			            		break;
		            		}
		            		case MotionEvent.ACTION_UP: {
		            			v.setAlpha(1.0f);
			            		// Config.isFastDoubleClick debounces repeated taps, so a burst of
			            		// taps starts only one load thread.
			            		if(!Config.isFastDoubleClick()){//防止多次调用
			            			Config.playMusic(ActivityDesc.this,R.raw.click);//点击声音
			            			// Split at half the width. With a width of 100, a release at
			            			// x=40 counts as the description half and x=60 as the list
			            			// half.
			            			if((int)event.getX()<=v.getWidth()/2){//点击左半边(说明)图标
				            			islist=false;
				        				dialog=LogDialog.DialogWaiting(ActivityDesc.this, getString(R.string.DialogTitle));
										dialog.show();
										new Thread(new Runnable(){
											public void run(){
												play.LoadPlayList(ClassId,FileId);//加载播放列表
												loadPage();
												mHandler.sendEmptyMessage(0);
											} 
										}).start();
			            			}else{//点击list图标
			            				islist=true;
										dialog=LogDialog.DialogWaiting(ActivityDesc.this, getString(R.string.DialogTitle));
										dialog.show();
										new Thread(new Runnable(){
											public void run(){
												play.LoadPlayList(ClassId,FileId);//加载播放列表
												loadChild();
												mHandler.sendEmptyMessage(1);
											} 
										}).start();
			            			}
			            		}
			            		break;
		            		}
		            		case MotionEvent.ACTION_CANCEL: { 
		            			v.setAlpha(1.0f);
			            		break;
		            		}
	            		}
	            		// Returning true consumes ACTION_DOWN so that ACTION_UP is delivered to
	            		// this listener; any exception makes the touch unhandled.
	            		return true;
        			} 
		            catch (Exception e)
		            {
		            	return false;
		            }
        	 } });
		// JavaScript is enabled because mHandler calls the page's ChildLab, ClickDown2 and
		// UpdateChildCode functions, and the link handler calls ClickDown, all through javascript:
		// URLs.
		MainWeb=(WebView)findViewById(R.id.MainWeb);
		MainWeb.setBackgroundColor(Color.parseColor("#ffffff"));
		MainWeb.setWebChromeClient(new WebChromeClient() {});  
		MainWeb.getSettings().setJavaScriptEnabled(true);  
		MainWeb.setWebViewClient(new WebViewClient(){  
			// Every navigation is intercepted and true is returned, so the WebView never follows a
			// link. The URL is split on "::" into a command and a file id; for example,
			// "play::123" sets FileId to "123".
			public boolean shouldOverrideUrlLoading(WebView view,String url)
			{
				if(!Config.isFastDoubleClick()){
					Config.playMusic(ActivityDesc.this,R.raw.click);//点击声音
					String[] u=url.split("::");
					if(u[0].equals("play")){
						play.isload=true;
						play.listen=true;
						FileId=u[1];
						dialog=LogDialog.DialogWaiting(ActivityDesc.this, getString(R.string.DialogTitle));
	    				dialog.show();
	    				new Thread(new Runnable(){
	    					public void run(){
	    						play.LoadPlayList(ClassId,FileId);//加载播放列表
	    	    				loadChild();
	    						mHandler.sendEmptyMessage(2);
	    					} 
	    				}).start();
					}else if(u[0].equals("down")){
						// The item is first marked in the page. AddDownArray queues it only if no
						// local copy exists, and StarDownLoad starts work only when no download is
						// running.
						MainWeb.loadUrl("javascript:ClickDown('down"+u[1]+"')");
						AddDownArray(u[1]);
						StarDownLoad();
					}
				}
				return true;
			}
		});
		
		
		 // Replaces the chrome client set earlier with another empty one.
		 MainWeb.setWebChromeClient(new WebChromeClient(){});
	}
	
	public void StarDownLoad(){
		// The check and the flag are both done on the main thread. Messages 12 and 13 clear
		// isDownLoad and call back here, which chains the queue one file at a time.
		if(!isDownLoad&&play.DownloadArray.size()>0){//在主线程决定，同一时间只下载一个
			isDownLoad=true;
		 	new Thread()
			{
				public void run() {
					LoopDown();
				}
			}.start();
		}
	}
	
	/**
	 * Ids that do not parse as a long are ignored, so only a numeric value reaches the SQL. Each
	 * matching row is queued as a map whose keys are read by LoopDown and by message 12.
	 */
	public void AddDownArray(String file_id){
		long fileNo;
		try {
			fileNo=Long.parseLong(file_id);
		} catch (NumberFormatException e) {
			return;
		}
		// Same directory and "<id>.mp3" name that LoopDown writes to, so a track already
		// downloaded is not queued again.
		if(!new File(Config.db_url3+Config.db_url+"/ChildConfig/story/"+file_id+".mp3").exists()){//本地不存在
			Cursor cur = null; 
			try {
				cur = Config.Child.Query("select file_id,file_link,class_id from bt_file_list where file_id="+fileNo); 
				while (cur.moveToNext()) { 
					Map<String, Object> map = new HashMap<String, Object>(); 
					map.put("file_id", cur.getString(0));
					// file_name is the id plus ".mp3", e.g. "123.mp3"; file_link2 keeps the raw
					// link for the download record, while file_link is the absolute URL used for
					// fetching.
					map.put("file_name",cur.getString(0)+".mp3");
					map.put("file_link2",cur.getString(1));
					map.put("file_link","http://www.story.example/"+cur.getString(1));
					map.put("class_id", cur.getString(2));
					play.DownloadArray.add(map); 
				} 
				cur.close(); 
			} catch (Exception e) {
				cur.close(); 
			}finally{
				if(cur!=null)
					cur.close(); 
			}
		}
	}
	
	//改变进度条长度
	public void setmyBar(int width){
		// Mybar must be laid out inside a RelativeLayout, or this cast fails; the width is in
		// pixels.
		RelativeLayout.LayoutParams linearParams2 =(RelativeLayout.LayoutParams)Mybar.getLayoutParams(); 
		linearParams2.width=width;
		Mybar.setLayoutParams(linearParams2);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void  handleMessage(Message msg) {
			if(msg.what==0){
				MainWeb.loadDataWithBaseURL("about:blank", mainHtml, "text/html", "UTF-8", "");
				PlayFileName.setText(play.playArray.get("file_name").toString());
				// The icon shows which half of PlayList is active.
				PlayList.setImageResource(R.mipmap.play_desc1);
				dialog.dismiss();
			}else if(msg.what==1){
				MainWeb.loadDataWithBaseURL("about:blank", mainHtml, "text/html", "UTF-8", "");
				PlayFileName.setText(play.playArray.get("file_name").toString());
				PlayList.setImageResource(R.mipmap.play_list1);
				dialog.dismiss();
			}else if(msg.what==2){
				MainWeb.loadDataWithBaseURL("about:blank", mainHtml, "text/html", "UTF-8", "");
				PlayFileName.setText(play.playArray.get("file_name").toString());
				// isPlay is cleared so that play.StarPlay starts playback; elsewhere in this class
				// the same call is made with isPlay=true to pause.
				play.isPlay=false;
				StarPlay();
				// Runs after the page load is requested so the 'lab'+FileId element of the new
				// track gets highlighted.
				MainWeb.loadUrl("javascript:ChildLab('lab"+FileId+"')");
				dialog.dismiss();
			}else if(msg.what==3){//自动播放
				MainWeb.loadDataWithBaseURL("about:blank", mainHtml, "text/html", "UTF-8", "");
				PlayFileName.setText(play.playArray.get("file_name").toString());
				play.isPlay=false;
				StarPlay();
				MainWeb.loadUrl("javascript:ChildLab('lab"+FileId+"')");
				dialog.dismiss();
			}else if(msg.what==5){//自动播放
				PlayFileName.setText(play.playArray.get("file_name").toString());
				play.isPlay=false;
				StarPlay();
				dialog.dismiss();
			}else if(msg.what==6){//上一曲
				dialog.dismiss();
				LogDialog.MegChang(ActivityDesc.this, getString(R.string.PlayLastMeg));
			}else if(msg.what==7){//下一曲
				dialog.dismiss();
				LogDialog.MegChang(ActivityDesc.this, getString(R.string.PlayNextMeg));
			}else if(msg.what==10){//下载mp3
				// Marks the head of the queue, the file now being fetched, in the page.
				MainWeb.loadUrl("javascript:ClickDown2('down"+play.DownloadArray.get(0).get("file_id").toString()+"')");
			}else if(msg.what==12){//下载mp3结束
				DownFinish=true;
				// Delete-then-insert keeps a single download row per file_id. The id is a
				// yyyyMMddHHmmss timestamp, status is 0 and file_size is fileSize. All fields read
				// the queue head, so the remove below must stay after them.
				Config.Child_.ExcSQL("delete from  bting_download2 where file_id="+play.DownloadArray.get(0).get("file_id").toString());
				Config.Child_.ExcSQL("insert into  bting_download2(id,class_id,create_time,file_id,file_name," +
						"file_link,status,file_size)values(?,?,?,?,?,?,0,?)",DateTime.getDate("yyyyMMddHHmmss"),play.DownloadArray.get(0).get("class_id").toString(),
								DateTime.getDate("yyyy-MM-dd HH:mm:ss"),play.DownloadArray.get(0).get("file_id").toString(),
								Config.Child.getData2("select file_name from bt_file_list where file_id= "+play.DownloadArray.get(0).get("file_id")),
								play.DownloadArray.get(0).get("file_link2").toString(),fileSize);
				MainWeb.loadUrl("javascript:UpdateChildCode('down"+play.DownloadArray.get(0).get("file_id").toString()+"')");
				play.DownloadArray.remove(0);
				// The guard must be cleared before StarDownLoad, or it would return without
				// starting the next file.
				isDownLoad=false;//下一个
				StarDownLoad();
			}else if(msg.what==13){//下载mp3失败
				// LoopDown has already deleted the partial file; the failed entry is dropped and
				// the queue moves on.
				play.DownloadArray.remove(0);
				isDownLoad=false;//下一个
				StarDownLoad();
			}else if(msg.what==110){//初始化读取专辑信息
				// Runs after message 0 from onStart. If this page shows the track that is playing
				// (or FileId is "-1" in the playing class), the seek bar and timer resume;
				// otherwise the title shows the "Playing" text, and tapping it opens the playing
				// track.
				if(play.playStory.isPlaying()){
					if(FileId.equals(play.PlayFileId)||(FileId.equals("-1")&&ClassId.equals(play.PlayClassId))){
						sBar.setMax(play.playStory.getDuration());
						PlayStart.setImageResource(R.mipmap.playbtn_pause);
						handlerImg.post(runnablehandlerImg);
					}else{
						PlayTitle.setText(getString(R.string.Playing));
					}
				}
			}
		}
	}; 
 
	/**
	 * Dims a view while pressed and restores it on release or cancel; a debounced release clears
	 * framInfo, which holds the banner, and then dispatches to onClick.
	 */
	public View.OnTouchListener MyTouch=new View.OnTouchListener(){
		@Override
    	public boolean onTouch(View v, MotionEvent event) {
    		try {
            		switch (event.getAction()) {
	            		case MotionEvent.ACTION_DOWN: {
	            			v.setAlpha(0.6f);
		            		break;
	            		}
	            		case MotionEvent.ACTION_UP: {
	            			v.setAlpha(1.0f);
		            		if(!Config.isFastDoubleClick()){//防止多次调用
		            			framInfo.removeAllViews();
		            			onClick(v);
		            		}
		            		break;
	            		}
	            		case MotionEvent.ACTION_CANCEL: { 
	            			v.setAlpha(1.0f);
		            		break;
	            		}
            		}
            		return true;
    			} 
	            catch (Exception e)
	            {
	            	return false;
	            }
    	 }  
	};  
	
	public void onClick(View v){
		switch(v.getId()){
			case R.id.GoBack://回退到首页
				Config.playMusic(ActivityDesc.this,R.raw.blister);//点击声音
				play.IsPlayDesc=false;
				finish();
				break;
			// Opens a fresh ActivityDesc for the class and track now playing and finishes this
			// one, but only when a network is available.
			case R.id.PlayTitle://文字跳到播放界面
				Config.playMusic(ActivityDesc.this,R.raw.click);//点击声音
				if(Config.isNetworkInfo(ActivityDesc.this)){//判断网络状况
					Intent i=new Intent(ActivityDesc.this,ActivityDesc.class);
					Bundle b=new Bundle();
					b.putString("classid",play.PlayClassId);
					b.putString("fileid",play.PlayFileId);
					i.putExtras(b);
					startActivity(i);
					finish();
				}
				break;
			// Cycles PlayCode 0→1→2→0, each with its own icon; any value other than 0 or 1 resets
			// to 0.
			case R.id.PlayAutonext://播放类型
				Config.playMusic(ActivityDesc.this,R.raw.click);//点击声音
				int imgId;
				if(play.PlayCode==0){//顺序
					play.PlayCode=1;
					imgId=R.mipmap.playbtn_onetime;
				}else if(play.PlayCode==1){//单曲
					play.PlayCode=2;
					imgId=R.mipmap.playbtn_loop;
				}else{//循环
					play.PlayCode=0;
					imgId=R.mipmap.playbtn_autonext;
				}
				PlayAutonext.setImageResource(imgId);
				break;
			case R.id.PlayLast://上一个
				Config.playMusic(ActivityDesc.this,R.raw.click);//点击声音
				if(Config.isNetworkInfo(ActivityDesc.this)) 
					playLast();
				else
					LogDialog.MegChang(ActivityDesc.this, getString(R.string.NotFindNetWork));
				break;
			case R.id.PlayStart://播放/暂停
				Config.playMusic(ActivityDesc.this,R.raw.click);//点击声音
				if(Config.isNetworkInfo(ActivityDesc.this)){
					// If the track shown is not the one playing, it becomes the current one. The
					// flags are set so that StarPlay loads and starts it instead of toggling the
					// old track.
					if(!play.PlayFileId.equals(play.playArray.get("file_id").toString())){//不相同--当前选中的不是正在播放的
						FileId=play.playArray.get("file_id").toString();
						play.isload=true;
						play.isPlay=false;
						play.listen=true;
					}
					StarPlay();
				}else{
					LogDialog.MegChang(ActivityDesc.this, getString(R.string.NotFindNetWork));
				}
				break;
			case R.id.PlayNext://下一个
				Config.playMusic(ActivityDesc.this,R.raw.click);//点击声音
				if(Config.isNetworkInfo(ActivityDesc.this)) 
					playNext();
				else
					LogDialog.MegChang(ActivityDesc.this, getString(R.string.NotFindNetWork));
				break;
			case R.id.PlayMenu://播放器菜单 
				Config.playMusic(ActivityDesc.this,R.raw.click);//点击声音
				OpenMenu();
				break;
		}
	}
	
	/**
	 * Free tracks (product_price "0") play for everyone; paid tracks play only when UserArray code
	 * is "11", otherwise the VIP notice is shown and any current playback is paused. On a true
	 * result the bar range is set and the timer started; on a false result the timer stops and
	 * ShowAdmob runs.
	 */
	public void StarPlay(){
		if(play.playArray.get("product_price").toString().equals("0")){
			if(play.StarPlay(ActivityDesc.this)){
				sBar.setMax(play.playStory.getDuration());
				PlayStart.setImageResource(R.mipmap.playbtn_pause);
				handlerImg.post(runnablehandlerImg);
			}else{
				handlerImg.removeCallbacks(runnablehandlerImg);
				PlayStart.setImageResource(R.mipmap.playbtn_play);
				ShowAdmob();
			}
		}else{
			if(play.UserArray.get("code").toString().equals("11")){
				if(play.StarPlay(ActivityDesc.this)){
					sBar.setMax(play.playStory.getDuration());
					PlayStart.setImageResource(R.mipmap.playbtn_pause);
					handlerImg.post(runnablehandlerImg);
				}else{
					handlerImg.removeCallbacks(runnablehandlerImg);
					PlayStart.setImageResource(R.mipmap.playbtn_play);
					ShowAdmob();
				}
			}else{
				LogDialog.MegChang(ActivityDesc.this, getString(R.string.VipMeg));
				// Pausing also sets isload, listen and clears isPlay, the same flags set before
				// loading a new track.
				if(play.playStory.isPlaying()){
					play.isload=true;
					play.isPlay=false;
					play.listen=true;
					play.playStory.pause();
					PlayStart.setImageResource(R.mipmap.playbtn_play);
				}
			}
		}
	}
	
	//下一个
	public void playNext(){
		play.isload=true;
		play.listen=true;
		dialog=LogDialog.DialogWaiting(ActivityDesc.this, getString(R.string.DialogTitle));
		dialog.show();
		new Thread(new Runnable(){
			public void run(){
				String AutoStr=play.playLastOrNext(">","","next",10);
				if(AutoStr.indexOf("ok")>-1){//播放成功
					FileId=play.playArray.get("file_id").toString();
					play.LoadPlayList(ClassId,FileId);//加载播放列表
					loadChild();
					mHandler.sendEmptyMessage(3);
				}else{//播放失败--取消等待状态
					mHandler.sendEmptyMessage(7);
				}
			} 
		}).start();
	}
	
	/**
	 * Previous track asks with "<" and "desc"; unlike playNext it does not reload the playlist,
	 * and failure sends message 6 for the "previous" notice.
	 */
	public void playLast(){
		play.isload=true;
		play.listen=true;
		dialog=LogDialog.DialogWaiting(ActivityDesc.this, getString(R.string.DialogTitle));
		dialog.show();
		new Thread(new Runnable(){
			public void run(){
				String LastStr=play.playLastOrNext("<","desc","last",10);
				if(LastStr.indexOf("ok")>-1){//播放成功
					FileId=play.playArray.get("file_id").toString();
					loadChild();
					mHandler.sendEmptyMessage(3);
				}else{//播放失败--取消等待状态
					mHandler.sendEmptyMessage(6);
				}
			} 
		}).start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		boolean r = true;
		int eventId=event.getRepeatCount();
		if(keyCode== KeyEvent.KEYCODE_BACK&&eventId == 0){  
			Config.playMusic(ActivityDesc.this,R.raw.blister);//点击声音
			finish();//销毁界面
			  
		}else if(keyCode == KeyEvent.KEYCODE_HOME){
			if(play.playStory.isPlaying()){//如果正在播放，暂停
				play.isPlay=true;  
				play.StarPlay(ActivityDesc.this);  
			}
			Intent i= new Intent(Intent.ACTION_MAIN); 
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			i.addCategory(Intent.CATEGORY_HOME); 
	        startActivity(i);
		}else	
		  r = super.onKeyDown(keyCode, event);  
	    return r;  
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e("ActivityDesc","1");
		dialog=LogDialog.DialogWaiting(ActivityDesc.this, getString(R.string.DialogTitle));
		dialog.show();
		new Thread(new Runnable(){
			public void run(){
				play.LoadPlayList(ClassId,FileId);//加载播放列表
				loadPage();
				mHandler.sendEmptyMessage(0);
				mHandler.sendEmptyMessage(110);
			} 
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("ActivityDesc","2");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("ActivityDesc","3");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("ActivityDesc","4");
		// Stops the seek-bar loop while hidden; message 110 sent from onStart restarts it.
		handlerImg.removeCallbacks(runnablehandlerImg);//onStart的110再启动
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		Log.e("ActivityDesc","5");
		MainWeb.destroy();
	}
	
	/**
	 * Runs on a worker thread and fetches the queue head. Completion is reported by DownloadMp3
	 * through message 12; an IOException deletes the partial file and sends 13.
	 */
	public void LoopDown(){
		if(play.DownloadArray.size()>0){
			try { 
				isDownLoad=true;
				DownFinish=false;
				DownloadMp3(play.DownloadArray.get(0).get("file_link").toString(), 
						play.DownloadArray.get(0).get("file_name").toString(), 
						Config.db_url3+Config.db_url+"/ChildConfig/story/");
			} catch (IOException e) { 
				e.printStackTrace(); 
				new File(Config.db_url3+Config.db_url+"/ChildConfig/story/"+play.DownloadArray.get(0).get("file_name").toString()).delete();//不留下半个文件
				mHandler.sendEmptyMessage(13);
			}
		}else{
			isDownLoad=false;
		}
	}
	
	/**
	 * Creates the folder, then streams the response into path+fileName in 1024-byte chunks. It
	 * sends message 10 before the first read, 11 after each chunk and 12 after the last; both
	 * streams are closed in finally.
	 */
	public void DownloadMp3(String url, String fileName, String path) throws IOException { 
		File FileNamePath=new File(path); 
		if(!FileNamePath.exists()) { 
			FileNamePath.mkdirs(); 
		}
		URL myURL=new URL(url); 
		URLConnection conn=myURL.openConnection(); 
		conn.connect(); 
		InputStream is=conn.getInputStream(); 
		fileSize=conn.getContentLength();//根据响应获取文件大小 
		// URLConnection reports -1 when the length is unknown, so a response without
		// Content-Length counts as a failure and that entry is dropped.
		if (fileSize<= 0) throw new IOException("无法获知文件大小 "); 
		if (is==null) throw new RuntimeException("stream is null"); 
		FileOutputStream fos =new FileOutputStream(path+fileName); 
		byte[] buf=new byte[1024]; 
		downLoadFileSize= 0; 
		mHandler.sendEmptyMessage(10);
		try {
			while(true) { 
				int numread=is.read(buf); 
				if(numread== -1) { 
					break; 
				} 
				fos.write(buf, 0, numread); 
				downLoadFileSize += numread; 
				mHandler.sendEmptyMessage(11);
			} 
			mHandler.sendEmptyMessage(12);
		} finally {
			try { 
				is.close(); 
				fos.close(); 
			} catch (Exception ex) { 
				Log.e("tag", "error: " + ex.getMessage(), ex); 
			}  
		}
	}
	
	/**
	 * Builds the description page for the class of the current track. If several rows match, the
	 * last one wins; the class name is posted to the main thread because this runs on a worker
	 * thread.
	 */
	void loadPage(){
		String str = "",
				sql = "select class_id,class_name,class_pic,class_desc ,class_a,visit_times,recommend_idx from bt_file where class_id="+play.playArray.get("class_id").toString();
		Cursor cur = null; 
		try {  
			cur = Config.Child.Query(sql);
			while (cur.moveToNext()) { 
				// Strips the "upload/images/" prefix, e.g. "upload/images/a.jpg" becomes "a.jpg".
				PlayImg=cur.getString(2).replace("upload/images/", "");
				str = html.getPlayDesc(cur.getString(2).replace("upload/images/", ""),cur.getString(4),cur.getString(5),cur.getString(6),cur.getString(3)); 
				final String className=cur.getString(1);
				mHandler.post(new Runnable(){
					public void run(){
						PlayClassName.setText(className);
					}
				});
			}
			cur.close(); 
		} catch (Exception e) { 
			cur.close(); 
		}finally{
			if(cur!=null)
				cur.close(); 
		}
		
		// With no matching row, str stays empty and is still wrapped into a page.
		mainHtml=html.MakePlayHtml(str, false);
	}
 
	/**
	 * Lists every track of the current class ordered by file_id, with its listen count from
	 * bt_listen. The row equal to playArray's file_id is rendered with the true flag, and rows are
	 * concatenated into one page.
	 */
	void loadChild(){
		String str = "", 
		sql = "select file_id,file_name,file_link,(select count(*) from bt_listen  where file_id=a.file_id)  num,product_price,file_desc from bt_file_list a  where class_id="+play.playArray.get("class_id").toString()+" order by file_id";
		Cursor cur = null; 
		try { 
			cur = Config.Child.Query(sql); 
			while (cur.moveToNext()) { 
				if(play.playArray.get("file_id").toString().equals(cur.getString(0)))
					str+=html.getDescChild(cur.getString(0),cur.getString(1), cur.getString(2), cur.getString(3), cur.getString(4), true,""+cur.getString(5),play.playArray.get("class_id").toString());
				else
					str+=html.getDescChild(cur.getString(0),cur.getString(1), cur.getString(2), cur.getString(3), cur.getString(4), false,""+cur.getString(5),play.playArray.get("class_id").toString()); 
			} 
			cur.close(); 
		} catch (Exception e) { 
			cur.close(); 
		}finally{
			if(cur!=null)
				cur.close(); 
		}
		
		mainHtml=html.MakePlayHtml(str, true);
	}
	
	/**
	 * Both menus are added into the R.id.frame layout over the current page.
	 */
	public void OpenMenu(){
		ActivityPlayMenu menu=new ActivityPlayMenu(ActivityDesc.this);
		FrameLayout fram=(FrameLayout)findViewById(R.id.frame);
		menu.ShowInLayout(fram);
	}
	
	public void OpenPlaySet(){
		ActivityPlaySet menu=new ActivityPlaySet(ActivityDesc.this);
		FrameLayout fram=(FrameLayout)findViewById(R.id.frame);
		menu.ShowInLayout(fram);
	}
	
	/**
	 * The first time play.StarPlay returns false, the interstitial is shown; after that, one
	 * banner is created and reused in framInfo, which MyTouch clears on the next tap.
	 */
	public void ShowAdmob(){
		if(ShowQP){
			interstitial.show();
			ShowQP=false;
		}else{
			if(banner==null){
				banner=new MyBanner(ActivityDesc.this);
			}
			banner.ShowInLayout(framInfo);
		}
	}
	
	
	/**
	 * Runs on the main thread; runnablehandlerImg reposts itself every 1000 ms until
	 * removeCallbacks is called in StarPlay or onStop.
	 */
	Handler handlerImg = new Handler();  
	Runnable runnablehandlerImg = new Runnable() {  
	    @Override  
	    public void run() {  
	    	// The bar moves only while playing with a known duration.
	    	if(play.playStory.isPlaying()&&play.playStory.getDuration()>0)
		    	sBar.setProgress(play.playStory.getCurrentPosition());//update position
	    	handlerImg.postDelayed(runnablehandlerImg, 1000);//Loops.   
	    }  
	};
	
	
	/**
	 * Registered in initPhoneStatus and unregistered in onDestroy.
	 */
	private btingPhoneListener phoneListener = new btingPhoneListener();

	private void initPhoneStatus() 
	{      
	     TelephonyManager m_TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);   
	     m_TelephonyMgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	} 
	
	/**
	 * Ringing and off-hook both pause playback through isPlay=true plus play.StarPlay; nothing
	 * here resumes playback when the call ends.
	 */
	class btingPhoneListener extends PhoneStateListener 
	{ 
	   @Override   
	   public void onCallStateChanged(int state, String incomingNumber) 
	   { 
	      super.onCallStateChanged(state, incomingNumber); 
	      switch (state) 
	      { 
	         case TelephonyManager.CALL_STATE_RINGING: //响铃   
	            if(play.playStory.isPlaying()){//如果正在播放，暂停
					play.isPlay=true;  
					play.StarPlay(ActivityDesc.this);  
				}
	            break;     
	         case TelephonyManager.CALL_STATE_OFFHOOK: //接听
	        	 if(play.playStory.isPlaying()){//如果正在播放，暂停
						play.isPlay=true;  
						play.StarPlay(ActivityDesc.this);  
					}
	            break; 
	         default:    
	            break;      
	      }   
	   }  
	}
	
	/**
	 * ShowQP stays true until the interstitial has been shown once.
	 */
	protected InterstitialAd interstitial;//QP
	boolean ShowQP=true;
	MyBanner banner=null;//BANNER
	/**
	 * Creates the interstitial and starts loading it at page creation, with this activity as its
	 * listener.
	 */
	void AddMogoThis(){
		// Create the interstitial.
	    interstitial = new InterstitialAd(this, "YOUR_ADMOB_INTERSTITIAL_ID");
	    // Create ad request.
	    AdRequest adRequest = new AdRequest();

	    // Begin loading your interstitial.
	    interstitial.setAdListener(this);
	    interstitial.loadAd(adRequest);
	}
	
	/**
	 * The ad callbacks take no action; ShowAdmob decides on its own when to show the interstitial.
	 */
	@Override
	public void onLeaveApplication(Ad arg0) {
		
	}
	@Override
	public void onPresentScreen(Ad arg0) {
		
	}
	@Override
	public void onReceiveAd(Ad arg0) {
	}
	@Override
	public void onDismissScreen(Ad arg0) {
		
	}
	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
	}
}
