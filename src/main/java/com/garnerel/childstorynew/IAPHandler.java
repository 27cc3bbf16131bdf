package com.garnerel.childstorynew;

import android.os.Handler;
import android.os.Message;

/**
 * MM 计费结果：10000 初始化，10002 查询，10004 购买成功
 * TODO(issue 15): mark the user VIP on 10004.
 */
public class IAPHandler extends Handler {

	public IAPHandler(MainActivity context) {
	}

	@Override
	public void handleMessage(Message msg) {
	}
}
