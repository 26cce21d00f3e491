/*
 * Collects the page names for the app's in-app H5 screens: the quiz list and detail, news, race
 * rules and results, a set of Dota2 pages and the follow pages. Most entries are bare file names
 * with no scheme or directory, so a base path has to be joined to them to form an address.
 */
package com.norvatix.app.common;

/**
 * The two Dota2 authorization entries are full URLs ending in '?', ready for a query string to be
 * appended.
 */
public class H5URLs {

    /**
     * sid竞猜
     */
    public static final String H5_QUIZ_INDEX = "index.html";
    /**
     * sid竞猜详情
     */
    public static final String H5_QUIZ_DETAIL = "detail.html";
    /**
     * 看点
     */
    public static final String H5_NEWS_DETAIL = "information.html";
    /**
     * 规则
     */
    public static final String H5_RACE_RULE = "rule.html";
    /**
     * 结果
     */
    public static final String H5_RACE_RESULT = "result.html";
    /**
     * Dota2 Home
     */
    public static final String H5_DOTA2_SUMMARY = "dota2_index.html";
    /**
     * Dota2 战绩详情
     */
    public static final String H5_DOTA2_RECORD = "dota2_record.html";
    /**
     * Dota2 成就
     */
    public static final String H5_DOTA2_ACHIEVE = "dota2_achieve.html";
    /**
     * Dota2 图表
     */
    public static final String H5_DOTA2_CHART = "dota2_chart.html";
    /**
     * Dota2 授权
     */
    public static final String H5_DOTA2_AUTH = "http://oauth.example/steam/login?";
    /**
     * Dota2 授权回调
     */
    public static final String H5_DOTA2_AUTH_CALLBACK = "http://oauth.example/steam/close?";
    /**
     * 关注广场
     */
    public static final String H5_FOLLOW_SQUARE = "topic.html";
    /**
     * 关注
     */
    public static final String H5_FOLLOW_FOLLOW = "topic_like.html";

}
