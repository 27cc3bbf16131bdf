/*
 * Robolectric tests cover the home activity's find panel, the newest-files list, a category's
 * panel and the categories screen. Each test starts the stub server, builds the home activity
 * through HomeTest helpers and opens a panel. It reads the HTML the panel's WebView loads and
 * follows links through the same helpers. The local helpers wait for a fresh load after typing or
 * tapping, so every page a test reads belongs to the action just taken.
 */
package com.garnerel.childstorynew;

import static com.garnerel.childstorynew.HomeTest.desc;
import static com.garnerel.childstorynew.HomeTest.later;
import static com.garnerel.childstorynew.HomeTest.link;
import static com.garnerel.childstorynew.HomeTest.panel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melnovio.config.Html;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/** types into the panel's box and returns the page it loads then */
	static String type(View panel, String text) {
		// Setting the box's text is enough to start a filter; no key or button is needed.
		return reload(panel, () -> ((EditText) panel.findViewById(R.id.filter_edit)).setText(text));
	}

	static String reload(View panel, Runnable action) {
		final WebView web = (WebView) panel.findViewById(R.id.MainWeb);
		// The load is compared by identity, so even a new load with the same HTML counts as a
		// reload.
		final Object before = shadowOf(web).getLastLoadDataWithBaseURL();
		action.run();
		TestSupport.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != before);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	static String page(View panel) {
		return TestSupport.page((WebView) panel.findViewById(R.id.MainWeb));
	}

	static void goBack(View panel) {
		View back = panel.findViewById(R.id.GoBack);
		back.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		later();
		// The up comes after HomeTest.later(), and the panel must be detached from its parent once
		// the up is handled.
		back.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(null, panel.getParent());
	}

	@Test
	public void searchPanelListsAllThenFiltersByTypedText() {
		TestSupport.server();
		ChildStoryOnline home = HomeTest.home();
		later();
		home.findViewById(R.id.MainFind).performClick();
		View find = panel(home);
		String page = page(find);
		// The closing quote in each check keeps class::1 from also matching class::10 and the
		// like.
		for (int i = 1; i <= 8; i++)
			assertTrue(page.contains("class::" + i + "\""));
		page = type(find, "公主");
		assertTrue(page.contains("白雪公主") && !page.contains("丑小鸭"));
		// Matching covers the author as well as the title: only class 1 has this author.
		page = type(find, "安徒生");
		assertTrue(page.contains("class::1\"") && !page.contains("class::2\""));
		assertFalse(type(find, "毒苹果").contains("class::"));
		// A single quote in the box gives an empty list, just as a text with no match does.
		assertFalse(type(find, "小'鸭").contains("class::"));
		// the box's clear control empties it: every class again
		final EditText box = (EditText) find.findViewById(R.id.filter_edit);
		type(find, "寓言");
		// A zero width would put the tap below at a negative x, so the box must already be laid
		// out.
		assertTrue(box.getWidth() > 0);
		// An up one pixel inside the right padding counts as a tap on the clear control. The box
		// empties and the full list loads again.
		page = reload(find, () -> box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
				box.getWidth() - box.getPaddingRight() - 1, 1, 0)));
		assertEquals("", box.getText().toString());
		assertTrue(page.contains("class::1\"") && page.contains("class::8\""));
		link((WebView) find.findViewById(R.id.MainWeb), "class::3");
		// The link opens the player for class 3 with no file chosen, shown as -1.
		assertEquals("3/-1", desc());
		goBack(find);
	}

	@Test
	public void aSlowEarlierFilterDoesNotReplaceTheLatestList() throws Exception {
		TestSupport.server();
		ChildStoryOnline home = HomeTest.home();
		final CountDownLatch slowStarted = new CountDownLatch(1);
		final AtomicInteger filtered = new AtomicInteger();
		// The query for the first text signals and then sleeps 500 ms, so the second text's query
		// can finish first.
		home.html = new Html(home) {
			@Override
			public String MainChild_find(String sql) {
				try {
					if (sql.contains("丑小鸭")) {
						slowStarted.countDown();
						Thread.sleep(500);
					}
					return super.MainChild_find(sql);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				} finally {
					// Counts every query that contains like, in finally, so it is counted whether
					// it returns or fails.
					if (sql.contains("like")) filtered.incrementAndGet();
				}
			}
		};
		later();
		home.findViewById(R.id.MainFind).performClick();
		View find = panel(home);
		page(find);
		EditText box = (EditText) find.findViewById(R.id.filter_edit);
		box.setText("丑小鸭");
		// The second text is set only once the slow query is under way, which forces the
		// out-of-order finish.
		assertTrue(slowStarted.await(10, TimeUnit.SECONDS));
		box.setText("公主");
		TestSupport.idleUntil(() -> filtered.get() == 2);
		// Both queries have returned by now. The extra wait gives a late result from the slow
		// query time to reach the page if it were going to.
		Thread.sleep(300);
		String page = page(find);
		assertTrue(page.contains("白雪公主") && !page.contains("丑小鸭"));
	}

	@Test
	public void updateModeListsNewestFilesAndMatchesFileNames() {
		TestSupport.server();
		ChildStoryOnline home = HomeTest.home();
		link((WebView) home.findViewById(R.id.MainWeb), "more::update");
		View find = panel(home);
		String page = page(find);
		// The list links each file as class::file and names it. 魔镜 is left out of the list.
		assertTrue(page.contains("2::7\">毒苹果") && page.contains("8::20\">Good Night") && !page.contains("魔镜"));
		page = type(find, "毒苹果");
		// In this mode the box filters by file name rather than class.
		assertTrue(page.contains("2::7\"") && !page.contains("8::20\""));
		link((WebView) find.findViewById(R.id.MainWeb), "2::7");
		assertEquals("2/7", desc());
	}

	/** the category panel's banner: the start put the file its page shows in ChildConfig/TopImg */
	static void banner(String page, String image) {
		String src = page.replaceAll("(?s).*<img id=\"headImg\"  src=\"file://([^\"]*)\".*", "$1");
		assertTrue(src.endsWith("/child/ChildConfig/TopImg/" + image) && new File(src).length() > 0);
	}

	@Test
	public void categoryPanelShowsTitleBannerNewestFileAndClassesByVisits() {
		TestSupport.server();
		ChildStoryOnline home = HomeTest.home();
		// key::0 opens the first category's panel, whose banner is top-menu1.jpg.
		link((WebView) home.findViewById(R.id.MainWeb), "key::0");
		View panel = panel(home);
		assertNotNull(((ImageView) panel.findViewById(R.id.MainTitle)).getDrawable());
		String page = page(panel);
		assertTrue(page.contains("<a href=\"class::1\"><img id=\"headImg\""));
		banner(page, "top-menu1.jpg");
		// Only newest files from this category appear: 8::20 belongs to another one.
		assertTrue(page.contains("2::7\">毒苹果") && !page.contains("8::20"));
		// Classes are listed by visits, so class 1 comes before class 2. A class from another
		// category does not appear.
		assertTrue(page.indexOf("class::1\"><table") < page.indexOf("class::2\"><table") && !page.contains("伊索寓言"));
		WebView web = (WebView) panel.findViewById(R.id.MainWeb);
		link(web, "class::2");
		assertEquals("2/-1", desc());
		// its "more" keeps to the category
		link(web, "more::update");
		page = page(panel(home));
		// Classes 1 and 2 are in the category and class 3 is not, so its file 10 is missing.
		assertTrue(page.contains("1::4\"") && page.contains("2::7\"") && !page.contains("3::10\""));
		goBack(panel);
	}

	@Test
	public void categoriesScreenListsEveryCategoryAndOpensItsPanel() {
		TestSupport.server();
		ChildStoryOnline home = HomeTest.home();
		TestSupport.page((WebView) home.findViewById(R.id.MainWeb));
		later();
		home.findViewById(R.id.MainClass).performClick();
		// The click only starts ActivityCategory, so the test builds that activity from the
		// captured intent.
		ActivityCategory screen = Robolectric.buildActivity(ActivityCategory.class,
				HomeTest.started(ActivityCategory.class)).setup().get();
		WebView web = (WebView) screen.findViewById(R.id.MainWeb);
		String page = TestSupport.page(web);
		assertTrue(page.contains("circlebtn/cn/menu1.png") && page.contains("童话故事") && page.contains("睡前故事"));
		// The screen links each category by key:: and its top classes by class::.
		assertTrue(page.contains("<a href=\"key::7\">") && page.contains("<a href=\"class::4\">"));
		// each category lists its own classes: 伊索寓言 is in no other category's top three
		assertTrue(page.contains("<a href=\"class::3\">"));
		link(web, "class::4");
		assertEquals("4/-1", desc());
		link(web, "key::2");
		// key:: links on this screen put the category panel into the screen's own frame, not into
		// the home activity.
		FrameLayout frame = (FrameLayout) screen.findViewById(R.id.frame);
		View panel = frame.getChildAt(0);
		page = page(panel);
		assertTrue(page.contains("class::4\"") && !page.contains("class::1\""));
		banner(page, "top-menu3.jpg");
		link((WebView) panel.findViewById(R.id.MainWeb), "class::4");
		assertEquals("4/-1", desc());
		goBack(panel);
	}
}
