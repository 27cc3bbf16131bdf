/*
 * Checks the pages the ChildStoryOnline home buttons open: the promotion page, the com.tencent.mm
 * code page, the Mark page, the Book page and the QR scanner. Most of these pages are WebViews, so
 * a test reads their HTML through TestSupport.page. It follows a link by handing the link's key to
 * the WebView client, which starts an intent instead of loading a page. Every tap goes through
 * later, so Config's double-click guard never drops it, and install adds fake apps to the package
 * manager. Dialog text is read from the last shown dialog, and PayTest reuses that helper.
 */
package com.garnerel.childstorynew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melnovio.config.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import storyserver.StubServer;

/** Issue 13: promotion, WeChat page, Mark page, Book page and the QR scanner. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	/** a second later than any tap before, also one an earlier test left in Config's static clock */
	static void later() {
		// The middle call lets Config.isFastDoubleClick take the current time as a tap, and the
		// second advance puts the real tap a full second after it, whatever time an earlier test
		// left stored.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		Config.isFastDoubleClick();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
	}

	static void tap(View v) {
		later();
		v.performClick();
	}

	/** the activity a home button starts, built */
	static <T extends Activity> T open(Activity from, int button, Class<T> type) {
		tap(from.findViewById(button));
		// A home button opens its page by starting an activity; the captured intent is checked for
		// its class and then built through create, start and resume with the same extras.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static Intent link(Activity a, String url) {
		later();
		WebView web = (WebView) a.findViewById(R.id.MainWeb);
		// The client must claim the link by returning true, so the page keeps its content and the
		// link's action shows up as the next started activity.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		return shadowOf(a).getNextStartedActivity();
	}

	static Dialog latest() {
		// Reads the shown-dialogs list rather than the latest dialog, and returns null when that
		// list is empty.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		return shown.isEmpty() ? null : shown.get(shown.size() - 1);
	}

	static String dialogText() {
		Dialog d = latest();
		// Null when there is no dialog or it has no DialogMeg view, so callers can compare the
		// result without a null check.
		TextView meg = d == null ? null : (TextView) d.findViewById(R.id.DialogMeg);
		return meg == null ? null : meg.getText().toString();
	}

	/** an installed app with a launcher activity */
	static void install(Context c, String pack) {
		// The activity is named pack + ".Main" and gets a MAIN/LAUNCHER filter, so a launch-intent
		// lookup for pack finds it.
		ComponentName main = new ComponentName(pack, pack + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(c.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(c.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	static void assertDesc(Intent intent, String classId, String fileId) {
		assertEquals(ActivityDesc.class.getName(), intent.getComponent().getClassName());
		assertEquals(classId, intent.getStringExtra("classid"));
		assertEquals(fileId, intent.getStringExtra("fileid"));
	}

	static ChildStoryOnline home() {
		TestSupport.server();
		return Robolectric.buildActivity(ChildStoryOnline.class).setup().get();
	}

	@Test
	public void promotionListsTheThreeGroupsAndOpensAnAppOrItsPage() throws Exception {
		ActivityPromotion promotion = Robolectric.buildActivity(ActivityPromotion.class).setup().get();
		String page = TestSupport.page((WebView) promotion.findViewById(R.id.MainWeb));
		// The page must hold each group's title, one link key per group and an entry's name.
		for (String text : new String[] { "儿童应用", "英语学习", "休闲娱乐", "child::1", "english::1", "leisure::2", "数一数" })
			assertTrue(text, page.contains(text));

		// With the app not installed, child::0 opens its web page; after install, english::0
		// launches the app's package instead.
		Intent web = link(promotion, "child::0");
		assertEquals("http://apps.example/kidsongs", web.getDataString());
		install(promotion, "com.example.abcsong");
		assertEquals("com.example.abcsong", link(promotion, "english::0").getComponent().getPackageName());
		assertEquals("http://apps.example/counting", link(promotion, "leisure::2").getDataString());
		// A bting:: key carries its address after the prefix and opens it as is.
		assertTrue(page.contains("\"bting::http://apps.example/abcsong\""));
		assertEquals("http://apps.example/abcsong", link(promotion, "bting::http://apps.example/abcsong").getDataString());
		// With only another browser present, leisure::2 still resolves to the same address.
		TestSupport.otherBrowserOnly();
		assertEquals("http://apps.example/counting", link(promotion, "leisure::2").getDataString());
	}

	@Test
	public void weChatPageShowsTheCodeAndOpensWeChatOnlyWhenInstalled() {
		StubServer server = TestSupport.server();
		MainKisd kisd = open(home(), R.id.MainWeiXin, MainKisd.class);
		assertTrue(((android.widget.ImageView) kisd.findViewById(R.id.WXKisd)).getDrawable() != null);
		tap(kisd.findViewById(R.id.OpenKisd));
		// The code picture must be set; tapping open without the app shows the not-installed
		// dialog and sends no use report with code 2 for this device.
		assertEquals("没有找到微信，请先安装微信", dialogText());
		assertFalse(server.useReports.contains(Config.UserDeviceId + ":2"));

		// Once the package is installed, the tap launches it and the :2 use report reaches the
		// server.
		install(kisd, "com.tencent.mm");
		tap(kisd.findViewById(R.id.OpenKisd));
		assertEquals("com.tencent.mm", shadowOf(kisd).getNextStartedActivity().getComponent().getPackageName());
		assertTrue(server.useReports.contains(Config.UserDeviceId + ":2"));
		tap(kisd.findViewById(R.id.GoBack));
		assertTrue(kisd.isFinishing());
	}

	@Test
	public void markPageShowsThePictureBooksAndFollowsItsLinks() throws Exception {
		ActivityMark mark = open(home(), R.id.MainMark, ActivityMark.class);
		String page = TestSupport.page((WebView) mark.findViewById(R.id.MainWeb));
		for (String text : new String[] { "top-img/cn/weixin.jpg", "book-images/1-1.jpg", "book-images/1-2.jpg",
				"book-images/2-5.jpg", "book-images/3-9.jpg", "狼来了", "top-img/cn/weidian.jpg" })
			assertTrue(text, page.contains(text));
		// The page must leave out book-images/1-3.jpg while showing the other pictures.
		assertFalse(page.contains("book-images/1-3.jpg"));

		// A class::file key opens ActivityDesc with both ids as strings; class::weixin opens
		// MainKisd, and weidian::weidian opens an ACTION_VIEW intent, also when only another
		// browser is present.
		assertDesc(link(mark, "2::5"), "2", "5");
		assertEquals(MainKisd.class.getName(), link(mark, "class::weixin").getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, link(mark, "weidian::weidian").getAction());
		TestSupport.otherBrowserOnly();
		assertEquals(Intent.ACTION_VIEW, link(mark, "weidian::weidian").getAction());
	}

	@Test
	public void bookPageShowsThePlayersStoryElseTheLastListenedElseNothing() {
		ChildStoryOnline home = home();
		String none = TestSupport.page((WebView) open(home, R.id.MainBook, MainPlayBook.class).findViewById(R.id.MainWeb));
		// With no listening record and nothing playing, the page says there is no record.
		assertTrue(none.contains("暂时没有记录"));

		// A listening row for class 3, file 9 makes the page link 3::9 with its title and that
		// class's description from bt_file.
		Config.Child_.ExcSQL("insert into bting_listen(id,file_id,class_id,class_name) values(1,9,3,'')");
		MainPlayBook book = open(home, R.id.MainBook, MainPlayBook.class);
		String listened = TestSupport.page((WebView) book.findViewById(R.id.MainWeb));
		assertTrue(listened.contains("3::9\">狼来了"));
		assertTrue(listened.contains(Config.Child.getData2("select class_desc from bt_file where class_id=3")));
		assertDesc(link(book, "3::9"), "3", "9");

		// A file id on the player wins over the listening row, so file 5 shows as 2::5.
		ChildStoryOnline.play.PlayFileId = "5";
		String playing = TestSupport.page((WebView) open(home, R.id.MainBook, MainPlayBook.class).findViewById(R.id.MainWeb));
		assertTrue(playing.contains("2::5\">魔镜"));
	}

	/** an NV21 preview frame of the camera's size, white, with the QR code of text when given */
	static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 takes width × height bytes of Y plus half that again of interleaved chroma; for
		// example, 640×480 gives 460800 bytes.
		byte[] data = new byte[size.width * size.height * 3 / 2];
		// Filling with 255 makes a white Y plane; only Y bytes are changed below.
		Arrays.fill(data, (byte) 255);
		if (text != null) {
			// The code is n pixels square with a 10 pixel margin, where n is the shorter side less
			// 20, so it fits inside the Y plane: at 640×480, n is 460.
			int n = Math.min(size.width, size.height) - 20;
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, n, n);
			for (int y = 0; y < n; y++)
				for (int x = 0; x < n; x++)
					if (code.get(x, y))
						data[(y + 10) * size.width + x + 10] = 0;
		}
		return data;
	}

	@Test
	public void scannerOpensThePlayMenusCodeAndRefusesOthers() throws Exception {
		final MipcaActivityCapture scan = open(home(), R.id.BarCode, MipcaActivityCapture.class);
		SurfaceView preview = (SurfaceView) scan.findViewById(R.id.preview_view);
		// Robolectric never creates the surface itself, so each registered callback is called by
		// hand to let the activity open its camera.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(preview.getHolder());
		// Decoding is over once the activity's decoding flag is false again.
		Callable<Boolean> decoded = new Callable<Boolean>() {
			public Boolean call() {
				return !scan.decoding;
			}
		};
		Dialog before = latest();
		// A blank frame decodes to nothing: no new dialog appears and no activity starts.
		shadowOf(scan.camera).invokePreviewCallback(frame(scan.camera, null));
		TestSupport.idleUntil(decoded);
		assertSame(before, latest());
		assertNull(shadowOf(scan).getNextStartedActivity());

		// Both codes are refused: a plain web address, and a story link whose mt value is not
		// Config.AppCode.
		for (String foreign : new String[] { "http://example.com/hello", "http://zhushou.360.cn/detail/index/soft_id/780182?mt=x+&class_id=3&file_id=99" }) {
			final Dialog shown = latest();
			shadowOf(scan.camera).invokePreviewCallback(frame(scan.camera, foreign));
			TestSupport.idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					return latest() != shown && "这不是故事的二维码".equals(dialogText());
				}
			});
			// The refusal dialog is dismissed and two seconds of main-looper time pass before the
			// next frame, after which decoding must be idle again.
			latest().dismiss();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			TestSupport.idleUntil(decoded);
		}
		assertNull(shadowOf(scan).getNextStartedActivity());

		// Only a link with Config.AppCode in mt is accepted; the scanner finishes and opens
		// ActivityDesc for class 3, file 9.
		shadowOf(scan.camera).invokePreviewCallback(frame(scan.camera,
				"http://zhushou.360.cn/detail/index/soft_id/780182?mt=" + Config.AppCode + "+&class_id=3&file_id=9"));
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return scan.isFinishing();
			}
		});
		assertDesc(shadowOf(scan).getNextStartedActivity(), "3", "9");
	}
}
