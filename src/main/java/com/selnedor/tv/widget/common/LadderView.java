package com.selnedor.tv.widget.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ladder (right-angled trapezoid) in one colour: full height on the left, slanting down to the
 * right, so it finishes the coloured strip it stands beside.
 */
public class LadderView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public LadderView(Context context) {
		super(context);
	}

	public LadderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		path.reset();
		path.moveTo(0, 0);
		path.lineTo(width, 0);
		path.lineTo(width - height, height);
		path.lineTo(0, height);
		path.close();
		canvas.drawPath(path, paint);
	}
}
