/*
 * Field-less marker. HomeFragment.onEvent handles it by rebuilding its tabs.
 */
package com.selnedor.tv.event;

public class GameTypeChangeEvent {

	/*
	 * 游戏比赛切换消息，发现游戏比赛变化，应该重新请求数据
	 */
}
