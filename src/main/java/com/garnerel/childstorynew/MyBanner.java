package com.garnerel.childstorynew;

import android.content.Context;

import com.garnerel.bting.frame.BtingFrame;

/**
 * TODO(issue 6): the banner panel's close control.
 */
public class MyBanner extends BtingFrame {

	public MyBanner(Context context) {
		super(context, R.layout.my_banner);
	}
}
