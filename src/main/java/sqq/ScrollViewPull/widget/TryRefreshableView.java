/*
 * LinearLayout that looks at each touch before its children get it. A gesture that starts with sv
 * at its top and ends more than 60 dp lower sets mRefreshState to 4. One that starts at the bottom
 * and ends more than 60 dp higher sets mfooterRefreshState to 4. Either way, onRefresh is then
 * called. Tracking stays off until finishRefresh sets both states back to 0. Every touch still
 * goes on to the children, so sv scrolls normally.
 */
package sqq.ScrollViewPull.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 刷新容器：在其中的 ScrollView 顶部下拉、或底部上拉超过一段距离后松开，
 * 进入刷新状态（4）并回调 onRefresh；finishRefresh 回到普通状态（0）。
 * sv 与 mfooterView 须在本布局之内。
 */
public class TryRefreshableView extends LinearLayout {
	public View mfooterView;
	public ScrollView sv;
	public TextView mfooterViewText;
	public int mRefreshState = 0; // 下拉状态，4 为刷新中
	public int mfooterRefreshState = 0; // 上拉状态，4 为刷新中
	private RefreshListener mRefreshListener;
	private float mDownY;
	private boolean mAtTop, mAtBottom;

	public interface RefreshListener {
		void onRefresh();
	}

	public TryRefreshableView(Context context) {
		super(context);
	}

	public TryRefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRefreshListener(RefreshListener listener) {
		mRefreshListener = listener;
	}

	/**
	 * 刷新完成，重置布局
	 */
	public void finishRefresh() {
		mRefreshState = 0;
		mfooterRefreshState = 0;
		showFooter(null);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Gestures are ignored while sv is unset or a refresh is running.
		if (sv != null && mRefreshState != 4 && mfooterRefreshState != 4) {
			// dy is measured from the last ACTION_DOWN; on the DOWN event itself it is stale and
			// not used.
			float dy = ev.getY() - mDownY;
			float threshold = 60 * getResources().getDisplayMetrics().density;
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mAtTop = sv.getScrollY() <= 0;
				// At the bottom when the scroll offset plus the visible height reaches the content
				// height, or when sv has no child.
				mAtBottom = sv.getChildCount() == 0
						|| sv.getScrollY() + sv.getHeight() >= sv.getChildAt(0).getHeight();
				break;
			case MotionEvent.ACTION_MOVE:
				if (mAtBottom && dy < 0) {
					// The footer text changes once the pull passes the threshold; at density 2
					// that is 120 px.
					showFooter(-dy > threshold ? "松开加载更多" : "上拉加载更多");
				}
				break;
			case MotionEvent.ACTION_UP:
				// A pull down from the top wins when both flags hold, as with content shorter than
				// sv.
				if (mAtTop && dy > threshold) {
					mRefreshState = 4;
				} else if (mAtBottom && -dy > threshold) {
					mfooterRefreshState = 4;
				}
				if (mfooterRefreshState == 4) {
					showFooter("正在加载...");
				} else {
					showFooter(null);
				}
				// onRefresh doesn't say which end started it; the listener can tell by reading the
				// two public state fields.
				if ((mRefreshState == 4 || mfooterRefreshState == 4) && mRefreshListener != null) {
					mRefreshListener.onRefresh();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture hides the footer and starts no refresh.
				showFooter(null);
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * null 隐藏底部，否则显示底部及其文字
	 */
	private void showFooter(String text) {
		// When hiding, the old text is left in place.
		if (mfooterViewText != null && text != null) {
			mfooterViewText.setText(text);
		}
		if (mfooterView != null) {
			mfooterView.setVisibility(text == null ? View.GONE : View.VISIBLE);
		}
	}
}
