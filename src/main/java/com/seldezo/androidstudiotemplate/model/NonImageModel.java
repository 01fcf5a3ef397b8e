package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

/**
 * The placeholder image shown for items without one (data.images[0].url_xs).
 */
public class NonImageModel extends BaseCacheModel {
	private ContentData data;

	public ContentData getData() {
		return data;
	}

	public void setData(ContentData data) {
		this.data = data;
	}
}
