/*
 * Robolectric tests drive the story player screen, ActivityDesc, the way a user reaches it. A home
 * page link is passed to the home activity's WebView client, and the activity that starts is built
 * from the captured intent. Every test runs on a fake media player that reports 60-second files
 * with no preparation delay. Helpers move the system clock before each link or tap and wait for
 * the player's dialog to close. The tests then read text, icons, alert messages, the page and the
 * shared static PlayConfig, covering playback, list navigation, play modes, seeking, downloads,
 * lifecycle and keys.
 */
package com.garnerel.childstorynew;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnovio.config.Config;
import com.melnovio.config.PlayConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

/** The story player (issue 6): ActivityDesc on the shared PlayConfig. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/**
	 * Static so the static helpers can reach it; setUp rebuilds it before every test.
	 */
	static ChildStoryOnline home;

	@Before
	public void setUp() {
		// The provider is asked per data source, so it must be in place before any player is
		// built; the seek test swaps it mid-test to give one file a different length.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		TestSupport.server();
		home = Robolectric.buildActivity(ChildStoryOnline.class).setup().get();
	}

	/** follows a home page link ("class::1", "3::9") into the player and waits for its page */
	static ActivityDesc open(String link) {
		// start returns a controller; tests that need pause, stop or restart call start themselves
		// instead of open.
		ActivityDesc d = start(link).get();
		idle(d);
		return d;
	}

	static ActivityController<ActivityDesc> start(String link) {
		WebView web = home.findViewById(R.id.MainWeb);
		// The link is only followed once the home page has been read. The WebView client starts
		// the player, and getNextStartedActivity hands over and consumes that intent.
		TestSupport.page(web);
		link(web, link);
		return Robolectric.buildActivity(ActivityDesc.class, shadowOf(home).getNextStartedActivity()).setup();
	}

	static void idle(ActivityDesc d) {
		// The player shows its dialog while it loads a page, so a hidden dialog marks the end of
		// the load.
		TestSupport.idleUntil(() -> !d.dialog.isShowing());
	}

	static void link(WebView web, String url) {
		// Each link and tap happens at least one second of SystemClock time after the one before.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	static void tap(View v, float x) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		// A down and an up at the same x, with y 1 and event time 0. Only x differs between calls:
		// the list control reacts differently to a tap at its right edge and one at its left edge.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
	}

	static void tap(ActivityDesc d, int id) {
		tap(d.findViewById(id), 1);
		// Runs the main looper's queued work so the click's effects are in place before the test
		// reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(ActivityDesc d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static int icon(ActivityDesc d, int id) {
		// Gives the resource id the drawable was made from, so it only works for icons set from a
		// resource.
		return shadowOf(((ImageView) d.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static String message() {
		AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
		// Gives an empty string when no alert has been shown yet. Otherwise it reads the text of
		// the DialogMeg view in the latest alert's own layout.
		return a == null ? "" : ((TextView) a.findViewById(R.id.DialogMeg)).getText().toString();
	}

	@Test
	public void storyPageThenFileList() {
		ActivityDesc d = open("class::1");
		String page = TestSupport.page(d.MainWeb);
		assertTrue(page.contains("story-images/c1.jpg") && page.contains("安徒生") && page.contains("320")
				&& page.contains("★") && page.contains("一只小鸭子长大变成白天鹅的故事。"));
		assertEquals("丑小鸭", text(d, R.id.PlayClassName));
		assertEquals("丑小鸭出生", text(d, R.id.PlayFileName));
		View list = d.findViewById(R.id.PlayList);
		// A tap at the right edge switches the page to the file list. There the current file's
		// label carries the lable1 class, priced files carry the VIP mark, and the icon becomes
		// play_list1.
		tap(list, list.getWidth() - 1);
		idle(d);
		page = TestSupport.page(d.MainWeb);
		assertTrue(page.contains("play::4") && page.contains("[VIP]") && page.contains("down::1")
				&& page.contains("book-images/1-1.jpg") && page.contains("id=\"lab1\"  class=\"lable1\""));
		assertEquals(R.mipmap.play_list1, icon(d, R.id.PlayList));
		// A tap at the left edge brings back the description page.
		tap(list, 1);
		idle(d);
		assertTrue(TestSupport.page(d.MainWeb).contains("一只小鸭子"));
	}

	@Test
	public void playPauseRecordsTheListenAndPricedFilesNeedVip() {
		ActivityDesc d = open("class::1");
		tap(d, R.id.PlayStart);
		assertTrue(d.play.playStory.isPlaying());
		assertEquals(DataSource.toDataSource("http://www.story.example/story/1.mp3"), shadowOf(d.play.playStory).getDataSource());
		assertEquals(R.mipmap.playbtn_pause, icon(d, R.id.PlayStart));
		// Starting playback writes one listen row for file 1 and its class name.
		assertEquals("1", Config.Child_.getData2("select count(*) from bting_listen where file_id=1 and class_name='丑小鸭'"));
		// Three seconds of clock time followed by an idle let the progress updater run. The bound
		// of 2000 rather than 3000 allows for its tick.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((SeekBar) d.findViewById(R.id.Sbar)).getProgress() >= 2000);
		tap(d, R.id.PlayStart);
		assertFalse(d.play.playStory.isPlaying());
		assertEquals(R.mipmap.playbtn_play, icon(d, R.id.PlayStart));
		// File 4 is priced. Linking to it shows the listen count recorded above and the VIP alert,
		// and playback stays stopped.
		link(d.MainWeb, "play::4");
		idle(d);
		assertTrue(TestSupport.page(d.MainWeb).contains("（收听<font color=\"#a40400\">1</font>次）"));
		assertEquals(d.getString(R.string.VipMeg), message());
		assertFalse(d.play.playStory.isPlaying());
		// With the user record's code set to 11, the same play button starts file 4.
		d.play.UserArray.put("code", "11");
		tap(d, R.id.PlayStart);
		assertTrue(d.play.playStory.isPlaying());
		assertEquals("4", d.play.PlayFileId);
	}

	@Test
	public void nextAndLastStopAtTheEnds() {
		// Class 3 holds files 8, 9 and 10, so this opens the middle one. Next reaches 10 and a
		// second next shows the end message. Two lasts then walk 10, 9, 8 and a third shows the
		// start message.
		ActivityDesc d = open("3::9");
		tap(d, R.id.PlayNext);
		idle(d);
		assertEquals("狐狸和葡萄", text(d, R.id.PlayFileName));
		assertTrue(TestSupport.page(d.MainWeb).contains("id=\"lab10\"  class=\"lable1\""));
		assertEquals("10", d.play.PlayFileId);
		tap(d, R.id.PlayNext);
		idle(d);
		assertEquals(d.getString(R.string.PlayNextMeg), message());
		tap(d, R.id.PlayLast);
		idle(d);
		tap(d, R.id.PlayLast);
		idle(d);
		assertEquals("龟兔赛跑", text(d, R.id.PlayFileName));
		tap(d, R.id.PlayLast);
		idle(d);
		assertEquals(d.getString(R.string.PlayLastMeg), message());
	}

	@Test
	public void playModeDecidesWhatFollowsTheEnd() {
		ActivityDesc d = open("3::9");
		tap(d, R.id.PlayStart);
		// Each tap moves PlayCode through 1, 2, 0. The icon shown goes with the new code: 1
		// onetime, 2 loop, 0 autonext.
		int[] icons = { R.mipmap.playbtn_onetime, R.mipmap.playbtn_loop, R.mipmap.playbtn_autonext };
		for (int i = 0; i < 3; i++) {
			tap(d, R.id.PlayAutonext);
			assertEquals(icons[i], icon(d, R.id.PlayAutonext));
			assertEquals((i + 1) % 3, d.play.PlayCode);
		}
		String[] next = { "10", "10", "8" }; // in order 9 -> 10; one file 10 again; loop 10 -> 8
		for (int code = 0; code < 3; code++) {
			d.play.PlayCode = code;
			// Firing the completion listener stands in for reaching the end of the file. Each
			// round starts from the file the round before left, so 9 goes to 10 with code 0, stays
			// on 10 with code 1, and wraps to 8 with code 2. Playback always continues.
			shadowOf(d.play.playStory).invokeCompletionListener();
			idle(d);
			assertEquals(next[code], d.play.PlayFileId);
			assertTrue(d.play.playStory.isPlaying());
		}
	}

	@Test
	public void loadPlayListAndLastOrNextRules() {
		// The PlayConfig is the static one on ChildStoryOnline, so these calls run without a
		// player screen.
		PlayConfig p = ChildStoryOnline.play;
		// A file id of -1 gives the class's first file, 8, unless PlayClassId and PlayFileId
		// already name a file in that class, as they do next.
		p.LoadPlayList("3", "-1");
		assertEquals("8", p.playArray.get("file_id"));
		p.PlayClassId = "3";
		p.PlayFileId = "9";
		p.LoadPlayList("3", "-1");
		assertEquals("9", p.playArray.get("file_id"));
		p.LoadPlayList("3", "10");
		// The calls take a compare sign, a sort order, a direction name and the play code. At the
		// last file a plain next reports "next end". "=" with code 1 stays on 10, and ">" with
		// code 2 wraps to the first file, 8.
		assertEquals("next end", p.playLastOrNext(">", "", "next", 0));
		assertEquals("ok", p.playLastOrNext("=", "", "next", 1));
		assertEquals("10", p.playArray.get("file_id"));
		assertEquals("ok", p.playLastOrNext(">", "", "next", 2));
		assertEquals("8", p.playArray.get("file_id"));
		// The same rules run backwards: at 8 a plain last reports "last end", and code 2 wraps to
		// 10. With code 10 the step from 10 is an ordinary previous, to 9.
		assertEquals("last end", p.playLastOrNext("<", "desc", "last", 0));
		assertEquals("ok", p.playLastOrNext("<", "desc", "last", 2));
		assertEquals("10", p.playArray.get("file_id"));
		assertEquals("ok", p.playLastOrNext("<", "desc", "last", 10));
		assertEquals("9", p.playArray.get("file_id"));
		// 65999 ms is 65 whole seconds, so one minute and 05, with the part under a second
		// dropped.
		assertEquals("1:05", p.getTimemm(65999));
	}

	@Test
	public void seekMovesThePositionAndShowsTheTime() {
		ActivityDesc d = open("class::1");
		tap(d, R.id.PlayStart);
		SeekBar bar = d.findViewById(R.id.Sbar);
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		// Calls the listener the way a drag would. Only the stop-tracking call seeks the player to
		// the bar's 30000.
		l.onStartTrackingTouch(bar);
		bar.setProgress(30000);
		l.onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30000, d.play.playStory.getCurrentPosition());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// One second of looper time after the seek, the label shows the position, 31 s, as minutes
		// and seconds.
		assertEquals("0:31", text(d, R.id.ShowTime));
		// From here file 2 reports 20 s and every other file 60 s.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(ds.equals(DataSource.toDataSource("http://www.story.example/story/2.mp3")) ? 20000 : 60000, 0));
		link(d.MainWeb, "play::2");
		idle(d);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("2", d.play.playArray.get("file_id"));
		// File 2 starts from the beginning instead of keeping the old 30 s position.
		assertTrue(d.play.playStory.isPlaying() && d.play.playStory.getCurrentPosition() < 2000);
	}

	@Test
	public void downloadsQueueAndAreRecordedOnce() {
		ActivityDesc d = open("class::1");
		tap(d.findViewById(R.id.PlayList), 1000);
		idle(d);
		// A non-numeric id leaves no row: only files 2 and 3 end up recorded.
		link(d.MainWeb, "down::abc");
		link(d.MainWeb, "down::2");
		File mp3 = new File(Config.db_url3 + "/child/ChildConfig/story/2.mp3");
		TestSupport.idleUntil(() -> mp3.exists());
		link(d.MainWeb, "down::3");
		TestSupport.idleUntil(() -> Config.Child_.getData2("select count(*) from bting_download2").equals("2"));
		// After a download ends, the page is updated through a JavaScript call that names that
		// file's download icon.
		assertEquals("javascript:UpdateChildCode('down3')", shadowOf(d.MainWeb).getLastLoadedUrl());
		assertEquals("丑小鸭离家", Config.Child_.getData2("select file_name from bting_download2 where file_id=2"));
		// Asking for the same file again adds no second row.
		link(d.MainWeb, "down::2");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", Config.Child_.getData2("select count(*) from bting_download2 where file_id=2"));
		link(d.MainWeb, "play::2");
		idle(d);
		// A downloaded file gets the finished icon on its page, and playback uses the local copy
		// instead of the remote one.
		assertTrue(TestSupport.page(d.MainWeb).contains("id=\"down2\" src=\"file:///android_asset/down/htd-download3.gif\""));
		assertEquals(DataSource.toDataSource(mp3.getPath()), shadowOf(d.play.playStory).getDataSource());
	}

	@Test
	public void failedDownloadsLeaveTheQueue() {
		TestSupport.server().weiboPics.put("/story/2.jpg", new byte[0]); // an empty reply is sent chunked: no length
		Config.Child.ExcSQL("update bt_file_list set file_link='story/2.jpg' where file_id=2");
		Config.Child.ExcSQL("update bt_file_list set file_link='story/none' where file_id=3"); // 404
		ActivityDesc d = open("class::1");
		link(d.MainWeb, "down::2");
		link(d.MainWeb, "down::3");
		link(d.MainWeb, "down::4");
		// Waits until the queue is empty and no download is running. Only then can a failure be
		// told apart from a wait.
		TestSupport.idleUntil(() -> d.play.DownloadArray.isEmpty() && !d.isDownLoad);
		// The empty reply and the 404 leave no row, and no file is left behind for the 404.
		assertEquals("4", Config.Child_.getData2("select group_concat(file_id) from bting_download2"));
		assertFalse(new File(Config.db_url3 + "/child/ChildConfig/story/3.mp3").exists());
	}

	@Test
	public void aStoppedScreenStopsItsProgressAndStartsItAgain() {
		ActivityController<ActivityDesc> c = start("class::1");
		ActivityDesc d = c.get();
		idle(d);
		tap(d, R.id.PlayStart);
		SeekBar bar = d.findViewById(R.id.Sbar);
		// Once the screen is paused and stopped, the progress updater stops: a bar reset to 0
		// stays there over three seconds.
		c.pause().stop();
		bar.setProgress(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0, bar.getProgress());
		// A one-slot array, so the anonymous watcher can record which looper set the class name.
		final Looper[] nameSetOn = { null };
		((TextView) d.findViewById(R.id.PlayClassName)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int n) {}
			public void onTextChanged(CharSequence s, int a, int b, int n) {}
			public void afterTextChanged(Editable e) { nameSetOn[0] = Looper.myLooper(); }
		});
		c.restart().resume();
		idle(d);
		// After restart the class name is set on the main looper, not on a worker thread.
		assertEquals(Looper.getMainLooper(), nameSetOn[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(bar.getProgress() >= 2000);
	}

	@Test
	public void nowPlayingBackAndHome() {
		ActivityDesc d = open("class::1");
		tap(d, R.id.PlayStart);
		ActivityDesc other = open("class::3");
		// While another story plays, the title of this screen reads as the now-playing label.
		assertEquals(d.getString(R.string.Playing), text(other, R.id.PlayTitle));
		tap(other, R.id.PlayTitle);
		Intent i = shadowOf(other).getNextStartedActivity();
		// Tapping the title starts the playing story's screen with its class and file ids, and
		// finishes the current screen.
		assertEquals("1", i.getStringExtra("classid"));
		assertEquals("1", i.getStringExtra("fileid"));
		assertTrue(other.isFinishing());
		ActivityDesc again = Robolectric.buildActivity(ActivityDesc.class, i).setup().get();
		idle(again);
		// A screen rebuilt for the playing story shows the pause icon, because the shared player
		// is still playing.
		assertEquals(R.mipmap.playbtn_pause, icon(again, R.id.PlayStart));
		// HOME pauses playback and starts the launcher's home intent. BACK only finishes the
		// screen.
		again.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
		assertFalse(again.play.playStory.isPlaying());
		assertTrue(shadowOf(again).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
		tap(d, R.id.GoBack);
		assertTrue(d.isFinishing());
		// Leaving through GoBack also clears IsPlayDesc on the shared PlayConfig.
		assertFalse(d.play.IsPlayDesc);
	}

	@Test
	public void aFileThatCannotStartFallsBackToTheBanner() {
		// Setting file 1 as the data source now throws an IOException.
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://www.story.example/story/1.mp3"), new IOException("gone"));
		ActivityDesc d = open("class::1");
		tap(d, R.id.PlayStart);
		// A failed start leaves the play icon and ShowQP false, and adds nothing to frameInfo at
		// first.
		assertEquals(R.mipmap.playbtn_play, icon(d, R.id.PlayStart));
		assertFalse(d.ShowQP);
		android.widget.FrameLayout info = d.findViewById(R.id.frameInfo);
		assertEquals(0, info.getChildCount());
		// The next tap on the failed file adds one view to frameInfo, and a click on that view's
		// close control removes it.
		tap(d, R.id.PlayStart);
		assertEquals(1, info.getChildCount());
		info.findViewById(R.id.GoogleColes).performClick();
		assertEquals(0, info.getChildCount());
	}
}
