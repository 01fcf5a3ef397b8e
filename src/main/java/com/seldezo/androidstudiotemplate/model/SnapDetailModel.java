/*
 * Wraps a single SnapData as the data of a BaseCacheModel answer; data stays null until setData is
 * called.
 */
package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;
import com.seldezo.androidstudiotemplate.model.SnapListModel.SnapData;

/**
 * One snap, fetched for its like state.
 */
public class SnapDetailModel extends BaseCacheModel {
	private SnapData data;

	public SnapData getData() {
		return data;
	}

	public void setData(SnapData data) {
		this.data = data;
	}
}
