package com.selnedor.tv.model;

import java.util.List;

/**
 * Pairs a quiz's summary with its groups of bet options.
 */
public class QuizDetailModel extends BaseModel {
	private static final long serialVersionUID = 3234596540350033976L;

	private QuizSummaryModel competition;

	/**
	 * Each entry is a BetOptionGroupModel; null until set.
	 */
	private List<BetOptionGroupModel> list;

	public QuizSummaryModel getCompetition() {
		return competition;
	}

	public void setCompetition(QuizSummaryModel competition) {
		this.competition = competition;
	}

	public List<BetOptionGroupModel> getList() {
		return list;
	}

	public void setList(List<BetOptionGroupModel> list) {
		this.list = list;
	}
}
