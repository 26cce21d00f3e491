/*
 * Base bean that adds one integer column type, which subclasses can access directly.
 */
package com.norvatix.app.bean;

public class HomeBaseBean extends BaseBean {

	protected int columnType;

	public int getColumnType() {
		return columnType;
	}

	public void setColumnType(int columnType) {
		this.columnType = columnType;
	}
	
	
}
