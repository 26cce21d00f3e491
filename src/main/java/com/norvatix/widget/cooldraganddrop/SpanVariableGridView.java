package com.norvatix.widget.cooldraganddrop;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.norvatix.app.R;

/**
 * A grid of numColumns columns, itemMargin apart, whose items may span several columns
 * (LayoutParams.span); an item that does not fit in the rest of a row starts the next one. It is
 * as tall as its rows, for use inside a scroll view. Each item's row and column are reported to
 * an adapter that implements CalculateChildrenPosition.
 */
public class SpanVariableGridView extends AdapterView<BaseAdapter> {

	public interface CalculateChildrenPosition {
		void onCalculatePosition(View view, int position, int row, int column);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public int span = 1;

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	private int numColumns = 3;
	private int itemMargin;
	private BaseAdapter adapter;
	private int[] lefts = new int[0];
	private int[] tops = new int[0];
	private float downX, downY;
	private final int touchSlop;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	public SpanVariableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpanVariableGridView);
		numColumns = a.getInt(R.styleable.SpanVariableGridView_numColumns, numColumns);
		itemMargin = a.getDimensionPixelSize(R.styleable.SpanVariableGridView_itemMargin, 0);
		a.recycle();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public BaseAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(BaseAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		populate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void populate() {
		removeAllViewsInLayout();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				View child = adapter.getView(i, null, this);
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				if (!(lp instanceof LayoutParams)) {
					lp = new LayoutParams(lp != null ? lp : new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				addViewInLayout(child, i, lp, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cell = Math.max(0, (width - itemMargin * (numColumns + 1)) / numColumns);
		int count = getChildCount();
		lefts = new int[count];
		tops = new int[count];
		int row = 0, column = 0, top = itemMargin, rowHeight = 0;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int span = Math.max(1, Math.min(numColumns, ((LayoutParams) child.getLayoutParams()).span));
			if (column + span > numColumns) {
				row++;
				column = 0;
				top += rowHeight + itemMargin;
				rowHeight = 0;
			}
			child.measure(MeasureSpec.makeMeasureSpec(cell * span + itemMargin * (span - 1), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			lefts[i] = itemMargin + column * (cell + itemMargin);
			tops[i] = top;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
			if (adapter instanceof CalculateChildrenPosition) {
				((CalculateChildrenPosition) adapter).onCalculatePosition(child, i, row, column);
			}
			column += span;
		}
		int height = count == 0 ? 0 : top + rowHeight + itemMargin;
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount() && i < lefts.length; i++) {
			View child = getChildAt(i);
			child.layout(lefts[i], tops[i], lefts[i] + child.getMeasuredWidth(), tops[i] + child.getMeasuredHeight());
		}
	}

	/**
	 * The position of the item under the point, or INVALID_POSITION.
	 */
	public int pointToPosition(int x, int y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				return i;
			}
		}
		return INVALID_POSITION;
	}

	/**
	 * A tap on an item clicks it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
				int position = pointToPosition((int) event.getX(), (int) event.getY());
				if (position != INVALID_POSITION) {
					performItemClick(getChildAt(position), position, adapter.getItemId(position));
				}
			}
			return true;
		default:
			return true;
		}
	}
}
