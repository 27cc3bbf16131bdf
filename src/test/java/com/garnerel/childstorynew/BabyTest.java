/*
 * Robolectric tests of the baby-profile screen. They cover opening it from a stored user row and
 * setting the birthday with three pickers while the day list follows the month. They check that
 * name, birthday and photo are saved into config row code 1. They take a picture from the gallery
 * or camera through the crop step, and check that edits survive the return from other activities.
 * The helpers drive the real views: open starts the activity from the personal page's link, loaded
 * idles until the picker lists are filled, pick drags a PickerView, and press taps a view.
 */
package com.garnerel.childstorynew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnovio.config.Config;
import com.melnovio.config.DateTime;
import com.melnovio.myview.PickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BabyTest {
	UserTest user = new UserTest();
	ActivityController<ActivityBaby> controller;

	/** The baby screen as the personal page's UserInfo link opens it, once its lists are loaded. */
	ActivityBaby open(String row) {
		// setup runs create, start and resume; only after that are the lists awaited.
		controller = Robolectric.buildActivity(ActivityBaby.class, UserTest.link(user.user(row), "UserInfo")).setup();
		return loaded(controller.get(), -1);
	}

	static ActivityBaby loaded(final ActivityBaby b, final int days) {
		TestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				synchronized (b.Ddata) { // a fill sends its message 1 before it lets go
					// days < 0 waits for any day list; otherwise it waits for exactly that many
					// days. In both cases the dialog must be gone and the year list filled.
					return !b.dialog.isShowing() && b.Ydata.size() > 0 && (days < 0 ? b.Ddata.size() > 0 : b.Ddata.size() == days);
				}
			}
		});
		shadowOf(Looper.getMainLooper()).idle(); // the Day picker takes the days
		return b;
	}

	/** One drag on a picker: to its top, then down the list to entry index; lifting selects it. */
	static void pick(View p, int index) {
		// Matches PickerView's 36 dp item height.
		float item = 36 * p.getResources().getDisplayMetrics().density;
		p.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
		// Pulling 100 items down takes the selection to index 0 from anywhere, because the picker
		// stops at its first item. The second move up by index items then selects that index.
		p.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 500 + 100 * item, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 500 + 100 * item - index * item, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 500 + 100 * item - index * item, 0));
	}

	static void press(View v) {
		// The shadow clock moves a second before each press, so successive presses are at least a
		// second apart.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void opensWithNameBirthdayPhotoAndThePickerLists() throws Exception {
		// A 30x30 JPEG under the storage root serves as the stored photo.
		FileOutputStream out = new FileOutputStream(Config.db_url3 + "/top.jpg");
		Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The row fields, split by &&, begin with the name, the birthday and the photo path.
		ActivityBaby b = open("小明&&2016-02-10&&" + Config.db_url3 + "/top.jpg&&0&&-1");
		assertEquals("小明", ((EditText) b.findViewById(R.id.BabyName)).getText().toString());
		assertEquals("2016-02-10", ((TextView) b.findViewById(R.id.BabyBrithday)).getText().toString());
		assertEquals(30, ((BitmapDrawable) ((ImageView) b.findViewById(R.id.BabyImg)).getDrawable()).getBitmap().getWidth());
		// Years run from 2000 to the current year, giving GetYear()-1999 entries.
		assertEquals(DateTime.GetYear() - 1999, b.Ydata.size());
		assertEquals("2000年", b.Ydata.get(0));
		assertEquals(DateTime.GetYear() + "年", b.Ydata.get(b.Ydata.size() - 1));
		assertEquals(12, b.Mdata.size());
		assertEquals("01月", b.Mdata.get(0));
		assertEquals("12月", b.Mdata.get(11));
		// February 2016 has 29 days, so the day list follows the stored birthday.
		assertEquals(29, b.Ddata.size());
		assertEquals("29日", b.Ddata.get(28));
	}

	@Test
	public void pickersSetTheBirthdayAndTheMonthRefillsTheDays() {
		ActivityBaby b = open(null);
		// A profile with no stored row starts with a 31-day list.
		assertEquals(31, b.Ddata.size());
		UserTest.tap(b.findViewById(R.id.BabyBrithday));
		assertEquals(View.VISIBLE, b.findViewById(R.id.BabyData).getVisibility());
		// Index 16 counted from 2000 is 2016; the day list is refilled and still has 31 days.
		pick(b.findViewById(R.id.Year), 16);
		loaded(b, 31);
		// Index 1 is February, which has 29 days in 2016.
		pick(b.findViewById(R.id.Month), 1);
		loaded(b, 29);
		// Index 28 is the 29th.
		pick(b.findViewById(R.id.Day), 28);
		press(b.findViewById(R.id.Correct));
		assertEquals(View.GONE, b.findViewById(R.id.BabyData).getVisibility());
		assertEquals("2016-02-29", ((TextView) b.findViewById(R.id.BabyBrithday)).getText().toString());
		// Moving to 2015 shrinks February to 28 days, so the selected 29th becomes the 28th, as
		// the 2015-02-28 result shows.
		pick(b.findViewById(R.id.Year), 15);
		loaded(b, 28);
		press(b.findViewById(R.id.Correct));
		assertEquals("2015-02-28", ((TextView) b.findViewById(R.id.BabyBrithday)).getText().toString());
		// Index 3 is April, which has 30 days.
		pick(b.findViewById(R.id.Month), 3);
		loaded(b, 30);
	}

	@Test
	public void submitSavesNameAndBirthdayAndShowsThePersonalPage() {
		ActivityBaby b = open(null);
		((EditText) b.findViewById(R.id.BabyName)).setText("");
		press(b.findViewById(R.id.BabySubmit));
		// An empty name is saved as Baby, and the unset birthday and photo as -1.
		assertEquals("Baby&&-1&&-1&&0&&-1", Config.Child_.getData2("select str from config where code=1"));

		b = open(null);
		((EditText) b.findViewById(R.id.BabyName)).setText("小'明");
		((TextView) b.findViewById(R.id.BabyBrithday)).setText("2015-01-01");
		press(b.findViewById(R.id.BabySubmit));
		assertTrue(b.isFinishing());
		assertEquals("小'明&&2015-01-01&&-1&&0&&-1", Config.Child_.getData2("select str from config where code=1"));
		assertEquals("小'明", ChildStoryOnline.play.UserArray.get("name"));
		ActivityUser u = Robolectric.buildActivity(ActivityUser.class, shadowOf(b).getNextStartedActivity()).setup().get();
		// The personal page shows the name followed by the age text from DateTime.getBirthday.
		assertTrue(TestSupport.page((WebView) u.findViewById(R.id.MainWeb)).contains("小'明 " + DateTime.getBirthday("2015-01-01 00:00:00")));
	}

	@Test
	public void galleryAndCameraPicturesAreCroppedShownAndSaved() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityBaby b = open(null);
		press(b.findViewById(R.id.BabyOk));
		Intent gallery = shadowOf(b).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		controller.pause().stop().restart(); // onRestart and onStart, as on the return from the gallery
		Uri picked = Uri.parse("content://media/external/images/7");
		shadowOf(b).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		controller.resume();
		// After the return the lists are refilled, and the day list again has 31 entries.
		loaded(b, 31);
		assertEquals(DateTime.GetYear() - 1999, b.Ydata.size());
		Intent crop = shadowOf(b).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The picked content uri is passed on to the crop action.
		assertEquals(picked, crop.getData());
		Bitmap photo = Bitmap.createBitmap(450, 450, Bitmap.Config.ARGB_8888);
		shadowOf(b).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// The bitmap from the crop's data extra is shown as it is and also written to
		// UsetTopImage/userTop.jpg.
		assertSame(photo, ((BitmapDrawable) ((ImageView) b.findViewById(R.id.BabyImg)).getDrawable()).getBitmap());
		File saved = new File(Config.db_url3 + Config.db_url + "/UsetTopImage/userTop.jpg");
		assertTrue(saved.length() > 0);

		press(b.findViewById(R.id.BabyExit));
		Intent camera = shadowOf(b).getNextStartedActivityForResult().intent;
		// BabyExit starts the camera. Its result carries no intent, so the crop that follows uses
		// the EXTRA_OUTPUT uri the camera was given.
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shadowOf(b).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(shot, shadowOf(b).getNextStartedActivityForResult().intent.getData());
		press(b.findViewById(R.id.BabySubmit));
		// No camera crop result is delivered, so the stored path is still the file written by the
		// gallery crop.
		assertEquals("Baby&&-1&&" + saved + "&&0&&-1", Config.Child_.getData2("select str from config where code=1"));
	}

	@Test
	public void overlappingPickerChangesLeaveOneMonthOfDays() throws Exception {
		ActivityBaby b = open(null);
		pick(b.findViewById(R.id.Year), 16);
		pick(b.findViewById(R.id.Month), 1); // before the year's days are in
		loaded(b, 29);
		Thread.sleep(300); // every fill is over
		loaded(b, 29);
		// Only one month of days is left: the last entry is the 29th, with nothing left over from
		// the year's fill.
		assertEquals("29日", b.Ddata.get(28));
	}

	@Test
	public void editsSurviveTheReturnFromTheCropAndACropWithoutPictureIsIgnored() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileOutputStream out = new FileOutputStream(Config.db_url3 + "/top.jpg");
		Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ActivityBaby b = open("小明&&2016-02-10&&" + Config.db_url3 + "/top.jpg&&0&&-1");
		((EditText) b.findViewById(R.id.BabyName)).setText("小红");
		UserTest.tap(b.findViewById(R.id.BabyBrithday));
		pick(b.findViewById(R.id.Year), 17);
		// February 2017 has 28 days, so the stored 10th is still valid.
		loaded(b, 28);
		press(b.findViewById(R.id.Correct));
		press(b.findViewById(R.id.BabyExit));
		shadowOf(b).receiveResult(shadowOf(b).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		Intent crop = shadowOf(b).getNextStartedActivityForResult().intent;
		controller.pause().stop().restart(); // onStart again, as on the return from the crop
		// Crop results without a data bitmap are ignored; only the third result changes the
		// picture.
		shadowOf(b).receiveResult(crop, Activity.RESULT_OK, new Intent());
		shadowOf(b).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("other", 1));
		Bitmap photo = Bitmap.createBitmap(450, 450, Bitmap.Config.ARGB_8888);
		shadowOf(b).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		controller.resume();
		// After the resume the lists come back with February 2017 still selected.
		loaded(b, 28);
		assertEquals("小红", ((EditText) b.findViewById(R.id.BabyName)).getText().toString());
		assertSame(photo, ((BitmapDrawable) ((ImageView) b.findViewById(R.id.BabyImg)).getDrawable()).getBitmap());
		press(b.findViewById(R.id.Correct));
		press(b.findViewById(R.id.BabySubmit));
		// The saved row has the edited name, the birthday 2017-02-10 and the new photo path in
		// place of top.jpg.
		assertEquals("小红&&2017-02-10&&" + Config.db_url3 + Config.db_url + "/UsetTopImage/userTop.jpg&&0&&-1",
				Config.Child_.getData2("select str from config where code=1"));
	}
}
