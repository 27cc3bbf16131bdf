/*
 * A banner panel inflated from my_banner that hides itself when its close button is tapped.
 */
package com.garnerel.childstorynew;

import android.content.Context;
import android.view.View;

import com.garnerel.bting.frame.BtingFrame;

/**
 * 广告条面板（插屏广告之后的备用广告），点关闭收起
 */
public class MyBanner extends BtingFrame {

	public MyBanner(Context context) {
		super(context, R.layout.my_banner);
		// Tapping the close view calls the frame's Hide.
		contentView.findViewById(R.id.GoogleColes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Hide();
			}
		});
	}
}
