/*
 * Wraps one ContentData under data, which stays null until it is set or decoded.
 */
package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

/**
 * One news entry.
 */
public class NewsDetailModel extends BaseCacheModel {
	private ContentData data;

	public ContentData getData() {
		return data;
	}

	public void setData(ContentData data) {
		this.data = data;
	}
}
