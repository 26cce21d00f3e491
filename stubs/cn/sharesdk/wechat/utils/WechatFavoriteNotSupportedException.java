// Stand-in for ShareSDK's WeChat error: the WeChat client cannot keep favourites.
package cn.sharesdk.wechat.utils;

public class WechatFavoriteNotSupportedException extends Exception {
}
