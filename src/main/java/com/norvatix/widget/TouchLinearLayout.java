package com.norvatix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout that, with type 1, keeps its parents from taking over a touch gesture that
 * starts inside it, so the lists in it get their own swipes; type 0 (default) is a plain
 * LinearLayout.
 */
public class TouchLinearLayout extends LinearLayout {

	private int type;

	public TouchLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (type == 1 && getParent() != null) {
			int action = ev.getActionMasked();
			getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP
					&& action != MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}
}
