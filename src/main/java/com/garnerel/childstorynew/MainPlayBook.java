package com.garnerel.childstorynew;

import android.app.Activity;
import android.os.Bundle;

/**
 * TODO(issue 13): the screen's job.
 */
public class MainPlayBook extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_play_book);
	}
}
