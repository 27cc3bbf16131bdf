// Stand-in for WeChat pay, not the real SDK. There is no WeChat here: a payment of an order reports
// PAY_CANCEL (the user cancelled, nothing paid) unless a test's own call to setNextPaymentPaid(true)
// made that one payment succeed. Results arrive on the main thread.
package com.tencent.mm.pay;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class WXPay {
	public static final int PAY_OK = 0;
	public static final int PAY_CANCEL = -2;

	public interface OnPayListener {
		/** code PAY_OK or PAY_CANCEL, message the text to show, orderId the order paid or not */
		void onPayResult(int code, String message, String orderId);
	}

	private static boolean nextPaid;

	/** Test hook: whether the next payment (only that one) succeeds. */
	public static synchronized void setNextPaymentPaid(boolean paid) {
		nextPaid = paid;
	}

	/** WeChat pays only when WeChat (com.tencent.mm) is installed. */
	public static boolean isWXAppInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void pay(Context context, final String orderId, final OnPayListener listener) {
		final boolean paid;
		synchronized (WXPay.class) {
			paid = nextPaid;
			nextPaid = false;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onPayResult(paid ? PAY_OK : PAY_CANCEL, paid ? "支付成功" : "用户取消了支付", orderId);
			}
		});
	}
}
