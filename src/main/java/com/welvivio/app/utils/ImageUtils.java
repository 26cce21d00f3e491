package com.welvivio.app.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.core.AppContext;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Image helpers shared by both programs: network images, skin images and colours, level badges,
 * thumbnails and blur.
 */
public class ImageUtils {

	private static final int THUMBNAIL_SIZE = 200;

	/** Each skin-coloured view's own text colours, kept to go back to on the default skin. */
	private static final Map<TextView, ColorStateList> DEFAULT_COLORS = new WeakHashMap<TextView, ColorStateList>();

	private static final int[] LEVEL_COLORS = {R.color.level1, R.color.level2, R.color.level3,
			R.color.level4, R.color.level5, R.color.level6, R.color.level7};

	public static void setImage(Context context, ImageView imageView, String url) {
		if (!StringUtils.isEmpty(url)) {
			Picasso.with(context).load(StringUtils.toBrowserCode(url)).into(imageView);
		}
	}

	/**
	 * The placeholder shows while loading, and stays when there is no url.
	 */
	public static void setImage(Context context, ImageView imageView, String url, int placeholderResId) {
		if (StringUtils.isEmpty(url)) {
			imageView.setImageResource(placeholderResId);
		} else {
			Picasso.with(context).load(StringUtils.toBrowserCode(url)).placeholder(placeholderResId).into(imageView);
		}
	}

	/**
	 * The current skin's image of that name as the view's background, else the drawable resource
	 * of that name; with neither the view is left as it is.
	 */
	@SuppressWarnings("deprecation")
	public static void setCustomBackground(View view, String name, AppContext appContext) {
		Bitmap skin = skinBitmap(name);
		if (skin != null) {
			view.setBackgroundDrawable(new BitmapDrawable(appContext.getResources(), skin));
		} else {
			int resId = drawableId(appContext, name);
			if (resId != 0) {
				view.setBackgroundResource(resId);
			}
		}
	}

	/**
	 * As setCustomBackground, for the image of an ImageView or ImageButton.
	 */
	public static void setCustomImageView(ImageView imageView, String name, AppContext appContext) {
		Bitmap skin = skinBitmap(name);
		if (skin != null) {
			imageView.setImageBitmap(skin);
		} else {
			int resId = drawableId(appContext, name);
			if (resId != 0) {
				imageView.setImageResource(resId);
			}
		}
	}

	/**
	 * The current skin's colour of that name as the text colour; when the skin has none (the
	 * default skin), the colour the view had before any skin coloured it, its layout's.
	 */
	public static void setSkinColor(TextView textView, String name) {
		Map<String, Integer> colors = AppContext.getColorResource();
		if (!DEFAULT_COLORS.containsKey(textView)) {
			DEFAULT_COLORS.put(textView, textView.getTextColors());
		}
		if (colors != null && colors.get(name) != null) {
			textView.setTextColor(colors.get(name));
		} else {
			textView.setTextColor(DEFAULT_COLORS.get(textView));
		}
	}

	/**
	 * Colours the level badge: levels 1-3 take the first colour, 4-6 the second, and so on up to
	 * the seventh for 19 and above. A level that is not a number counts as 1.
	 */
	public static void setLevelSkin(Context context, TextView textView, String level) {
		setLevelSkin(context, textView, StringUtils.toInt(level, 1));
	}

	public static void setLevelSkin(Context context, TextView textView, int level) {
		int index = Math.min(LEVEL_COLORS.length - 1, Math.max(0, (level - 1) / 3));
		textView.setBackgroundColor(context.getResources().getColor(LEVEL_COLORS[index]));
	}

	/**
	 * The url of an image's thumbnail: the image url with "_thumb" before its extension, e.g.
	 * "a/b.jpg" gives "a/b_thumb.jpg"; "" or null stays as it is.
	 */
	public static String getThumb(String url) {
		if (StringUtils.isEmpty(url)) {
			return url;
		}
		int dot = url.lastIndexOf('.');
		return dot > url.lastIndexOf('/') ? url.substring(0, dot) + "_thumb" + url.substring(dot) : url + "_thumb";
	}

	public static Bitmap getBitmapByFile(File file) {
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	@SuppressWarnings("deprecation")
	public static Drawable bitmap2Drawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	/**
	 * The image file decoded at a reduced sample size, so its longer side is at most about
	 * THUMBNAIL_SIZE pixels; null when it can't be read.
	 */
	public static Bitmap createImageThumbnail(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int longer = Math.max(options.outWidth, options.outHeight);
		options.inSampleSize = Math.max(1, longer / THUMBNAIL_SIZE);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * A box-blurred copy of the bitmap, radius in pixels, scaled to the view when it has a size.
	 */
	public static Bitmap blur(Context context, View view, Bitmap bitmap, float radius) {
		Bitmap source = bitmap;
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			source = Bitmap.createScaledBitmap(bitmap, view.getWidth(), view.getHeight(), true);
		}
		int w = source.getWidth(), h = source.getHeight(), r = Math.max(1, (int) radius);
		int[] pixels = new int[w * h];
		source.getPixels(pixels, 0, w, 0, 0, w, h);
		boxBlur(pixels, w, h, r, 1, w);
		boxBlur(pixels, h, w, r, w, 1);
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, w, 0, 0, w, h);
		return result;
	}

	/**
	 * Averages each pixel with its r neighbours on each side along one axis: lines of length
	 * len, step apart along the line and lineStep apart between lines.
	 */
	private static void boxBlur(int[] pixels, int len, int lines, int r, int step, int lineStep) {
		int[] line = new int[len];
		for (int l = 0; l < lines; l++) {
			for (int i = 0; i < len; i++) {
				line[i] = pixels[l * lineStep + i * step];
			}
			for (int i = 0; i < len; i++) {
				int a = 0, red = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++, n++) {
					int p = line[k];
					a += p >>> 24;
					red += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
				}
				pixels[l * lineStep + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}

	private static Bitmap skinBitmap(String name) {
		Map<String, Bitmap> skin = AppContext.getSkinResource();
		return skin == null ? null : skin.get(name);
	}

	private static int drawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
