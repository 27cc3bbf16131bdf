/*
 * Robolectric tests of the older main screen's Weibo panels. They are driven by clicks, touch
 * events, and direct calls to the methods that each page's script reaches. Panels are stacked in
 * the main screen's frame, so the most recent one is its last child. Timeline, status and comment
 * pages are checked through the HTML last loaded into their WebViews, and the stub server records
 * what each action sent. MainActivity.isBinding is static and is cleared before every test.
 * Several tests call ChildWeibo directly to check the parsing and upload paths without the screen.
 */
package com.garnerel.childstorynew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.garnerel.weibo.ChildWeibo;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;

import sqq.ScrollViewPull.widget.TryRefreshableView;
import storyserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WeiboTest {
	/**
	 * Reset before each test by setUp.
	 */
	StubServer server;
	MainActivity main;
	FrameLayout frame;

	/** the older main screen's frame for its panels */
	static FrameLayout frameOf(MainActivity main) {
		return (FrameLayout) main.findViewById(R.id.frame);
	}

	@Before
	public void setUp() {
		server = TestSupport.server();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		frame = frameOf(main);
		// Static, so it is cleared here or one test's binding would carry into the next.
		MainActivity.isBinding = false;
	}

	View top() {
		// The most recently shown panel, since new panels are added at the end of the frame.
		return frame.getChildAt(frame.getChildCount() - 1);
	}

	static String data(WebView web) {
		// Unlike TestSupport.page, this does not wait; it gives "" when nothing has been loaded
		// yet.
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** what the page's script calls (from API 17 only methods marked JavascriptInterface) */
	static void js(WebView web, String name, String arg) throws Exception {
		Object handler = shadowOf(web).getJavascriptInterface(name);
		Method m = handler.getClass().getMethod(name, String.class);
		// Fails with the method's name if the annotation is missing, because such a method is not
		// reachable from the page on newer systems.
		assertTrue(name, m.isAnnotationPresent(JavascriptInterface.class));
		m.setAccessible(true);
		m.invoke(handler, arg);
		// Runs what the call posted to the main thread before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the Weibo panel, bound through its button: the timeline's page */
	WebView bind() {
		main.findViewById(R.id.tab_weibo).performClick();
		frame.findViewById(R.id.weibo_share_btn_Weibo).performClick();
		WebView web = (WebView) top().findViewById(R.id.webView1);
		TestSupport.page(web);
		return web;
	}

	static void pull(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// Sends down at y = 400, then move and up at 400 + dy, all with the same time. A positive
		// dy drags downward and a negative one upward.
		for (int i = 0; i < 3; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 10, 400 + (i == 0 ? 0 : dy), 0));
	}

	@Test
	public void bindingShowsTheTimelineAndPullingAppendsTheNextPage() {
		main.findViewById(R.id.tab_weibo).performClick();
		View login = frame.findViewById(R.id.Login_layout);
		final TryRefreshableView rv = (TryRefreshableView) frame.findViewById(R.id.trymyRV);
		// Before binding, the login layout shows and the timeline view is hidden.
		assertEquals(View.VISIBLE, login.getVisibility());
		assertEquals(View.GONE, rv.getVisibility());
		frame.findViewById(R.id.weibo_share_btn_Weibo).performClick();
		assertTrue(MainActivity.isBinding);
		final WebView web = (WebView) frame.findViewById(R.id.webView1);
		String page = TestSupport.page(web);
		// Only page 1 is loaded; "丑小鸭" comes from page 2.
		assertTrue(page.contains("今晚讲") && page.contains("新故事上线啦") && !page.contains("丑小鸭"));
		assertEquals(View.GONE, login.getVisibility());
		assertEquals(View.VISIBLE, rv.getVisibility());
		main.weiboActivity.showWeibo(); // shown again: that page once
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
		TestSupport.idleUntil(() -> !wait.isShowing());
		// Splitting with limit -1 gives two pieces for exactly one "今晚讲", so showing the timeline
		// again does not repeat the page.
		assertEquals(2, data(web).split("今晚讲", -1).length);
		pull(rv, 300); // down at the top: page 2 is appended
		TestSupport.idleUntil(() -> data(web).contains("丑小鸭"));
		assertTrue(data(web).contains("今晚讲"));
		// The header refresh state is back at 0 once page 2 has been appended.
		assertEquals(0, rv.mRefreshState);
		pull(rv, -300); // up at the bottom: the footer shows while page 3 loads
		View footer = frame.findViewById(R.id.tryrefresh_footer);
		assertEquals(View.VISIBLE, footer.getVisibility());
		TestSupport.idleUntil(() -> rv.mfooterRefreshState == 0);
		assertEquals(View.GONE, footer.getVisibility());
		// a reopened main screen, still bound: its Weibo tab shows the timeline
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		again.findViewById(R.id.tab_weibo).performClick();
		assertTrue(TestSupport.page((WebView) frameOf(again).findViewById(R.id.webView1)).contains("今晚讲"));
	}

	@Test
	public void aStatusShowsWithItsComments() throws Exception {
		js(bind(), "method_openWeibo", "3003");
		String page = TestSupport.page((WebView) top().findViewById(R.id.webView1));
		// Status 3003's page shows its text with its one comment and its count.
		assertTrue(page.contains("今晚讲") && page.contains("小明妈妈:真好听") && page.contains("评论(1)"));
	}

	@Test
	public void commentRepostAndReplyGoToTheServiceAndTheStatusReloads() throws Exception {
		WebView timeline = bind();
		assertTrue(data(timeline).contains("method_comments('3003');\">评论(1)"));
		js(timeline, "method_comments", "3003"); // the page's 评论(n)
		// The comment panel opens over the status page, so the status page is the second-to-last
		// child.
		final WebView show = (WebView) frame.getChildAt(frame.getChildCount() - 2).findViewById(R.id.webView1);
		EditText text = (EditText) top().findViewById(R.id.editText1);
		text.setText("好");
		top().findViewById(R.id.btn_send).performClick();
		// A one-character comment is refused with this toast and nothing is sent.
		assertEquals("请填写对于此微博的评论信息！", ShadowToast.getTextOfLatestToast());
		text.setText(new String(new char[150]).replace('\0', '听'));
		// 150 characters typed are cut to 140, and the counter shows 0 left.
		assertEquals(140, text.length());
		assertEquals("还可以输入0字", ((EditText) top().findViewById(R.id.editText2)).getText().toString());
		text.setText("这个故事真好听");
		top().findViewById(R.id.btn_send).performClick();
		// A successful comment reloads the status page with the new text and "评论(2)".
		TestSupport.idleUntil(() -> data(show).contains("这个故事真好听") && data(show).contains("评论(2)"));
		assertEquals("评论微博成功！", ShadowToast.getTextOfLatestToast());

		assertTrue(data(show).contains("method_reposts('3003')\">转发(0)"));
		js(show, "method_reposts", "3003"); // the status page's 转发(n)
		assertEquals("转发", ((EditText) top().findViewById(R.id.editText1)).getHint());
		((EditText) top().findViewById(R.id.editText1)).setText("推荐给大家");
		top().findViewById(R.id.btn_send).performClick();
		TestSupport.idleUntil(() -> data(show).contains("转发(1)"));
		assertEquals("转发成功！", ShadowToast.getTextOfLatestToast());

		js(show, "method_Comment", "4001");
		View reply = top();
		((EditText) reply.findViewById(R.id.editText1)).setText("谢谢");
		reply.findViewById(R.id.btn_send).performClick();
		TestSupport.idleUntil(() -> reply.getParent() == null);
		assertEquals("回复评论成功！", ShadowToast.getTextOfLatestToast());
		// A reply is sent as "回复@" + the commenter's name + ":" + the text. The server stores it
		// as the text of the fourth comment of its first status.
		assertEquals("回复@小明妈妈:谢谢", server.statuses.get(0).comments.get(3)[1]);
		js(show, "method_comments", "3002"); // the status page's 评论(n): that status's comment panel
		// From the status page, 评论(n) opens a comment panel for that status (hint "评论"), and the
		// page then shows status 3002.
		assertEquals("评论", ((EditText) top().findViewById(R.id.editText1)).getHint());
		TestSupport.idleUntil(() -> data(show).contains("新故事上线啦"));
	}

	@Test
	public void pictureAndLinkOpenTheBrowserOnlyForWebAddresses() throws Exception {
		WebView timeline = bind();
		assertTrue(data(timeline).contains("method_openUrl('http://www.storyhost.example/story/101')"));
		js(timeline, "method_showPic", "http://api.weibo.example/pic/large/3003.jpg");
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://api.weibo.example/pic/large/3003.jpg", i.getDataString());
		// An address that is not http or https starts nothing.
		js(timeline, "method_openUrl", "javascript:alert(1)");
		assertNull(shadowOf(main).getNextStartedActivity());
		js(timeline, "method_openUrl", "https://www.storyhost.example/story/101");
		assertEquals("https://www.storyhost.example/story/101", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void newWeiboPanelLoadsItsPageWithAWaitingDialogAndExitHides() {
		new WeiboNewActivity(main).ShowInLayout(frame);
		View panel = top();
		WebView web = (WebView) panel.findViewById(R.id.webView1);
		// The panel loads a fixed page and shows a wait dialog until the page's onPageFinished
		// arrives.
		assertEquals("http://weibo.com/example", shadowOf(web).getLastLoadedUrl());
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://weibo.com/example");
		assertFalse(wait.isShowing());
		panel.findViewById(R.id.btnExit).performClick();
		// Exit takes the panel out of the frame.
		assertNull(panel.getParent());
	}

	@Test
	public void followUnfollowAndUploadAPictureThatLeadsTheTimeline() throws Exception {
		main.Binding_weibo();
		// Not followed at first; getCreate follows and getDeStroy unfollows, each shown by
		// getUserShow.
		assertFalse(ChildWeibo.getUserShow(main));
		ChildWeibo.getCreate(main);
		assertTrue(ChildWeibo.getUserShow(main));
		ChildWeibo.getDeStroy(main);
		assertFalse(ChildWeibo.getUserShow(main));

		File pic = new File(main.getCacheDir(), "new.jpg");
		// The thumbnail fetched back below must match these bytes exactly, so the upload must not
		// alter any of them.
		byte[] bytes = { (byte) 0xff, (byte) 0xd8, '\r', '\n', '-', '-', 0, 42, (byte) 0xd9 };
		Files.write(pic.toPath(), bytes);
		ChildWeibo.upload(main, Weibo.getInstance(), pic.getPath(), "新故事：小猪的新家", "", "");
		String page = ChildWeibo.getTimeLine(main, 1);
		// The uploaded status leads the timeline, ahead of "今晚讲".
		assertTrue(page.indexOf("新故事：小猪的新家") >= 0 && page.indexOf("新故事：小猪的新家") < page.indexOf("今晚讲"));
		// Takes the src of the first img tag on the page, including the space after the opening
		// quote as the page writes it.
		String thumb = page.replaceAll("(?s).*?<img src=\" ([^\"]*)\".*", "$1");
		try (InputStream in = new URL(thumb).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
		try {
			// A missing picture file fails with a WeiboException whose message mentions pic.
			ChildWeibo.upload(main, Weibo.getInstance(), "/no/such.jpg", "没有图片", "", "");
			fail();
		} catch (WeiboException e) {
			assertTrue(e.getMessage().contains("pic"));
		}
	}

	@Test
	public void parsingSplitsTopicTextAndLinkAndABadReplyGivesEmpty() {
		main.Binding_weibo();
		String page = ChildWeibo.getTimeLine(main, 1);
		// A topic becomes a blue span, and the status text is a span that opens that status by its
		// id.
		assertTrue(page.contains("<span style=\"color:blue;\">#睡前故事#</span><span onClick=\"window.method_openWeibo"
				+ ".method_openWeibo('3003');\">今晚讲《小猪的新家》 </span>"));
		assertTrue(page.contains("method_openWeibo('3002');\">新故事上线啦，快来听听吧</span>"));
		assertTrue(page.contains("评论(1)") && page.contains("转发(0)") && page.contains("2016年05月20"));
		// each status's text once, in the timeline and on its page: topic and link, plain text without a picture, topic only
		String[] texts = { "今晚讲", "新故事上线啦", "丑小鸭终于" };
		for (int i = 0; i < 3; i++) {
			// Statuses 3003 and 3002 are on timeline page 1 and 3001 on page 2. Each text must
			// appear once there and once on its own page.
			assertEquals(2, ChildWeibo.getTimeLine(main, i < 2 ? 1 : 2).split(texts[i], -1).length);
			assertEquals(2, ChildWeibo.getWeiboShow(main, String.valueOf(3003 - i)).split(texts[i], -1).length);
		}
		// a link before the last '#': the text after it
		String page2 = ChildWeibo.getTimeLine(main, 2);
		// For status 3000, the text after the link is shown, and page 2 ends with the closing
		// table tags.
		assertTrue(page2.contains("method_openWeibo('3000');\">晚安故事</span>") && page2.endsWith("</td></tr></table>"));
		assertTrue(ChildWeibo.getWeiboShow(main, "3000").contains("晚安故事"));
		// An unknown status gives an empty string for both its page and its comments.
		assertEquals("", ChildWeibo.getWeiboShow(main, "999"));
		assertEquals("", ChildWeibo.getWeiboComments(main, "999"));
	}
}
