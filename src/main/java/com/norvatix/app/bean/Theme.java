/*
 * Describes an app theme with its id, text, image and download URLs, price, size and several state
 * flags, and builds one from a fastjson object whose keys mostly use a skin_ prefix. parse fills
 * only the values that come from the server: id, name, description, price, both image URLs, theme
 * URL, size, available and isNew. The remaining flags isCurrent, isDef, isLoad and isBuy, along
 * with tryState, keep their defaults until callers set them through the setters. toString lists
 * most fields but leaves out available.
 */
package com.norvatix.app.bean;

import com.alibaba.fastjson.JSONObject;
import com.norvatix.app.core.AppException;

/**
 * 应用主题实体类
 */
public class Theme extends BaseBean {
	
	private static final long serialVersionUID = -4096132833925804800L;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBannerImageUrl() {
		return bannerImageUrl;
	}

	public void setBannerImageUrl(String bannerImageUrl) {
		this.bannerImageUrl = bannerImageUrl;
	}

	public String getGridImageUrl() {
		return gridImageUrl;
	}

	public void setGridImageUrl(String gridImageUrl) {
		this.gridImageUrl = gridImageUrl;
	}

	public String getThemeUrl() {
		return themeUrl;
	}

	public void setThemeUrl(String themeUrl) {
		this.themeUrl = themeUrl;
	}

	public boolean isCurrent() {
		return isCurrent;
	}

	public void setCurrent(boolean isCurrent) {
		this.isCurrent = isCurrent;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public boolean isDef() {
		return isDef;
	}

	public void setDef(boolean isDef) {
		this.isDef = isDef;
	}

	public boolean isLoad() {
		return isLoad;
	}

	public void setLoad(boolean isLoad) {
		this.isLoad = isLoad;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	
	
	public int getAvailable() {
		return available;
	}

	public void setAvailable(int available) {
		this.available = available;
	}

	
	
	public int getTryState() {
		return tryState;
	}

	public void setTryState(int tryState) {
		this.tryState = tryState;
	}

	
	public boolean isBuy() {
		return isBuy;
	}

	public void setBuy(boolean isBuy) {
		this.isBuy = isBuy;
	}

	@Override
	public String toString() {
		return "Theme [id=" + id + ", name=" + name + ", description="
				+ description + ", bannerImageUrl=" + bannerImageUrl
				+ ", gridImageUrl=" + gridImageUrl + ", themeUrl=" + themeUrl
				+ ", price=" + price + ", size=" + size + ", isNew=" + isNew
				+ ", isCurrent=" + isCurrent + ", isDef=" + isDef + ", isLoad="
				+ isLoad + ", tryState=" + tryState + ", isBuy=" + isBuy+"]";
	}

	/**
	 * Missing integer keys read as 0 through getIntValue, and missing string keys read as null.
	 * skin_image2 feeds the banner URL and skin_image1 feeds the grid URL. Any exception is
	 * printed and then rethrown through AppException.json.
	 */
	public static Theme parse(JSONObject obj) throws AppException {
		try {
			Theme theme = new Theme();
			theme.setId(obj.getIntValue("skin_id"));
			theme.setName(obj.getString("skin_name"));
			theme.setDescription(obj.getString("skin_description"));
			theme.setPrice(obj.getIntValue("skin_price"));
			theme.setBannerImageUrl(obj.getString("skin_image2"));
			theme.setGridImageUrl(obj.getString("skin_image1"));
			theme.setThemeUrl(obj.getString("skin_src"));
			theme.setSize(obj.getIntValue("skin_size"));
			theme.setAvailable(obj.getIntValue("available"));
			// Only the exact value 1 marks the theme as new; 0, a missing key or any other number
			// leaves isNew at false.
			int isNew = obj.getIntValue("skin_isnew");
			if(isNew ==1){
				theme.setNew(true);
			}

			return theme;
		} catch (Exception e) {
			e.printStackTrace();
			throw AppException.json(e);
		}

	}

	private int id;
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private String description;
	private String bannerImageUrl;
	private String gridImageUrl;
	private String themeUrl;
	private int price;
	private int size;
	/**
	 * This comes from the server's "available" key and is kept as the raw integer rather than
	 * turned into a flag.
	 */
	private int available;
	private int tryState;
	private boolean isNew;
	private boolean isCurrent;
	private boolean isDef;
	private boolean isLoad;
	private boolean isBuy;
	
}
