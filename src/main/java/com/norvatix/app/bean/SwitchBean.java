package com.norvatix.app.bean;

/**
 * An option in a settings list and whether it is chosen.
 */
public class SwitchBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private boolean selected;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public SwitchBean(int id, String name, boolean selected) {
		this.id = id;
		this.name = name;
		this.selected = selected;
	}
}
