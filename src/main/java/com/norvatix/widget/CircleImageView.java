/*
 * Clips the normal ImageView drawing to a circle or round rectangle, then strokes the same path as
 * a border. The attributes are read once in the constructor; the two setters redraw.
 */
package com.norvatix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norvatix.app.R;

/**
 * An ImageView drawn as a circle (type 0) or a rectangle with round corners of round_radius
 * (type 1), with an optional border of border_width and border_color.
 */
public class CircleImageView extends ImageView {

	private static final int TYPE_CIRCLE = 0;

	private int type = TYPE_CIRCLE;
	private int borderWidth;
	private int borderColor = 0xFFFFFFFF;
	private float roundRadius;
	private final Path clip = new Path();
	private final RectF bounds = new RectF();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
			borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
			borderColor = a.getColor(R.styleable.CircleImageView_border_color, borderColor);
			roundRadius = a.getDimension(R.styleable.CircleImageView_round_radius, 0);
			// Any type value other than 0 draws the round rectangle.
			type = a.getInt(R.styleable.CircleImageView_type, TYPE_CIRCLE);
			a.recycle();
		}
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		invalidate();
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Insetting by half the border keeps the stroke inside the view: borderWidth 4 on a
		// 100×100 view gives bounds 2..98 and a circle of radius 48 around 50,50, whose stroke
		// reaches out to radius 50.
		float inset = borderWidth / 2f;
		bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		clip.reset();
		if (type == TYPE_CIRCLE) {
			clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(bounds.width(), bounds.height()) / 2f,
					Path.Direction.CW);
		} else {
			clip.addRoundRect(bounds, roundRadius, roundRadius, Path.Direction.CW);
		}
		// The clip is undone before the border is drawn, so the outer half of the stroke is not
		// cut off.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
		// With width 0 no border is drawn, whatever the colour.
		if (borderWidth > 0) {
			borderPaint.setStrokeWidth(borderWidth);
			borderPaint.setColor(borderColor);
			canvas.drawPath(clip, borderPaint);
		}
	}
}
