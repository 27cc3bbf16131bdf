/*
 * A plain FrameLayout subclass with no behaviour of its own; the constructors only pass their
 * arguments on.
 */
package com.melnovio.myview.percent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 帧布局（页面只显示/隐藏它）
 */
public class PercentFrameLayout extends FrameLayout {

	public PercentFrameLayout(Context context) {
		super(context);
	}

	public PercentFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PercentFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
