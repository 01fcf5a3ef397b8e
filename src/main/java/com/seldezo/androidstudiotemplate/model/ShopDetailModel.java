/*
 * Wraps one ShopData under data. The same class holds a shop or a staff member, told apart by its
 * tags as ShopListModel describes.
 */
package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;
import com.seldezo.androidstudiotemplate.model.ShopListModel.ShopData;

/**
 * One shop or staff member.
 */
public class ShopDetailModel extends BaseCacheModel {
	private ShopData data;

	public ShopData getData() {
		return data;
	}

	public void setData(ShopData data) {
		this.data = data;
	}
}
