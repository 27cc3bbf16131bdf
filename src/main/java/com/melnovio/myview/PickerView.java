/*
 * Vertical picker view. Items are drawn around the vertical centre, offset by the selected index
 * and by mMoveLen, the distance of the current drag. Text size and opacity fall off with distance
 * from the centre. A drag moves mMoveLen and changes the selection by one item each time it passes
 * half an item height. Lifting snaps to the selected item and calls onSelect. setData replaces the
 * list and keeps the selection within it.
 */
package com.melnovio.myview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滚动选择器：选中项居中放大，上下拖动选择，松手停在最近一项并回调
 */
public class PickerView extends View {
	private List<String> mDataList = new ArrayList<String>();
	private int mCurrentSelected = 0;
	private float mMoveLen = 0; // 拖动中的位移
	private float mLastY;
	private float mMaxTextSize, mMinTextSize, mItemHeight;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private onSelectListener mSelectListener;

	public interface onSelectListener {
		void onSelect(String text);
	}

	public PickerView(Context context) {
		super(context);
		init();
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		// Sizes are dp scaled to pixels; each item is 36 dp tall.
		mMaxTextSize = 22 * density;
		mMinTextSize = 13 * density;
		mItemHeight = 36 * density;
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	/**
	 * The list is copied; the selected index is kept, within the new list. A selection that has to
	 * move into a shorter list is reported to the listener, as a user's pick is.
	 */
	public void setData(List<String> datas) {
		// Because the list is copied, later changes to the caller's list don't show until setData
		// is called again.
		mDataList = new ArrayList<String>(datas);
		if (mCurrentSelected >= mDataList.size()) {
			// Example: index 30 with a new 29-item list moves to 28 and is reported. An empty list
			// sets 0 and reports nothing.
			mCurrentSelected = Math.max(0, mDataList.size() - 1);
			if (mSelectListener != null && !mDataList.isEmpty()) {
				mSelectListener.onSelect(mDataList.get(mCurrentSelected));
			}
		}
		mMoveLen = 0;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (mItemHeight * 5), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float center = getHeight() / 2f;
		if (center <= 0) {
			return;
		}
		for (int i = 0; i < mDataList.size(); i++) {
			float y = center + (i - mCurrentSelected) * mItemHeight + mMoveLen;
			// scale is 1 at the centre and falls linearly to 0 at the top or bottom edge. With a
			// centre of 90 px and 36 px items, the item one step away gets 1-36/90=0.6.
			float scale = Math.max(0, 1 - Math.abs(y - center) / center);
			if (scale <= 0) {
				continue;
			}
			// 离中间越远字越小越淡
			mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale);
			mPaint.setColor(i == mCurrentSelected ? 0xFF333333 : 0xFF888888);
			mPaint.setAlpha((int) (80 + 175 * scale));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			// The baseline is shifted by half of ascent+descent so that the text is centred on y.
			canvas.drawText(mDataList.get(i), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDataList.isEmpty()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveLen += event.getY() - mLastY;
			mLastY = event.getY();
			// 拖过半项就换到相邻项
			while (mMoveLen > mItemHeight / 2 && mCurrentSelected > 0) {
				mMoveLen -= mItemHeight;
				mCurrentSelected--;
			}
			while (mMoveLen < -mItemHeight / 2 && mCurrentSelected < mDataList.size() - 1) {
				mMoveLen += mItemHeight;
				mCurrentSelected++;
			}
			// At either end any further pull is discarded, so the list never moves past its first
			// or last item.
			if ((mCurrentSelected == 0 && mMoveLen > 0)
					|| (mCurrentSelected == mDataList.size() - 1 && mMoveLen < 0)) {
				mMoveLen = 0;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 停在最近的一项
			mMoveLen = 0;
			invalidate();
			// The listener is called on every lift, even when the selection has not changed.
			if (mSelectListener != null) {
				mSelectListener.onSelect(mDataList.get(mCurrentSelected));
			}
			break;
		}
		return true;
	}
}
