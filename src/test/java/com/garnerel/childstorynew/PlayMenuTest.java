/*
 * Exercises the play menu panel that ActivityDesc opens over the player, and the play settings
 * panel above it, using PlayerTest's helpers and its shared home field through the static import.
 * Every test starts from setUp, which opens class 1 and then the menu. Panels stack in the frame
 * view, so its child count shows how many are open. Results are read from the menu buttons' top
 * icons, from Config.Child_ tables and from the StubServer.
 */
package com.garnerel.childstorynew;

import static com.garnerel.childstorynew.PlayerTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melnovio.config.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import storyserver.StubServer;

/** The play menu and play settings panels over the player (issue 7). */
@RunWith(RobolectricTestRunner.class)
public class PlayMenuTest {
	StubServer server;
	ActivityDesc d;
	ViewGroup frame;

	@Before
	public void setUp() {
		// Every data source reports a 60000 ms duration and no prepare delay, so playback starts
		// as soon as the looper idles.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		server = TestSupport.server();
		// home is the field PlayerTest's helpers use; open("class::1") then builds ActivityDesc on
		// class 1.
		home = Robolectric.buildActivity(ChildStoryOnline.class).setup().get();
		d = open("class::1");
		tap(d, R.id.PlayMenu);
		frame = d.findViewById(R.id.frame);
	}

	int top(int id) {
		// Compound drawables come as left, top, right, bottom, so index 1 is the top icon; the
		// result is the resource id that icon was loaded from.
		return shadowOf(((Button) d.findViewById(id)).getCompoundDrawables()[1]).getCreatedFromResId();
	}

	@Test
	public void votesAndNextLast() {
		// Each vote waits for the server's reply message, and only the up vote is then checked on
		// the server side.
		tap(d, R.id.HandUP);
		TestSupport.idleUntil(() -> message().endsWith("1人点赞"));
		tap(d, R.id.HandDown);
		TestSupport.idleUntil(() -> message().endsWith("1人不喜欢"));
		assertEquals(Integer.valueOf(1), server.votesUp.get("1"));
		// Next and Last each move by one file and keep playing.
		tap(d, R.id.Next);
		idle(d);
		assertEquals("丑小鸭离家", text(d, R.id.PlayFileName));
		assertTrue(d.play.playStory.isPlaying());
		tap(d, R.id.Last);
		idle(d);
		assertEquals("丑小鸭出生", text(d, R.id.PlayFileName));
	}

	@Test
	public void favouriteTogglesTwiceEndsRemoved() {
		// a class that the catalogue holds twice still makes one favourite
		Config.Child.ExcSQL("insert into bt_file select * from bt_file where class_id=1");
		// The class gets one favourite row even though bt_file holds it twice, and the icon
		// switches between the two mipmaps.
		tap(d, R.id.AddFaour);
		assertEquals("1|丑小鸭|童话", Config.Child_.getData2("select count(*)||'|'||class_name||'|'||class_b from bting_favour where class_id=1"));
		assertEquals(R.mipmap.menubtn_favour, top(R.id.AddFaour));
		tap(d, R.id.AddFaour);
		assertEquals("0", Config.Child_.getData2("select count(*) from bting_favour"));
		assertEquals(R.mipmap.menubtn_addfavour, top(R.id.AddFaour));
	}

	@Test
	public void downloadAnimatesUntilDoneThenOnlyTells() {
		tap(d, R.id.Down);
		// The icon animates until its last frame, down1_4, and a bting_download2 row exists; after
		// that, a second tap only shows a message.
		TestSupport.idleUntil(() -> top(R.id.Down) == R.mipmap.playmenu_down1_4
				&& Config.Child_.getData2("select count(*) from bting_download2 where file_id=1").equals("1"));
		tap(d, R.id.Down);
		assertEquals("《丑小鸭出生》" + d.getString(R.string.PlayMenuDownMeg), message());
		tap(d, R.id.m_goBack);
		assertEquals(0, frame.getChildCount());
		tap(d, R.id.PlayMenu);
		// Once reopened, the Down button draws a bitmap, so the resource id is read from the
		// bitmap and not from the drawable.
		Bitmap icon = ((BitmapDrawable) ((Button) d.findViewById(R.id.Down)).getCompoundDrawables()[1]).getBitmap();
		assertEquals(R.mipmap.menubtn_down1, shadowOf(icon).getCreatedFromResId());
	}

	@Test
	public void qrCodeDecodesToTheStoryLink() throws Exception {
		Bitmap qr = ((BitmapDrawable) ((ImageView) d.findViewById(R.id.TowCode)).getDrawable()).getBitmap();
		int w = qr.getWidth(), h = qr.getHeight();
		int[] px = new int[w * h];
		qr.getPixels(px, 0, w, 0, 0, w, h);
		// Reads the TowCode picture back through ZXing and checks that it links class 1, file 1
		// with Config.AppCode.
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
		assertEquals("http://zhushou.360.cn/detail/index/soft_id/780182?mt=" + Config.AppCode + "&class_id=1&file_id=1", text);
	}

	@Test
	public void playSetSavesTheVolumeAndGoBackHidesEachPanel() {
		tap(d, R.id.Set);
		assertEquals(2, frame.getChildCount());
		View set = frame.getChildAt(1);
		((SeekBar) set.findViewById(R.id.Sbar)).setProgress(5);
		AudioManager am = (AudioManager) d.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("[{\"Volume\":5,\"for\":\"1\",\"lx\":\"0\"}]", Config.Child_.getData2("select str from config where code=11"));
		// Go back closes only the top panel: first the settings, then the menu.
		tap(set.findViewById(R.id.m_goBack), 1);
		assertEquals(1, frame.getChildCount());
		tap(frame.getChildAt(0).findViewById(R.id.m_goBack), 1);
		assertEquals(0, frame.getChildCount());
	}
}
