package com.melnovio.config;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.provider.Settings;

import com.garnerel.childstorynew.ChildDb;
import com.garnerel.childstorynew.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 程序入口：打开两个数据库，记下设备号，保存打开的窗体
 */
public class SysApplication extends Application {

	private static SysApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static SysApplication getinstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Config.db_url3 = Environment.getExternalStorageDirectory().getAbsolutePath();
		Config.Child = new ChildDb(this, getString(R.string.DataBaseName), R.raw.child);
		Config.Child_ = new ChildDb(this, getString(R.string.DataBaseName_), R.raw.child_);
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		Config.UserDeviceId = deviceId == null ? "" : deviceId;
		Config.AppCode = getPackageName();
		Config.IsUpload = true;
	}

	public void AddActivity(Activity activity) {
		activityList.add(activity);
	}

	/** 关闭所有窗体 */
	public void exit() {
		for (Activity activity : activityList)
			activity.finish();
		activityList.clear();
	}
}
