/*
 * Application subclass that sets up shared static state before any activity starts. It stores
 * itself for getinstance and sets the external storage root in Config.db_url3. It opens the two
 * ChildDb databases from raw resources, copies banner images out of assets, and records the device
 * id and package name. Activities register through AddActivity, so exit can finish all of them at
 * once.
 */
package com.melnovio.config;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.provider.Settings;

import com.garnerel.childstorynew.ChildDb;
import com.garnerel.childstorynew.R;

import java.io.File;
import java.io.IOException;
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
		// getinstance returns null until this line has run.
		instance = this;
		Config.db_url3 = Environment.getExternalStorageDirectory().getAbsolutePath();
		Config.Child = new ChildDb(this, getString(R.string.DataBaseName), R.raw.child);
		Config.Child_ = new ChildDb(this, getString(R.string.DataBaseName_), R.raw.child_);
		CopyTopImg();
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// A missing ANDROID_ID becomes "", so later string use needs no null check.
		Config.UserDeviceId = deviceId == null ? "" : deviceId;
		Config.AppCode = getPackageName();
		Config.IsUpload = true;
	}

	/** 分类横幅：assets 里的 top-menu 图片在第一次启动时复制到 ChildConfig/TopImg（Html.MakeTop2 从那里读） */
	void CopyTopImg() {
		// The asset folder depends on the Language string resource.
		String dir = "top-img/" + getString(R.string.Language);
		File to = new File(Config.db_url3 + Config.db_url + "/ChildConfig/TopImg");
		to.mkdirs();
		try {
			for (String name : getAssets().list(dir)) {
				File file = new File(to, name);
				// Only names starting with top-menu are copied, and files already present are
				// kept, so each file is copied once. save closes each asset stream it is given.
				if (name.startsWith("top-menu") && !file.exists())
					ImgAction.save(getAssets().open(dir + "/" + name), file);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void AddActivity(Activity activity) {
		activityList.add(activity);
	}

	/** 关闭所有窗体 */
	public void exit() {
		for (Activity activity : activityList)
			activity.finish();
		// Clearing drops the references to the finished activities.
		activityList.clear();
	}
}
