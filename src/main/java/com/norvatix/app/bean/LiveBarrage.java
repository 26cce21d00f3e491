package com.norvatix.app.bean;

/**
 * A barrage in a live room: its text and colour.
 */
public class LiveBarrage extends BaseBean {

	private static final long serialVersionUID = 1L;


	protected String barrage;
	protected String color;
}
