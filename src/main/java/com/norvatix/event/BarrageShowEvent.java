package com.norvatix.event;

import com.norvatix.app.bean.Barrage;

import java.util.List;

/**
 * The loaded barrages, handed from the barrage service to the player screen.
 */
public class BarrageShowEvent {
	private List<Barrage> barrages;
	private int num;
	private boolean clear;

	public List<Barrage> getBarrages() {
		return barrages;
	}

	public void setBarrages(List<Barrage> barrages) {
		this.barrages = barrages;
	}

	/**
	 * Whether the barrages waiting to be shown are to be dropped first.
	 */
	public boolean isClear() {
		return clear;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
