package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;
import com.seldezo.androidstudiotemplate.model.TagsListModel.TagsData;

/**
 * A tag tree (scope=tree): data is the root, its children the listed entries.
 */
public class TagsTreeModel extends BaseCacheModel {
	private TagsData data;

	public TagsData getData() {
		return data;
	}

	public void setData(TagsData data) {
		this.data = data;
	}
}
