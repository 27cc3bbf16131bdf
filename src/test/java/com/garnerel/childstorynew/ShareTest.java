/*
 * Robolectric tests of the share screen, started three ways: from a home page link, from the
 * player's play menu for one story, and directly with an isImg extra. Each test reads what the
 * screen handed to its share controller (content, image, chosen platform) and the toast it shows.
 * The toast is the only sign of a share's result. The screen must finish when the background is
 * tapped, when back is pressed, and when the image share finds no image. The file leans on
 * UserTest and PlayerTest helpers for clicks, links and opening the player.
 */
package com.garnerel.childstorynew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.melnovio.config.Config;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * Sets up the home screen and drops it before starting the share screen, so the share screen
	 * starts after whatever state that setup leaves. isImg is passed as given; these tests use
	 * "yes" for an image share and "no" for a text share.
	 */
	static ActivityShare share(String isImg) {
		Robolectric.buildActivity(ChildStoryOnline.class).setup();
		return Robolectric.buildActivity(ActivityShare.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityShare.class).putExtra("isImg", isImg)).setup().get();
	}

	@Test
	public void textShareGoesToEachPlatformAndTheBackgroundCloses() {
		UserTest t = new UserTest();
		Intent intent = UserTest.link(t.user(null), "Share");
		ActivityShare s = Robolectric.buildActivity(ActivityShare.class, intent).setup().get();
		// A text share from the home page takes the share_fx string as content and the launcher
		// icon as its image.
		assertEquals(s.getString(R.string.share_fx), s.mController.getShareContent());
		assertEquals(R.mipmap.ic_launcher, s.mController.getShareImage().getResId());
		// buttons[i] must line up with media[i]: the loop checks that the i-th button picked the
		// i-th platform, so reordering one array breaks the test.
		int[] buttons = { R.id.ShareWX, R.id.ShareWXCircle, R.id.ShareQQ, R.id.ShareQzone, R.id.ShareSian,
				R.id.ShareSMS, R.id.ShareeMail, R.id.ShareQQWeiB };
		SHARE_MEDIA[] media = { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
				SHARE_MEDIA.SINA, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL, SHARE_MEDIA.TENCENT };
		for (int i = 0; i < buttons.length; i++) {
			// Cleared on each pass, so the toast checked below can only come from this tap.
			ShadowToast.reset();
			UserTest.tap(s.findViewById(buttons[i]));
			assertEquals(media[i], s.mController.getSharePlatform());
			assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		}
		// Tapping the screen's background layout closes the share screen.
		UserTest.tap(s.findViewById(R.id.RelativeLayout1));
		assertTrue(s.isFinishing());

		s = share("no");
		s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(s.isFinishing());
	}

	/** the play menu's Share for the story a home page link opens in the player */
	static ActivityShare fromMenu(String link) {
		ActivityDesc d = PlayerTest.open(link);
		PlayerTest.tap(d, R.id.PlayMenu);
		PlayerTest.tap(d, R.id.Share);
		// The menu's Share only starts an intent, so its target class is checked before the share
		// screen is built from it.
		Intent i = shadowOf(d).getNextStartedActivity();
		assertEquals(ActivityShare.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(ActivityShare.class, i).setup().get();
	}

	@Test
	public void storyShareFromThePlayMenuTakesTheBundledOrTheUpdatedImageRounded() {
		UserTest u = new UserTest();
		UserTest.link(u.user(null), "Update"); // brings class 101 and its image childimg/c101.jpg
		UserTest.message(u.home.getString(R.string.UpdateMeg_OK));
		PlayerTest.home = u.home;
		ActivityShare s = fromMenu("class::1");
		assertEquals("我正在听《丑小鸭出生》，推荐给你！", s.mController.getShareContent());
		// The bundled image for class 1 reaches the controller 120 pixels wide, while the updated
		// class 101 image below comes out 60 wide.
		assertEquals(120, s.mController.getShareImage().getBitmap().getWidth());
		assertFalse(s.isFinishing());
		assertEquals(60, fromMenu("class::101").mController.getShareImage().getBitmap().getWidth());

		// An image name that no class supplies: the image share then has no image, shows the
		// Shareorry toast and closes itself.
		Config.ShareImg = "c999.jpg";
		s = share("yes");
		assertNull(s.mController.getShareImage());
		assertEquals(s.getString(R.string.Shareorry), ShadowToast.getTextOfLatestToast());
		assertTrue(s.isFinishing());
	}

	@Test
	public void aFailedShareShowsItsCode() {
		ActivityShare s = share("no");
		// Makes the next share report status 40002, which the failure toast quotes after its
		// "error code" text.
		UMSocialService.nextStatus = 40002;
		UserTest.tap(s.findViewById(R.id.ShareQQ));
		assertEquals("分享失败 : error code : 40002", ShadowToast.getTextOfLatestToast());
	}
}
