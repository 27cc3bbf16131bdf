/*
 * Shows a QR code image from assets, a button that launches another installed app by package name,
 * and a back button. It reuses the static PlayConfig created in ChildStoryOnline.onCreate, so that
 * activity must have been created first. While it exists it listens for calls and, like
 * ChildStoryOnline, calls StarPlay on ringing, off-hook or HOME if a story is playing.
 */
package com.garnerel.childstorynew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.melnovio.config.Config;
import com.melnovio.config.ImgAction;
import com.melnovio.config.PlayConfig;
import com.melnovio.config.SysApplication;
import com.melnovio.config.WebServices;
import com.melnovio.myview.LogDialog;

public class MainKisd extends Activity {
	PlayConfig play;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_kisd);
		SysApplication.getinstance().AddActivity(this);
		// Shared instance from ChildStoryOnline; it stays null if that activity was never created,
		// and the HOME and call handlers read it.
		play = ChildStoryOnline.play;
		init();
		initPhoneStatus();
	}

	void init() {
		((ImageView) findViewById(R.id.WXKisd)).setImageBitmap(ImgAction
				._getAssetsImg(MainKisd.this, "top-img/btingkids-qrcode.jpg"));
		findViewById(R.id.OpenKisd).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Double taps are dropped; a successful launch also reports through UserGUIJI.
				if (!Config.isFastDoubleClick()) {
					Config.playMusic(MainKisd.this, R.raw.click);
					OpenApps("com.tencent.mm");
				}
			}
		});
		findViewById(R.id.GoBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!Config.isFastDoubleClick()) {
					Config.playMusic(MainKisd.this, R.raw.blister);
					finish();
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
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
	}

	@SuppressLint("ShowToast")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		int repeatCount = event.getRepeatCount();
		if (keyCode == KeyEvent.KEYCODE_BACK && repeatCount == 0) {
			// Back is always consumed; a press within the double-click interval neither plays the
			// sound nor finishes the activity.
			if (!Config.isFastDoubleClick()) {
				Config.playMusic(this, R.raw.blister);
				finish();
			}
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			if (play.playStory.isPlaying()) {
				play.isPlay = true;
				play.StarPlay(this);
			}
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private btingPhoneListener phoneListener = new btingPhoneListener();

	private void initPhoneStatus() {
		TelephonyManager m_TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		m_TelephonyMgr.listen(phoneListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	class btingPhoneListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				if (play.playStory.isPlaying()) {
					play.isPlay = true;
					play.StarPlay(MainKisd.this);
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (play.playStory.isPlaying()) {
					play.isPlay = true;
					play.StarPlay(MainKisd.this);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * An app counts as installed when PackageManager returns its package info;
	 * NameNotFoundException means it is not installed.
	 */
	public Boolean isAppExist(String packageName) {
		Boolean b = true;
		try {
			getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			b = false;
		}
		return b;
	}

	/**
	 * If the package is installed, starts its launch intent and then reports with code "2";
	 * otherwise shows the IsNotFindWX message.
	 */
	void OpenApps(String packageName) {
		if (isAppExist(packageName)) {
			PackageManager packageManager = getPackageManager();
			Intent i = packageManager.getLaunchIntentForPackage(packageName);
			startActivity(i);
			UserGUIJI();
		} else
			LogDialog.MegChang(this, getString(R.string.IsNotFindWX));
	}

	/**
	 * Only with a network, passes the device id and "2" to WebServices.NS_ENUM.
	 */
	public void UserGUIJI() {
		if (Config.isNetworkInfo(this)) {
			WebServices.NS_ENUM(Config.UserDeviceId, "2");
		}
	}
}
