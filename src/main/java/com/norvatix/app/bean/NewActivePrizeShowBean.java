/*
 * Carries a Gold amount and a list of NewActivePrizeBean entries, built from a fastjson object by
 * parse, which wraps any read failure in AppException.json.
 */
package com.norvatix.app.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvatix.app.core.AppException;

import java.util.ArrayList;
import java.util.List;

public class NewActivePrizeShowBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	
	private int gold=0;
	private List<NewActivePrizeBean> prizelist=null;
	
	public int getGold() {
		return gold;
	}
	public void setGold(int gold) {
		this.gold = gold;
	}
	public List<NewActivePrizeBean> getPrizelist() {
		return prizelist;
	}
	public void setPrizelist(List<NewActivePrizeBean> prizelist) {
		this.prizelist = prizelist;
	}
	
	public static NewActivePrizeShowBean parse(JSONObject jsonObject) throws AppException {
		try {
			NewActivePrizeShowBean bean = new NewActivePrizeShowBean();
			bean.gold = jsonObject.getIntValue("Gold");
			bean.prizelist =new ArrayList<NewActivePrizeBean>();
			JSONArray jsonArray = jsonObject.getJSONArray("PrizeList");
			for(int i = 0; i < jsonArray.size(); i++) {
				JSONObject jsonObjectTemp = jsonArray.getJSONObject(i);
				// Each PrizeList entry maps ID, Img, Name, Price, CardType and IsEnough in that
				// constructor order; any nonzero IsEnough, such as 2, counts as true, while a
				// missing IsEnough or PrizeList throws and is wrapped.
				bean.prizelist.add(new NewActivePrizeBean(jsonObjectTemp.getIntValue("ID"), jsonObjectTemp.getString("Img"),
						jsonObjectTemp.getString("Name"), jsonObjectTemp.getIntValue("Price"),jsonObjectTemp.getString("CardType"),
						(jsonObjectTemp.getInteger("IsEnough")==0)?false:true	));
			}
			return bean;
		} catch(Exception e) { 
			throw AppException.json(e);
		}		
	}
}
