/*
 * Marker class with no fields; the type itself is the message.
 */
package com.selnedor.tv.event;

public class UserRefreshEvent {
	
	/*
	 * 收到用户信息刷新事件，应该重新请求相关数据
	 */
}
