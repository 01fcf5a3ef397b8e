package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

/**
 * The home screen's images (data.images, each with its url_link).
 */
public class HomeModel extends BaseCacheModel {
	private ContentData data;

	public ContentData getData() {
		return data;
	}

	public void setData(ContentData data) {
		this.data = data;
	}
}
