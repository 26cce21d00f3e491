package com.norvatix.app.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns emoji texts such as "[smile]" into their pictures. The emojis are listed in the asset
 * file "emoji", one "drawable_name,[text]" a line, and are offered in pages of PAGE_SIZE.
 */
public class FaceConversionUtil {

	private static final String EMOJI_FILE = "emoji";
	private static final int PAGE_SIZE = 20;
	private static final Pattern EMOJI_TEXT = Pattern.compile("\\[[^\\[\\]]+\\]");

	private static FaceConversionUtil instance;

	/** The emojis, a list for each page. */
	public List<List<ChatEmoji>> emojiLists = new ArrayList<List<ChatEmoji>>();
	private final Map<String, Integer> emojiMap = new HashMap<String, Integer>();

	public static synchronized FaceConversionUtil getInstace() {
		if (instance == null) {
			instance = new FaceConversionUtil();
		}
		return instance;
	}

	/**
	 * Reads the emoji list, once; emojis whose drawable is missing are left out.
	 */
	public synchronized void getFileText(Context context) {
		if (!emojiMap.isEmpty()) {
			return;
		}
		List<ChatEmoji> page = new ArrayList<ChatEmoji>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(EMOJI_FILE), "utf-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] parts = line.trim().split(",", 2);
				if (parts.length < 2) {
					continue;
				}
				int resId = context.getResources().getIdentifier(parts[0], "drawable", context.getPackageName());
				if (resId == 0) {
					continue;
				}
				emojiMap.put(parts[1], resId);
				page.add(new ChatEmoji(resId, parts[1]));
				if (page.size() == PAGE_SIZE) {
					emojiLists.add(page);
					page = new ArrayList<ChatEmoji>();
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!page.isEmpty()) {
			emojiLists.add(page);
		}
	}

	/**
	 * The text with each known emoji text shown as its picture.
	 */
	public SpannableString getExpressionString(Context context, String text) {
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		Matcher matcher = EMOJI_TEXT.matcher(spannable);
		while (matcher.find()) {
			Integer resId = emojiMap.get(matcher.group());
			if (resId != null) {
				spannable.setSpan(imageSpan(context, resId), matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	/**
	 * An emoji's text shown as its picture, to append to an input.
	 */
	public SpannableString addFace(Context context, int imgId, String character) {
		SpannableString spannable = new SpannableString(character);
		spannable.setSpan(imageSpan(context, imgId), 0, character.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	@SuppressWarnings("deprecation")
	private static ImageSpan imageSpan(Context context, int resId) {
		Drawable drawable = context.getResources().getDrawable(resId);
		int size = (int) (context.getResources().getDisplayMetrics().density * 20);
		drawable.setBounds(0, 0, size, size);
		return new ImageSpan(drawable);
	}
}
