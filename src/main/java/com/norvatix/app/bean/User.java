/*
 * Models a signed-in account: identity, contact and token strings, coin and level counters, push
 * and bind flags, and a list of bound SteamUser accounts. The string constants are the JSON keys
 * that parseJson reads when it turns a server response into a User. parseJson fills the fields
 * only when the response has a "valid" key equal to 0; otherwise it returns null without throwing.
 * Any parsing failure is turned into AppException.json. The rest of the class is plain getters and
 * setters with no validation.
 */
package com.norvatix.app.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvatix.app.core.AppException;

import java.math.BigDecimal;
import java.util.List;

/**
 * 用户实体类
 * 
 */
public class User extends BaseBean {

	/**
	 * These are values for the type field, which parseJson copies from the user_type key.
	 */
	public static final int USERTYPE_LOCAL = 0;
	public static final int USERTYPE_QQ = 1;

	public static final String USER_ID = "user_id";
	public static final String USER_NAME = "user_name";
	public static final String USER_PASSWORD = "user_password";
	public static final String USER_GENDER = "user_gender";
	public static final String USER_EMAIL = "user_email";
	public static final String USER_TOKEN = "user_token";
	public static final String USER_PORTRAIT = "user_portrait";
	public static final String USER_GOLD = "user_gold";
	public static final String USER_VIP = "user_vip";
	public static final String USER_CHECKIN = "user_checkin";
	public static final String USER_LOTTERY = "user_lottery";
	public static final String USER_TYPE = "user_type";
	public static final String USER_SUBSCRIBE = "user_subscribe";
	public static final String USER_COLLECT = "user_collect";
	public static final String USER_ISPUSH = "ispush";

	public static final String USER_LEVEL = "level";
	public static final String USER_SCORE = "blogscore";
	public static final String USER_LEVELNAME = "bloglevel";

	public static final String USER_MOBILE = "user_mobile";

	/**
	 * This is the response status key; parseJson treats only the value 0 as success.
	 */
	public static final String RESULT_CODE = "valid";

	private static final long serialVersionUID = -3985442990611994610L;

	private int userId;
	private String userName;
	private String password;
	private String gender;
	private String email;
	private String token;
	private String portrait;
	private int gold;
	private int vip;
	private int checkin;
	private int lottery;
	/**
	 * This is held as a BigDecimal and filled from the user_newjggold key, which has no constant
	 * here, so fractional amounts survive parsing exactly.
	 */
	private BigDecimal jggold;
	private int subscribe;
	private int collection;

	/**
	 * level comes from the "level" key as an int, while score and levelname come from blogscore
	 * and bloglevel as strings.
	 */
	private int level;
	private String score;
	private String levelname;
	private String mobile;

	/**
	 * This keeps the raw int from the ispush key rather than a boolean.
	 */
	private int ispush;

	// 用户注册类型,0-本地注册，1-qq用户
	private int type;

	/**
	 * This is null until parseJson or setDota2Bind supplies a list.
	 */
	private List<SteamUser> dota2Bind;

	// 其他平台账号信息
	private boolean isBindMobile = false;
	private boolean isBindQQ =false;
	private boolean isBindWB =false;
	private boolean isBindWX =false;
	
	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}
	
	public BigDecimal getJggold() {
		return jggold;
	}

	public void setJggold(BigDecimal jggold) {
		this.jggold = jggold;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public int getCheckin() {
		return checkin;
	}

	public void setCheckin(int checkin) {
		this.checkin = checkin;
	}

	public int getLottery() {
		return lottery;
	}

	public void setLottery(int lottery) {
		this.lottery = lottery;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<SteamUser> getDota2Bind() {
		return dota2Bind;
	}

	public void setDota2Bind(List<SteamUser> dota2Bind) {
		this.dota2Bind = dota2Bind;
	}

	@Override
	public String toString() {
		return "User [userId=" + userId + ", userName=" + userName
				+ ", password=" + password + ", gender=" + gender + ", email="
				+ email + ", token=" + token + ", portrait=" + portrait
				+ ", gold=" + gold + ", vip=" + vip + ", checkin=" + checkin
				+ ", lottery=" + lottery + ", type=" + type + ",mobile="
				+ mobile +"]";
	}

	/**
	 * Returns null, not an exception, when valid is absent or non-zero; for example, a response
	 * with valid set to 1 gives null. Missing int keys read as 0, missing booleans as false and
	 * missing strings as null.
	 */
	public static User parseJson(String json) throws AppException {
		User user = null;
		try {
			// An unparsable string makes fastjson throw. The catch below prints the stack trace
			// and then rethrows the error through AppException.json.
			JSONObject obj = JSON.parseObject(json);
			if (obj.containsKey(RESULT_CODE)
					&& obj.getIntValue(RESULT_CODE) == 0) {
				user = new User();
				user.setUserId(obj.getIntValue(USER_ID));
				user.setUserName(obj.getString(USER_NAME));
				user.setEmail(obj.getString(USER_EMAIL));
				user.setGender(obj.getString(USER_GENDER));
				user.setToken(obj.getString(USER_TOKEN));
				user.setPortrait(obj.getString(USER_PORTRAIT));
				user.setGold(obj.getIntValue(USER_GOLD));
				user.setJggold(obj.getBigDecimal("user_newjggold"));
				user.setVip(obj.getIntValue(USER_VIP));
				user.setCheckin(obj.getIntValue(USER_CHECKIN));
				user.setLottery(obj.getIntValue(USER_LOTTERY));
				user.setType(obj.getIntValue(USER_TYPE));
				user.setCollection(obj.getIntValue(USER_SUBSCRIBE));
				user.setSubscribe(obj.getIntValue(USER_COLLECT));
				user.setIspush(obj.getIntValue(USER_ISPUSH));
				user.setLevel(obj.getIntValue(USER_LEVEL));
				user.setScore(obj.getString(USER_SCORE));
				user.setLevelname(obj.getString(USER_LEVELNAME));
				user.setMobile(obj.getString(USER_MOBILE));
				
				// The four bind flags are read as booleans, and getBooleanValue gives false for a
				// missing key, which matches the fields' defaults.
				user.setBindMobile(obj.getBooleanValue("bindmobile"));
				user.setBindQQ(obj.getBooleanValue("bindqq"));
				user.setBindWB(obj.getBooleanValue("bindwb"));
				user.setBindWX(obj.getBooleanValue("bindwx"));
				// Dota2Bind is first read as a string and then parsed again into SteamUser
				// objects, so the response must carry it as a JSON array.
				user.setDota2Bind(JSONArray.parseArray(obj.getString("Dota2Bind"), SteamUser.class));
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw AppException.json(e);
		}
		return user;
	}

	public int getSubscribe() {
		return subscribe;
	}

	public void setSubscribe(int subscribe) {
		this.subscribe = subscribe;
	}

	public int getCollection() {
		return collection;
	}

	public void setCollection(int collection) {
		this.collection = collection;
	}

	public int getIspush() {
		return ispush;
	}

	public void setIspush(int ispush) {
		this.ispush = ispush;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getLevelname() {
		return levelname;
	}

	public void setLevelname(String levelname) {
		this.levelname = levelname;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}





	public boolean isBindMobile() {
		return isBindMobile;
	}

	public void setBindMobile(boolean isBindMobile) {
		this.isBindMobile = isBindMobile;
	}

	public boolean isBindQQ() {
		return isBindQQ;
	}

	public void setBindQQ(boolean isBindQQ) {
		this.isBindQQ = isBindQQ;
	}

	public boolean isBindWB() {
		return isBindWB;
	}

	public void setBindWB(boolean isBindWB) {
		this.isBindWB = isBindWB;
	}

	public boolean isBindWX() {
		return isBindWX;
	}

	public void setBindWX(boolean isBindWX) {
		this.isBindWX = isBindWX;
	}

}
