package com.selnedor.tv.model;

import java.util.List;

/**
 * Holds one page of bet records.
 */
public class QuizRecordListModel extends BaseModel {

    private static final long serialVersionUID = -906425856017432426L;

    /**
     * Is the last page? When true, Will not load more.
     */
    private boolean isLastPage = false;

    private List<QuizRecordModel> list;

    /**
     * Named isLastPage(); the setter is still setIsLastPage.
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
    public List<QuizRecordModel> getList() {
        return list;
    }

    public void setList(List<QuizRecordModel> list) {
        this.list = list;
    }
}
