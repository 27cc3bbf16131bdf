/*
 * Base for panels that inflate one layout and place it in a host FrameLayout. ShowInLayout and
 * Hide move the same contentView in and out, so one panel instance appears in at most one frame at
 * a time. The constructor casts the context, so it must be an Activity.
 */
package com.garnerel.bting.frame;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 面板基类：把布局加载到 contentView，显示在宿主窗体的 FrameLayout 里
 */
public class BtingFrame {

	protected Activity self;
	protected View contentView;

	public BtingFrame(Context context, int layoutId) {
		self = (Activity) context;
		// The layout is inflated with no root, so its root layout params are dropped; ShowInLayout
		// supplies MATCH_PARENT instead.
		contentView = LayoutInflater.from(context).inflate(layoutId, null);
	}

	public void ShowInLayout(FrameLayout frame) {
		// A view can have only one parent, and addView throws if it already has one, so the view
		// is detached first; re-showing also moves it to the top of the frame.
		Hide();
		frame.addView(contentView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	public void Hide() {
		ViewGroup parent = (ViewGroup) contentView.getParent();
		if (parent != null)
			parent.removeView(contentView);
	}
}
