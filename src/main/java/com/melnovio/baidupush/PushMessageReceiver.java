/*
 * Handles push service broadcasts but acts only on bind results. It joins the error code, app id,
 * user id and channel id into one line. That line is kept in Utils.logStringCache and saved
 * through Utils.setLogText.
 */
package com.melnovio.baidupush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;

/**
 * 推送服务的回调：绑定结果写进 Utils.logStringCache，onResume 时上传
 */
public class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (PushManager.METHOD_BIND.equals(intent.getStringExtra(PushManager.EXTRA_METHOD))) {
			// The error code is read as an int extra, -1 when missing; the other values are null
			// when absent.
			Utils.logStringCache = "onBind errorCode=" + intent.getIntExtra(PushManager.EXTRA_ERROR_MSG, -1)
					+ " appid=" + intent.getStringExtra(PushManager.EXTRA_APPID)
					+ " userId=" + intent.getStringExtra(PushManager.EXTRA_USER_ID)
					+ " channelId=" + intent.getStringExtra(PushManager.EXTRA_CHANNEL_ID);
			Utils.setLogText(context, Utils.logStringCache);
		}
	}
}
