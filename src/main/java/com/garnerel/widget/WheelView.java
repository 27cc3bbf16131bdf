/*
 * Draws a vertical list picker whose current item changes as the user drags. Items come from an
 * ArrayWheelAdapter. setCurrentItem clamps the index and notifies listeners, and onTouchEvent
 * calls it each time the drag passes half a row. offset holds the leftover drag that onDraw shifts
 * every text by. It is cleared on release, so the wheel snaps to the current item without
 * animation.
 */
package com.garnerel.widget;

import java.util.LinkedList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garnerel.widget.adapters.ArrayWheelAdapter;

/**
 * 滚轮选择：显示若干项，当前项居中高亮，上下拖动换项
 */
public class WheelView extends View {
	private int visibleItems = 5;
	private int currentItem = 0;
	private ArrayWheelAdapter<?> adapter;
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float itemHeight;
	private float lastY;
	private float offset; // 拖动中的位移

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		// Row height and text size follow screen density: 40 and 18 dp.
		itemHeight = 40 * density;
		paint.setTextSize(18 * density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
		adapter = viewAdapter;
		invalidate();
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Out-of-range indexes are clamped, so 9 with 5 items becomes 4; listeners fire only on a
		// real change.
		index = Math.max(0, Math.min(index, count - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for exactly visibleItems rows plus padding, e.g. 5 rows of 40 px gives 200 px,
		// subject to the parent's spec.
		int height = (int) (itemHeight * visibleItems) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float center = getHeight() / 2f;
		// 当前项的底色
		paint.setColor(0x4433B5E5);
		canvas.drawRect(0, center - itemHeight / 2, getWidth(), center + itemHeight / 2, paint);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Shift that centers the text on its row's midline.
		float base = -(fm.ascent + fm.descent) / 2;
		// One extra row is drawn past each edge: with 5 visible rows, items -3 to 3 are drawn, so
		// partly shown rows appear during a drag.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= getItemsCount()) {
				continue;
			}
			paint.setColor(i == 0 ? 0xFF0066CC : 0xFF777777);
			paint.setFakeBoldText(i == 0);
			canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2f,
					center + i * itemHeight + offset + base, paint);
		}
		paint.setFakeBoldText(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = getItemsCount();
		if (!isEnabled() || count == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// 拖过半项就换到相邻项
			while (offset > itemHeight / 2 && currentItem > 0) {
				// With 40 px rows, a 25 px downward drag selects the previous item and leaves
				// offset -15, so the text does not jump.
				offset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			while (offset < -itemHeight / 2 && currentItem < count - 1) {
				offset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			// At the first or last item, drag past the end is dropped, so the list cannot be
			// pulled beyond its ends.
			if ((currentItem == 0 && offset > 0) || (currentItem == count - 1 && offset < 0)) {
				offset = 0;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			offset = 0;
			invalidate();
			break;
		}
		// All events are consumed while enabled and non-empty, so move and up events keep
		// arriving.
		return true;
	}
}
