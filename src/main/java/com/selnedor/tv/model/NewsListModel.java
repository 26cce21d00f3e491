package com.selnedor.tv.model;

import java.util.List;

/**
 * Holds one page of news summaries.
 */
public class NewsListModel extends BaseModel {

    private static final long serialVersionUID = 2175260248797699295L;

    /**
     * Defaults to false until set.
     */
    private boolean isLastPage;

    private List<NewsSummaryModel> news;

    public boolean getIsLastPage() {
        return isLastPage;
    }

    public void setIsLastPage(boolean isLastPage) {
        this.isLastPage = isLastPage;
    }

    /**
     * Returns the stored list itself; it is null until set.
     */
    public List<NewsSummaryModel> getNews() {
        return news;
    }

    public void setNews(List<NewsSummaryModel> news) {
        this.news = news;
    }
}
