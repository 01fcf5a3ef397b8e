package com.seldezo.androidstudiotemplate.model;

/**
 * A titled link of a content (a snap's "see this item" links).
 */
public class LinkData {
	private String title;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return title;
	}
}
