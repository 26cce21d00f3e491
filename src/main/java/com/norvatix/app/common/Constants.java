/*
 * Holds WeChat open-platform and merchant payment credentials as public static string constants,
 * which other code reads directly with no loading or checks.
 */
package com.norvatix.app.common;

public class Constants {
    /** 微信 */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";// 微信开放平台审核通过的应用APPID
    public static final String APP_SECRET = "";
    public static final String APP_KEY = "";
    public static final String PARTNER_ID = "";// 商户号
    public static final String PARTNER_KEY = "";// 商户API密钥，制定路径：https://pay.weixin.qq.com/index.php/account/api_cert
}
