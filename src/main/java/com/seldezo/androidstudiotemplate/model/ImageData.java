package com.seldezo.androidstudiotemplate.model;

/**
 * One image of a content, shop, brand or powertype: the full-size url, the small url_xs and the
 * page url_link a tap on it opens ("" or null when there is none).
 */
public class ImageData {
	private String url;
	private String url_xs;
	private String url_link;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl_xs() {
		return url_xs;
	}

	public void setUrl_xs(String url_xs) {
		this.url_xs = url_xs;
	}

	public String getUrl_link() {
		return url_link;
	}

	public void setUrl_link(String url_link) {
		this.url_link = url_link;
	}

	@Override
	public String toString() {
		return url;
	}
}
