/*
 * One page of comments, plus the flag telling whether more pages follow.
 */
package com.selnedor.tv.model;

import java.util.List;

public class CommentListModel extends BaseModel {

    private static final long serialVersionUID = -197241630681935116L;

    private boolean isLastPage;

    private List<CommentModel> comments;

    /**
     * Named getIsLastPage rather than isLastPage, so bean-based mappers see a property called
     * isLastPage.
     */
    public boolean getIsLastPage() {
        return isLastPage;
    }

    public void setIsLastPage(boolean isLastPage) {
        this.isLastPage = isLastPage;
    }

    public List<CommentModel> getComments() {
        return comments;
    }

    public void setComments(List<CommentModel> comments) {
        this.comments = comments;
    }
}
