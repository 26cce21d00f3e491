/*
 * Marker class with no fields; the type itself is the message.
 */
package com.selnedor.tv.event;

public class VideoDownloadingEvent {

	/*
	 * 视频下载中事件，用于刷新下载列表
	 */
}
