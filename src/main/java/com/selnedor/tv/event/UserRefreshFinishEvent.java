/*
 * Marker class with no fields; the type itself is the message.
 */
package com.selnedor.tv.event;

public class UserRefreshFinishEvent {
	
	/*
	 * 用户信息刷新完毕事件，点击刷新后图显示刷新动画，直到用户信息刷新完毕，或者相关数据完成更新
	 */
}
