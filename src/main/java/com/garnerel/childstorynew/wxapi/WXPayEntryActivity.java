/*
 * Buys a VIP plan. The user picks one of three plans, Pay asks the story service for an order on a
 * worker thread, and mHandler passes that order to WeChat Pay on the main thread. WeChat answers
 * through onPayResult, which on success confirms the order and reloads the user on another worker.
 * mHandler then stores the VIP code and end date the server returned. The workers hand results
 * through the fields order, result and user, which mHandler reads only after the matching message
 * 1 or 2.
 */
package com.garnerel.childstorynew.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.garnerel.childstorynew.ChildStoryOnline;
import com.garnerel.childstorynew.R;
import com.melnovio.config.Config;
import com.melnovio.config.PlayConfig;
import com.melnovio.config.SysApplication;
import com.melnovio.config.WebServices;
import com.melnovio.myview.LogDialog;
import com.tencent.mm.pay.WXPay;

/**
 * 购买VIP：选套餐，向故事服务下单，交给微信支付；支付成功后告诉服务器，再按服务器的回答（同恢复VIP）记下VIP
 */
public class WXPayEntryActivity extends Activity implements View.OnClickListener, WXPay.OnPayListener {
	public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000;
	/**
	 * Button ids in plan order; position plus one is the plan code sent to the server.
	 */
	static final int[] PLANS = { R.id.PayVip1, R.id.PayVip2, R.id.PayVip3 };
	PlayConfig play;
	Dialog dialog;
	/**
	 * Kept in step with the highlighted button by choose.
	 */
	String plan = "1";// 选中的套餐
	String order = "", result = "";
	String[] user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(FLAG_HOMEKEY_DISPATCHED, FLAG_HOMEKEY_DISPATCHED);
		setContentView(R.layout.activity_pay);
		SysApplication.getinstance().AddActivity(this);
		play = ChildStoryOnline.play;
		for (int i = 0; i < PLANS.length; i++)
			findViewById(PLANS[i]).setOnClickListener(this);
		findViewById(R.id.Pay).setOnClickListener(this);
		choose(0);
		initPhoneStatus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
	}

	private btingPhoneListener phoneListener = new btingPhoneListener();

	private void initPhoneStatus() {
		TelephonyManager m_TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		m_TelephonyMgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	class btingPhoneListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			// Only when a story is playing as a call rings or is answered: sets isPlay and calls
			// StarPlay, the same step the home key takes.
			if ((state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK)
					&& play.playStory.isPlaying()) {
				play.isPlay = true;
				play.StarPlay(WXPayEntryActivity.this);
			}
		}
	}

	void choose(int index) {
		// For index 2 the plan becomes "3" and only the third button turns orange.
		plan = "" + (index + 1);
		for (int i = 0; i < PLANS.length; i++)
			findViewById(PLANS[i]).setBackgroundColor(Color.parseColor(i == index ? "#ff9933" : "#eeeeee"));
	}

	@Override
	public void onClick(View v) {
		// A second tap within 500 ms is ignored, so a double tap cannot start two orders.
		if (Config.isFastDoubleClick())
			return;
		Config.playMusic(this, R.raw.click);
		for (int i = 0; i < PLANS.length; i++)
			if (v.getId() == PLANS[i])
				choose(i);
		if (v.getId() == R.id.Pay)
			Pay();
	}

	void Pay() {
		if (!Config.isNetworkInfo(this)) {
			LogDialog.MegChang(this, getString(R.string.NotFindNetWork));
		} else if (!WXPay.isWXAppInstalled(this)) {
			LogDialog.MegChang(this, getString(R.string.NotFindWX));
		} else {
			dialog = LogDialog.DialogWaiting(this, getString(R.string.getting_prepayid));
			dialog.show();
			new Thread(new Runnable() {
				public void run() {
					// Blocking call kept off the main thread; message 1 tells mHandler that order
					// is ready.
					order = WebServices.Execute_GetPayOrder(Config.UserDeviceId, Config.AppCode, plan);
					mHandler.sendEmptyMessage(1);
				}
			}).start();
		}
	}

	/** 微信支付的结果 */
	@Override
	public void onPayResult(int code, String message, final String orderId) {
		// A failure or cancel only shows WeChat's message; the server is not told.
		if (code != WXPay.PAY_OK) {
			LogDialog.MegChang(this, getString(R.string.pay_result_callback_msg, message));
			return;
		}
		dialog = LogDialog.DialogWaiting(this, getString(R.string.PayVipLoadMeg));
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				// Confirms the paid order, then reloads the user so the stored VIP follows the
				// server's record.
				result = WebServices.Execute_PayOrderOk(Config.UserDeviceId, orderId);
				user = WebServices.GetUser_byID(Config.UserDeviceId, "");
				mHandler.sendEmptyMessage(2);
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message closes the waiting dialog opened just before its worker started.
			dialog.dismiss();
			// A reply starting with "a&##" carries the prepay data in its second field; any other
			// reply is shown as error text.
			if (msg.what == 1 && order.startsWith("a&##")) {
				WXPay.pay(WXPayEntryActivity.this, order.split("&##")[1], WXPayEntryActivity.this);
			} else if (msg.what == 1) {
				Meg(order);
			} else if (msg.what == 2) {
				// user[1] is the VIP code and user[3] the end date; "0" means no VIP, so nothing
				// is stored.
				if (!user[1].equals("0"))
					UserVip(user[3], user[1]);
				Meg(result.startsWith("a&##") ? getString(R.string.PayOk) : result);
			}
		}
	};

	void Meg(String text) {
		// An empty reply is shown as the no-network message.
		LogDialog.MegChang(this, text.equals("") ? getString(R.string.NotFindNetWork) : text);
	}

	/** 服务器回答的VIP代码和到期时间记进用户资料 */
	void UserVip(String d, String code) {
		String Vipstr = Config.Child_.getData2("select str from config where code=1");
		if (!Vipstr.equals("")) {
			// Keeps the first three "&&" fields and replaces fields four and five: "a&&b&&c&&0&&x"
			// with code 2 and date d becomes "a&&b&&c&&2&&d". The row needs at least three fields.
			String[] userStr = Vipstr.split("&&");
			Config.Child_.ExcSQL("update config set str=? where code=1",
					userStr[0] + "&&" + userStr[1] + "&&" + userStr[2] + "&&" + code + "&&" + d);
			// The in-memory user map changes only when the stored row exists.
			play.UserArray.put("code", code);
			play.UserArray.put("date", d);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean status = true;
		// Back finishes only on the first event of a held key and not within 500 ms of another
		// tap; the key is consumed either way.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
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
			status = super.onKeyDown(keyCode, event);
		}
		return status;
	}
}
