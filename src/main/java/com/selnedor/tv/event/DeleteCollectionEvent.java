/*
 * Marker class with no fields; subscribers react to its type alone.
 */
package com.selnedor.tv.event;

public class DeleteCollectionEvent {

	/*
	 * 没需要传递的参数的删除收藏事件，主要用于收藏列表刷新
	 */
}
