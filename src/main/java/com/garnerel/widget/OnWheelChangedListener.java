/*
 * Callback that WheelView calls with the old and new index when its current item changes.
 */
package com.garnerel.widget;

/**
 * 滚轮当前项改变时的监听
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
