/*
 * Plays stories in a background service, either from bundled raw resources or streamed over HTTP,
 * as chosen by a static flag. onStart reads a list index and calls playMusic, which looks up the
 * title and link for that index and starts a MediaPlayer held in a static field. initMediaPlayer
 * then records the listen, sets the completion listener and starts a polling thread. That thread
 * reads the position every second and posts messages to MessageHandler, which updates
 * MainActivity's static views on the service's looper. When a track finishes, the index advances
 * with wrap-around and the next track plays, unless isNext is false.
 */
package com.garnerel.childstorynew;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.garnerel.storysDB.PlayerStaticClass;
import com.garnerel.storysDB.StorysDBReader;
import com.garnerel.storysDB.UtilityModule;

import java.io.IOException;

public class PlayerService extends Service implements Runnable{

	public static MediaPlayer mMediaPlayer;
	private Handler messageHandler;
	boolean isLoop = false;
	
	/**
	 * When false, a finished track stops instead of advancing to the next list entry.
	 */
	public static boolean isNext = true;
	/**  
	* 获取isNext  
	* @return isNext isNext  
	*/  
	public static boolean isNext() {
		return isNext;
	}

	/**  
	* 设置isNext  
	* @param isNext isNext  
	*/  
	public static void setNext(boolean isNext) {
		PlayerService.isNext = isNext;
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
		
		 // The player is static and outlives a service instance, so any player left from an
		 // earlier instance is released before a new one is made.
		 if(mMediaPlayer != null){
			 mMediaPlayer.reset();
			 mMediaPlayer.release();
			 mMediaPlayer=null;
		 }
		
		 mMediaPlayer= new MediaPlayer();
		
		// Bound to the looper of the thread running onCreate, which for a service is the main
		// thread, so handleMessage can touch MainActivity's views.
		messageHandler= new MessageHandler(Looper.myLooper());
	}
@Override
public void onStart(Intent intent,int startId){
	// Position 0 is used when the intent carries no filePositon extra. A restart of the killed
	// service comes with no intent and plays nothing.
	if(intent==null)
		return;
	filePositon=intent.getIntExtra("filePositon", 0);
	playMusic(filePositon);
}
@Override
public void onDestroy(){
	super.onDestroy();
	
	if(mMediaPlayer!=null){
		mMediaPlayer.stop();
		mMediaPlayer.release();
		mMediaPlayer=null;
		
	}
	
}

  /**
   * Index into PlayerStaticClass's list; total and CurrentPosition are in milliseconds and bound
   * the polling loop in run.
   */
  int filePositon = 0;
  int total =0;
  int CurrentPosition =0;
  
  int file_id;
  int class_id;
  String file_name;
  
  String next_file_name;
 

  public void playMusic(int mPositon){
	  String filePositon=String.valueOf(mPositon);
	  if(filePositon!=null){
		  if(PlayerStaticClass.IsStorys_static){//播放本地文件
			  file_id=StorysDBReader.getBt_book_fileId()[mPositon];
			  class_id=StorysDBReader.getClass_id(file_id);
			  
			  file_name=PlayerStaticClass.getInstance(this).getmList()[mPositon];
			  // next_file_name is only set when a later entry exists; at the last entry it keeps
			  // its previous value.
			  if( PlayerStaticClass.getInstance(this).getmList().length>(mPositon+1)){
				  next_file_name=PlayerStaticClass.getInstance(this).getmList()[mPositon+1];
			  }
			  
			  String filelink=StorysDBReader.getFileLink(mPositon);
				// getIdentifier returns 0 when no raw resource has that name, in which case
				// nothing plays.
				int resid =getResources().getIdentifier(filelink, "raw", getPackageName());
				//如果此资源存在的话则处理
				if(resid>0){
					//创建MediaPlayer对象
					mMediaPlayer.release();
					// MediaPlayer.create returns an already prepared player, so it can start at
					// once, unlike the streaming branch.
					mMediaPlayer = MediaPlayer.create(this, resid);
					mMediaPlayer.setLooping(isLoop);
					mMediaPlayer.start();

					initMediaPlayer();
				}
			  
		  }else{//播放线上文件
			  class_id=Integer.parseInt(UtilityModule.listClassId);
			  
			  file_name=PlayerStaticClass.getInstance(this).getmList()[mPositon];
			  if( PlayerStaticClass.getInstance(this).getmList().length>(mPositon+1)){
				  next_file_name=PlayerStaticClass.getInstance(this).getmList()[mPositon+1];
			  }
			  
			  String filelink=StorysDBReader.getFileLink2(mPositon);
			  // A title containing VIP after its first character, for a non-VIP user, sends a
			  // purchase broadcast instead of playing.
			  if(file_name.indexOf("VIP")>0&&!MainActivity.isVIP){//如果是VIP，开始弹出购买框
				  Intent intent = new Intent();
				  intent.setAction("ChildStorys_Broadcast");
				  intent.putExtra("msg_toBuyVIP", "msg_toBuyVIP");
				  sendBroadcast(intent);
			  }else{
				  try {
					  mMediaPlayer.reset();
					  mMediaPlayer.setDataSource("http://cmcc-media.bting.cn/bting/iphone.mobile/"+filelink);
					  	} catch (IllegalArgumentException e) {
						e.printStackTrace();
					  	} catch (SecurityException e) {
						e.printStackTrace();
					   } catch (IllegalStateException e) {
						e.printStackTrace();
					  } catch (IOException e) {
						e.printStackTrace();
					  }
					  try {
						  mMediaPlayer.setLooping(isLoop);
						  mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						  mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {							
							@Override
							public void onPrepared(MediaPlayer mp) {//准备好（Prepared）后才播放
								mMediaPlayer.start();
								initMediaPlayer();
								
								Intent intent = new Intent();
								intent.setAction("ChildStorys_Broadcast");
								intent.putExtra("msg_closeTiShi", "msg_closeTiShi");
								sendBroadcast(intent);
								
							}
							  
						});

						  // Preparation runs in the background; the show-hint broadcast below goes
						  // out right away, and onPrepared sends the matching close-hint broadcast
						  // once playback begins.
						  mMediaPlayer.prepareAsync();
						  
						  Intent intent = new Intent();
							intent.setAction("ChildStorys_Broadcast");
							intent.putExtra("msg_showTiShi", "msg_showTiShi");
							sendBroadcast(intent);
						  
					 }catch (IllegalStateException e) {
						e.printStackTrace();
					  }
					  
				  }
				  
		  }
	  }
  }
  void initMediaPlayer(){
	  
	//播放完成时触发的监听器
		mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {//内容播放完成后，触发事件，播放下一首
				if(isNext){
				     filePositon++;
				     // Wraps around: with 5 entries, finishing index 4 gives 5, which resets to 0.
				     if(filePositon>=PlayerStaticClass.getInstance(PlayerService.this).getmList().length){
				    	 filePositon=0;
				     }
					
				     playMusic(filePositon);
					
					  Message msg=Message.obtain();
					  // obj 0 tells MessageHandler to reset the start label and seek bar and show
					  // the new title.
					  msg.obj=0;
					  messageHandler.sendMessage(msg);
					
				}else{//停止
					mMediaPlayer.stop();
				}
			
			}
		});
		
		// Called only after start, so getDuration reflects the loaded track; each call also
		// launches another polling thread.
		total=mMediaPlayer.getDuration();//总时长
		CurrentPosition=0;
		MainActivity.txt_end.setText(getPosition(total));
		MainActivity.audioSeekBar.setMax(mMediaPlayer.getDuration());
		//添加收听记录到数据库
		StorysDBReader.insertBt_listen(class_id, file_name,next_file_name);
		new Thread(this).start();
  }
  
  public void run(){
	  // Ends once the reported position reaches the duration or the player is cleared.
	  while(mMediaPlayer!=null&&CurrentPosition<total){
		  try {
			Thread.sleep(1000);
			MediaPlayer mp=mMediaPlayer;//onDestroy may release and clear it meanwhile
			if(mp!=null){
				CurrentPosition=mp.getCurrentPosition();
				Message mes=Message.obtain();
				mes.obj=1;
				messageHandler.sendMessage(mes);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	  }
	  
  }
  
//进度条处理类
			class MessageHandler extends Handler{

					public MessageHandler(Looper looper){
						super(looper);
						
					}
					
				//接收处理器发来的消息
					public void handleMessage(Message msg){
						int mark=(Integer)msg.obj;
						switch (mark) {
						// No break: after resetting and showing the title it falls into case 1 and
						// also applies CurrentPosition.
						case 0:
							MainActivity.txt_start.setText(getPosition(0));//每首歌第一次播放时更新时间 	
							MainActivity.audioSeekBar.setProgress(0);
							MainActivity.txt_lblHint.setText(PlayerStaticClass.getInstance(PlayerService.this).getmList()[filePositon]);
						case 1:
							MainActivity.txt_start.setText(getPosition(CurrentPosition));
							MainActivity.audioSeekBar.setProgress(CurrentPosition);
							break;
						case 2:
							break;
						}	
					}
}

//将毫秒数转化成 分:秒 格式
   protected String getPosition(int mms){     
       String szReturnDate = "";   
            if (mms >=0 ) {   
               // 125000 ms gives xminutes 2 and xseconds 5, shown as "2:05"; a negative input
               // returns the empty string.
               int    xminutes = (mms)/60000;   //分
                int xseconds = (mms-xminutes*1000*60)/1000; //秒
                  
                if (xseconds<10) {   
                    szReturnDate = xminutes + ":" + "0" + xseconds ;
                } else{   
                    szReturnDate = xminutes + ":" + xseconds ;
                }   
            }   
        return szReturnDate;   
    }
}
