package com.garnerel.childstorynew;

import android.app.Activity;
import android.os.Bundle;

/**
 * TODO(issue 11): the screen's job.
 */
public class ActivityListen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listen);
	}
}
