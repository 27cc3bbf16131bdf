/*
 * Robolectric tests drive the settings panel that MainActivity's settings tab adds to its frame.
 * They cover volume, auto-next, the sleep timer, the two-catalogue update, the version check, the
 * links, exit and the JsonToList parser. setUp starts the stub server, builds MainActivity, clicks
 * the tab and keeps the frame's newest child as the panel that v searches. To force network
 * failures, http.proxyPort is pointed at another socket, and finally blocks call
 * TestSupport.server() again afterwards. Server data changed by a test is removed in finally as
 * well.
 */
package com.garnerel.childstorynew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garnerel.storysDB.BT_FILE;
import com.garnerel.storysDB.BT_FILE_LIST;
import com.garnerel.storysDB.JsonToList;
import com.garnerel.storysDB.UtilityModule;
import com.melnovio.config.Config;
import com.melnovio.config.SysApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import storyserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	StubServer server;
	MainActivity main;
	SettingsActivity settings;
	View panel;

	@Before
	public void setUp() {
		server = TestSupport.server();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_settings).performClick();
		settings = main.settingsActivity;
		FrameLayout frame = WeiboTest.frameOf(main);
		// The tab click adds the panel last, so it is the frame's final child.
		panel = frame.getChildAt(frame.getChildCount() - 1);
	}

	View v(int id) {
		return panel.findViewById(id);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the message of the latest dialog that is not a waiting one */
	static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Gives null while no alert exists or the latest is a ProgressDialog. Polling callers
		// therefore keep waiting through the waiting dialog. The concatenation turns a null
		// message into the text "null".
		return d == null || d instanceof ProgressDialog ? null : "" + shadowOf(d).getMessage();
	}

	@Test
	public void volumeBarRunsOverTheMusicStreamAndSetsIt() {
		AudioManager audio = (AudioManager) main.getSystemService(main.AUDIO_SERVICE);
		SeekBar bar = (SeekBar) v(R.id.FrameSetting_VolumnBar);
		// The bar's range is the music stream's own maximum, and moving it sets that stream's
		// volume directly.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
		bar.setProgress(3);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void autoNextTogglesThePlayerAndItsLook() {
		// isNext is static, so the test first sets a known starting value.
		PlayerService.setNext(true);
		Button next = (Button) v(R.id.FrameSetting_AutoNext);
		next.performClick();
		assertFalse(PlayerService.isNext());
		assertEquals(R.mipmap.btn_off, shadowOf(next.getBackground()).getCreatedFromResId());
		next.performClick();
		assertTrue(PlayerService.isNext());
		assertEquals(R.mipmap.btn_on, shadowOf(next.getBackground()).getCreatedFromResId());
	}

	@Test
	public void sleepTimerTakesOnlyALaterTimeTodayAndThenStopsAndCloses() {
		TimeZone zone = TimeZone.getDefault();
		// ms is the time since midnight UTC, and the offset 12 h − ms makes local time noon. For
		// example, ms = 3 h gives an offset of +9 h, and 03:00 UTC becomes 12:00.
		long ms = System.currentTimeMillis() % 86400000L; // a zone where it is noon now
		TimeZone.setDefault(new SimpleTimeZone((int) (12 * 3600000L - ms), "noon"));
		try {
			v(R.id.FrameSetting_btnAutoStop).performClick();
			TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
			// 13:05 is later today and is taken. 11:30 is earlier and 12:00 is the current minute,
			// and each gets its own refusal toast.
			int[][] times = { { 13, 5 }, { 11, 30 }, { 12, 0 } };
			for (int[] t : times) {
				picker.updateTime(t[0], t[1]);
				picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				idle();
				if (t[0] == 13)
					assertEquals("将在13点5分停止播放并退出", ShadowToast.getTextOfLatestToast());
				if (t[0] == 11)
					assertEquals(main.getString(R.string.setting_ts1), ShadowToast.getTextOfLatestToast());
				if (t[0] == 12)
					assertEquals(main.getString(R.string.setting_ts2), ShadowToast.getTextOfLatestToast());
			}
			assertEquals("13点5分", ((Button) v(R.id.FrameSetting_btnAutoStop)).getText().toString());
			assertEquals(13 * 60 + 5, settings.hh * 60 + settings.mm); // rejected picks keep the shutdown time
		} finally {
			settings.hh = -1; // the timer thread outlives the test: let it never fire
			TimeZone.setDefault(zone);
		}
		// when that minute comes
		SysApplication.getinstance().AddActivity(main);
		new UtilityModule(main).getSystemOut();
		assertTrue(main.isFinishing());
		assertEquals(PlayerService.class.getName(),
				shadowOf(main.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	/** confirms the update and waits for both catalogues' lines */
	void update(final int lines) {
		v(R.id.FrameSetting_update).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final TextView result = (TextView) v(R.id.txt_result);
		// Results pile up in the same view, so the count is the total across updates. split drops
		// trailing empty pieces, and the text must come to lines + 1 pieces.
		TestSupport.idleUntil(() -> result.getText().toString().split("\n").length == lines + 1);
	}

	@Test
	public void catalogueUpdateStoresNewRowsAndPicturesThenIsUpToDate() {
		// A record of two fields is short of the ten a class record needs, which makes catalogue 1
		// fail while catalogue 2 still succeeds.
		String[] bad = { "102", "坏记录" };
		server.classes.add(bad);
		try {
			update(2);
		} finally {
			server.classes.remove(bad);
		}
		String result = ((TextView) v(R.id.txt_result)).getText().toString();
		assertTrue(result.contains("目录1,获取服务器数据出错") && result.contains("目录2,更新成功！"));
		assertEquals("砖头房子", Config.Child.getData2("select file_name from bt_file_list2 where class_id=?", "101"));
		update(4);
		result = ((TextView) v(R.id.txt_result)).getText().toString();
		assertTrue(result.contains("目录1,更新成功！") && result.contains("目录2,已经是最新的"));
		assertEquals("小猪的新家", Config.Child.getData2("select class_name from bt_file2 where file_id=?", "1002"));
		// The class picture is stored under db_url3 plus db_url as picc plus the class id.
		assertTrue(new File(Config.db_url3 + Config.db_url, "picc101.jpg").length() > 0);
	}

	@Test
	public void aFailedPictureOrAReplyWithNoRecordStillEndsTheCatalogueUpdate() throws Exception {
		// a picture the server lacks ends catalogue 1 as an error; the next update's pictures still come
		String[] lost = { "103", "佚名", "童话", "丑小鸭", "4", "upload/images/c103.gif", "10", "1", "没有图。", "童话" };
		// clone gives separate arrays, so changing the ids and picture of queued and later leaves
		// lost untouched.
		String[] queued = lost.clone(), later = lost.clone();
		queued[0] = "104";
		later[0] = "105";
		queued[5] = later[5] = "upload/images/c105.jpg";
		server.classes.addAll(Arrays.asList(lost, queued));
		TextView result = (TextView) v(R.id.txt_result);
		try {
			update(2);
			assertTrue(result.getText().toString().contains("目录1,获取服务器数据出错"));
			server.classes.add(later);
			String before = result.getText().toString();
			update(4);
			// Only the text added by the second update is checked, because the first update's
			// error is still in the view.
			assertTrue(result.getText().toString().substring(before.length()).contains("目录1,更新成功！"));
		} finally {
			server.classes.removeAll(Arrays.asList(lost, queued, later));
		}
		// a reply with no record: both catalogues are up to date and the waiting dialog closes
		HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		empty.createContext("/", x -> {
			// Declares exactly three bytes: a record separator with no record. JsonToList returns
			// null picture links for that, as the last test shows.
			x.sendResponseHeaders(200, 3);
			x.getResponseBody().write("&#;".getBytes());
			x.close();
		});
		empty.start();
		// Points http.proxyPort at this server, so the update's requests get the empty reply.
		System.setProperty("http.proxyPort", String.valueOf(empty.getAddress().getPort()));
		try {
			update(6);
		} finally {
			empty.stop(0);
			TestSupport.server();
		}
		// The last two lines must both report that nothing needs updating.
		assertTrue(result.getText().toString().matches("(?s).*目录.,已经是最新的，无需更新！\n目录.,已经是最新的，无需更新！"));
		assertFalse(settings.proDialog.isShowing());
	}

	@Test
	public void versionCheckShowsTheNewerTextOrUpToDateOrTheConnectionError() throws Exception {
		Button check = (Button) v(R.id.btn_check);
		// The button shows the installed versionName after its label.
		assertEquals("版本检测  " + MainActivity.versionName, check.getText().toString());
		server.versionCode = MainActivity.versionCode + 1;
		check.performClick();
		// A higher server version code opens a dialog with the server's version name and its text.
		// An equal code gives the up-to-date message.
		TestSupport.idleUntil(() -> ("版本" + server.versionName + "：新增故事").equals(message()));
		server.versionCode = MainActivity.versionCode;
		check.performClick();
		TestSupport.idleUntil(() -> "当前已是最新版.".equals(message()));
		// The port was bound and then closed, so nothing listens there and the connection fails.
		// The failure shows as a toast, not a dialog.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			check.performClick();
			TestSupport.idleUntil(() -> "连接服务器出错,请检查网络或者稍后检查更新！".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			TestSupport.server();
		}
	}

	@Test
	public void linksOpenTheirPagesAndExitHides() {
		v(R.id.wb_pl).performClick();
		// Each link starts a view intent for its page.
		assertEquals("http://e.weibo.com/exampleuser", shadowOf(main).getNextStartedActivity().getDataString());
		v(R.id.wb_bting).performClick();
		assertEquals("http://www.storyhost.example", shadowOf(main).getNextStartedActivity().getDataString());
		v(R.id.btnExit).performClick();
		// Exit detaches the panel from its parent.
		assertNull(panel.getParent());
	}

	@Test
	public void jsonToListReadsWholeRecordsAndFailsOnShortOrEmptyInput() {
		String rec = "101&##佚名&##童话&##小猪的新家&##4&##upload/images/c101.jpg&##10&##1&##盖房子&##童话";
		// Records are split on &#; and fields on &##. A class record has ten fields, and its id is
		// parsed as an int.
		List<BT_FILE> classes = JsonToList.getBT_FILE(rec + "&#;" + rec.replace("101&##", "102&##"));
		assertEquals(2, classes.size());
		assertEquals(102, classes.get(1).CLASS_ID);
		assertEquals("小猪的新家", classes.get(0).CLASS_NAME);
		// getImageLinks queues each record's sixth field, the picture path.
		assertEquals("upload/images/c101.jpg", JsonToList.getImageLinks(rec).peek());
		// File records have eleven fields. The name is trimmed, the empty fourth field is accepted
		// and the tenth field gives file_size.
		List<BT_FILE_LIST> files = JsonToList.getBT_FILE_LIST("1001&## 稻草房子 &##101&##&##story/1001.mp3&##2016-01-01&##1&##0&##0&##524288&##4");
		assertEquals("稻草房子", files.get(0).file_name);
		assertEquals(524288, files.get(0).file_size);
		try {
			// A short record throws ArrayIndexOutOfBoundsException, and an empty one fails on the
			// number field with NumberFormatException.
			JsonToList.getBT_FILE("101&##佚名");
			fail();
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		try {
			JsonToList.getBT_FILE("");
			fail();
		} catch (NumberFormatException e) {
		}
		assertNull(JsonToList.getImageLinks("&#;"));
	}
}
