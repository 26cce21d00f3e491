/*
 * Marker class with no fields; the type itself is the message.
 */
package com.selnedor.tv.event;

public class VideoDownloadedEvent {

	/*
	 * 视频下载完成事件，用于刷新下载列表
	 */
}
