/*
 * Describes a login outcome with a uuid, a fragment name, a success flag and an index. With the
 * no-argument constructor the strings are null, isSuccess is false and index is 0.
 */
package com.norvatix.event;

public class UILoginEvent {
	private int index = 0;
	private String uuid;
	private String fragmentName;
	private boolean isSuccess;


	


	public UILoginEvent(){
		
	}
	/**
	 * index is not a parameter here, so it stays 0 unless setIndex is called.
	 */
	public UILoginEvent(String uuid, String fragmentName, boolean isSuccess) {
		this.uuid = uuid;
		this.fragmentName = fragmentName;
		this.isSuccess = isSuccess;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}


	public String getFragmentName() {
		return fragmentName;
	}


	public void setFragmentName(String fragmentName) {
		this.fragmentName = fragmentName;
	}


	public boolean isSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}

}
