/*
 * One row of the search history list, holding an id, a keyword and a search time. Besides keyword
 * rows there are two extra row types, made by the static factories. The factories leave keyword
 * null and id and searchTime at 0.
 */
package com.selnedor.tv.model;

public class SearchHistoryModel extends BaseModel {

    private static final long serialVersionUID = -457068470600289093L;

    private int id;

    private String keyword;

    private long searchTime;

    /**
     * Every new instance starts as a keyword row, so only the factories or setType produce the
     * other two kinds.
     */
    private int type = TYPE_KEYWORD;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public long getSearchTime() {
        return searchTime;
    }

    public void setSearchTime(long searchTime) {
        this.searchTime = searchTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** Row types: a keyword, the "more" row and the "clear all" row. */
    public static final int TYPE_KEYWORD = 1, TYPE_MORE = 2, TYPE_CLEAR_ALL = 3;

    /**
     * A "more" row carries no keyword; code must check getType before reading getKeyword.
     */
    public static SearchHistoryModel createMore() {
        SearchHistoryModel more = new SearchHistoryModel();
        more.setType(TYPE_MORE);
        return more;
    }

    public static SearchHistoryModel createClearAll() {
        SearchHistoryModel clearAll = new SearchHistoryModel();
        clearAll.setType(TYPE_CLEAR_ALL);
        return clearAll;
    }
}
