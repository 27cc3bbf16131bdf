package com.garnerel.childstorynew;

import android.app.Activity;
import android.os.Bundle;

/**
 * TODO(issue 12): the screen's job.
 */
public class ActivityPlayInfo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_info);
	}
}
