/*
 * Builds a settings panel that changes the music-stream volume, the auto-next playback flag and a
 * timed shutdown, and can check for a newer app version or refresh two local story catalogues from
 * a server. The version check and each catalogue refresh run on background threads, which share
 * results through fields such as updateText, imageLinks and the two thread counters. Each thread
 * posts an integer code to UpdateMessageHandler, which dismisses the progress dialogs, shows
 * toasts and appends to the result text. The timed shutdown is watched by at most one polling
 * thread, which reads the chosen hour and minute from shared fields.
 */
package com.garnerel.childstorynew;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.garnerel.FrameWorks.btingFrame;
import com.garnerel.storysDB.BT_FILE;
import com.garnerel.storysDB.BT_FILE_LIST;
import com.garnerel.storysDB.DoFile;
import com.garnerel.storysDB.JsonToList;
import com.garnerel.storysDB.StorysDBReader;
import com.garnerel.storysDB.UtilityModule;
import com.garnerel.storysDB.btingServer;

import java.util.Calendar;
import java.util.List;
import java.util.Queue;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings panel hosted in btingFrame. Worker threads never touch views; they post integer codes
 * through sendMessage and UpdateMessageHandler acts on them.
 */
public class SettingsActivity extends btingFrame {
	SeekBar _FrameSetting_VolumnBar;
	Button _FrameSetting_AutoNext, _FrameSetting_btnAutoStop, _FrameSetting_update;
	Button _wb_pl, _wb_bting, _btn_check;
	ImageButton imgBtn_exit;
	AudioManager audiomanage;
	int maxVolume, currentVolume;
	ProgressDialog mProgressDialog;
	private UpdateMessageHandler updateHandler;
	/**
	 * Accumulated log of catalogue outcomes; each handled catalogue code appends a new line, and
	 * the whole text is shown in _txt_result.
	 */
	String result = "";
	TextView _txt_result;
	ProgressDialog proDialog;
	/**
	 * Running flags for the two catalogue threads: set to 1 just before each thread starts and
	 * reset to 0 before its final code is posted, so the progress dialog closes only once both are
	 * 0.
	 */
	int threadNum1 = 0, threadNum2 = 0;
	TimePickerDialog tpd = null;
	/**
	 * Shutdown target read by the watcher thread; hh is set to -1 after a shutdown so the same
	 * minute cannot match again.
	 */
	int hh, mm;
	String updateText = "";
	String linkString;
	/**
	 * Image paths still to fetch for catalogue 1, consumed one at a time by downloadImages and
	 * connectNet.
	 */
	Queue<String> imageLinks;
	String mFileName;
	Bitmap mBitmap;
	/**
	 * True while a connectNet download is running; downloadImages waits for it to turn false
	 * before it takes the next link.
	 */
	Boolean isFinished = false;
	/**
	 * Ensures that no more than one shutdown watcher thread is ever started.
	 */
	boolean exitWatch = false;

	public SettingsActivity(Context context) {
		super(context, R.layout.main_settings);
		initView();
	}

	void initView() {
		// The handler is bound to the looper of the thread that builds the panel, so every code
		// posted from a worker thread is handled on that thread.
		updateHandler = new UpdateMessageHandler(Looper.myLooper());
		// 音量调节
		audiomanage = (AudioManager) self
				.getSystemService(Context.AUDIO_SERVICE);
		imgBtn_exit = (ImageButton) contentView.findViewById(R.id.btnExit);
		imgBtn_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Hide();
			}
		});
		_FrameSetting_VolumnBar = (SeekBar) contentView
				.findViewById(R.id.FrameSetting_VolumnBar);
		maxVolume = audiomanage
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The bar's range matches the stream's own range, so a progress value can be passed
		// straight to setStreamVolume.
		_FrameSetting_VolumnBar.setMax(maxVolume);
		currentVolume = audiomanage
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		_FrameSetting_VolumnBar.setProgress(currentVolume);

		_FrameSetting_VolumnBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar arg0, int progress,
							boolean fromUser) {
						// Flag 0 changes the level without showing the system volume UI; the level
						// is then read back so the bar shows the value the AudioManager actually
						// kept.
						audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC,
								progress, 0); // Sets the volume
						currentVolume = audiomanage
								.getStreamVolume(AudioManager.STREAM_MUSIC);
						_FrameSetting_VolumnBar.setProgress(currentVolume);
					}
				});

		/*
		 * play settings
		 */
		_FrameSetting_AutoNext = (Button) contentView
				.findViewById(R.id.FrameSetting_AutoNext);
		_FrameSetting_AutoNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Toggles the static playback flag and swaps the button image to match the new
				// state.
				if (PlayerService.isNext()) {
					PlayerService.setNext(false);
					_FrameSetting_AutoNext
							.setBackgroundResource(R.raw.btn_off);
				} else {
					PlayerService.setNext(true);
					_FrameSetting_AutoNext.setBackgroundResource(R.raw.btn_on);
				}
			}
		});
		// 定时关机的按钮
		_FrameSetting_btnAutoStop = (Button) contentView
				.findViewById(R.id.FrameSetting_btnAutoStop);
		_FrameSetting_btnAutoStop.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The picker dialog is built on first use and then reused, so its initial time is
				// the time of the first click.
				if (tpd == null) {
					tpd_init();// 初始化TimePickerDialog设置参数
				}
				tpd.show();// 显示时间选择器
			}
		});
		_FrameSetting_update = (Button) contentView
				.findViewById(R.id.FrameSetting_update);
		_FrameSetting_update.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 更新播放目录
				updateLinks();
			}
		});	
		
		_wb_pl = (Button) contentView.findViewById(R.id.wb_pl);
		_wb_pl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Uri uri = Uri.parse("http://e.weibo.com/exampleuser");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				self.startActivity(it);
			}
		});
		
		_wb_bting = (Button) contentView.findViewById(R.id.wb_bting);
		_wb_bting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Uri uri = Uri.parse("http://www.storyhost.example");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				self.startActivity(it);
			}
		});
		
		_btn_check = (Button) contentView.findViewById(R.id.btn_check);
		_btn_check.setText("版本检测"+"  "+MainActivity.versionName);
		_btn_check.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The dialog is cancelable, and closeProgressDialog dismisses it once the check
				// thread reports any result.
				mProgressDialog = ProgressDialog.show(self, "提示", "正在获取数据,请稍后...", true, true);
				checkUpdate();
			}
		});	
		
		_txt_result = (TextView) contentView.findViewById(R.id.txt_result);
	}
	public void checkUpdate() {
		 new Thread(){
			 public void run(){
							String urlString = "http://storyhost.example:8088/ChildStoryUpdate.txt";
							// An empty reply is treated as a connection failure and reported with
							// code -3.
							String rltString = DoFile.doUpdate(urlString);
							if(rltString.equals("") || rltString.length() <= 0){ //data acqure errors.
								sendMessage(-3);
								return;
							}
							try {
								JSONArray array = new JSONArray(rltString);
								// Each array element posts its own code: for example, with
								// versionCode 5, an entry with version "6" stores its text and
								// posts 3, while "5" posts 33 with the up-to-date notice.
								for( int i = 0 ; i < array.length(); i ++){
									JSONObject jsonObject = array.getJSONObject(i);
									int  version = Integer.parseInt(jsonObject.getString("version"));
									if(version > MainActivity.versionCode ){
										updateText =  jsonObject.getString("text");
										sendMessage(3);	
									}else {
										updateText ="当前已是最新版.";
										sendMessage(33);									
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								sendMessage(-3);	
							}  
			}
		 }.start();
	}
	
	// 显示提示对话框
    void showDialog(String txt) {
		AlertDialog.Builder builder = new AlertDialog.Builder(self);
		builder.setMessage(txt);
		builder.setTitle("提示");
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
   }
	
	void closeProgressDialog() {
		// Guards against a dialog that was never created or that the user has already cancelled.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	//定时器相关
	void tpd_init() { // 初始化TimePickerDialog的函数
		// 创建选择时间完毕的监听器
		OnTimeSetListener otsl = new OnTimeSetListener() {
			@Override
			// 点击完毕的响应逻辑
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				Calendar c = Calendar.getInstance();
				// Only a time later today is accepted: at 14:30, picking 13:00 shows setting_ts1,
				// picking 14:30 or 14:10 shows setting_ts2, and picking 14:45 is stored.
				if (c.get(Calendar.HOUR_OF_DAY) > hourOfDay) {
					Toast.makeText(self.getApplicationContext(),
							self.getString(R.string.setting_ts1), Toast.LENGTH_LONG)
							.show();
				} else if (String.valueOf(c.get(Calendar.HOUR_OF_DAY)).equals(
						String.valueOf(hourOfDay))
						&& (c.get(Calendar.MINUTE) >= minute)) {
					Toast.makeText(self.getApplicationContext(),
							self.getString(R.string.setting_ts2),
							Toast.LENGTH_LONG).show();
				} else {
					hh = hourOfDay;
					mm = minute;
					String str_time = hourOfDay + self.getString(R.string.setting_ts3) + minute + self.getString(R.string.setting_ts4);
					_FrameSetting_btnAutoStop.setText(str_time);
					Toast.makeText(self.getApplicationContext(),self.getString(R.string.setting_ts5) + str_time + self.getString(R.string.setting_ts6), Toast.LENGTH_LONG)
							.show();
					// 启动用于判定是否进入定时关机的线程
					isExitSystem();
					tpd.dismiss();
				}
			}
		};
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());// 获取当前时间
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);// 当前小时数
		int minute = calendar.get(Calendar.MINUTE); // 当前分钟数
		// 创建TimePickerDialog对象
		tpd = new TimePickerDialog(self, otsl, hourOfDay, minute, true);
	}

	public void isExitSystem() {
		if (exitWatch) // the running thread takes the new hh and mm
			return;
		exitWatch = true;
		try {
			new Thread() {
				public void run() {
					while (true) {
						try {
							// Polls every 10 s. hh and mm are re-read each pass, so a newer pick
							// also changes this thread's target; a shutdown clears it.
							Thread.sleep(10000);// 每10秒判断一次系统时间
							Calendar c = Calendar.getInstance();
							int mHour = c.get(Calendar.HOUR_OF_DAY);
							int mMinute = c.get(Calendar.MINUTE);
							if (String.valueOf(hh).equals(String.valueOf(mHour))) {
								if (String.valueOf(mm).equals(String.valueOf(mMinute))) {
									new UtilityModule(self).getSystemOut();
									// The current minute stays matched for about six 10-second
									// polls, so clearing hh keeps the shutdown from being called
									// again.
									hh = -1;
								}
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}.start();
		} catch (Exception e) {
		}
	}
	
	// 更新播放目录
	public void updateLinks() {
		AlertDialog.Builder builder = new AlertDialog.Builder(self);
		builder.setMessage("确定要更新播放目录吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				proDialog = ProgressDialog.show(self, "正在更新播放目录...", "时间较长（1~3分钟）,请稍后...", true,true);
				// Both catalogue threads run at the same time, and each counter is set before its
				// thread starts so the handler never sees both counters at 0 too early.
				Update_Thread  bt_file = new Update_Thread("bt_file");
				threadNum1 = 1;
				new Thread(bt_file).start();
				
				Update_Thread bt_file_list = new Update_Thread("bt_file_list");
				threadNum2 = 1;				
				new Thread(bt_file_list).start();
			}
		});
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	/**
	 * Runs one catalogue refresh, picked by runType, which must be "bt_file" or "bt_file_list".
	 * Each branch ends by clearing its counter and posting its outcome code.
	 */
	class Update_Thread implements Runnable {  
        public String runType;
        public Update_Thread(){}
		//带参数的构造函数  
        public Update_Thread(String runType){  
            this.runType = runType;
        }  
		@Override
		public void run() {
			if(runType.equals("bt_file")){
				 // Sends the highest local class id, so the server returns only newer entries.
				 String classIdMax =StorysDBReader.queryClassIdMax();
				 String rlt_bt_file = btingServer.GetData_NewPlayFile(classIdMax);				 
				// A reply is rejected as "no update" if it is empty, contains the server's error
				// word, or is the "anyType{}" placeholder.
				if (rlt_bt_file != "" && rlt_bt_file != null && rlt_bt_file.indexOf("错误") < 0 && rlt_bt_file.equals("anyType{}") == false) {
					try{
						List<BT_FILE> list_bt_file = JsonToList.getBT_FILE(rlt_bt_file);
						if(list_bt_file != null && list_bt_file.size()>0){
							StorysDBReader.updateBT_FILE(list_bt_file);
							// Image links come from the same reply, so their files arrive after
							// the records that refer to them are stored.
							imageLinks= JsonToList.getImageLinks(rlt_bt_file);
							if(imageLinks.size() > 0){
								downloadImages();	
							}else {
								// With no images to fetch, catalogue 1 is done here; otherwise
								// connectNet posts 111 after the last download.
								threadNum1 = 0;
								sendMessage(111);
							}
						}else {
							threadNum1 = 0;
							sendMessage(11);
						}
					}catch(Exception e){
						e.printStackTrace();
						threadNum1 = 0;
						sendMessage(1);
					}
				}else{
					threadNum1 = 0;
					sendMessage(11);
				}
			}else if(runType.equals("bt_file_list")){
				// Same flow as catalogue 1, using the highest local file id and codes 222, 22 and
				// 2, with no image step.
				String fileIdMax = StorysDBReader.queryFileIdMax();
				String rlt_bt_file_list = btingServer.GetData_NewPlayFileList(fileIdMax);
				if (rlt_bt_file_list != "" && rlt_bt_file_list != null && rlt_bt_file_list.indexOf("错误") < 0 && rlt_bt_file_list.equals("anyType{}") == false) {
					try{
					List<BT_FILE_LIST> list_bt_file_list = JsonToList.getBT_FILE_LIST(rlt_bt_file_list);
					if(list_bt_file_list != null && list_bt_file_list.size()>0){
						StorysDBReader.updateBT_FILE_LIST(list_bt_file_list);	
						threadNum2 = 0;
						sendMessage(222);
					}else {
						threadNum2 = 0;
						sendMessage(22);
					}
					}catch(Exception e){
						e.printStackTrace();	
						threadNum2 = 0;
						sendMessage(2);
					}
				}else{
					threadNum2 = 0;
					sendMessage(22);
				}
			}
	}
	}
	
	/**
	 * Runs on the catalogue 1 thread and checks once a second, starting a new download only when
	 * the last one has finished. The loop can end while the last download is still running, so the
	 * completion code comes from connectNet.
	 */
	void downloadImages(){
		//download images loop, one at a time.
		while (imageLinks.size() > 0) {
			if (!isFinished) {
				linkString = imageLinks.poll();
				// The link is handed over through the shared linkString field, which connectNet
				// reads when it starts.
				new Thread(connectNet).start();
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}		
	}
	
	private Runnable connectNet = new Runnable() {
		@Override
		public void run() {
			try {
				// Set first, so downloadImages does not start a second download while this one is
				// running.
				isFinished = true;				
				//定义网络资源地址
				String filePath = "http://www.storyhost.example/files/iphone.mobile/"+ linkString;
				//定义下载下来的图片文件名,在原文件名前加上pic
				mFileName = "pic"+ linkString.substring(linkString.lastIndexOf("/") + 1);
				//将图片下载下来,保存在对象mBitmap中
				mBitmap = BitmapFactory.decodeStream(DoFile.getImageStream(filePath));		
		
				//将图片保存在本地,文件名为mFileName
				DoFile.saveFile(mBitmap, mFileName);
				
				isFinished = false;
				// The queue is empty only after the last link has been polled, so this posts the
				// success code once for the batch.
				if(imageLinks.size() == 0){
					threadNum1 = 0;
					sendMessage(111);
				}
			} catch (Exception e) {
				// Any failure ends catalogue 1 as an error and drops the links still queued.
				imageLinks.clear();
				isFinished = false;
				threadNum1 = 0;
				sendMessage(1);
				e.printStackTrace();
			}
		}
	};	
    
	// 发送消息
	private void sendMessage(int msg) {
		// The int is boxed into obj, and handleMessage unboxes it again.
		Message message = Message.obtain();
		message.obj = msg;
		updateHandler.sendMessage(message);
	}
	
	@SuppressLint("HandlerLeak")
	class UpdateMessageHandler extends Handler {
		public UpdateMessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Codes: 3, 33 and -3 come from the version check; 1, 11 and 111 are catalogue 1
			// error, no-update and success; 2, 22 and 222 are the same for catalogue 2.
			int msgType = (Integer) msg.obj;
			switch (msgType) {
			case 3:
				closeProgressDialog();
				showDialog(updateText);
				break;
			case 33:
				closeProgressDialog();
				showDialog(updateText);
				break;
			case -3:
				closeProgressDialog();
				Toast.makeText(self, "连接服务器出错,请检查网络或者稍后检查更新！",
						Toast.LENGTH_LONG).show();
				break;
			case 1:
				// The shared progress dialog stays open until both catalogue threads have cleared
				// their counters; the outcome line is still logged each time.
				if(threadNum1 == 0 && threadNum2 == 0){
					if (proDialog != null && proDialog.isShowing()) {
						proDialog.dismiss();
					}
				}
				Toast.makeText(self.getApplicationContext(), "目录1,获取服务器数据出错,请检查网络或者联系管理员！",
						Toast.LENGTH_LONG).show();
				result =  result + "\n" + "目录1,获取服务器数据出错,请检查网络或者联系管理员！";
				_txt_result.setText(result);
				break;
			case 2:
				if(threadNum1 == 0 && threadNum2 == 0){
					if (proDialog != null && proDialog.isShowing()) {
						proDialog.dismiss();
					}
				}
				Toast.makeText(self, "目录2,更新本地数据出错,请检查SIM卡状态或者联系管理员！",Toast.LENGTH_LONG).show();
				result =  result + "\n" + "目录2,更新本地数据出错,请检查SIM卡状态或者联系管理员！";
				_txt_result.setText(result);
				break;
			case 11:
				if(threadNum1 == 0 && threadNum2 == 0){
					if (proDialog != null && proDialog.isShowing()) {
						proDialog.dismiss();
					}
				}
				//目录1无更新
				Toast.makeText(self.getApplicationContext(), "目录1,已经是最新的，无需更新！", Toast.LENGTH_LONG).show();
				result =  result + "\n" + "目录1,已经是最新的，无需更新！";
				_txt_result.setText(result);				
				break;
			case 22:
				if(threadNum1 == 0 && threadNum2 == 0){
					if (proDialog != null && proDialog.isShowing()) {
						proDialog.dismiss();
					}
				}
				// 目录2无更新
				Toast.makeText(self, "目录2,已经是最新的，无需更新！", Toast.LENGTH_LONG).show();
				result =  result + "\n" + "目录2,已经是最新的，无需更新！";
				_txt_result.setText(result);				
				break;
			case 111:
				if(threadNum1 == 0 && threadNum2 == 0){
					if (proDialog != null && proDialog.isShowing()) {
						proDialog.dismiss();
					}
				}
				Toast.makeText(self.getApplicationContext(), "更新目录1,更新成功！", Toast.LENGTH_LONG).show();
				result =  result + "\n" + "目录1,更新成功！";
				_txt_result.setText(result);				
				break;
			case 222:
				if(threadNum1 == 0 && threadNum2 == 0){
					if (proDialog != null && proDialog.isShowing()) {
						proDialog.dismiss();
					}
				}
				Toast.makeText(self, "更新目录2,更新成功！", Toast.LENGTH_LONG).show();
				result =  result + "\n" + "目录2,更新成功！";
				_txt_result.setText(result);
				break;
			}
		}
	}
}
