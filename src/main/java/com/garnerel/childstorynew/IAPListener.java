/*
 * Receives the purchase SDK's callbacks for init, billing, query and unsubscribe and relays them
 * to the UI. Init and successful billing post numbered messages through the IAPHandler. Billing,
 * query and unsubscribe each close MainActivity's progress dialog. The Context given to the
 * constructor must be a MainActivity, because it is cast when the listener is built. The apply and
 * download hooks do nothing.
 */
package com.garnerel.childstorynew;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener {
	private final String TAG = "IAPListener";
	private MainActivity context;
	private IAPHandler iapHandler;

	public IAPListener(Context context, IAPHandler iapHandler) {
		// The cast throws ClassCastException for any Context that is not a MainActivity, so a
		// wrong caller fails at construction and not at the first callback.
		this.context = (MainActivity) context;
		this.iapHandler = iapHandler;
	}

	/**
	 * 初始化完毕消息(mmiap.jar包所用)
	 * @see mm.purchasesdk.OnPurchaseListener#onInitFinish(int)
	 */
	public void onInitFinish(int code) {
		Log.d(TAG, "Init finish, status code = " + code);
		// obtainMessage binds the message to iapHandler, so sendToTarget delivers it on that
		// handler's thread, with the SDK's reason text in obj.
		Message message = iapHandler.obtainMessage(10000);
		String result = "初始化结果：";
		result += Purchase.getReason(code);
		message.obj = result;
		message.sendToTarget();
	}

	/**
	 * 购买完毕消息(mmiap.jar包所用)
	 * @see mm.purchasesdk.OnPurchaseListener#onBillingFinish(int,java.util.HashMap)
	 */
	public void onBillingFinish(int code, HashMap arg1) {
		Log.d(TAG, "billing finish, status code = " + code);

		String result = "订购结果：";
		if (code == 102 || code == 104) { // 102表示购买成功，104表示已经购买过并且购买成功，也属于成功
			
			// On success only the what code is sent; no obj is attached.
			Message message = iapHandler.obtainMessage(10004);
			
			
			message.sendToTarget();
			
			// 如果需要进行订购的验证，则可以取支付代码等信息进行验证，确保订购的支付代码一定是请求的支付代码
			if (arg1 != null) {
				String leftDay = (String) arg1.get("LeftDay");
				String orderId = (String) arg1.get("OrderId");
		        String payCode = (String) arg1.get("Paycode");
		        String tradeId = (String) arg1.get("TradeID");
			}
		} else {
			result += Purchase.getReason(code);
		}
		
		// This runs after both success and failure, so the progress dialog closes whenever billing
		// ends.
		context.dismissProgressDialog();
		
	}

	/**
	 * 查询完毕消息(mmiap.jar包所用)
	 * @see mm.purchasesdk.OnPurchaseListener#onQueryFinish(int,java.util.HashMap)
	 */
	public void onQueryFinish(int code, HashMap arg1) {
		Log.d(TAG, "license finish, status code = " + code);
		
		Message message = iapHandler.obtainMessage(10002);
		String result = "查询结果：";
		if (code == 101) {
			// 已购买
			String leftDay = (String) arg1.get("LeftDay");
			String orderId = (String) arg1.get("OrderId");
			String payCode = (String) arg1.get("Paycode");
		} else {
			result += Purchase.getReason(code);
		}

		context.dismissProgressDialog();
	}

	/**
	 * 退订完毕消息(mmiap.jar包所用)
	 * @see mm.purchasesdk.OnPurchaseListener#onUnsubscribeFinish(int)
	 */
	public void onUnsubscribeFinish(int code) {
		// Every unsubscribe result, success or not, only closes the dialog.
		context.dismissProgressDialog();
	}

	/**
	 * 执行前调用(mmiap.jar包所用)
	 * @see mm.purchasesdk.OnPurchaseListener#onBeforeApply()
	 */
	public void onBeforeApply() {
	}

	/**
	 * 执行后调用(mmiap.jar包所用)
	 * @see mm.purchasesdk.OnPurchaseListener#onAfterApply()
	 */
	public void onAfterApply() {
	}

	/**
	 * 下载前调用(mmiap.jar包所用)
	 * @see mm.purchasesdk.OnPurchaseListener#onBeforeDownload()
	 */
	public void onBeforeDownload() {
	}

	/**
	 * 下载后调用(mmiap.jar包所用)
	 * @see mm.purchasesdk.OnPurchaseListener#onAfterDownload()
	 */
	public void onAfterDownload() {
	}
}
