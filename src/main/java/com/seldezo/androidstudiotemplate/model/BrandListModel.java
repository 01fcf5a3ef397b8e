/*
 * Holds a cached list of brands together with the paging and status fields inherited from
 * BaseCacheModel, and renders them for logging.
 */
package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

import java.util.ArrayList;

public class BrandListModel extends BaseCacheModel {
	private ArrayList<BrandData> data;

	public ArrayList<BrandData> getData() {
		return data;
	}

	public void setData(ArrayList<BrandData> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// Calls dataToVerboseString, so it needs data to be set.
		return "BrandListModel [data=" + dataToVerboseString() + ", lifelimit="
				+ lifelimit + ", size=" + size + ", offset=" + offset
				+ ", status=" + status + ", statuscode=" + statuscode + "]";
	}

	/**
	 * Concatenates each brand's verbose string inside braces with no separator, and the loop
	 * requires data to be non-null.
	 */
	public String dataToVerboseString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		for (BrandData ss : data) {
			sb.append(ss.toVerboseString());
		}
		sb.append("}");
		return sb.toString();
	}
}
