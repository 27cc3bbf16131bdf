/*
 * Provides the play settings panel over ActivityDesc and shares its PlayConfig. The seek bar sets
 * the music stream volume, reads back the level the system applied, and saves it through Update
 * into the config table. In onClick only the back button has an action; PlayFor and PlayLX get the
 * touch listener but match no case in the switch.
 */
package com.garnerel.childstorynew;

import android.content.Context;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.garnerel.bting.frame.BtingFrame;
import com.melnovio.config.Config;
import com.melnovio.config.PlayConfig;

public class ActivityPlaySet extends BtingFrame {  
	ActivityDesc frmMain;
	PlayConfig play;
	ImageView TowCode,PlayFor,PlayLX;
	SeekBar bar;
	
	public View.OnTouchListener MyTouch = new View.OnTouchListener() { 
	     public boolean onTouch(View v, MotionEvent event) {  
	         try{ 
	         switch (event.getAction()) {  
	             case MotionEvent.ACTION_DOWN:  
	            	 v.setAlpha(0.6f);
	            	break; 
	             case MotionEvent.ACTION_UP:  
	            	 v.setAlpha(1.0f);
	            	 if (!Config.isFastDoubleClick()) { 
	  	            	ActivityPlaySet.this.onClick(v);    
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
	 * self must be an ActivityDesc whose play is already filled, because init reads the volume
	 * range from it.
	 */
	public  ActivityPlaySet (Context context) {
		super(context, R.layout.activity_play_set);
		frmMain = (ActivityDesc) self;
		play = frmMain.play;
		init();
	}
	
	void init(){
		
		bar =  (SeekBar) contentView.findViewById(R.id.Sbar);
		 bar.setMax(play.maxVolume);
		 // The bar's range and starting point come from PlayConfig, in stream volume steps rather
		 // than a percentage.
		 bar.setProgress(play.currentVolume);
		 bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {  
	            @Override  
	            public void onStopTrackingTouch(SeekBar seekBar) {  
	            }  
	            @Override  
	            public void onStartTrackingTouch(SeekBar seekBar) {  
	            }  
	           
	            public void onProgressChanged(SeekBar seekBar, int progress,  
	                    boolean fromUser) {  
	         	  play.audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0); 
	         	  // The level the stream actually applied is read back, and the bar snaps to it,
	         	  // so the bar and the saved value follow the system rather than the touch.
	         	  play.currentVolume = play.audiomanage.getStreamVolume( AudioManager.STREAM_MUSIC);
	         	  bar.setProgress(play.currentVolume);
	         	  Update("Volume", play.currentVolume+"");
	            }  
	        });
		
		contentView.findViewById(R.id.m_goBack).setOnTouchListener(MyTouch);
		PlayFor = (ImageView) contentView.findViewById(R.id.PlayFor); 
		PlayFor.setOnTouchListener(MyTouch);
		PlayLX= (ImageView) contentView.findViewById(R.id.PlayLX);
		PlayLX.setOnTouchListener(MyTouch);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.m_goBack:
			Config.playMusic(frmMain, R.raw.click);
			Hide();
			break;
		}
		
	}
	
	
	
	/**
	 * Replaces one key, then rewrites the whole settings row (code 11) as a one-element JSON array
	 * built from Volume, for and lx. Volume is written unquoted and the other two quoted; for
	 * example Volume 7, for 1 and lx 0 give [{"Volume":7,"for":"1","lx":"0"}]. A missing key is
	 * written as the text null. Single quotes are doubled to fit the SQL literal.
	 */
	public void Update(String key,String value){
		play.playSetArray.remove(key);	
		play.playSetArray.put(key, value);
		String json="[{";
		json+="\"Volume\":"+play.playSetArray.get("Volume")+",";
		json+="\"for\":\""+play.playSetArray.get("for")+"\",";
		json+="\"lx\":\""+play.playSetArray.get("lx")+"\"";
		json+="}]";
		Config.Child_.ExcSQL("update config set str='"+json.replace("'", "''")+"' where code=11");
	}
}
