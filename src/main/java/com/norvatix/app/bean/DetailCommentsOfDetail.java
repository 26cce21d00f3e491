/*
 * Container pairing a list of CommentOfDetail objects with a separate integer count. Nothing here
 * parses data or derives the count from the list.
 */
package com.norvatix.app.bean;

import java.util.List;

public class DetailCommentsOfDetail extends BaseBean {

	private static final long serialVersionUID = 2894639535420788646L;
	private List<CommentOfDetail> commentsOfDetail;
	private int count;

	public List<CommentOfDetail> getCommentsOfDetail() {
		return commentsOfDetail;
	}

	public void setCommentsOfDetail(List<CommentOfDetail> commentsOfDetail) {
		this.commentsOfDetail = commentsOfDetail;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
