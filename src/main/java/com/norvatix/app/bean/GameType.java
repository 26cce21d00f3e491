/*
 * Describes a game category entry with a code, name, icon, sort index and follow flag. It also
 * provides factories for three special entries: recommend, my channel and tip. The isRecommend,
 * isMyChannel and isTip checks compare gtype with the same private codes the factories assign, so
 * changing a code here changes both sides together.
 */
package com.norvatix.app.bean;

/**
 * 游戏频道分类
 */
public class GameType extends BaseBean {

	private static final String TYPE_CODE_RECOMMEND = "0";
	private static final String TYPE_CODE_CHANNEL = "channel";// 我的频道
	private static final String TYPE_CODE_TIP = "-1";// 提示语
	private String gtype; // 游戏分类编号
	private String name; // 游戏分类名称
	private String img; // 游戏分类图标
	private int index; // 排序号
	/**
	 * New entries start as followed; only setIsFav turns this off.
	 */
	private boolean isFav = true; // 是否关注

	public String getGtype() {
		return gtype;
	}

	public void setGtype(String gtype) {
		this.gtype = gtype;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isFav() {
		return isFav;
	}

	public void setIsFav(boolean isFav) {
		this.isFav = isFav;
	}

	/**
	 * 创建推荐游戏类型
	 */
	public static GameType createRecommend() {
		GameType recommend = new GameType();
		recommend.setGtype(TYPE_CODE_RECOMMEND);
		recommend.setName("推荐");
		recommend.setImg("mine_favorites");
		// Recommend and my-channel entries both get index -1 and isFav true; they differ only in
		// code, name and icon name.
		recommend.setIndex(-1);
		recommend.setIsFav(true);
		return recommend;
	}

	/**
	 * 创建我的频道
	 */
	public static GameType createChannel() {
		GameType channel = new GameType();
		channel.setGtype(TYPE_CODE_CHANNEL);
		channel.setName("我的频道");
		channel.setImg("mine_subscribe");
		channel.setIndex(-1);
		channel.setIsFav(true);
		return channel;
	}

	/**
	 * 创建游戏类型提示
	 */
	public static GameType createTip() {
		GameType tip = new GameType();
		tip.setGtype(TYPE_CODE_TIP);
		// Only the code is set: name and img stay null and index stays 0, while isFav keeps its
		// default of true.
		return tip;
	}

	/**
	 * 判断游戏类型是否为我的频道
	 */
	public boolean isMyChannel() {
		// The null check makes an entry without a code answer false instead of throwing; the other
		// two checks work the same way.
		return this.gtype != null && this.gtype.equals(TYPE_CODE_CHANNEL);
	}

	/**
	 * 判断游戏类型是否为推荐
	 */
	public boolean isRecommend() {
		return this.gtype != null && this.gtype.equals(TYPE_CODE_RECOMMEND);
	}

	/**
	 * 判断游戏类型是否为提示语
	 */
	public boolean isTip() {
		return this.gtype != null && this.gtype.equals(TYPE_CODE_TIP);
	}
}
