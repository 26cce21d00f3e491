package com.welvivio.app.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.norvatix.app.R;

/**
 * The drawable an HTML image gets at once from JGHtmlImageGetter: it takes the screen-wide box the
 * getter fits pictures into and draws the default picture there until the getter sets the
 * downloaded one.
 */
public class URLDrawable extends BitmapDrawable {

	Drawable drawable;

	@SuppressWarnings("deprecation")
	public URLDrawable(Context context) {
		int width = context.getResources().getDisplayMetrics().widthPixels;
		setBounds(0, 0, width, width * 3 / 4);
		drawable = context.getResources().getDrawable(R.drawable.blog_default_img);
		drawable.setBounds(getBounds());
	}

	@Override
	public void draw(Canvas canvas) {
		drawable.draw(canvas);
	}
}
