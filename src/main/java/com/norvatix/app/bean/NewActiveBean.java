/*
 * Holds one server response object that the static parse builds from a fastjson object. parse
 * reads TopImage, ReferenceCode, Desc, the PrizeImage string array, InviteCount, the InviteUser
 * array and IsOld, and any exception during that read is rethrown as AppException.json.
 */
package com.norvatix.app.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvatix.app.core.AppException;

import java.util.ArrayList;
import java.util.List;

public class NewActiveBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	
	private String topImage=null;
	private int referenceCode=0;
	private String desc=null;
	/**
	 * Null until parse fills it; the getter returns this list itself, so callers share it with the
	 * bean.
	 */
	private List<String> prizeImages=null;
	private int inviteCount=0;
	private List<NewActiveRefereeUser> refereeUsers=null;
	private boolean isOld=false;

	public String getTopImage() {
		return topImage;
	}
	public void setTopImage(String topImage) {
		this.topImage = topImage;
	}
	public int getReferenceCode() {
		return referenceCode;
	}
	public void setReferenceCode(int referenceCode) {
		this.referenceCode = referenceCode;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public List<String> getPrizeImage() {
		return prizeImages;
	}
	public void setPrizeImage(List<String> prizeImage) {
		this.prizeImages = prizeImage;
	}
	public int getInviteCount() {
		return inviteCount;
	}
	public void setInviteCount(int inviteCount) {
		this.inviteCount = inviteCount;
	}
	public List<NewActiveRefereeUser> getRefereeUser() {
		return refereeUsers;
	}
	public void setRefereeUser(List<NewActiveRefereeUser> refereeUser) {
		this.refereeUsers = refereeUser;
	}
	
	/**
	 * getIntValue yields 0 for absent number keys, but a missing PrizeImage or InviteUser array,
	 * or a missing IsOld, throws during the read and surfaces as AppException; empty arrays give
	 * empty lists.
	 */
	public static NewActiveBean parse(JSONObject jsonObject) throws AppException {
		try {
			NewActiveBean bean = new NewActiveBean();
			bean.topImage = jsonObject.getString("TopImage");
			bean.referenceCode=jsonObject.getIntValue("ReferenceCode");
			bean.desc =jsonObject.getString("Desc");
			JSONArray prizeImageJsonArray=jsonObject.getJSONArray("PrizeImage");
			bean.prizeImages=new ArrayList<String>();
			for(int i = 0; i < prizeImageJsonArray.size(); i++) {	
				bean.prizeImages.add(prizeImageJsonArray.getString(i));
			}
			bean.inviteCount = jsonObject.getIntValue("InviteCount");
			JSONArray refereeUsersJsonArray = jsonObject.getJSONArray("InviteUser");
			bean.refereeUsers = new ArrayList<NewActiveRefereeUser>();
			for(int i = 0; i < refereeUsersJsonArray.size(); i++) {
				JSONObject jsonObjectTemp = refereeUsersJsonArray.getJSONObject(i);
				// Each InviteUser entry becomes a NewActiveRefereeUser built from its Logo, Nick
				// and ID, kept in array order.
				bean.refereeUsers.add(new NewActiveRefereeUser(jsonObjectTemp.getString("Logo"),jsonObjectTemp.getString("Nick"),jsonObjectTemp.getIntValue("ID")));
			}
			// Only IsOld equal to 1 sets isOld; 0 or 2 both leave it false.
			bean.isOld=(jsonObject.getInteger("IsOld")==1)?true:false;
			return bean;
		} catch(Exception e) { 
			throw AppException.json(e);
		}		
	}
	public boolean isOld() {
		return isOld;
	}
	public void setOld(boolean isOld) {
		this.isOld = isOld;
	}
}
