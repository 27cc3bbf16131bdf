/*
 * SeekBar that returns its thumb drawable from getSeekBarThumb, so callers can read where the
 * thumb is; the constructors only pass their arguments on.
 */
package com.melnovio.myview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 可取得滑块的进度条（用于让时间提示跟随滑块）
 */
public class MySeekBar extends SeekBar {

	public MySeekBar(Context context) {
		super(context);
	}

	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Drawable getSeekBarThumb() {
		return getThumb();
	}
}
