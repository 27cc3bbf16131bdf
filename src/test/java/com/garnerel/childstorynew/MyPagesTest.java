/*
 * Covers the downloads, favourites and listening-history pages using helpers from PlayerTest. Each
 * test plays, favourites or downloads files from class 1's story page, opened in setUp, then
 * builds the matching page screen. It checks that screen's HTML, the description screens its links
 * start, and that the d_ links delete rows until only the NotFindData text is left.
 */
package com.garnerel.childstorynew;

import static com.garnerel.childstorynew.PlayerTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.melnovio.config.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

/** My downloads, favourites and listening history (issue 11), from rows the player and its menu write. */
@RunWith(RobolectricTestRunner.class)
public class MyPagesTest {
	/**
	 * This is the story page for class 1, opened from a fresh home before each test.
	 */
	ActivityDesc d;

	@Before
	public void setUp() {
		// Every media source lasts 60000 ms here.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		TestSupport.server();
		home = Robolectric.buildActivity(ChildStoryOnline.class).setup().get();
		d = open("class::1");
	}

	/** follows a page link and waits until the page shows what is expected */
	static String follow(WebView web, String url, String expected) {
		link(web, url);
		// Pages are rewritten after posted work runs, so the check waits until the expected text
		// appears.
		TestSupport.idleUntil(() -> TestSupport.page(web).contains(expected));
		return TestSupport.page(web);
	}

	static void opens(Activity a, String url, String classId, String fileId) {
		link((WebView) a.findViewById(R.id.MainWeb), url);
		// A page link must start ActivityDesc with the given class and file ids.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityDesc.class.getName(), i.getComponent().getClassName());
		assertEquals(classId + "/" + fileId, i.getStringExtra("classid") + "/" + i.getStringExtra("fileid"));
	}

	static WebView web(Activity a) {
		// The title image is set once the page screen has loaded.
		assertNotNull(((ImageView) a.findViewById(R.id.MainTitle)).getDrawable());
		return a.findViewById(R.id.MainWeb);
	}

	@Test
	public void listeningHistory() {
		tap(d, R.id.PlayStart);
		link(d.MainWeb, "play::2"); // a file picked from the list is recorded too
		idle(d);
		ActivityDesc last = open("class::3"); // the story's last file: no next file, none of another story
		link(last.MainWeb, "play::10");
		idle(last);
		ActivityListen a = Robolectric.buildActivity(ActivityListen.class).setup().get();
		String page = TestSupport.page(web(a));
		// History is grouped per story: its name, then a link to each file listened to.
		assertTrue(page.contains("丑小鸭") && page.contains("\"1::2\">丑小鸭离家") && page.contains("\"1::3\">冬天来了"));
		// Class 3's row ends in an empty "3::" link because its last file has no next file.
		assertTrue(page.contains("\"3::10\">狐狸和葡萄") && page.contains("\"3::\"></a>") && !page.contains("小星星"));
		opens(a, "classid::1", "1", "-1");
		opens(a, "1::2", "1", "2");
		link(web(a), "d_classid::3");
		TestSupport.idleUntil(() -> !TestSupport.page(web(a)).contains("狐狸和葡萄"));
		// Deleting the last story leaves the NotFindData text and an empty bting_listen.
		follow(web(a), "d_classid::1", a.getString(R.string.NotFindData));
		assertEquals("0", Config.Child_.getData2("select count(*) from bting_listen"));
	}

	@Test
	public void favourites() {
		tap(d, R.id.PlayMenu);
		// AddFaour is only reached through the play menu opened first.
		tap(d, R.id.AddFaour);
		ActivityFavour a = Robolectric.buildActivity(ActivityFavour.class).setup().get();
		String page = TestSupport.page(web(a));
		// A favourite row shows the story's category, a count and its cover image.
		assertTrue(page.contains("丑小鸭") && page.contains(">童话<") && page.contains(">320<") && page.contains("story-images/c1.jpg"));
		opens(a, "classid::1", "1", "-1");
		follow(web(a), "d_classid::1", a.getString(R.string.NotFindData));
	}

	@Test
	public void downloads() {
		tap(d.findViewById(R.id.PlayList), 1000);
		idle(d);
		link(d.MainWeb, "down::1");
		// The first download must reach the disk before the second is requested.
		TestSupport.idleUntil(() -> new File(Config.db_url3 + "/child/ChildConfig/story/1.mp3").exists());
		link(d.MainWeb, "down::2");
		TestSupport.idleUntil(() -> Config.Child_.getData2("select count(*) from bting_download2").equals("2"));
		ActivityDownload a = Robolectric.buildActivity(ActivityDownload.class).setup().get();
		// The expected size is computed from the file with the same formatter the page uses.
		String size = Config.getMyStyleNumber((int) new File(Config.db_url3 + "/child/ChildConfig/story/2.mp3").length());
		String page = TestSupport.page(web(a));
		assertTrue(page.contains("\"1::1\">丑小鸭出生") && page.contains("\"1::2\">丑小鸭离家</a>&nbsp;&nbsp;" + size + "M"));
		opens(a, "classid::1", "1", "-1");
		opens(a, "1::2", "1", "2");
		link(web(a), "d_fileid::1");
		// d_fileid deletes one file, so 丑小鸭出生 disappears while 丑小鸭离家 stays.
		TestSupport.idleUntil(() -> !TestSupport.page(web(a)).contains("丑小鸭出生"));
		assertTrue(TestSupport.page(web(a)).contains("丑小鸭离家"));
		follow(web(a), "d_classid::1", a.getString(R.string.NotFindData));
	}
}
