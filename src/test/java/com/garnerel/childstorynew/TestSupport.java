/*
 * Shared helpers for the Robolectric tests. server() starts the stub server and resets it at the
 * start of each test. idleUntil() drives the main looper while worker threads finish, and page()
 * builds on it to wait for a WebView's content. otherBrowserOnly() reshapes the package manager so
 * that http views resolve only to a foreign browser.
 */
package com.garnerel.childstorynew;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.concurrent.Callable;

import storyserver.StubServer;

/** What every test needs: the server stand-in behind the JVM's proxy, and waiting for worker threads. */
public class TestSupport {

	/**
	 * Resets the server on every call, so each test begins from the server's starting data.
	 * Checked exceptions from starting it are rethrown unchecked.
	 */
	public static StubServer server() {
		try {
			StubServer server = StubServer.start();
			server.reset();
			return server;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper until the condition holds (worker threads post their results to it). */
	public static void idleUntil(Callable<Boolean> condition) {
		// The wait gives up after ten seconds.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				// Runs the looper before each check, so results that worker threads posted are
				// delivered before the condition looks for them. The 20 ms sleep gives those
				// threads time to post.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call())
					return;
				if (System.currentTimeMillis() > end)
					throw new AssertionError("timed out");
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			// Rethrown as is, so a timeout or an assertion inside the condition keeps its message
			// and is not wrapped.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The page a WebView was last given, once it has one. */
	public static String page(final WebView web) {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(web).getLastLoadDataWithBaseURL() != null;
			}
		});
		// Returns at once if the view already has a page. The result is then the last page loaded,
		// not necessarily a new one.
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** A device without the stock browser and with another one: a start that no activity takes throws. */
	public static void otherBrowserOnly() throws Exception {
		// Turns on activity checking, so a start that no activity resolves throws instead of being
		// recorded.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browse");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		// Registers the foreign browser and gives it a VIEW/DEFAULT filter for the http scheme, so
		// http links have exactly one taker.
		pm.addActivityIfNotPresent(browser);
		pm.addIntentFilterForActivity(browser, web);
	}
}
