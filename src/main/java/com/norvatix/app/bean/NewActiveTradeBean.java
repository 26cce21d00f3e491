/*
 * Represents one trade record, and the static parse turns a fastjson array into a list of them,
 * one bean per element in array order. Each bean's fields come from the element's keys ID, UID,
 * IsGive, Prize, CreateTime, GiveTime, Price and CardInfo.
 */
package com.norvatix.app.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvatix.app.core.AppException;

import java.util.ArrayList;
import java.util.List;

public class NewActiveTradeBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	private int id=0;
	private int uid=0;
	private boolean isGive=false;
	private String prize=null;
	private String createTime=null;
	private String giveTime=null;
	private int price = 0;
	private String cardInfo = null;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public boolean isGive() {
		return isGive;
	}
	public void setGive(boolean isGive) {
		this.isGive = isGive;
	}
	public String getPrize() {
		return prize;
	}
	public void setPrize(String prize) {
		this.prize = prize;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getGiveTime() {
		return giveTime;
	}
	public void setGiveTime(String giveTime) {
		this.giveTime = giveTime;
	}

	/**
	 * An empty array returns an empty list; a null array or a missing IsGive throws, the stack
	 * trace is printed and the failure is rethrown as AppException.json, so no partial list is
	 * returned.
	 */
	public static List<NewActiveTradeBean> parse(JSONArray jsonArray) throws AppException {
		try {
			List<NewActiveTradeBean> list = new ArrayList<NewActiveTradeBean>();
			for(int i = 0; i < jsonArray.size(); i++) {
				NewActiveTradeBean bean = new NewActiveTradeBean();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// getIntValue gives 0 for an absent ID, UID or Price, while getString leaves
				// absent text fields null.
				bean.id=jsonObject.getIntValue("ID");
				bean.uid=jsonObject.getIntValue("UID");
				bean.isGive=(jsonObject.getInteger("IsGive")==0)?true:false;
				bean.prize=jsonObject.getString("Prize");
				bean.createTime=jsonObject.getString("CreateTime");
				bean.giveTime=jsonObject.getString("GiveTime");
				// Price and CardInfo go through their setters instead of direct field writes; the
				// effect is the same, since those setters only assign.
				bean.setPrice(jsonObject.getIntValue("Price"));
				bean.setCardInfo(jsonObject.getString("CardInfo"));
				list.add(bean);
			}
			return list;
		} catch(Exception e) {
			e.printStackTrace();
			throw AppException.json(e);
		}		
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public String getCardInfo() {
		return cardInfo;
	}
	public void setCardInfo(String cardInfo) {
		this.cardInfo = cardInfo;
	}

}
