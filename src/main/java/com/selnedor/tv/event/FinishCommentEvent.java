/*
 * Marker type with no data; only its class matters to subscribers.
 */
package com.selnedor.tv.event;

public class FinishCommentEvent {

	/*
	 * 任意一条视频评论成功后，发送此消息
	 */
}
