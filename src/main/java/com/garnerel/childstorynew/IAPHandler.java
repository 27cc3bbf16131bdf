/*
 * Receives billing results on the main thread and acts only when what == 10004. In that case it
 * writes VIP status and the subscription period into MainActivity.bDb, sets MainActivity.isVIP,
 * switches to the bookshelf panel and shows a toast.
 */
package com.garnerel.childstorynew;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * MM 计费结果：10000 初始化，10002 查询，10004 购买成功(成为 monthNum 个月的VIP)
 */
public class IAPHandler extends Handler {

	private MainActivity context;

	public IAPHandler(MainActivity context) {
		// The handler is bound to the main looper, so the panel switch and the toast run on the UI
		// thread.
		super(context.getMainLooper());
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 10004)
			return;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar c = Calendar.getInstance();
		// Slot 3 holds the same text that MainActivity compares against at startup to set isVIP.
		MainActivity.bDb.setParament(3, "VIP用户");
		MainActivity.bDb.setParament(5, format.format(c.getTime()));
		// Slot 5 was formatted before the calendar moves, so slot 5 is now and slot 6 is now plus
		// monthNum months. A day past the end of the target month is clamped to that month's last
		// day.
		c.add(Calendar.MONTH, MainActivity.monthNum);
		MainActivity.bDb.setParament(6, format.format(c.getTime()));
		MainActivity.bDb.setParament(7, MainActivity.monthNum);
		MainActivity.isVIP = true;
		context.toBookshelfActivity();
		Toast.makeText(context, "订购成功,您已成为VIP用户!", Toast.LENGTH_LONG).show();
	}
}
