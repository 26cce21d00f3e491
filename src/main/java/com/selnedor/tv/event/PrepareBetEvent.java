/*
 * Carries a BetOptionModel together with an isAdditional flag to subscribers. The single declared
 * constructor requires both values, so an instance cannot be built without choosing the flag.
 */
package com.selnedor.tv.event;

import com.selnedor.tv.model.BetOptionModel;

public class PrepareBetEvent {

	/**
	 * The false default is always overwritten by the constructor.
	 */
	private boolean isAdditional = false;
	private BetOptionModel betOption;
	
	public boolean getIsAdditional() {
		return isAdditional;
	}
	public void setIsAdditional(boolean isAdditional) {
		this.isAdditional = isAdditional;
	}
	public BetOptionModel getBetOption() {
		return betOption;
	}
	public void setBetOption(BetOptionModel betOption) {
		this.betOption = betOption;
	}
	public PrepareBetEvent(boolean isAdditional, BetOptionModel betOption) {
		super();
		this.isAdditional = isAdditional;
		this.betOption = betOption;
	}
}
