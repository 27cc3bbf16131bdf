package com.garnerel.childstorynew;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start command of the current program (not a test): the server stand-in, then ChildStoryOnline
 * under Robolectric, and what its first screen shows.
 * mvn -q -B test -Dtest=HomeExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HomeExample {

	@Test
	public void start() {
		TestSupport.server();
		ChildStoryOnline home = Robolectric.buildActivity(ChildStoryOnline.class).setup().get();
		String page = TestSupport.page((WebView) home.findViewById(R.id.MainWeb));
		System.out.println("== ChildStoryOnline: views");
		texts(home.getWindow().getDecorView());
		System.out.println("== home page text");
		// Scripts are removed first, with (?s) so a script spanning several lines goes whole; then
		// every tag becomes a space, &nbsp; becomes a space and runs of whitespace collapse to
		// one.
		System.out.println(page.replaceAll("(?s)<script.*?</script>", "").replaceAll("<[^>]*>", " ")
				.replace("&nbsp;", " ").replaceAll("\\s+", " ").trim());
		System.out.println("== home page links");
		// Each of the three alternatives has its own group, so exactly one group is non-null per
		// match: the value after id="open" plus one digit, an anchor href, or the ClickAndDone
		// argument; e.g. <a href="12::34"> prints 12::34.
		Matcher m = Pattern.compile("id=\"open\\d\" value=\"([^\"]*)\"|<a href=\"([^\"]*)\"|ClickAndDone\\(this,'([^']*)'\\)")
				.matcher(page);
		while (m.find())
			System.out.println(m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3));
	}

	static void texts(View v) {
		// isShown is false when this view or any ancestor is hidden, so a hidden group cuts off
		// its whole subtree.
		if (!v.isShown())
			return;
		if (v instanceof TextView)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i));
	}
}
