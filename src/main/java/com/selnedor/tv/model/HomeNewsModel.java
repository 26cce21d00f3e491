package com.selnedor.tv.model;

/**
 * Wraps one news page for the home screen.
 */
public class HomeNewsModel extends BaseModel {

    private static final long serialVersionUID = -1511991822663519393L;

    private NewsListModel newsList;

    public NewsListModel getNewsList() {
        return newsList;
    }

    /**
     * Stores the given reference as is.
     */
    public void setNewsList(NewsListModel newsList) {
        this.newsList = newsList;
    }
}
