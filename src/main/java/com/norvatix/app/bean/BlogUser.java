package com.norvatix.app.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * The blog account that goes with the logged-in user.
 */
public class BlogUser extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int uid;
	private String nick;
	private String portrait;
	private String token;
	private String ctype;

	public int getUid() {
		return uid;
	}

	public String getNick() {
		return nick;
	}

	public String getPortrait() {
		return portrait;
	}

	public String getToken() {
		return token;
	}

	public String getCtype() {
		return ctype;
	}

	public void setCtype(String ctype) {
		this.ctype = ctype;
	}

	/**
	 * Reads "uid", "nick", "portrait", "token" and "ctype" (the game types the user follows in
	 * the blog, e.g. "2|4"); null when the answer has no uid or "valid" is
	 * present and not 0.
	 */
	public static BlogUser parse(String json) {
		JSONObject obj = JSON.parseObject(json);
		if (obj == null || !obj.containsKey("uid") || obj.getIntValue("valid") != 0) {
			return null;
		}
		BlogUser user = new BlogUser();
		user.uid = obj.getIntValue("uid");
		user.nick = obj.getString("nick");
		user.portrait = obj.getString("portrait");
		user.token = obj.getString("token");
		user.ctype = obj.getString("ctype") == null ? "" : obj.getString("ctype");
		return user;
	}
}
