/*
 * Starts StubServer, builds MainActivity through setup, drains the main looper, then prints an
 * indented outline of the visible views. print recurses through view groups, names clickable image
 * views by their resource entry name, and asks list adapters for row views, because an
 * AdapterView's own children are never walked.
 */
package com.garnerel.childstorynew;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import storyserver.StubServer;

/**
 * Starts the older program: the server stand-in, then MainActivity under Robolectric, and prints what its
 * screen shows (player bar, shown panel, tabs). Not a test; run it with -Dtest=MainExample.
 */
@RunWith(RobolectricTestRunner.class)
public class MainExample {

	@Test
	public void start() throws Exception {
		StubServer.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs every task already queued on the main looper, so work posted during onCreate has
		// landed before the tree is read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("==== MainActivity ====");
		print(main.getWindow().getDecorView(), "");
	}

	/** the texts of the visible views; image buttons by their id, list rows through their adapter */
	static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			String text = ((TextView) v).getText().toString();
			if (text.length() > 0)
				System.out.println(indent + text);
		} else if (v instanceof ImageView && v.isClickable() && v.getId() != View.NO_ID) {
			// An image view has no text, so its id's entry name in brackets stands in, e.g.
			// [imgBtn_play].
			System.out.println(indent + "[" + v.getResources().getResourceEntryName(v.getId()) + "]");
		}
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			// A null adapter ends the loop at once, so the list prints no rows.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				System.out.println(indent + "- row " + (i + 1));
				// Each row is built by getView with no recycled view and printed four spaces
				// deeper, whether or not it is laid out on screen.
				print(list.getAdapter().getView(i, null, list), indent + "    ");
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
		}
	}
}
