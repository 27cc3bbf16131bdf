/*
 * Drives MainActivity's older panels under Robolectric: the story list tabs, class details,
 * bookshelf, VIP restore and purchase, pay records and feedback. Each test starts the activity
 * through MainActivityTest.start and moves through it by clicking views found in the panel
 * MainActivityTest.top returns. Results are checked in view text, toasts and dialogs, and in the
 * local database read through Config.Child and MainActivity.bDb. The helpers below wrap that
 * lookup and the idle step after each tap, so a test reads as a series of user actions. The VIP
 * tests also steer the StubServer from TestSupport.server and the Purchase class's next-order
 * flag.
 */
package com.garnerel.childstorynew;

import static com.garnerel.childstorynew.MainActivityTest.click;
import static com.garnerel.childstorynew.MainActivityTest.idle;
import static com.garnerel.childstorynew.MainActivityTest.start;
import static com.garnerel.childstorynew.MainActivityTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnerel.storysDB.DoFile;
import com.garnerel.storysDB.PlayerStaticClass;
import com.garnerel.storysDB.StorysDBReader;
import com.melnovio.config.Config;

import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;

import storyserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OldPanelsTest {

	/**
	 * PlayerService.mMediaPlayer is static and outlives the test, so it is set to null to keep one
	 * test's player out of the next test's checks.
	 */
	@After
	public void stopPlayer() {
		PlayerService.mMediaPlayer = null;
	}

	/**
	 * Searches only inside the panel MainActivityTest.top returns, so a view with the same id in a
	 * panel underneath is not found.
	 */
	static View find(MainActivity a, int id) {
		return top(a).findViewById(id);
	}

	static String text(MainActivity a, int id) {
		return ((TextView) find(a, id)).getText().toString();
	}

	static ListView list(MainActivity a, int id) {
		return (ListView) find(a, id);
	}

	/**
	 * Builds a fresh row view through the adapter with no recycled view, so a row's text can be
	 * read without the list being laid out or scrolled to it.
	 */
	static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the row the way the list's item listener receives it, with id 0, then idles so the
	 * panel the click opens is in place before the next lookup.
	 */
	static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		idle();
	}

	/**
	 * Assumes the row's picture is a BitmapDrawable; any other drawable fails the cast.
	 */
	static int picWidth(ListView list, int position) {
		ImageView pic = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.item_class_pic);
		return ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth();
	}

	/**
	 * Presses one of the DialogInterface.BUTTON_* buttons on the newest alert dialog, then idles
	 * so the delete or refresh it triggers has run before counts are read.
	 */
	static void confirm(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/**
	 * Reads numbered parameter n from MainActivity.bDb; these tests use 1 for the nickname, 2 for
	 * the user id, 3 for the user type and 7 for a number tied to the VIP period.
	 */
	static String slot(int n) {
		return MainActivity.bDb.readParament(n);
	}

	/**
	 * The table name is pasted straight into the SQL, so callers pass only the fixed table names
	 * these tests use.
	 */
	static int count(String table) {
		return Config.Child.getNumber("select count(*) from " + table);
	}

	/** 丑小鸭's [VIP] file, from the story list's details: whether it plays (else the VIP prompt shows) */
	static boolean playsVipFile(MainActivity a) throws Exception {
		// Goes from the list tab to the first row's details, then play and the frame's OK, so the
		// player holds 丑小鸭's files; it then asks PlayerService directly for position 3, the [VIP]
		// entry.
		click(a.findViewById(R.id.tab_list));
		tapRow(list(a, R.id.listView1), 0);
		click(find(a, R.id.storysdetials_btnPlay));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.FrameSelection_btnOK));
		a.startService(new Intent(a, PlayerService.class).putExtra("filePositon", 3));
		MainActivityTest.runServices(a);
		// True only when playback runs, no VIP buy button is in the top panel, and the data source
		// is that file's online address; a refused file shows the buy button instead.
		return PlayerService.mMediaPlayer.isPlaying() && find(a, R.id.btn_buy_vip) == null && shadowOf(PlayerService.mMediaPlayer)
				.getDataSource().equals(DataSource.toDataSource("http://cmcc-media.bting.cn/bting/iphone.mobile/story/4.mp3"));
	}

	@Test
	public void storyListTabsSearchPicturesAndRowsOpeningTheDetails() throws Exception {
		// class 9 has a downloaded picture, class 10 none
		for (int id = 9; id <= 10; id++) {
			Config.Child.ExcSQL("insert into bt_file(class_id,class_name,class_b,class_pic,visit_times,recommend_idx)"
					+ " values(?,?,?,?,?,?)", id, "新故事" + id, "童话", "c" + id + ".jpg", 1, 3);
			// create_time takes its day from id % 9, so class 10's episode is dated 2016-01-01 and
			// heads the newest list checked below.
			Config.Child.ExcSQL("insert into bt_file_list(file_id,file_name,class_id,create_time) values(?,?,?,?)",
					20 + id, "新的一集" + id, id, "2016-01-0" + id % 9 + " 08:00:00");
		}
		// Saved before the activity starts, so the picture is already on disk when the list first
		// draws class 9.
		DoFile.saveFile(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), "picc9.jpg");
		MainActivity a = start();
		ListView all = list(a, R.id.listView1);
		// Ten rows: the catalogue's classes plus the two inserted above, which sit at positions 8
		// and 9.
		assertEquals(10, all.getAdapter().getCount());
		assertEquals(60, picWidth(all, 0)); // raw picc1, 120 px at 1/2
		// The 40 px bitmap saved above comes back at 20 px, the same halving that turns picc1's
		// 120 px into 60.
		assertEquals(20, picWidth(all, 8)); // downloaded picc9.jpg
		assertEquals(96, picWidth(all, 9)); // R.drawable.icon

		((TextView) find(a, R.id.popularlist_editText)).setText("白雪");
		click(find(a, R.id.FrameSentence_btnfind));
		assertEquals(1, all.getAdapter().getCount());
		// The popular tab shows the same single match, so the search keyword carries over between
		// tabs.
		click(find(a, R.id.btn_renqi));
		assertEquals(1, list(a, R.id.listView2).getAdapter().getCount());
		((TextView) find(a, R.id.popularlist_editText)).setText("");
		// Clearing the box and searching again brings back the unfiltered lists.
		click(find(a, R.id.FrameSentence_btnfind));
		ListView popular = list(a, R.id.listView2);
		assertEquals("经典儿歌", rowText(popular, 0, R.id.item_class_name));
		click(find(a, R.id.btn_gengxin));
		ListView newest = list(a, R.id.listView3);
		assertEquals(10, newest.getAdapter().getCount());
		assertEquals("新的一集10", rowText(newest, 0, R.id.item_file_name));

		click(find(a, R.id.btn_all));
		tapRow(all, 0);
		assertEquals("白雪公主", text(a, R.id.txt_class_name));
		// Each btnExit closes one panel: first the details, leaving the list in a.frame, then the
		// list itself, leaving the frame empty.
		click(find(a, R.id.btnExit));
		assertEquals(1, a.frame.getChildCount());
		click(find(a, R.id.btnExit));
		assertEquals(0, a.frame.getChildCount());
	}

	@Test
	public void detailsShowTheClassPlayItsOnlineFilesAndKeepTheFavourite() throws Exception {
		MainActivity a = start();
		tapRow(list(a, R.id.listView1), 0);
		assertEquals("丑小鸭", text(a, R.id.txt_class_name));
		assertEquals("变成天鹅", text(a, R.id.txt_file_name2));
		assertEquals("您还没有收听！", text(a, R.id.txt_file_name_last));
		assertEquals("童话 320", text(a, R.id.txt_class_b) + " " + text(a, R.id.txt_visit_times));
		assertTrue(text(a, R.id.txt_class_desc).contains("白天鹅"));

		click(find(a, R.id.imgBtn_play_favour));
		assertEquals("此故事集成功添加到您的收藏夹", ShadowToast.getTextOfLatestToast());
		// A second tap adds no duplicate: the toast switches to the already-in-favourites text and
		// bt_favour keeps one row.
		click(find(a, R.id.imgBtn_play_favour));
		assertEquals("此故事集已在您的收藏夹", ShadowToast.getTextOfLatestToast());
		assertEquals(1, count("bt_favour"));

		// Play fills PlayerStaticClass's list for this class, and index 3 is the [VIP] entry used
		// at the end of the test.
		click(find(a, R.id.storysdetials_btnPlay));
		assertEquals("[VIP]变成天鹅", PlayerStaticClass.getInstance(a).getmList()[3]);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.FrameSelection_btnOK));
		// runServices lets the started PlayerService run; it plays the first file, and the hint
		// names that file.
		MainActivityTest.runServices(a);
		assertEquals("丑小鸭出生", MainActivityTest.hint());
		assertTrue(PlayerService.mMediaPlayer.isPlaying());
		Dialog waiting = ShadowDialog.getLatestDialog(); // the waiting hint, closed once prepared
		assertTrue(waiting instanceof ProgressDialog && !waiting.isShowing());
		// Reopening the details redraws them from the listening record, which now names the file
		// just played.
		a.toStorysDetialsActivity();
		assertEquals("丑小鸭出生", text(a, R.id.txt_file_name_last));

		// a [VIP] file, not VIP: the player service sends the user to the VIP buttons
		a.startService(new Intent(a, PlayerService.class).putExtra("filePositon", 3));
		// The refused [VIP] file leaves the hint on the file that was already playing.
		MainActivityTest.runServices(a);
		assertTrue(find(a, R.id.btn_buy_vip).isShown());
		assertEquals("丑小鸭出生", MainActivityTest.hint());
	}

	@Test
	public void bookshelfNicknameListeningAndFavouritesWithDeleteOneAndAll() throws Exception {
		MainActivity a = start();
		// Two listened rows and two favourite rows, for classes 1 and 2, are added after start so
		// the bookshelf lists read them when opened.
		for (int c = 1; c <= 2; c++) {
			StorysDBReader.insert_bt_favour(c);
			StorysDBReader.insertBt_listen(c, "第" + c + "集", null);
		}
		click(a.findViewById(R.id.tab_bookshelf));
		// The blank nickname comes first: it must still close the dialog, show a toast and leave
		// slot 1 empty, and only the second name is stored.
		for (String name : new String[] { " ", "小明" }) {
			click(find(a, R.id.btn_userName));
			Dialog d = ShadowDialog.getLatestDialog();
			((TextView) d.findViewById(R.id.edit_userName)).setText(name);
			click(d.findViewById(R.id.FrameSelection_btnOK));
			assertFalse(d.isShowing());
			if (name.equals(" ")) {
				assertEquals("请填写昵称", ShadowToast.getTextOfLatestToast());
				assertNull(slot(1));
			}
		}
		assertEquals("小明", slot(1));
		assertEquals("小明", text(a, R.id.txt_name));

		// lists pairs each bookshelf button with its list view, and tables names the table behind
		// each, so one loop runs the same delete path for listened and favourite stories.
		int[][] lists = { { R.id.btn_myListen, R.id.listView_myListen }, { R.id.btn_myCollection, R.id.listView_myCollection } };
		String[] tables = { "bt_listen", "bt_favour" };
		for (int i = 0; i < 2; i++) {
			click(find(a, lists[i][0]));
			assertEquals(2, list(a, lists[i][1]).getAdapter().getCount());
			tapRow(list(a, lists[i][1]), 0);
			assertEquals("白雪公主", text(a, R.id.txt_class_name));
			// Delete asks first: the negative button keeps both rows, while the positive one
			// removes this class's row and returns to the list with one row left.
			click(find(a, R.id.imgBtn_play_delete));
			confirm(DialogInterface.BUTTON_NEGATIVE);
			assertEquals(2, count(tables[i]));
			click(find(a, R.id.imgBtn_play_delete));
			confirm(DialogInterface.BUTTON_POSITIVE);
			assertEquals(1, count(tables[i]));
			assertEquals(1, list(a, lists[i][1]).getAdapter().getCount()); // back on the refreshed list
			// Delete-all empties both the table and the shown list in one confirmed step.
			click(find(a, R.id.imgBtn_deleteAll));
			confirm(DialogInterface.BUTTON_POSITIVE);
			assertEquals(0, count(tables[i]));
			assertEquals(0, list(a, lists[i][1]).getAdapter().getCount());
		}
	}

	@Test
	public void restoringVipTakesTheServersAnswerIntoTheSlots() throws Exception {
		// getMonthDiff counts whole months and ignores the time of day: 2016-01-31 to 2016-07-31
		// is 6 even when the end is an hour earlier, a day short gives 5, and an empty start gives
		// 0.
		assertEquals(6, DoFile.getMonthDiff("2016-01-31 10:00:00", "2016-07-31 09:00:00"));
		assertEquals(5, DoFile.getMonthDiff("2016-01-31", "2016-07-30"));
		assertEquals(0, DoFile.getMonthDiff("", "2016-02-14"));
		MainActivity a = start();
		StubServer server = TestSupport.server();
		click(a.findViewById(R.id.tab_bookshelf));
		click(find(a, R.id.btn_hf_vip));
		TestSupport.idleUntil(() -> "执行完成.".equals(ShadowToast.getTextOfLatestToast()));
		// With no VIP entry on the server, a restore still stores an ordinary user whose id is u
		// plus the device's driverID, and copies that id into MainActivity.userID.
		assertEquals("普通用户", slot(3));
		assertEquals("u" + MainActivity.driverID, slot(2));
		assertEquals(slot(2), MainActivity.userID);
		assertNull(slot(7));

		// Each pair gives the months ahead for the server's VIP end date and the slot 7 value
		// expected back: an end 4 months and a day away yields 3, 7 yields 6, and 2 yields 1.
		int[][] buckets = { { 4, 3 }, { 7, 6 }, { 2, 1 } };
		for (int[] b : buckets) {
			Calendar end = Calendar.getInstance();
			end.add(Calendar.MONTH, b[0]);
			end.add(Calendar.DAY_OF_MONTH, 1);
			server.vipUsers.put(MainActivity.userID, String.format("%tF 08:00:00", end));
			// The toast is reset before each restore, so the wait below matches this run's
			// completion toast and not the one left by the previous run.
			ShadowToast.reset();
			click(find(a, R.id.btn_hf_vip));
			TestSupport.idleUntil(() -> "执行完成.".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("VIP用户", slot(3));
			assertEquals("" + b[1], slot(7));
		}
		assertFalse(text(a, R.id.txt_VIPDate).isEmpty()); // VIP at once, in this run
		assertTrue(playsVipFile(a));
		// Emptying the server's VIP users and restoring again turns the user back, so the same
		// [VIP] file is refused.
		server.vipUsers.clear();
		click(a.findViewById(R.id.tab_bookshelf));
		ShadowToast.reset();
		click(find(a, R.id.btn_hf_vip));
		TestSupport.idleUntil(() -> "执行完成.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(playsVipFile(a)); // refused: the bookshelf's VIP buttons show

		// The network failure has a toast text of its own, so no reset is needed before waiting
		// for it.
		System.setProperty("http.proxyPort", "1"); // nothing answers
		click(find(a, R.id.btn_hf_vip));
		TestSupport.idleUntil(() -> "请检查网络或者联系管理员.".equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.server();
	}

	@Test
	public void buyingVipIsUnpaidUnlessTheTestPaysThenTheUserIsVip() throws Exception {
		MainActivity a = start();
		click(a.findViewById(R.id.tab_bookshelf));
		// btn_buy_vip2 picks the 3-month order and its pay code; the order comes back unpaid, so
		// the dialog closes and neither isVIP nor slot 3 changes.
		click(find(a, R.id.btn_buy_vip2));
		assertEquals(3, MainActivity.monthNum);
		assertEquals("30000888888802", MainActivity.mPaycode);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(MainActivity.isVIP);
		assertNull(slot(3));

		// setNextOrderPaid affects only the next order; btn_buy_vip3 then makes the user VIP with
		// 6 in slot 7, relabels its button, and shows two yyyy-MM-dd dates joined by a slash.
		Purchase.setNextOrderPaid(true);
		click(find(a, R.id.btn_buy_vip3));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(MainActivity.isVIP);
		assertEquals("VIP用户", slot(3));
		assertEquals("6", slot(7));
		assertEquals("已购买", text(a, R.id.btn_buy_vip3));
		assertTrue(text(a, R.id.txt_VIPDate).matches("\\d{4}-\\d\\d-\\d\\d/\\d{4}-\\d\\d-\\d\\d"));
		assertEquals("订购成功,您已成为VIP用户!", ShadowToast.getTextOfLatestToast());
		click(find(a, R.id.btn_buy_vip));
		assertEquals("6", slot(7)); // the next order is unpaid again
	}

	/** what the WebView fetches at url (the host's WebView loads no page) */
	static String page(String url) throws Exception {
		// Reads the whole response as UTF-8, and try-with-resources closes the stream.
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void payRecordsLoadTheUsersPageAndFeedbackGoesOutByMail() throws Exception {
		MainActivity a = start();
		click(a.findViewById(R.id.tab_bookshelf));
		click(find(a, R.id.btn_zfjl));
		// Before any user id is stored, opening pay records loads no URL at all.
		assertNull(shadowOf((WebView) find(a, R.id.webView_zfjl)).getLastLoadedUrl());
		// Giving slot 2 a user id and giving the server a VIP entry for it makes the reopened
		// panel load that user's record page.
		MainActivity.bDb.setParament(2, "u9");
		TestSupport.server().vipUsers.put("u9", "2027-06-30 08:00:00");
		click(a.findViewById(R.id.tab_bookshelf));
		click(find(a, R.id.btn_zfjl));
		String url = shadowOf((WebView) find(a, R.id.webView_zfjl)).getLastLoadedUrl();
		assertTrue(url.contains("table=mypay&user=u9"));
		// The page is fetched directly here; asking for u8, who has no entry, returns the
		// no-records page.
		assertTrue(page(url).contains("VIP会员") && page(url).contains("2027-06-30"));
		assertTrue(page(url.replace("u9", "u8")).contains("没有支付记录"));

		click(a.findViewById(R.id.tab_bookshelf));
		click(find(a, R.id.btn_wtfk));
		View feedback = top(a);
		// An empty question is refused with a toast, and the panel stays shown.
		click(find(a, R.id.wtfk_btn_send));
		assertEquals("请填写您的问题!", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isShown());
		((TextView) find(a, R.id.wtfk_editText)).setText("听不到声音");
		click(find(a, R.id.wtfk_btn_send));
		// The started intent wraps the mail intent in EXTRA_INTENT, whose data and EXTRA_TEXT
		// carry the address and the typed question; the feedback panel is removed once it is sent.
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:feedback@storyapp.example", mail.getDataString());
		assertEquals("听不到声音", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(feedback.getParent());
	}
}
