/*
 * Defines bit-flag values for danmaku positions, adds them into a mask with every position on,
 * tests one flag against a mask, and picks one color string at random from a fixed table.
 */
package com.selnedor.tv.utils;

import java.util.Random;

/**
 * 弹幕相关的辅助类
 */
public class DanmakuHelper {

    /**
     * 弹幕所在位置的枚举类型
     */
    public enum DanmakuPosition {
        /**
         * Each value is a distinct power of two, so any set of positions fits in one int and no
         * two flags share a bit.
         */
        TOP(1), BOTTOM(2), RTL(4), COLORFUL(8);

        private int value;

        public int getValue() {
            return value;
        }

        DanmakuPosition(int value) {
            this.value = value;
        }
    }

    /**
     * 获取弹幕所有位置的值
     */
    public static int getAllPositionValue() {
        // 1 + 2 + 4 + 8 = 15. Adding the flags gives the same result as OR-ing them only because
        // no two flags share a bit.
        return DanmakuPosition.TOP.getValue()
                + DanmakuPosition.BOTTOM.getValue()
                + DanmakuPosition.RTL.getValue()
                + DanmakuPosition.COLORFUL.getValue();
    }

    /**
     * 弹幕所在的位置是否被启用
     */
    public static boolean isPositionEnabled(int targetPosition, int allPosition) {
        // Bitwise test against the mask. With mask 5 (TOP and RTL), TOP gives 5 & 1 = 1, which is
        // true, and BOTTOM gives 5 & 2 = 0, which is false.
        return (allPosition & targetPosition) > 0;
    }

    private static final String[] danmakuColors = {
            "249033054",
            "255064129",
            "255152000",
            "255193007",
            "255235059",
            "238255065",
            "118255003",
            "044221090",
            "029233182",
            "007211237",
            "003169244",
            "102132255",
            "124077255",
            "209081246"
    };

    /**
     * A new Random is built on every call, and nextInt(length) picks an index from 0 to length -
     * 1, so any entry of the table can be returned.
     */
    public static String getRandomDanmakuColor() {
        return danmakuColors[new Random().nextInt(danmakuColors.length)];
    }
}
