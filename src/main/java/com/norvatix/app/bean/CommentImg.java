package com.norvatix.app.bean;

import android.graphics.Bitmap;

/**
 * An image attached to a blog post: the picked bitmap, its saved file name, and the id and url
 * the upload returned (-1 until uploaded).
 */
public class CommentImg extends BaseBean {

	private static final long serialVersionUID = 1L;

	private Bitmap bitmap;
	private String imgFile;
	private int id = -1;
	private String imgUrl;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getImgFile() {
		return imgFile;
	}

	public void setImgFile(String imgFile) {
		this.imgFile = imgFile;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
