/*
 * Groups enums that give app concepts int keys: search types, special top channels, login types,
 * quiz status with its display text, and module, author and content types. Each enum sets its key
 * in the constructor and exposes it through getKey. Only QuizStatus also looks up a value from a
 * key.
 */
package com.selnedor.tv.utils;

/**
 * 用来管理各种枚举
 */
public class EnumUtils {
    /**
     * 分类：视频，新闻，栏目，直播
     */
    public enum SearchType {
        /**
         * The keys run from 1 to 4 in declaration order.
         */
        VIDEO(1), NEWS(2), CHANNEL(3), LIVE(4);
        
        private int key;
        
        public int getKey() {
            return key;
        }
        
        SearchType(int key) {
            this.key = key;
        }
    }
    
    /**
     * 特殊顶级分类类型
     */
    public enum SpecialTopChannelType {
        /**
         * 热门
         */
        HOT(-1),
        
        /**
         * 最新
         */
        LATEST(-2);
        
        private int key;
        
        public int getKey() {
            return key;
        }
        
        SpecialTopChannelType(int key) {
            this.key = key;
        }
    }
    
    /**
     * 登录方式：手机号，QQ，微博，微信
     */
    public enum LoginType {
        MOBILE(1), QQ(2), WEIBO(3), WECHAT(4);
        
        private int key;
        
        public int getKey() {
            return key;
        }
        
        LoginType(int key) {
            this.key = key;
        }
    }
    
    /**
     * 赛事状态
     */
    public enum QuizStatus {
        /**
         * Keys 0 to 2 each pair a status with the Chinese text shown for it.
         */
        READY(0, "正在竞猜中"), START(1, "比赛进行中"), END(2, "比赛已结束");
        
        private int key;
        private String value;
        
        QuizStatus(int key, String value) {
            this.key = key;
            this.value = value;
        }
        
        public int getKey() {
            return key;
        }
        
        public String getValue() {
            return value;
        }
        
        /**
         * Scans the constants in declaration order and returns the text of the first match. An
         * unknown key such as 5 gives an empty string, not null.
         */
        public static String getValueByKey(int key) {
            for (QuizStatus quizStatus : QuizStatus.values()) {
                if (quizStatus.getKey() == key) {
                    return quizStatus.getValue();
                }
            }
            return "";
        }
    }
    
    /**
     * 模块类型：直播、视频、新闻与竞猜
     */
    public enum ModuleType {
        /**
         * The keys are bit flags 1, 2, 4 and 8, so several modules fit in one int: LIVE and NEWS
         * together give 1 | 4 = 5.
         */
        LIVE(1), VIDEO(1 << 1), NEWS(1 << 2), QUIZ(1 << 3);
        
        private int key;
        
        public int getKey() {
            return key;
        }
        
        ModuleType(int key) {
            this.key = key;
        }
    }
    
    /**
     * 作者类型：用户（投稿）和主播
     */
    public enum AuthorType {
        /**
         * Flags 1 and 2; both together give 3.
         */
        CONTRIBUTOR(1), ANCHOR(1 << 1);
        
        private int key;
        
        public int getKey() {
            return key;
        }
        
        AuthorType(int key) {
            this.key = key;
        }
    }
    
    /**
     * 内容类型：视频、新闻和竞猜
     */
    public enum ContentType {
        /**
         * VIDEO and NEWS are 1 and 2, but QUIZ takes 3 rather than 1 << 2 as in ModuleType.
         */
        VIDEO(1), NEWS(1 << 1), QUIZ(3);
        
        private int key;
        
        public int getKey() {
            return key;
        }
        
        ContentType(int key) {
            this.key = key;
        }
    }
}
