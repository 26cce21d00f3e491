// Stand-in for the kankan wheel library's WheelView (no registry serves it): shows the current item of its adapter between its neighbours; a drag or a tap on a neighbour turns the wheel and tells the scrolling listeners.
package kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends LinearLayout {

	/**
	 * Each 48-pixel drag turns the wheel one item at once, with no animation or fling, unlike the
	 * library's scroller.
	 */
	private static final int STEP = 48;

	private AbstractWheelTextAdapter adapter;
	private int currentItem;
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private float lastY;
	private boolean scrolling;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		adapter = viewAdapter;
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				invalidateWheel(true);
			}
		});
		invalidateWheel(true);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * An out-of-range index is clamped to the nearest item here, or to 0 when the adapter is
	 * empty, where the library ignores it.
	 */
	public void setCurrentItem(int index) {
		currentItem = index;
		invalidateWheel(false);
	}

	/** Rebuilds the shown items from the adapter. */
	public void invalidateWheel(boolean clearCaches) {
		removeAllViews();
		int count = adapter == null ? 0 : adapter.getItemsCount();
		currentItem = Math.max(0, Math.min(currentItem, count - 1));
		for (int i = currentItem - 1; i <= currentItem + 1; i++) {
			View item = i >= 0 && i < count ? adapter.getItem(i, null, this) : null;
			if (item != null) {
				item.setAlpha(i == currentItem ? 1f : 0.4f);
				item.setTag(i);
				addView(item);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - lastY;
			if (Math.abs(dy) >= STEP) {
				lastY = ev.getY();
				turnTo(currentItem + (dy < 0 ? 1 : -1));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!scrolling) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (ev.getY() >= child.getTop() && ev.getY() < child.getBottom()) {
						turnTo((Integer) child.getTag());
						break;
					}
				}
			}
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			break;
		}
		return true;
	}

	private void turnTo(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (index == currentItem || index < 0 || index >= count) {
			return;
		}
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
		setCurrentItem(index);
	}
}
