/*
 * Robolectric tests of the personal screen that the home bar's MainMy opens. Most tests write
 * config row 1 and call user() to open the screen, then follow the page's links through link(). A
 * followed link either starts another screen or waits on a message box through message(). Config
 * row 1 holds name&&birthday&&photo&&code&&expiry. The default is "Baby&&-1&&-1&&0&&-1": code 0
 * shows UserVip1, code 11 with a future expiry shows UserVip2, and code 10 with a past expiry
 * shows UserVip3. tap() and link() move the clock one second before acting.
 */
package com.garnerel.childstorynew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.garnerel.childstorynew.wxapi.WXPayEntryActivity;
import com.melnovio.config.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

import storyserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets a freshly reset server.
	 */
	StubServer server = TestSupport.server();
	/**
	 * Built on the first user() call and reused by later calls within the same test.
	 */
	ChildStoryOnline home;

	/** The personal screen as the home bar's MainMy opens it, after config row 1 is set to row. */
	ActivityUser user(String row) {
		// A null row leaves config row 1 as it is.
		if (row != null)
			Config.Child_.ExcSQL("update config set str=? where code=1", row);
		if (home == null)
			home = Robolectric.buildActivity(ChildStoryOnline.class).setup().get();
		// Reloads the user data, so a row just written here is what the new screen shows.
		home.getUserInfo();
		tap(home.findViewById(R.id.MainMy));
		return Robolectric.buildActivity(ActivityUser.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	static void tap(View v) {
		// Moves the clock on by a second, so each click in a row lands a second after the one
		// before it.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		v.performClick();
	}

	static Intent link(Activity a, String url) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		WebView web = (WebView) a.findViewById(R.id.MainWeb);
		// Passes the URL to the WebView's client as if the page had followed a link. The result is
		// the activity this started, or null if none.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Waits for the message box LogDialog.MegChang shows and gives its text. */
	static String message(final String expected) {
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && ((TextView) d.findViewById(R.id.DialogMeg)).getText().toString().equals(expected);
			}
		});
		// Dismissed so that the next wait only succeeds on a box shown afterwards.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		return expected;
	}

	/**
	 * Today moved by amount in field, then formatted. For example, date(Calendar.YEAR, 1,
	 * "yyyy-MM-dd 12:00:00") gives the date a year ahead at noon, since digits and colons pass
	 * through the pattern as they are.
	 */
	static String date(int field, int amount, String pattern) {
		Calendar c = Calendar.getInstance();
		c.add(field, amount);
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	@Test
	public void pageShowsNameAgeVipStateAndLastUpdate() {
		String page = TestSupport.page((WebView) user(null).findViewById(R.id.MainWeb));
		assertTrue(page.contains("<span>Baby </span>"));
		assertTrue(page.contains("html/images/ht-nophoto.png"));
		assertTrue(page.contains(home.getString(R.string.UserVip1)));
		assertTrue(page.contains(home.getString(R.string.UserVipUpdate)));
		assertTrue(page.contains("href=\"RestoreVip\""));

		// Config row 2 holds the last update time. The page shows only its date part, as the check
		// below that ends on "2016-05-06<" proves.
		Config.Child_.ExcSQL("update config set str=? where code=2", "2016-05-06 07:08:09");
		Calendar born = Calendar.getInstance();
		// 27 months back is 2 × 12 + 3, which the page writes as "2岁3个月".
		born.add(Calendar.MONTH, -27);
		String birthday = new SimpleDateFormat("yyyy-MM-dd").format(born.getTime());
		page = TestSupport.page((WebView) user("小明&&" + birthday + "&&/sd/top.png&&11&&"
				+ date(Calendar.YEAR, 1, "yyyy-MM-dd 12:00:00")).findViewById(R.id.MainWeb));
		assertTrue(page.contains("小明 2岁3个月"));
		assertTrue(page.contains("file:////sd/top.png"));
		assertTrue(page.contains(home.getString(R.string.UserVip2)));
		assertTrue(page.contains("2016-05-06<") && !page.contains("07:08:09"));

		page = TestSupport.page((WebView) user("小明&&-1&&-1&&10&&2015-01-01 12:00:00").findViewById(R.id.MainWeb));
		assertTrue(page.contains(home.getString(R.string.UserVip3)));
	}

	@Test
	public void linksOpenTheirScreens() throws Exception {
		ActivityUser u = user(null);
		Class<?>[] screens = { ActivityBaby.class, ActivityDownload.class, ActivityListen.class, ActivityFavour.class,
				ActivityPlayInfo.class, WXPayEntryActivity.class, ActivityPromotion.class, ActivityAbout.class };
		// links[i] must open screens[i]; the two arrays are read in step.
		String[] links = { "UserInfo", "download", "listen", "favour", "VipInfo", "BuyVip", "App", "About" };
		for (int i = 0; i < links.length; i++)
			assertEquals(screens[i].getName(), link(u, links[i]).getComponent().getClassName());
		assertEquals("http://zhushou.360.cn/detail/index/soft_id/780182", link(u, "Rate").getDataString());
		// The eMail link starts a chooser, so the mail intent is the one carried in its
		// EXTRA_INTENT.
		Intent mail = link(u, "eMail").getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("用户编号：" + Config.UserDeviceId + "，版本：2.0\n我的意见：", mail.getStringExtra(Intent.EXTRA_TEXT));
		Intent share = link(u, "Share");
		assertEquals(ActivityShare.class.getName(), share.getComponent().getClassName());
		assertEquals("no", share.getStringExtra("isImg"));
		assertEquals(u.getString(R.string.share_fx), Config.ShareContent);
		// With the stock browser gone, Rate still starts a view of the same address that the other
		// browser can take.
		TestSupport.otherBrowserOnly();
		assertEquals("http://zhushou.360.cn/detail/index/soft_id/780182", link(u, "Rate").getDataString());
	}

	@Test
	public void promotionCodeTooShortRefusedAndAccepted() {
		final ActivityUser u = user(null);
		TestSupport.page((WebView) u.findViewById(R.id.MainWeb));
		link(u, "ExperienceVip");
		assertEquals(View.VISIBLE, u.findViewById(R.id.LayoutVip).getVisibility());
		EditText code = (EditText) u.findViewById(R.id.VIPE);
		// Five characters are refused before any request, with the UserVipEMeg message.
		code.setText("12345");
		tap(u.findViewById(R.id.OKVIPE));
		message(u.getString(R.string.UserVipEMeg));
		code.setText("NOSUCHCODE");
		tap(u.findViewById(R.id.OKVIPE));
		// An unknown code shows the server's own answer text.
		message("兑换码无效");

		server.promotionCodes.add("GIFT2016");
		code.setText("GIFT2016");
		tap(u.findViewById(R.id.OKVIPE));
		message(u.getString(R.string.UserVipEMeg2));
		assertEquals(View.GONE, u.findViewById(R.id.LayoutVip).getVisibility());
		// An accepted code sets code 11 with an expiry three months from today at noon.
		assertEquals("Baby&&-1&&-1&&11&&" + date(Calendar.MONTH, 3, "yyyy-MM-dd") + " 12:00:00",
				Config.Child_.getData2("select str from config where code=1"));
		// page() alone would return the page already loaded, so the page is read again until the
		// VIP state has been redrawn.
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return TestSupport.page((WebView) u.findViewById(R.id.MainWeb)).contains(u.getString(R.string.UserVip2));
			}
		});
		link(u, "ExperienceVip");
		tap(u.findViewById(R.id.GoBack2));
		assertEquals(View.GONE, u.findViewById(R.id.LayoutVip).getVisibility());
	}

	@Test
	public void restoreVipTakesTheServersAnswer() {
		ActivityUser u = user(null);
		// The device id that RestoreVip sends is taken from ANDROID_ID and kept in
		// Config.UserDeviceId.
		Settings.Secure.putString(u.getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
		link(u, "RestoreVip");
		message(u.getString(R.string.UpdateRestoreVip));
		assertEquals("dev42", Config.UserDeviceId);
		// A device the server does not know leaves the row at its default.
		assertEquals("Baby&&-1&&-1&&0&&-1", Config.Child_.getData2("select str from config where code=1"));

		server.vipUsers.put("dev42", "2030-01-02 03:04:05");
		link(u, "RestoreVip");
		message(u.getString(R.string.UpdateRestoreVip));
		assertEquals("Baby&&-1&&-1&&11&&2030-01-02 03:04:05", Config.Child_.getData2("select str from config where code=1"));
		// The restored code also reaches the player's in-memory user data.
		assertEquals("11", ChildStoryOnline.play.UserArray.get("code"));

		// With no active network, RestoreVip only shows NotFindNetWork.
		shadowOf((ConnectivityManager) u.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		link(u, "RestoreVip");
		message(u.getString(R.string.NotFindNetWork));
	}

	@Test
	public void updateBringsNewerClassesFilesAndImages() {
		ActivityUser u = user(null);
		link(u, "Update");
		message(u.getString(R.string.UpdateMeg_OK));
		assertEquals("小猪的新家", Config.Child.getData2("select class_name from bt_file where class_id=101"));
		// Update brings class 101 with its two files and its image, and sets the update time in
		// row 2. A second Update finds nothing newer and shows UpdateMeg_NO.
		assertEquals("2", Config.Child.getData2("select count(*) from bt_file_list where class_id=101"));
		assertTrue(new File(Config.db_url3 + Config.db_url + "/ChildConfig/childimg/c101.jpg").length() > 0);
		assertFalse(Config.Child_.getData2("select str from config where code=2").equals(""));
		link(u, "Update");
		message(u.getString(R.string.UpdateMeg_NO));
		// A home screen built after the update lists the new class, and so does its MainFind
		// panel.
		ChildStoryOnline again = Robolectric.buildActivity(ChildStoryOnline.class).setup().get();
		String page = TestSupport.page((WebView) again.findViewById(R.id.MainWeb));
		assertTrue(page.contains("小猪的新家") && page.contains("childimg/c101.jpg"));
		tap(again.findViewById(R.id.MainFind));
		page = TestSupport.page((WebView) HomeTest.panel(again).findViewById(R.id.MainWeb));
		assertTrue(page.contains("class::101\"") && page.contains("小猪的新家"));
	}

	@Test
	public void aboutShowsVersionAndDeviceAndOpensTheSite() throws Exception {
		ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class, link(user(null), "About")).setup().get();
		String page = TestSupport.page((WebView) about.findViewById(R.id.MainWeb));
		assertTrue(page.contains(about.getString(R.string.app_name)) && page.contains(">2.0<")
				&& page.contains(">" + Config.UserDeviceId + "<"));
		tap(about.findViewById(R.id.Aboutbting));
		assertEquals("http://storyapp.example", shadowOf(about).getNextStartedActivity().getDataString());
		TestSupport.otherBrowserOnly();
		tap(about.findViewById(R.id.Aboutbting));
		assertEquals("http://storyapp.example", shadowOf(about).getNextStartedActivity().getDataString());
		// The back key also goes a second after the last tap.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		about.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(about.isFinishing());
	}
}
