/*
 * Passes the context and layout straight to BtingFrame and adds no state or behavior, so the
 * context must still be an Activity.
 */
package com.garnerel.FrameWorks;

import android.content.Context;

import com.garnerel.bting.frame.BtingFrame;

/**
 * 旧版面板的名字，同一个 BtingFrame
 */
public class btingFrame extends BtingFrame {

	public btingFrame(Context context, int layoutId) {
		super(context, layoutId);
	}
}
