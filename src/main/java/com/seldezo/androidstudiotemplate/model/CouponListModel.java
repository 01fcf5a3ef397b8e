/*
 * Holds a cached list of coupons together with BaseCacheModel's paging and status fields, and
 * renders them in verbose form for logging.
 */
package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

import java.util.ArrayList;

public class CouponListModel extends BaseCacheModel {
	/**
	 * Stays null until setData is called; getData returns this same list reference.
	 */
	private ArrayList<CouponModel.CouponData> data;

	public ArrayList<CouponModel.CouponData> getData() {
		return data;
	}

	public void setData(ArrayList<CouponModel.CouponData> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// The label in the output reads CouponModel, so log searches should match that text, not
		// the class name.
		return "CouponModel [data=" + dataToVerboseString() + ", lifelimit="
				+ lifelimit + ", size=" + size + ", offset=" + offset
				+ ", status=" + status + ", statuscode=" + statuscode + "]";
	}

	/**
	 * Each coupon's verbose string is appended with no separator. A null data list yields empty
	 * braces.
	 */
	public String dataToVerboseString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		if (data != null) {
			for (CouponModel.CouponData ss : data) {
				sb.append(ss.toVerboseString());
			}
		}
		sb.append("}");
		return sb.toString();
	}
}
