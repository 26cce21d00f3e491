package com.norvatix.widget.cooldraganddrop;

import android.widget.ScrollView;

/**
 * Scrolls the ScrollView holding the grid while an item is dragged within an eighth of its
 * height from its top or bottom edge.
 */
public class SimpleScrollingStrategy implements CoolDragAndDropGridView.ScrollingStrategy {

	private static final int STEP = 20;

	private final ScrollView scrollView;

	public SimpleScrollingStrategy(ScrollView scrollView) {
		this.scrollView = scrollView;
	}

	@Override
	public boolean performScrolling(int x, int y, CoolDragAndDropGridView view) {
		int visibleY = y + view.getTop() - scrollView.getScrollY();
		int edge = scrollView.getHeight() / 8;
		if (visibleY < edge && scrollView.getScrollY() > 0) {
			scrollView.scrollBy(0, -STEP);
			return true;
		} else if (visibleY > scrollView.getHeight() - edge) {
			scrollView.scrollBy(0, STEP);
			return true;
		}
		return false;
	}
}
