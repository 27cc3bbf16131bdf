/*
 * Edits the child profile (name, birthday and photo), kept as one row of '&&'-joined fields in the
 * config table. onStart opens a waiting dialog and fills the year, month and day lists on worker
 * threads. The main-thread handler then puts those lists into the pickers and, on the first
 * showing only, copies the saved values from play.UserArray into the views. A photo from the
 * gallery or camera goes through the crop activity, and the cropped bitmap is written to
 * userTop.jpg. Submit writes the row, reloads play.UserArray from it and opens ActivityUser.
 */
package com.garnerel.childstorynew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnovio.config.Config;
import com.melnovio.config.DateTime;
import com.melnovio.config.ImgAction;
import com.melnovio.config.PlayConfig;
import com.melnovio.config.SysApplication;
import com.melnovio.myview.LogDialog;
import com.melnovio.myview.PickerView;
import com.melnovio.myview.PickerView.onSelectListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ActivityBaby extends Activity implements View.OnClickListener {
	public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000;
	LinearLayout BabyData;
	ImageView BabyImg;
	EditText BabyName;
	PlayConfig play;
	PickerView Year, Month, Day;
	TextView txtBabyBrithday;
	/**
	 * Picker entries carry the suffixes 年, 月 and 日. Ddata is filled by a worker thread and read by
	 * the handler, so both sides lock on the list itself.
	 */
	List<String> Ydata = new ArrayList<String>();
	List<String> Mdata = new ArrayList<String>();
	List<String> Ddata = new ArrayList<String>();
	/**
	 * Current picker selection without suffixes. It defaults to 2015-01-01 until a saved birthday
	 * is read in loadData.
	 */
	String Ystr = "2015";
	String Mstr = "01";
	String Dstr = "01";
	/**
	 * Set once the saved profile is shown, so a later onStart (back from the gallery, camera or
	 * crop) keeps the edits.
	 */
	boolean shown;
	/**
	 * Path of the current photo. It is set from the saved img in the handler or by saveImage, and
	 * UpdateUserInfo stores it, or -1 when it is null.
	 */
	File tempFile;
	Dialog dialog;
	private static final int REQUEST_CAPTURE = 2; // 拍照申请值
	/**
	 * Name of the camera output file in the external storage root. It is renewed at each camera
	 * launch so that the REQUEST_CAPTURE result opens the same file.
	 */
	String FileName = Calendar.getInstance().getTimeInMillis() + ".jpg";
	private Bitmap head;// 头像Bitmap

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题栏
		getWindow().setFlags(FLAG_HOMEKEY_DISPATCHED, FLAG_HOMEKEY_DISPATCHED);
		setContentView(R.layout.activity_baby);
		SysApplication.getinstance().AddActivity(this);
		play = ChildStoryOnline.play;
		initPhoneStatus();
		init();
	}

	private btingPhoneListener phoneListener = new btingPhoneListener();

	private void initPhoneStatus() {
		TelephonyManager m_TelephonyMgr = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
		m_TelephonyMgr.listen(phoneListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	void loadData() {
		// -1 marks that no birthday is saved. A saved 2016-03-09 splits into Ystr 2016, Mstr 03
		// and Dstr 09. The step is skipped once shown is set, so picker changes survive a return
		// from another screen.
		if (!shown && !play.UserArray.get("Birthday").toString().equals("-1")) {
			String[] arr = play.UserArray.get("Birthday").toString()
					.split("-");
			this.Ystr = arr[0];
			this.Mstr = arr[1];
			this.Dstr = arr[2];
		}

		Ydata.clear();// 从相册、相机回来时 onStart 再次调用
		Mdata.clear();
		// Years run from 2000 through the current year inclusive, so a current year Y gives Y
		// minus 1999 entries.
		for (int i = 2000; i <= DateTime.GetYear(); i++)
			Ydata.add(i + "年");
		// Months 1 to 12 become 01月 to 12月 through getNum.
		for (int i = 1; i < 13; i++)
			Mdata.add(getNum(i) + "月");
	}

	/**
	 * Refills the day list on a worker thread. Message 1 then hands it to the Day picker. Each
	 * fill clears the list under its lock, so overlapping threads leave one month's days.
	 */
	public void LoadDayDate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (Ddata) {
					Ddata.clear();
					// parseInt needs the bare numbers, which is why the select listeners strip the
					// suffixes. Message 1 is sent while the lock is still held, so the handler,
					// which takes the same lock, sees the full list.
					int days = DateTime.getDaysByYearMonth(Integer.parseInt(Ystr),
							Integer.parseInt(Mstr));
					for (int i = 1; i <= days; i++)
						Ddata.add(getNum(i) + "日");
					mHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	String getNum(int number) {
		// Pads to two digits: 3 gives 03 and 12 stays 12. This keeps the picked text in the same
		// form that loadData splits.
		return number < 10 ? "0" + number : "" + number;
	}

	void init() {
		Year = (PickerView) findViewById(R.id.Year);
		Month = (PickerView) findViewById(R.id.Month);
		Day = (PickerView) findViewById(R.id.Day);
		BabyData = (LinearLayout) findViewById(R.id.BabyData);
		BabyImg = (ImageView) findViewById(R.id.BabyImg);
		BabyName = (EditText) findViewById(R.id.BabyName);
		// These buttons are driven by MyTouch, which calls onClick on finger up. Only the birthday
		// text uses onClick directly.
		findViewById(R.id.BabyOk).setOnTouchListener(this.MyTouch);
		findViewById(R.id.BabyExit).setOnTouchListener(this.MyTouch);
		findViewById(R.id.BabySubmit).setOnTouchListener(this.MyTouch);
		txtBabyBrithday = (TextView) findViewById(R.id.BabyBrithday);
		findViewById(R.id.Correct).setOnTouchListener(this.MyTouch);
		findViewById(R.id.BabyBrithday).setOnClickListener(this);
		// A change of year or month refills the day list, since the day count depends on both; a
		// change of day only stores the choice.
		Year.setOnSelectListener(new onSelectListener() {
			@Override
			public void onSelect(String text) {
				Ystr = text.replace("年", "");
				LoadDayDate();
			}
		});
		Month.setOnSelectListener(new onSelectListener() {
			@Override
			public void onSelect(String text) {
				Mstr = text.replace("月", "");
				LoadDayDate();
			}
		});
		Day.setOnSelectListener(new onSelectListener() {
			@Override
			public void onSelect(String text) {
				Dstr = text.replace("日", "");
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Message 0 follows loadData and message 1 follows each day fill. Both come from
			// separate threads, so they may arrive in either order, and the dialog is dismissed
			// for each.
			if (msg.what == 0) {
				Year.setData(Ydata);
				Month.setData(Mdata);
				if (!shown)
					BabyName.setText(play.UserArray.get("name").toString());
				if (!shown && !play.UserArray.get("Birthday").toString().equals("-1"))
					txtBabyBrithday.setText(play.UserArray.get("Birthday")
							.toString());
				if (!shown && !play.UserArray.get("img").toString().equals("-1")) {
					tempFile = new File(play.UserArray.get("img").toString());
					BabyImg.setImageBitmap(ImgAction.getBitmap2(
							ActivityBaby.this, tempFile.toString()));
				}
				// Set after the first fill, so later passes do not overwrite the name, birthday or
				// photo the user has changed.
				shown = true;
			} else if (msg.what == 1) {
				synchronized (Ddata) {
					Day.setData(Ddata);
				}
			}
			dialog.dismiss();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (data != null) {
				ImgAction.saveMyBitmap(this, tempFile.toString());
			}
			break;
		case 1:
			// 从相册获取图片
			if (resultCode == Activity.RESULT_OK) {
				// The picked image's Uri goes straight to the crop activity.
				cropRawPhoto(data.getData());
			}
			break;
		case REQUEST_CAPTURE:
			// 拍摄图片
			if (resultCode != Activity.RESULT_OK)
				break;
			// The camera wrote to FileName through EXTRA_OUTPUT, and that file is what gets
			// cropped.
			if (hasSdcard()) {
				File capturedFile = new File(
						Environment.getExternalStorageDirectory(), FileName);
				cropRawPhoto(Uri.fromFile(capturedFile));
			} else {
				Toast.makeText(getApplication(), "没有SDCard!", Toast.LENGTH_LONG).show();
			}
			break;
		case 3:
			// The crop returns the bitmap in the data extra because cropRawPhoto sets return-data.
			if (data != null && data.getExtras() != null && data.getExtras().getParcelable("data") != null) {
				Bitmap photo = data.getExtras().getParcelable("data");
				setImageToHeadView(data);
				// saveImage also sets the field tempFile once the file is written, which
				// UpdateUserInfo stores as the image path.
				saveImage(photo, "userTop.jpg");
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void saveImage(Bitmap photo, String pic_name) {
		// mkdir creates only the last folder, so the parent path must already exist.
		final File dir = new File(Config.db_url3 + Config.db_url
				+ "/UsetTopImage/");
		if (!dir.exists()) {
			dir.mkdir();
		}
		final File f = new File(Config.db_url3 + Config.db_url
				+ "/UsetTopImage/", pic_name);
		// Deleted first so each new crop replaces userTop.jpg; the field lets go of it until
		// the new picture is written.
		if (f.equals(this.tempFile))
			this.tempFile = null;
		if (f.exists()) {
			f.delete();
		}
		try (FileOutputStream bgOutput = new FileOutputStream(f)) {
			// tempFile is set only when compress succeeds; on failure it stays null and the row
			// stores -1 for the image.
			if (photo.compress(Bitmap.CompressFormat.JPEG, 100, bgOutput))
				this.tempFile = f;
			bgOutput.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void setImageToHeadView(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			BabyImg.setImageBitmap(photo);
		}
	}

	/**
	 * 裁剪原始的图片
	 */
	public void cropRawPhoto(Uri uri) {
		// Asks for a square 1:1 crop of 450 by 450 pixels, and the result comes back as request
		// code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		// 设置裁剪
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 450);
		intent.putExtra("outputY", 450);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BabyBrithday:
			if (!Config.isFastDoubleClick()) {
				Config.playMusic(this, R.raw.click);
				BabyData.setVisibility(View.VISIBLE);
			}
			break;  
		case R.id.BabyOk:
			// The gallery result returns with request code 1.
			Intent intentFromGallery = new Intent();
			intentFromGallery.setType("image/*"); // 设置文件类型
			intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intentFromGallery, 1);
			break;
		case R.id.BabyExit:
			// A fresh timestamp gives each capture its own file name.
			FileName = Calendar.getInstance().getTimeInMillis() + ".jpg";
			Intent intentFromCapture = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// 判断存储卡是否可以用，可用进行存储
			if (hasSdcard()) {
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(), FileName)));
			}
			startActivityForResult(intentFromCapture, REQUEST_CAPTURE);
			break;
		case R.id.BabySubmit:
			// The row is written first and then read back, so play.UserArray matches the database
			// before ActivityUser opens.
			UpdateUserInfo();
			getUserInfo();
			Intent startIntent = new Intent(this, ActivityUser.class);
			startActivity(startIntent);
			this.finish();
			break;
		case R.id.Correct: 
			BabyData.setVisibility(View.GONE);
			// Joins the picker values as year-month-day. UpdateUserInfo saves this text and
			// loadData later splits it on the dashes.
			txtBabyBrithday.setText(Ystr + "-" + Mstr + "-" + Dstr);
			break;
		}
	}

	/**
	 * 检查设备是否存在SDCard的工具方法
	 */
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; any other state, read-only mounts included, returns false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// 有存储的SDCard
			return true;
		} else {
			return false;
		}
	}

	@Override
	@SuppressLint("ShowToast")

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int repeatCount = event.getRepeatCount();
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (repeatCount == 0)) {
			if (!Config.isFastDoubleClick()) {
				Config.playMusic(this, R.raw.blister);
				finish();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			// Home: if a story is playing, isPlay is set and StarPlay is called, then the home
			// screen is launched and the key is consumed.
			if (play.playStory.isPlaying()) {
				play.isPlay = true;
				play.StarPlay(this);
			}
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 来电监听
	 * 
	 */
	class btingPhoneListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			// Ringing and answering take the same action; any other state is ignored.
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:// 来电铃响
				if (play.playStory.isPlaying()) {
					play.isPlay = true;
					play.StarPlay(ActivityBaby.this);
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:// 接通电话
				if (play.playStory.isPlaying()) {
					play.isPlay = true;
					play.StarPlay(ActivityBaby.this);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e("onStart", "1");
		// A new dialog is made at each onStart; the handler dismisses it when the loads end.
		dialog = LogDialog.DialogWaiting(this, getString(R.string.DialogTitle));
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// loadData runs before LoadDayDate, so the first day count uses the saved year and
				// month.
				loadData();
				LoadDayDate();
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
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		Log.e("onDestroy", "5");
		if (dialog != null)
			dialog.dismiss();
	}

	public void UpdateUserInfo() {
		// An empty name becomes Baby and an empty birthday becomes -1. The row reads
		// name&&birthday&&img&&code&&date, with code and date copied unchanged from
		// play.UserArray.
		String Str = BabyName.getText().toString().equals("") ? "Baby"
				: BabyName.getText().toString();
		Str += "&&";
		Str += txtBabyBrithday.getText().toString().equals("") ? "-1"
				: txtBabyBrithday.getText().toString();
		Str += "&&";
		Str += tempFile == null || tempFile.toString().equals("") ? "-1" : tempFile.toString();
		Str += "&&" + play.UserArray.get("code") + "&&"
				+ play.UserArray.get("date");
		// 单引号转义，避免破坏SQL语句
		Config.Child_.ExcSQL("update  config set str='" + Str.replace("'", "''") + "' where code=1 ");
	}

	public void getUserInfo() {
		// The map is cleared, then refilled by splitting the row on && into its five fields in the
		// order UpdateUserInfo writes them.
		play.UserArray.clear();
		String str = Config.Child_
				.getData2("select str from config where code=1");
		String[] UserStr = str.split("&&");
		play.UserArray.put("name", UserStr[0]);
		play.UserArray.put("Birthday", UserStr[1]);
		play.UserArray.put("img", UserStr[2]);
		play.UserArray.put("code", UserStr[3]);
		play.UserArray.put("date", UserStr[4]);
	}

	public View.OnTouchListener MyTouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// The view is dimmed to 0.6 on down and restored on up or cancel; onClick runs only on
			// up and outside the fast-repeat window. Any exception makes the touch unhandled.
			boolean handled = false;
			try {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setAlpha(0.6f);
					break;

				case MotionEvent.ACTION_UP:
					v.setAlpha(1f);
					if (!Config.isFastDoubleClick()) {
						Config.playMusic(ActivityBaby.this, R.raw.click);
						onClick(v);
					}

					break;
				case MotionEvent.ACTION_CANCEL:
					v.setAlpha(1f);
					break;
				}
				handled = true;
			} catch (Exception e) {
			}
			return handled;
		}
	};
}
