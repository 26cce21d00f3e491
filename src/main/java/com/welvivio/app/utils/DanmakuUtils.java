/*
 * Treats danmaku positions as bit flags that can be combined into one int and tested, and picks a
 * random color string from a fixed table.
 */
package com.welvivio.app.utils;

import java.util.Random;

public class DanmakuUtils {
	
	public enum DanmakuPosition {
		/**
		 * Each value is a distinct bit, so summing them equals OR-ing them: 1+2+4+8 gives 15, with
		 * every position on.
		 */
		TOP(1), BOTTOM(2), RTL(4), COLORFUL(8);
		private int value;
		public int getValue() {
			return value;
		}
		private DanmakuPosition(int value) {
			this.value = value;
		}
	}
	
	private static final String[] danmakuColors = new String[] { "249033054", "255064129", "255152000", "255193007", 
		"255235059", "238255065", "118255003", "044221090", "029233182", "007211237", "003169244", "102132255", "124077255", "209081246" };
	
	public static int getAllPositionValue() {
		return DanmakuPosition.TOP.value + DanmakuPosition.BOTTOM.value + DanmakuPosition.RTL.value + DanmakuPosition.COLORFUL.value;
	}
	
	public static boolean isPositionEnabled(int position, int allPosition) {
		// Tests one bit, e.g. allPosition 5 (TOP and RTL) with BOTTOM (2) gives 5 & 2 = 0, so
		// false.
		return (allPosition & position) > 0;
	}
	
	public static String getRandomDanmakuColor() {
		// Each of the 14 entries is equally likely, and a new Random is made on every call.
		return danmakuColors[new Random().nextInt(danmakuColors.length)];
	}
}
