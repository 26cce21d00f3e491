package com.selnedor.tv.model;

import java.util.List;

/**
 * Holds one page of quiz summaries.
 */
public class QuizListModel extends BaseModel {

    private static final long serialVersionUID = 6393912842294914799L;

    /**
     * Is the last page? When true, Will not load more.
     */
    private boolean isLastPage = false;

    private List<QuizSummaryModel> competition;

    /**
     * Named isLastPage(), unlike NewsListModel and VideoListModel, which use getIsLastPage for the
     * same flag.
     */
    public boolean isLastPage() {
        return isLastPage;
    }

    public void setIsLastPage(boolean isLastPage) {
        this.isLastPage = isLastPage;
    }

    /**
     * Returns the stored list itself; it is null until set.
     */
    public List<QuizSummaryModel> getCompetition() {
        return competition;
    }

    public void setCompetition(List<QuizSummaryModel> competition) {
        this.competition = competition;
    }
}
