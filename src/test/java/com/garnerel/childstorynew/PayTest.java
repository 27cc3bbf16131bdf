/*
 * Tests the pay record page and buying VIP through WXPayEntryActivity, against the StubServer from
 * TestSupport.server. Pages are read by building ActivityPlayInfo and taking its WebView's HTML.
 * Purchases are driven by taps through PagesTest's helpers, and waitForDialog idles until the
 * expected result dialog shows. The first payment here is refused, and
 * WXPay.setNextPaymentPaid(true) makes the next one succeed.
 */
package com.garnerel.childstorynew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.garnerel.childstorynew.wxapi.WXPayEntryActivity;
import com.melnovio.config.Config;
import com.tencent.mm.pay.WXPay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import storyserver.StubServer;

/** Issue 12: pay records and buying VIP through the WeChat pay stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

	static String records() {
		ActivityPlayInfo info = Robolectric.buildActivity(ActivityPlayInfo.class).setup().get();
		return TestSupport.page((WebView) info.findViewById(R.id.MainWeb));
	}

	static int count(String page, String text) {
		// Counts matches by splitting, and limit -1 keeps the trailing empty piece so a match at
		// the very end is counted: "aXbX" split on "X" gives three pieces, so 2 matches. text is
		// read as a regex, so it should hold no special characters.
		return page.split(text, -1).length - 1;
	}

	@Test
	public void payRecordsShowThisDevicesRecordsOrNoneAndNeedTheNetwork() {
		StubServer server = TestSupport.server();
		List<String[]> rows = new ArrayList<String[]>();
		// Records stored under another device id are ignored, so the page shows none.
		server.payRecords.put("another-device", rows);
		rows.add(new String[] { "2016-01-01 10:00:00", "2016-01-01 10:00:00", "2016-02-01 10:00:00", "VIP会员一个月" });
		assertTrue(records().contains("暂时没有记录"));

		// rows is the same list object held in the map, so rows added later show up without
		// putting the list again.
		server.payRecords.put(Config.UserDeviceId, rows);
		String one = records();
		assertEquals(1, count(one, "VIP会员一个月"));
		assertTrue(one.contains("2016-01-01 10:00:00至2016-02-01 10:00:00"));

		rows.add(new String[] { "2016-03-01 09:00:00", "2016-03-01 09:00:00", "2016-09-01 09:00:00", "VIP会员半年" });
		String two = records();
		assertEquals(1, count(two, "VIP会员一个月"));
		assertEquals(1, count(two, "VIP会员半年"));
		assertTrue(two.contains("支付时间：2016-03-01 09:00:00"));

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the page shows the network dialog and loads no HTML.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityPlayInfo info = Robolectric.buildActivity(ActivityPlayInfo.class).setup().get();
		assertEquals("网络不可用，请检查网络设置", PagesTest.dialogText());
		assertNull(shadowOf((WebView) info.findViewById(R.id.MainWeb)).getLastLoadDataWithBaseURL());
	}

	@Test
	public void buyingVipIsRefusedByDefaultAndAcceptedOnlyWhenTheTestSaysSo() {
		final StubServer server = TestSupport.server();
		// The home activity is built first because the final check reads ChildStoryOnline.play.
		Robolectric.buildActivity(ChildStoryOnline.class).setup();
		WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
		PagesTest.tap(pay.findViewById(R.id.Pay));
		// Without the package installed, paying shows the no-app dialog before any order is made.
		assertEquals("没有安装微信，不能用微信支付", PagesTest.dialogText());

		PagesTest.install(pay, "com.tencent.mm");
		// PayVip2 selects the half-year order; the first attempt is cancelled, config code 1 ends
		// in &&0&&-1, and the server records nothing.
		PagesTest.tap(pay.findViewById(R.id.PayVip2));
		PagesTest.tap(pay.findViewById(R.id.Pay));
		waitForDialog("支付没有完成：用户取消了支付");
		assertTrue(Config.Child_.getData2("select str from config where code=1").endsWith("&&0&&-1"));
		assertTrue(server.vipUsers.isEmpty());
		assertFalse(server.payRecords.containsKey(Config.UserDeviceId));

		// The paid attempt keeps the earlier PayVip2 choice, writes the server's VIP end into
		// config code 1 after code 11, and adds a VIP会员半年 record.
		WXPay.setNextPaymentPaid(true);
		PagesTest.tap(pay.findViewById(R.id.Pay));
		waitForDialog("支付成功，您已成为VIP用户");
		String end = server.vipUsers.get(Config.UserDeviceId);
		assertEquals("Baby&&-1&&-1&&11&&" + end, Config.Child_.getData2("select str from config where code=1"));
		assertEquals("11", ChildStoryOnline.play.UserArray.get("code"));
		assertEquals("VIP会员半年", server.payRecords.get(Config.UserDeviceId).get(0)[3]);
		assertTrue(records().contains("VIP会员半年"));
	}

	static void waitForDialog(final String text) {
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(PagesTest.dialogText());
			}
		});
	}
}
