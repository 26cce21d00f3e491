// Stand-in for ShareSDK's WeChat error: the WeChat client cannot post to moments.
package cn.sharesdk.wechat.utils;

public class WechatTimelineNotSupportedException extends Exception {
}
