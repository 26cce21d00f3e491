package com.norvatix.app.bean;

/**
 * 首页模块: type says which kind (HomeModuleType), content is the JSON array of its items, jumpId
 * and ctype the game type and channel it links to; lastPage ends a paged news list.
 */
public class HomeModule extends BaseBean {

	private static final long serialVersionUID = 1L;

	private int type;
	private int ctype;
	private int jumpId;
	private String title;
	private String content;
	private boolean lastPage;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCtype() {
		return ctype;
	}

	public void setCtype(int ctype) {
		this.ctype = ctype;
	}

	public int getJumpId() {
		return jumpId;
	}

	public void setJumpId(int jumpId) {
		this.jumpId = jumpId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isLastPage() {
		return lastPage;
	}

	public void setLastPage(boolean lastPage) {
		this.lastPage = lastPage;
	}

	/**
	 * The kinds of home modules and their keys.
	 */
	public enum HomeModuleType {
		BANNER(1), CHANNEL(2), GAME(3), NEWS(4), QUIZ(5), SUBSCRIBE(6), LATEST(7), LIVE(8), RANK(9),
		OTHER(10), ALBUM(11), SEARCH(12);

		private int key;

		HomeModuleType(int key) {
			this.key = key;
		}

		public int getKey() {
			return key;
		}

		/**
		 * null for an unknown key.
		 */
		public static HomeModuleType getTypeByKey(int key) {
			for (HomeModuleType type : values()) {
				if (type.key == key) {
					return type;
				}
			}
			return null;
		}
	}
}
