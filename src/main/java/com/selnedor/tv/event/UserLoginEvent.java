/*
 * Marker class with no fields; the type itself is the message.
 */
package com.selnedor.tv.event;

public class UserLoginEvent {

	/*
	 * 用户登录事件，登录后应该请求相关数据并进行显示
	 */
}
