/*
 * Checks Config's half-star ratings and megabyte formatting, its clock-based double-tap and exit
 * guards, and the user that WebServices returns when the service cannot be reached.
 */
package com.garnerel.childstorynew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnovio.config.Config;
import com.melnovio.config.WebServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

	@Test
	public void starsAreHalfStarsFromTheRecommendIndex() {
		// A recommend index of 4.5 gives 9 half stars, 7 gives 10 rather than 14, and null gives
		// 0.
		assertEquals("9", Config.getStar("4.5").toString());
		assertEquals("10", Config.getStar("7").toString());
		assertEquals("0", Config.getStar(null).toString());
		// 1572864 bytes divided by 1048576 is 1.5, written with two decimals.
		assertEquals("1.50", Config.getMyStyleNumber(1572864));
	}

	@Test
	public void aSecondTapOrBackWithinTheIntervalIsCaught() {
		// The clock moves on first so that taps from earlier tests, held in Config's statics, fall
		// outside the interval.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		assertFalse(Config.isFastDoubleClick());
		assertTrue(Config.isFastDoubleClick());
		// The exit guard keeps its own time, so the tap just made does not count toward it.
		assertFalse(Config.isExit());
		assertTrue(Config.isExit());
		// Three seconds later both guards let the first call through again.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		assertFalse(Config.isFastDoubleClick());
		assertFalse(Config.isExit());
	}

	@Test
	public void anUnreachableServiceGivesAnOrdinaryUser() {
		// The JVM-wide HTTP proxy points at a closed local port, so the request fails and the user
		// field at index 1 falls back to "0".
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
		try {
			assertEquals("0", WebServices.GetUser_byID("dev", "")[1]);
		} finally {
			// This runs in finally so that TestSupport.server() is called again even when the
			// assert fails.
			TestSupport.server();
		}
	}
}
