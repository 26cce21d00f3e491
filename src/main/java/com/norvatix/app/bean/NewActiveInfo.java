/*
 * Collects what the invitation activity shows: a top image, description and prize image urls, plus
 * the invite count, the invited users as RefereeUser objects and the isOld flag. All are plain
 * fields with getters and setters, with no parsing in this class.
 */
package com.norvatix.app.bean;

import java.util.List;

/**
 * 邀请活动: the activity's pictures and text, the users the current user invited, and whether the
 * user is an old user (isOld 1).
 */
public class NewActiveInfo extends BaseBean {

	private static final long serialVersionUID = 1L;

	private String topImage;
	private String desc;
	private List<String> prizeImage;
	/**
	 * inviteCount is separate from inviteUser, so the count is not derived from the list's size
	 * and the two can differ.
	 */
	private int inviteCount;
	/**
	 * Uses RefereeUser, not NewActiveRefereeUser, although both hold the same id, logo and nick.
	 */
	private List<RefereeUser> inviteUser;
	private int isOld;

	public String getTopImage() {
		return topImage;
	}

	public void setTopImage(String topImage) {
		this.topImage = topImage;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public List<String> getPrizeImage() {
		return prizeImage;
	}

	public void setPrizeImage(List<String> prizeImage) {
		this.prizeImage = prizeImage;
	}

	public int getInviteCount() {
		return inviteCount;
	}

	public void setInviteCount(int inviteCount) {
		this.inviteCount = inviteCount;
	}

	public List<RefereeUser> getInviteUser() {
		return inviteUser;
	}

	public void setInviteUser(List<RefereeUser> inviteUser) {
		this.inviteUser = inviteUser;
	}

	public int getIsOld() {
		return isOld;
	}

	public void setIsOld(int isOld) {
		this.isOld = isOld;
	}
}
