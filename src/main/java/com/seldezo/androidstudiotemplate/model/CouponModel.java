package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;
import com.seldezo.androidstudiotemplate.MainApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One coupon.
 */
public class CouponModel extends BaseCacheModel {
	private CouponData data;

	public CouponData getData() {
		return data;
	}

	public void setData(CouponData data) {
		this.data = data;
	}

	/**
	 * A coupon, usable from couponstart until couponlimit (ISO 8601). A "onetime" coupon can be
	 * used once; any other coupontype any number of times. shown is the server's word that this
	 * user has already used it. before is shown until it is used, after (when it has an image)
	 * once it is.
	 */
	public class CouponData extends ContentData {
		private String coupontype;
		private String couponstart;
		private String couponlimit;
		private boolean shown;
		private CouponState before;
		private CouponState after;

		public String getCoupontype() {
			return coupontype;
		}

		public void setCoupontype(String coupontype) {
			this.coupontype = coupontype;
		}

		public String getCouponstart() {
			return couponstart;
		}

		public void setCouponstart(String couponstart) {
			this.couponstart = couponstart;
		}

		public String getCouponlimit() {
			return couponlimit;
		}

		public void setCouponlimit(String couponlimit) {
			this.couponlimit = couponlimit;
		}

		public boolean isShown() {
			return shown;
		}

		public void setShown(boolean shown) {
			this.shown = shown;
		}

		public CouponState getBefore() {
			return before;
		}

		public void setBefore(CouponState before) {
			this.before = before;
		}

		public CouponState getAfter() {
			return after;
		}

		public void setAfter(CouponState after) {
			this.after = after;
		}

		public Date getCouponstartInDate() {
			return toDate(couponstart);
		}

		public Date getCouponlimitInDate() {
			return toDate(couponlimit);
		}

		public boolean canUseManyTimes() {
			return !"onetime".equals(coupontype);
		}

		public String getStartDateString() {
			return format(getCouponstartInDate());
		}

		public String getLimitDateString() {
			return format(getCouponlimitInDate());
		}

		/**
		 * In the app's configured date format (else the format_date default), "" for no date.
		 */
		private String format(Date date) {
			if (date == null) {
				return "";
			}
			String pattern = "yyyy.MM.dd";
			if (MainApplication.getAutoConfig() != null && MainApplication.getAutoConfig().dateFormat != null
					&& !"".equals(MainApplication.getAutoConfig().dateFormat)) {
				pattern = MainApplication.getAutoConfig().dateFormat;
			}
			return new SimpleDateFormat(pattern).format(date);
		}

		@Override
		public String toVerboseString() {
			return "CouponData [id=" + id + ", coupontype=" + coupontype
					+ ", couponstart=" + couponstart + ", couponlimit="
					+ couponlimit + ", shown=" + shown + ", before=" + before
					+ ", after=" + after + ", public_at=" + public_at + "]";
		}
	}

	/**
	 * What a coupon shows in one state: title, HTML comment and image.
	 */
	public class CouponState {
		private String title;
		private String comment;
		private String imageurl;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getComment() {
			return comment;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}

		public String getImageurl() {
			return imageurl;
		}

		public void setImageurl(String imageurl) {
			this.imageurl = imageurl;
		}

		@Override
		public String toString() {
			return title;
		}
	}
}
