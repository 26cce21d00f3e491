/*
 * Represents a video poster built by parse from a fastjson object; afterwards only the
 * subscription flag can change, through setIssub, while the other fields are read-only. parse
 * copies each key into its field, leaving tag null when the array is absent.
 */
package com.norvatix.app.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 主播 (a video poster): issub 1 when the user subscribes.
 */
public class Host extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String logoUrl;
	private List<String> tag;
	private int account;
	private int subnumber;
	private int issub;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public List<String> getTag() {
		return tag;
	}

	public int getAccount() {
		return account;
	}

	public int getSubnumber() {
		return subnumber;
	}

	public int getIssub() {
		return issub;
	}

	public void setIssub(int issub) {
		this.issub = issub;
	}

	/**
	 * Reads "id", "name", "logo", "tag" (a list of words), "account", "subnumber" and "issub".
	 */
	public static Host parse(JSONObject obj) {
		Host host = new Host();
		// getIntValue returns 0 for a missing key, so absent id, account, subnumber or issub read
		// as 0 rather than failing.
		host.id = obj.getIntValue("id");
		host.name = obj.getString("name");
		host.logoUrl = obj.getString("logo");
		JSONArray tag = obj.getJSONArray("tag");
		// A missing "tag" key leaves the list null instead of empty, so callers must check before
		// iterating.
		host.tag = tag == null ? null : tag.toJavaList(String.class);
		host.account = obj.getIntValue("account");
		host.subnumber = obj.getIntValue("subnumber");
		host.issub = obj.getIntValue("issub");
		return host;
	}
}
