package com.selnedor.tv.model;

/**
 * Extends a news summary with counters and the current user's favourite flag.
 */
public class NewsDetailModel extends NewsSummaryModel {

    private static final long serialVersionUID = 5227594612969934175L;

    /**
     * Unset counters default to 0 and isFav defaults to false.
     */
    private int rcount;

    private int commentCount;

    private int favouriteCount;

    private boolean isFav;

    public int getRcount() {
        return rcount;
    }

    public void setRcount(int rcount) {
        this.rcount = rcount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getFavouriteCount() {
        return favouriteCount;
    }

    public void setFavouriteCount(int favouriteCount) {
        this.favouriteCount = favouriteCount;
    }

    /**
     * Named getIsFav, so bean introspection reads the property as isFav.
     */
    public boolean getIsFav() {
        return isFav;
    }

    public void setIsFav(boolean isFav) {
        this.isFav = isFav;
    }
}
