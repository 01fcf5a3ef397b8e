package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;
import com.seldezo.androidstudiotemplate.model.ItemListModel.ItemData;

/**
 * One item with its products and like state; also built locally to hand an item to the stock screen.
 */
public class ItemDetailModel extends BaseCacheModel {
	private ItemData data;

	public ItemData getData() {
		return data;
	}

	public void setData(ItemData data) {
		this.data = data;
	}
}
