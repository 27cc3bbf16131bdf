/*
 * Drives the home screen, ChildStoryOnline, through Robolectric against a StubServer. Each test
 * builds a home with home(), then asserts on the generated HTML, on the panels stacked in its
 * frame, or on the screens started from its links and bar. Config keeps its double-tap time in
 * statics across tests while Robolectric's clock restarts, so every simulated tap is preceded by
 * later(). The shared helpers link, started and desc are also used by other test classes.
 */
package com.garnerel.childstorynew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.garnerel.childstorynew.wxapi.WXPayEntryActivity;
import com.melnovio.baidupush.Utils;
import com.melnovio.config.AnalysisJson;
import com.melnovio.config.Config;
import com.melnovio.myview.LogDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import storyserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * setup() runs create, start, resume and visible, so the page is already built when this
	 * returns.
	 */
	static ChildStoryOnline home() {
		return Robolectric.buildActivity(ChildStoryOnline.class).setup().get();
	}

	/**
	 * Holds the latest time later() has moved to. It is static so it stays ahead of guard times
	 * recorded by earlier tests.
	 */
	static long clock;

	/** past the double-tap guard, also of taps in earlier tests (the clock restarts, Config's statics stay) */
	static void later() {
		// Example: with clock at 5000 and uptime at 2000, clock becomes 8000 and the system clock
		// is advanced by 6000 ms.
		clock = Math.max(clock, SystemClock.uptimeMillis()) + 3000;
		ShadowSystemClock.advanceBy(Duration.ofMillis(clock - SystemClock.uptimeMillis()));
	}

	static void link(WebView web, String url) {
		later();
		// Calls the WebView client directly, as a tapped page link would. The boolean it returns
		// is ignored, and the screen or panel it opens is checked afterwards.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	static Intent started(Class<?> screen) {
		// Takes the next queued start from the application. If nothing was started, the intent is
		// null and the call below throws.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	static String desc() {
		Intent i = started(ActivityDesc.class);
		// The result reads as "classid/fileid", for example "8/20" for a page link "8::20".
		return i.getStringExtra("classid") + "/" + i.getStringExtra("fileid");
	}

	/** the newest panel in the home frame */
	static View panel(ChildStoryOnline home) {
		FrameLayout frame = (FrameLayout) home.findViewById(R.id.frame);
		// The last child is the one added most recently. On an empty frame getChildAt(-1) returns
		// null.
		return frame.getChildAt(frame.getChildCount() - 1);
	}

	@Test
	public void startShowsBannersLastListenedMenuUpdateAndUserThenDialogsOpen() {
		// The server must be set up before the home is built, because onCreate already fetches
		// banners, the update list and the user.
		TestSupport.server();
		ChildStoryOnline home = home();
		String page = TestSupport.page((WebView) home.findViewById(R.id.MainWeb));
		// The banner list ends with the hidden field hid4; no hid5 is written.
		assertTrue(page.contains("id=\"hid4\" value=\"file:///android_asset/top-img/cn/top5.jpg\""));
		assertTrue(page.contains("id=\"open4\" value=\"class::weixin\"") && !page.contains("hid5"));
		assertTrue(page.contains("src=\"file:///android_asset/top-img/cn/top1.jpg\""));
		// With bting_listen still empty, the last-listened link is "8::20".
		assertTrue(page.contains("上次收听：&nbsp;<a href=\"8::20\">Good Night</a>"));
		assertTrue(page.contains("circlebtn/cn/menu8.png") && page.contains("'key::7'"));
		assertTrue(page.contains("<a href=\"8::20\">Good Night</a></td></tr>") && page.contains("more::update"));
		// The classic songs category must come before the Snow White one.
		assertTrue(page.indexOf("经典儿歌") < page.indexOf("白雪公主") && page.contains("more::all"));
		assertEquals("Baby", ChildStoryOnline.play.UserArray.get("name"));
		assertEquals("-1", ChildStoryOnline.play.UserArray.get("date"));
		// The home's dialog was shown once during start and is no longer showing.
		assertTrue(ShadowDialog.getShownDialogs().contains(home.dialog) && !home.dialog.isShowing());

		// the last listened line comes from bting_listen once there is one
		Config.Child_.ExcSQL("insert into bting_listen(id,file_id,class_id,class_name) values(?,?,?,?)", 1, 5, 2, "白雪公主");
		// A new home is needed because the page is built only on create. The inserted row points
		// to file 5 of class 2.
		page = TestSupport.page((WebView) home().findViewById(R.id.MainWeb));
		assertTrue(page.contains("上次收听：&nbsp;<a href=\"2::5\">魔镜</a>"));

		Dialog loading = LogDialog.LoadingDialog(home);
		loading.show();
		assertTrue(loading.isShowing() && loading.findViewById(R.id.img) != null);
		// MegSubmit shows an AlertDialog whose DialogMeg text is the message passed in.
		LogDialog.MegSubmit(home, "确定吗");
		AlertDialog submit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定吗", ((TextView) submit.findViewById(R.id.DialogMeg)).getText().toString());
		submit.findViewById(R.id.DialogExit).performClick();
		assertFalse(submit.isShowing());
	}

	@Test
	public void closedScreensNoLongerPauseThePlayerOnACall() {
		TestSupport.server();
		ActivityController<ChildStoryOnline> home = Robolectric.buildActivity(ChildStoryOnline.class).setup();
		// Every screen that could register a call-state listener is built and then destroyed.
		Class<?>[] screens = { ActivityCategory.class, ActivityDownload.class, ActivityFavour.class, MainKisd.class,
				ActivityPromotion.class, ActivityUser.class, ActivityBaby.class, ActivityListen.class, ActivityMark.class,
				ActivityPlayInfo.class, MainPlayBook.class, WXPayEntryActivity.class };
		for (Class<?> screen : screens)
			Robolectric.buildActivity((Class<? extends android.app.Activity>) screen).setup().destroy();
		Robolectric.buildActivity(ActivityDesc.class, new Intent().putExtra("classid", "1").putExtra("fileid", "-1"))
				.setup().destroy();
		// After home is also destroyed, nothing should still be listening when the phone rings
		// below.
		home.destroy();
		MediaPlayer player = ChildStoryOnline.play.playStory;
		// The player is forced into STARTED, so any listener left behind would pause it and the
		// final assert would fail.
		shadowOf(player).setState(ShadowMediaPlayer.State.STARTED);
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(player.isPlaying());
	}

	@Test
	public void versionOfferShowsOnlyForAHigherCodeAndOpensTheDownload() throws Exception {
		// The StubServer's versionCode is changed later to trigger the offer.
		StubServer server = TestSupport.server();
		ChildStoryOnline home = home();
		// With the default versionCode the offer stays hidden, even though its message is filled
		// in.
		assertEquals(View.GONE, home.AppCode.getVisibility());
		assertTrue(home.CodeMeg.getText().toString().startsWith("新版本2.0"));

		// 21 is above the app's own code of 20, so a new home shows the offer.
		server.versionCode = 21;
		home = home();
		assertEquals(View.VISIBLE, home.AppCode.getVisibility());
		home.findViewById(R.id.Exit).performClick();
		assertEquals(View.GONE, home.AppCode.getVisibility());
		home = home();
		// Submit hides the offer and starts a view intent for the server's download URL.
		home.findViewById(R.id.Submit).performClick();
		assertEquals(View.GONE, home.AppCode.getVisibility());
		Intent view = shadowOf(home).getNextStartedActivity();
		assertEquals("http://updates.example/android/app/childstorynew.apk", view.getDataString());

		// the same offer as a panel, on a device without the stock browser
		TestSupport.otherBrowserOnly();
		// The HTML message is shown as plain text, so "<b>新版本</b>" reads "新版本".
		home.OpenAppCode("http://updates.example/a.apk", "<b>新版本</b>");
		assertEquals("新版本", ((TextView) panel(home).findViewById(R.id.Meg)).getText().toString());
		panel(home).findViewById(R.id.Submit).performClick();
		// Either button removes the panel from the frame.
		assertEquals(0, ((FrameLayout) home.findViewById(R.id.frame)).getChildCount());
		assertEquals("http://updates.example/a.apk", shadowOf(home).getNextStartedActivity().getDataString());
		home.OpenAppCode("http://updates.example/a.apk", "x");
		panel(home).findViewById(R.id.Exit).performClick();
		assertEquals(0, ((FrameLayout) home.findViewById(R.id.frame)).getChildCount());

		// a bad version file, or no network, leaves it hidden
		assertNull(AnalysisJson._VersionNum("http://www.storyapp.example/app/iPhone.mobile/NoSuchFile.aspx"));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the home does not check, so the offer stays hidden.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(View.GONE, home().AppCode.getVisibility());
	}

	@Test
	public void useReportPushBindTokenOnceAndPushMessage() {
		StubServer server = TestSupport.server();
		// The cache is cleared so idleUntil waits for this activity's bind result, not an old one.
		Utils.logStringCache = "";
		ActivityController<ChildStoryOnline> c = Robolectric.buildActivity(ChildStoryOnline.class,
				new Intent().putExtra("description", "0")).setup();
		// A description of "0" reports usage as "deviceId:0" and shows no message dialog.
		assertTrue(server.useReports.contains(Config.UserDeviceId + ":0"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		TestSupport.idleUntil(() -> Utils.logStringCache.contains("errorCode=0"));
		assertTrue(Utils.logStringCache.contains("userId="));
		// The token is not sent when the bind completes, only on a later resume.
		assertTrue(server.pushTokens.isEmpty());
		c.pause().resume().pause().resume();
		assertTrue(server.pushTokens.get(Config.UserDeviceId).startsWith("userId="));
		assertFalse(Config.IsUpload);
		int sent = 0;
		for (String r : server.requests)
			sent += r.endsWith("registerDeviceToken.aspx") ? 1 : 0;
		// Two resume cycles must send exactly one registerDeviceToken request, and IsUpload is
		// false afterwards.
		assertEquals(1, sent);

		// a failed bind sends nothing
		Config.IsUpload = true;
		// IsUpload is set back to true and the recorded tokens are cleared, so the check below
		// sees only what the failed bind sends.
		server.pushTokens.clear();
		// An empty key makes the bind fail with errorCode 10001, so the next resume has no token
		// to send.
		PushManager.startWork(c.get(), 0, "");
		TestSupport.idleUntil(() -> Utils.logStringCache.contains("errorCode=10001"));
		c.pause().resume();
		assertTrue(server.pushTokens.isEmpty());

		// a push message opens with the app
		Robolectric.buildActivity(ChildStoryOnline.class,
				new Intent().putExtra("description", "新故事").putExtra("title", "小熊")).setup();
		// Any other description is shown in a dialog as description, a newline, then title.
		AlertDialog meg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新故事\n小熊", ((TextView) meg.findViewById(R.id.DialogMeg)).getText().toString());
	}

	@Test
	public void homeLinksBarAndBack() {
		TestSupport.server();
		ChildStoryOnline home = home();
		WebView web = (WebView) home.findViewById(R.id.MainWeb);
		String page = TestSupport.page(web);
		// Takes the href of the last-listened link out of the page.
		String listen = page.split("上次收听：&nbsp;<a href=\"")[1].split("\"")[0];
		link(web, listen);
		assertEquals("8/20", desc());
		link(web, "class::3");
		// A class link without a file opens the description with fileid -1.
		assertEquals("3/-1", desc());
		link(web, "2::6");
		assertEquals("2/6", desc());
		link(web, "class::weixin");
		started(MainKisd.class);
		// key:: links add a panel in place instead of starting a screen.
		link(web, "key::1");
		assertTrue(panel(home).findViewById(R.id.MainTitle) != null);
		link(web, "find::all");
		assertTrue(TestSupport.page((WebView) panel(home).findViewById(R.id.MainWeb)).contains("人气："));
		link(web, "more::all");
		String all = TestSupport.page((WebView) panel(home).findViewById(R.id.MainWeb));
		// The all list shows popularity but not update time, while the update list shows "更新：".
		assertTrue(all.contains("class::8") && all.contains("人气：") && !all.contains("更新："));
		link(web, "more::update");
		assertTrue(TestSupport.page((WebView) panel(home).findViewById(R.id.MainWeb)).contains("更新："));

		// The two arrays pair up by index, so each bar button must start the screen at the same
		// position.
		int[] bar = { R.id.BarCode, R.id.MainWeiXin, R.id.MainClass, R.id.MainMark, R.id.MainBook, R.id.MainMy };
		Class<?>[] screens = { MipcaActivityCapture.class, MainKisd.class, ActivityCategory.class,
				ActivityMark.class, MainPlayBook.class, ActivityUser.class };
		for (int i = 0; i < bar.length; i++) {
			later();
			home.findViewById(bar[i]).performClick();
			started(screens[i]);
		}
		// MainFind adds a panel to the frame rather than starting a screen, so the count grows by
		// one.
		int panels = ((FrameLayout) home.findViewById(R.id.frame)).getChildCount();
		later();
		home.findViewById(R.id.MainFind).performClick();
		assertEquals(panels + 1, ((FrameLayout) home.findViewById(R.id.frame)).getChildCount());

		later();
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back press only shows the OutApp toast. Per ConfigTest, a second press within
		// the interval is needed to exit.
		assertEquals(home.getString(R.string.OutApp), ShadowToast.getTextOfLatestToast());
	}
}
