/*
 * Field-less marker event; posting an instance is the whole signal.
 */
package com.selnedor.tv.event;

public class FinishBetEvent {
	
	/*
	 * 对任意一场直播竞猜完成，发送此消息
	 */
}
