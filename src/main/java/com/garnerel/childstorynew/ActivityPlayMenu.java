/*
 * Provides a play menu panel over the story detail screen. It reads the current story from the
 * PlayConfig of its owning ActivityDesc. Every button goes through one touch listener, which dims
 * the button on press and calls onClick on release. The rating buttons run web calls on worker
 * threads and post messages 0 and 1 to mHandler, which closes the loading dialog and shows the
 * reply. The download button starts a worker that posts messages 5 and 6 to animate the download
 * icon and then set its final frame. Favourites are toggled with local SQL built by getSql and
 * sqlNumber.
 */
package com.garnerel.childstorynew;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.garnerel.bting.frame.BtingFrame;
import com.melnovio.config.Config;
import com.melnovio.config.DateTime;
import com.melnovio.config.ImgAction;
import com.melnovio.config.PlayConfig;
import com.melnovio.config.WebServices;
import com.melnovio.myview.CreateQRImageTest;
import com.melnovio.myview.LogDialog;

import java.io.File;
import java.util.Map;

public class ActivityPlayMenu extends BtingFrame {
	ActivityDesc frmMain;
	PlayConfig play;
	ImageView TowCode;
	String HandUp = "", HandDown = "";
	int  downNum = 0;
	Button AddFaour,Down;
	
	/**
	 * Returning true consumes the whole gesture, so this listener also receives the UP event. If
	 * any step throws, it returns false and leaves the event to the view.
	 */
	public View.OnTouchListener MyTouch = new View.OnTouchListener() { 
	     public boolean onTouch(View v, MotionEvent event) {  
	         try{ 
	         switch (event.getAction()) {  
	             case MotionEvent.ACTION_DOWN:  
	            	 v.setAlpha(0.6f);
	            	break; 
	             case MotionEvent.ACTION_UP:
	            	 v.setAlpha(1.0f);
	            	 // A release only counts as a click when Config does not flag it as coming too
	            	 // soon after the previous one. The alpha is restored in either case.
	            	 if (!Config.isFastDoubleClick()) { 
	  	            	ActivityPlayMenu.this.onClick(v);    
			          }  	                               
	                 break; 
	   	      case MotionEvent.ACTION_CANCEL:  
	   	    	  v.setAlpha(1.0f);
	   	    	break;
	             }  
	         }catch(Exception err){ return false; }
	         return true;  
	     }  
    };
	
    
    /**
     * Runs on the thread that created the panel, so worker threads post here to change views.
     * Messages 0 and 1 rely on dialog having been set by the matching onClick branch before its
     * thread started.
     */
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {  
            @SuppressLint("JavascriptInterface")  
            @Override  
            public void handleMessage(Message msg) {  
               
            	if(msg.what == 0){
            		dialog.dismiss();
            		LogDialog.MegChang(frmMain, HandUp);
            	}else if(msg.what == 1){
            		dialog.dismiss();
            		LogDialog.MegChang(frmMain, HandDown);
            	}else if (msg.what == 5) {
            		 int imgid;
	            	// The frame set depends on whether this story is at the head of the download
	            	// queue, compared by file_id. At the head it uses the down1_n frames;
	            	// otherwise it uses down0 to down3. For example, downNum 2 gives
	            	// playmenu_down1_2 at the head and playmenu_down1 elsewhere. Any downNum other
	            	// than 1, 2 or 3 gets the fourth frame.
	            	if (play.DownloadArray.size() > 0 && play.DownloadArray.get(0).get("file_id").equals(play.playArray.get("file_id").toString()))
	            	{
	            		if (downNum == 1)
	            		{
	            			imgid = R.mipmap.playmenu_down1_1;
	            		}
	            		else if(downNum ==2)
	            		{
	            			imgid = R.mipmap.playmenu_down1_2;
	            		}
	            		else if(downNum ==3)
	            		{
	            			imgid = R.mipmap.playmenu_down1_3;
	            		}
	            		else
	            		{
	            			imgid = R.mipmap.playmenu_down1_4;
	            		}
	            	}
	            	else
	            	{
	            		if (downNum == 1)
	            		{
	            			imgid = R.mipmap.playmenu_down0;
	            		}
	            		else if(downNum ==2)
	            		{
	            			imgid = R.mipmap.playmenu_down1;
	            		}
	            		else if(downNum ==3)
	            		{
	            			imgid = R.mipmap.playmenu_down2;
	            		}
	            		else
	            		{
	            			imgid = R.mipmap.playmenu_down3;
	            		}
	            	}
	            	// The drawable is placed above the text at its intrinsic size.
	            	Down.setCompoundDrawablesWithIntrinsicBounds(null, frmMain.getResources().getDrawable(imgid), null, null);
	            } else if(msg.what == 6)
	            {
					Down.setCompoundDrawablesWithIntrinsicBounds(null, frmMain.getResources().getDrawable(R.mipmap.playmenu_down1_4), null, null);
	            }
            	
              }  
    };  
	
	/**
	 * self is cast to ActivityDesc, so this panel can only be built from that activity. Its play
	 * field must be filled before init reads playArray.
	 */
	public ActivityPlayMenu(Context context) {
		super(context, R.layout.activity_play_menu);
		frmMain = (ActivityDesc) self;
		play = frmMain.play;
		init();
	}
	
	void init(){
		   
		
		contentView.findViewById(R.id.m_goBack).setOnTouchListener(MyTouch);
		 

		contentView.findViewById(R.id.HandUP).setOnTouchListener(MyTouch);
		contentView.findViewById(R.id.HandDown).setOnTouchListener(MyTouch);
		contentView.findViewById(R.id.AddFaour).setOnTouchListener(MyTouch);
		contentView.findViewById(R.id.Share).setOnTouchListener(MyTouch);
		contentView.findViewById(R.id.Down).setOnTouchListener(MyTouch);
		contentView.findViewById(R.id.Last).setOnTouchListener(MyTouch);
		contentView.findViewById(R.id.Next).setOnTouchListener(MyTouch);
		contentView.findViewById(R.id.Set).setOnTouchListener(MyTouch);
		
		AddFaour = (Button) contentView.findViewById(R.id.AddFaour);
		Down = (Button) contentView.findViewById(R.id.Down);
		
		TowCode = (ImageView) contentView.findViewById(R.id.TowCode);
		// The QR image encodes a link that carries the app code and this story's class_id and
		// file_id.
		TowCode.setImageBitmap(CreateQRImageTest.createQRImage("http://zhushou.360.cn/detail/index/soft_id/780182?mt="+Config.AppCode+"&class_id="+play.playArray.get("class_id").toString()+"&file_id="+play.playArray.get("file_id").toString()));

		// A row in bting_download2 for this file means it was downloaded before, so the done icon
		// is shown from the start. setCompoundDrawables uses whatever bounds ImgAction gave the
		// drawable.
		if (Config.Child_.getNumber("select count(*) from bting_download2 where file_id="+sqlNumber(play.playArray.get("file_id").toString()))>0) {
			Down.setCompoundDrawables(null, ImgAction.getDrawable(frmMain, R.mipmap.menubtn_down1, 1.0f), null, null);
		}
		
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.HandUP:
			Config.playMusic(frmMain, R.raw.click);
			
			// The dialog is kept in the field so mHandler can dismiss it when the worker posts its
			// message.
			dialog = LogDialog.LoadingDialog(frmMain);
	        dialog.show();
	        
			new Thread(new Runnable() {
				   public void run() {
					   // The web call runs off the UI thread. Its reply is left in HandUp for the
					   // handler to show.
					   HandUp=  WebServices.Execute_DiscussIt5(play.playArray.get("file_id").toString(),play.playArray.get("class_id").toString(),Config.UserDeviceId);
		               
							mHandler.sendEmptyMessage(0);
				   }
			}).start();
			break;
		case R.id.HandDown:
			Config.playMusic(frmMain, R.raw.click); 
			
			dialog = LogDialog.LoadingDialog(frmMain);
	        dialog.show();
	        
			new Thread(new Runnable() {
				   public void run() {
					   HandDown=  WebServices.Execute_DiscussIt1(play.playArray.get("file_id").toString(),play.playArray.get("class_id").toString(),Config.UserDeviceId);
		               
							mHandler.sendEmptyMessage(1);
				   }
			}).start();
			break;
		case R.id.AddFaour:
			Config.playMusic(frmMain, R.raw.click); 
			
			int imgid;
			// A row for this class means it is already a favourite, so it is deleted and the add
			// icon is shown. Otherwise a row is inserted and the favourite icon is shown. getSql
			// runs before sqlArgs is read because Java evaluates arguments left to right.
			if (Config.Child_.getNumber("select count(*) from bting_favour where class_id="+sqlNumber(play.playArray.get("class_id").toString()))>0) {
				imgid = R.mipmap.menubtn_addfavour;
				Config.Child_.ExcSQL("delete from bting_favour where class_id="+sqlNumber(play.playArray.get("class_id").toString()));
			} else
			{
				imgid = R.mipmap.menubtn_favour;
				Config.Child_.ExcSQL(getSql(), sqlArgs);
			}
			
			AddFaour.setCompoundDrawablesWithIntrinsicBounds(null, frmMain.getResources().getDrawable(imgid), null, null);
			break;
		case R.id.Share:
			Config.playMusic(frmMain, R.raw.click); 
			
			// Every occurrence of the literal text name in the share string is replaced with the
			// story's file_name.
			Config.ShareContent = frmMain.getString(R.string.share_fx2).replace("name", play.playArray.get("file_name").toString());
			Config.ShareImg = frmMain.PlayImg;
			OpenShare("yes");
			break;
		case R.id.Down:
			Config.playMusic(frmMain, R.raw.click); 
			// An existing mp3 for this file_id under the story folder means the story is already
			// downloaded, so only a message is shown.
			if ((new File(Config.db_url3 + Config.db_url+"/ChildConfig/story/"+ play.playArray.get("file_id").toString() + ".mp3")).exists()) {
				LogDialog.MegChang(frmMain, "《"+play.playArray.get("file_name").toString()+"》"+frmMain.getString(R.string.PlayMenuDownMeg));
			} 
			else
			{
				frmMain.AddDownArray(play.playArray.get("file_id").toString());
				frmMain.StarDownLoad();
				// The entry just queued is taken as the last element of DownloadArray, read right
				// after AddDownArray. The worker tests it with contains, which compares maps by
				// equality.
				final Map<String, Object> item = play.DownloadArray.get(play.DownloadArray.size() - 1);
				new Thread(new Runnable() { 
					   public void run() {
						   // The i-- keeps i at 0, so this ticks every 700 ms. It stops once this
						   // file's download has left the queue (done); message 6 then sets the
						   // final icon.
						   for (int i = 0; i < 1; i++) {
				            	try {
									Thread.sleep(700);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
				            	
				            	// downNum runs 1, 2, 3, 4, 5 and then resets to 1 from 5. Values 4
				            	// and 5 both map to the handler's fourth frame, so that frame
				            	// shows for two ticks.
				            	if (downNum > 4) 
				            	{
				            		downNum = 1;
				            	}
				            	else
				            	{
				            		downNum++;
				            	}
				            	mHandler.sendEmptyMessage(5);
					            
					           
				            	if (!play.DownloadArray.contains(item)) {
				            		break;
								} else
								{
									i--;
								}
				            	
				            	
				        	}
						   
						   mHandler.sendEmptyMessage(6);
					   }
				   }).start();
			}
			break;
			
		case R.id.Last:
			Config.playMusic(frmMain, R.raw.click); 
			frmMain.playLast();
			break;
		case R.id.Next:
			Config.playMusic(frmMain, R.raw.click); 
			frmMain.playNext();
			break;
		case R.id.Set:
			Config.playMusic(frmMain, R.raw.click); 
			frmMain.OpenPlaySet();
			break;
		case R.id.m_goBack:
			Config.playMusic(frmMain, R.raw.click); 
			Hide();
			break; 
		}
	} 
	

	Dialog dialog;
	 
	
	
	public void OpenShare(String isImg) {
		 
		// Only isImg travels in the intent. The Share branch sets the text and image in Config
		// beforehand.
		Intent share = new Intent(frmMain,ActivityShare .class);
		share.putExtra("isImg", isImg);
		frmMain.startActivity(share);

	}
	 
	 /** The values for getSql's insert; null when the class has no bt_file row. */
	 Object[] sqlArgs;

	 /**
	  * Builds one insert into bting_favour from the first bt_file row for this class, its values
	  * in sqlArgs. The id is the current time as yyyyMMddHHmmss, and create_time is the same
	  * moment as text. The cursor is closed even when the query throws.
	  */
	 public String getSql(){
			String sql = "insert into  bting_favour(id,class_id,class_name,class_b,visit_times,recommend_idx,class_pic,create_time)values(?,?,?,?,?,?,?,?)";
			// The reset means a missing row or a failed query leaves null, not the values from an
			// earlier call.
			sqlArgs = null;
			Cursor cur = null;
			try {
				cur = Config.Child.Query("select class_id,class_name,class_b,visit_times,recommend_idx,class_pic from bt_file where class_id="+sqlNumber(play.playArray.get("class_id").toString()));
				if (cur.moveToNext()) {
					sqlArgs = new Object[]{
							DateTime.getDate("yyyyMMddHHmmss"),
							cur.getString(0),
							cur.getString(1),
							cur.getString(2),
							cur.getString(3),
							cur.getString(4),
							cur.getString(5),
							DateTime.getDate("yyyy-MM-dd HH:mm:ss")};
				}
			} catch (Exception e) {
			} finally{
				if (cur!=null) {cur.close();}
			}
			return sql;
		}

	 /**
	  * Integers and decimals such as 42 or -3.5 are inlined unchanged. Any other text is wrapped
	  * in single quotes with each quote doubled, so abc'd becomes 'abc''d'. A null value becomes
	  * the SQL keyword null.
	  */
	 private static String sqlNumber(String value) {
		 if (value == null) {
			 return "null";
		 }
		 return value.matches("-?\\d+(\\.\\d+)?") ? value : "'" + value.replace("'", "''") + "'";
	 }
}
