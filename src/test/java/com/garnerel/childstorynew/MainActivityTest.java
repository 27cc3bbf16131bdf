/*
 * Runs the player screen, MainActivity, with its PlayerService and TeleService under Robolectric.
 * The host's part is played by hand: start() resets shared state and builds the screen,
 * runServices() hands started intents to one controller per service, and idle() runs posted work.
 * Most state is read from statics on MainActivity, PlayerService and Config. Every media source
 * reports 65 s, and the local list runs 小星星, 两只老虎, 数鸭子 in a loop.
 */
package com.garnerel.childstorynew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.garnerel.storysDB.BtingDb;
import com.garnerel.storysDB.PlayerStaticClass;
import com.garnerel.storysDB.StorysDBReader;
import com.garnerel.widget.WheelView;
import com.melnovio.config.Config;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Maps a service class name to its controller, so repeated starts reach the same instance.
	 * start() clears it.
	 */
	static final Map<String, ServiceController<?>> services = new HashMap<String, ServiceController<?>>();

	/** The older program's start: server stand-in, the host's media info. */
	static MainActivity start() throws Exception {
		TestSupport.server();
		services.clear();
		// Auto-next is on by default; individual tests switch it off.
		PlayerService.isNext = true;
		// Every source lasts 65000 ms, which the bar shows as "1:05".
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(65000, 0));
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The host's part: runs the services the screen started, one instance per service as Android does. */
	@SuppressWarnings("unchecked")
	static void runServices(Activity a) throws Exception {
		Intent i;
		// Drains every service start the activity has queued so far.
		while ((i = shadowOf(a).getNextStartedService()) != null) {
			String name = i.getComponent().getClassName();
			if (!services.containsKey(name))
				services.put(name, Robolectric.buildService((Class<Service>) Class.forName(name), i).create());
			// Each intent goes to onStartCommand of the single instance, with startId 1 every
			// time.
			services.get(name).withIntent(i).startCommand(0, 1);
		}
		// Running the main looper delivers what the services posted, such as hint and bar updates.
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(View v) {
		v.performClick();
		idle();
	}

	/** the panel shown on top in the frame */
	static View top(MainActivity a) {
		return a.frame.getChildAt(a.frame.getChildCount() - 1);
	}

	static String hint() {
		return MainActivity.txt_lblHint.getText().toString();
	}

	@After
	public void stopPlayer() {
		PlayerService.mMediaPlayer = null; // ends the progress threads of this test's player
	}

	@Test
	public void startSetsStaticsStartsTeleServiceAndTheTabsShowTheirPanels() throws Exception {
		// These parameter slots are written before start, because MainActivity reads the user id
		// from slot 2 and VIP status from slot 3 on create.
		BtingDb slots = new BtingDb(RuntimeEnvironment.getApplication());
		slots.setParament(2, "u7");
		slots.setParament(3, "VIP用户");
		MainActivity a = start();
		assertSame(Config.Child, MainActivity.childDb);
		assertEquals(Config.UserDeviceId, MainActivity.driverID);
		assertEquals("u7", MainActivity.userID);
		assertTrue(MainActivity.isVIP);
		assertEquals("2.0", MainActivity.versionName);
		assertEquals(20, MainActivity.versionCode);
		// TeleService is the first service the screen starts.
		assertEquals(TeleService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
		assertNotNull(top(a).findViewById(R.id.listView1));
		// Each pair is a tab and a view that only its panel contains.
		int[][] tabs = { { R.id.tab_bookshelf, R.id.btn_personal }, { R.id.tab_settings, R.id.FrameSetting_update },
				{ R.id.tab_weibo, R.id.Login_layout }, { R.id.tab_weiboNew, R.id.webView1 }, { R.id.tab_list, R.id.listView1 } };
		for (int[] tab : tabs) {
			click(a.findViewById(tab[0]));
			// A tab replaces the frame's content, so exactly one panel remains.
			assertEquals(1, a.frame.getChildCount());
			assertNotNull(top(a).findViewById(tab[1]));
		}
	}

	@Test
	public void theListButtonPlaysTheChosenLocalStoryAndTheBarFollowsIt() throws Exception {
		MainActivity a = start();
		click(a.findViewById(R.id.imgBtn_list));
		Dialog wheel = ShadowDialog.getLatestDialog();
		((WheelView) wheel.findViewById(R.id.FrameSelection_Selection)).setCurrentItem(1);
		click(wheel.findViewById(R.id.FrameSelection_btnOK));
		// Without this step PlayerService never receives the play intent and nothing plays.
		runServices(a);
		assertEquals("两只老虎", hint());
		assertEquals("1:05", MainActivity.txt_end.getText().toString());
		assertEquals(65000, MainActivity.audioSeekBar.getMax());
		assertTrue(PlayerService.mMediaPlayer.isPlaying());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		// The position text is refreshed by the player's progress threads, so the check waits
		// instead of asserting at once.
		TestSupport.idleUntil(() -> MainActivity.txt_start.getText().toString().equals("0:05"));
		assertEquals(5, MainActivity.audioSeekBar.getProgress() / 1000);

		click(a.findViewById(R.id.imgBtn_pause));
		assertFalse(PlayerService.mMediaPlayer.isPlaying());
		assertEquals(View.VISIBLE, MainActivity.imgBtn_play.getVisibility());
		click(a.findViewById(R.id.imgBtn_play));
		assertTrue(PlayerService.mMediaPlayer.isPlaying());

		MediaPlayer first = PlayerService.mMediaPlayer;
		click(a.findViewById(R.id.imgBtn_next));
		runServices(a);
		assertEquals("数鸭子", hint());
		// Moving to the next story releases the previous player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState()); // released
		// finished: auto-next goes on (wrapping to the first), without it the player stops
		ShadowSystemClock.advanceBy(Duration.ofSeconds(66));
		idle();
		assertEquals("小星星", hint());
		assertTrue(PlayerService.mMediaPlayer.isPlaying());
		PlayerService.isNext = false;
		// With auto-next off, the same completion leaves 小星星 showing and stopped.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(66));
		idle();
		assertEquals("小星星", hint());
		assertFalse(PlayerService.mMediaPlayer.isPlaying());
		click(a.findViewById(R.id.imgBtn_pause));
		click(a.findViewById(R.id.imgBtn_play)); // the story that ended plays again
		runServices(a);
		assertTrue(PlayerService.mMediaPlayer.isPlaying());
		// Replaying an ended story starts from the beginning.
		assertTrue(PlayerService.mMediaPlayer.getCurrentPosition() < 1000);
		// The four plays are 两只老虎, 数鸭子, 小星星 by auto-next, and 小星星 again.
		assertEquals(4, Config.Child.getNumber("select count(*) from bt_listen"));
	}

	@Test
	public void startRestoresTheLastRecordWithoutSavingItsFirstPlayAgain() throws Exception {
		MainActivity a = start();
		// Moving on stores one listenRecord row.
		click(a.findViewById(R.id.imgBtn_next));
		runServices(a);
		String count = "select count(*) from listenRecord";
		assertEquals(1, Config.Child.getNumber(count));

		// A second start restores that record, 两只老虎, without playing it.
		MainActivity b = start();
		assertEquals("两只老虎", hint());
		assertTrue(MainActivity.isLastRecord);
		click(b.findViewById(R.id.imgBtn_list)); // the reopened screen holds the wheel
		// The wheel must belong to the new screen b, not to a, even though MainActivity's statics
		// outlive a.
		assertSame(b, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
		click(b.findViewById(R.id.imgBtn_play));
		runServices(b);
		assertEquals("两只老虎", hint());
		assertTrue(PlayerService.mMediaPlayer.isPlaying());
		// Playing the restored record adds no row; only the next story adds one.
		assertEquals(1, Config.Child.getNumber(count));
		click(b.findViewById(R.id.imgBtn_next));
		assertEquals(2, Config.Child.getNumber(count));

		// an online list comes back as that class's list
		StorysDBReader.addRecord(0, 3, StorysDBReader.storysGetFilenames2("1"), "[VIP]变成天鹅", "1");
		// A record for an online class restores that class's four-file list instead of the local
		// stories.
		start();
		assertFalse(PlayerStaticClass.IsStorys_static);
		assertEquals(4, PlayerStaticClass.getInstance(b).getmList().length);
		assertEquals("[VIP]变成天鹅", hint());
		assertEquals("story/4.mp3", StorysDBReader.getFileLink2(3));
	}

	@Test
	public void broadcastsShowAndCloseTheWaitingHintAndOpenTheVipButtons() throws Exception {
		MainActivity a = start();
		// Each message is an extra whose key and value are the same, sent on the
		// "ChildStorys_Broadcast" action.
		a.sendBroadcast(new Intent("ChildStorys_Broadcast").putExtra("msg_showTiShi", "msg_showTiShi"));
		idle();
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting instanceof ProgressDialog && waiting.isShowing());
		a.sendBroadcast(new Intent("ChildStorys_Broadcast").putExtra("msg_closeTiShi", "msg_closeTiShi"));
		idle();
		assertFalse(waiting.isShowing());
		// The VIP message opens the panel with the buy button and shows a toast.
		a.sendBroadcast(new Intent("ChildStorys_Broadcast").putExtra("msg_toBuyVIP", "msg_toBuyVIP"));
		idle();
		assertTrue(top(a).findViewById(R.id.btn_buy_vip).isShown());
		assertEquals("付费成为VIP后,可享受全部资源!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ringingAndOffHookPauseThePlayerAndFlipPlayPause() throws Exception {
		MainActivity a = start();
		click(a.findViewById(R.id.imgBtn_play));
		runServices(a); // TeleService too
		// The TelephonyManager is taken from TeleService's own context, where its listener is
		// registered.
		TelephonyManager phone = (TelephonyManager) services.get(TeleService.class.getName()).get()
				.getSystemService(Context.TELEPHONY_SERVICE);
		int[] states = { TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK };
		for (int state : states) {
			// One second is played before each call, so two calls leave the position at 2 s.
			ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
			assertTrue(PlayerService.mMediaPlayer.isPlaying());
			shadowOf(phone).setCallState(state);
			assertFalse(PlayerService.mMediaPlayer.isPlaying());
			assertEquals(View.VISIBLE, MainActivity.imgBtn_play.getVisibility());
			assertEquals(View.GONE, MainActivity.imgBtn_pause.getVisibility());
			// Play resumes from the paused position instead of restarting, which the final assert
			// checks.
			click(a.findViewById(R.id.imgBtn_play)); // goes on where it stopped
		}
		assertEquals(2, PlayerService.mMediaPlayer.getCurrentPosition() / 1000);
	}

	@Test
	public void theBarFollowsAStoryThatFollowsOneThatEnded() throws Exception {
		MainActivity a = start();
		PlayerService.isNext = false;
		click(a.findViewById(R.id.imgBtn_play));
		runServices(a);
		// The first story is played to its end, and the bar shows 1:05.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(65));
		TestSupport.idleUntil(() -> MainActivity.txt_start.getText().toString().equals("1:05"));
		click(a.findViewById(R.id.imgBtn_next));
		// The bar must count from 0:05 for the new player, not stay frozen at the old one's end.
		runServices(a);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		TestSupport.idleUntil(() -> MainActivity.txt_start.getText().toString().equals("0:05"));
	}

	@Test
	public void aRestartWithNoIntentPlaysNothing() {
		// A null intent must not start playback.
		Robolectric.buildService(PlayerService.class).create().get().onStartCommand(null, 0, 1);
		assertFalse(PlayerService.mMediaPlayer.isPlaying());
	}

	@Test
	public void positionsShowAsMinutesAndSecondsAndNextPreviousWrapAround() throws Exception {
		PlayerService service = new PlayerService();
		// 125000 ms is 2 minutes and 5 seconds. 600000 gives "10:00", and a negative value gives
		// an empty string.
		assertEquals("2:05", service.getPosition(125000));
		assertEquals("10:00", service.getPosition(600000));
		assertEquals("", service.getPosition(-1));
		MainActivity a = start();
		// previous from the first story wraps to the last, and next from there wraps back.
		click(a.findViewById(R.id.imgBtn_previous));
		assertEquals("数鸭子", hint());
		click(a.findViewById(R.id.imgBtn_next));
		assertEquals("小星星", hint());
	}
}
