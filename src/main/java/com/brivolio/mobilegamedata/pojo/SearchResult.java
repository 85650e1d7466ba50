package com.brivolio.mobilegamedata.pojo;

/**
 * One search hit: an article or a database entry.
 */
public class SearchResult {
	public static final int TYPE_ARTICLE = 1;
	public static final int TYPE_DATABASE = 2;
	private String id;
	private String title;
	private int type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
