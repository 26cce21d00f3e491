/*
 * Marker class with no fields; the type itself is the message.
 */
package com.selnedor.tv.event;

public class UserLogoutEvent {

	/*
	 * 用于注销事件，登出后应该清空相关数据和界面显示
	 */
}
