package com.selnedor.tv.utils;

/**
 * 视频清晰度
 */
public class ResolutionUtils {
    
    /**
     * Lookups scan the constants in declaration order. An unknown key gives "".
     */
    public static String getValueByKey(int key) {
        for (Resolution resolution : Resolution.values()) {
            if (resolution.getKey() == key) {
                return resolution.getValue();
            }
        }
        return "";
    }

    public static String getFullLabelByKey(int key) {
        for (Resolution resolution : Resolution.values()) {
            if (resolution.getKey() == key) {
                return resolution.getFullLabel();
            }
        }
        return "";
    }

    public static String getShortLabelByKey(int key) {
        for (Resolution resolution : Resolution.values()) {
            if (resolution.getKey() == key) {
                return resolution.getShortLabel();
            }
        }
        return "";
    }

    /**
     * The value for the key, as the video url request's format parameter takes it.
     */
    public static String formatResolution(int key) {
        return getValueByKey(key);
    }

    /**
     * Matches the value case-sensitively. No match, including null, gives -1, which is never a
     * real key.
     */
    public static int getKeyByValue(String value) {
        for (Resolution resolution : Resolution.values()) {
            if (resolution.getValue().equals(value)) {
                return resolution.getKey();
            }
        }
        return -1;
    }

    /**
     * An unknown or null value gives "".
     */
    public static String getFullLabelByValue(String value) {
        for (Resolution resolution : Resolution.values()) {
            if (resolution.getValue().equals(value)) {
                return resolution.getFullLabel();
            }
        }
        return "";
    }

    public static String getShortLabelByValue(String value) {
        for (Resolution resolution : Resolution.values()) {
            if (resolution.getValue().equals(value)) {
                return resolution.getShortLabel();
            }
        }
        return "";
    }

    /**
     * 分辨率的键值与标签的枚举
     */
    public enum Resolution {
        /**
         * Among 0 to 2 a lower key means higher definition: 0 is 720P and 2 is 270P. BLUE, the
         * main app's 1080P, takes key 3. value is the lowercase name matched by the ByValue
         * lookups.
         */
        SUPER(0, "super", "超清 720P", "超清"),
        HIGH(1, "high", "高清 360P", "高清"),
        NORMAL(2, "normal", "标清 270P", "标清"),
        BLUE(3, "blue", "蓝光 1080P", "蓝光");
        
        private int key;
        private String value;
        private String fullLabel;
        private String shortLabel;

        Resolution(int key, String value, String fullLabel, String shortLabel) {
            this.key = key;
            this.value = value;
            this.fullLabel = fullLabel;
            this.shortLabel = shortLabel;
        }
        
        public int getKey() {
            return key;
        }
        
        public String getValue() {
            return value;
        }

        public String getFullLabel() {
            return fullLabel;
        }

        public String getShortLabel() {
            return shortLabel;
        }
    }
}
