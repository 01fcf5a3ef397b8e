/*
 * Holds a list of shops or staff under data. toString prints that list next to the lifelimit,
 * size, offset, status and statuscode fields inherited from BaseCacheModel. dataToVerboseString
 * joins each ShopData's verbose form. ShopData carries one entry's address, contact, position,
 * follow state, images, brands and tags.
 */
package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;
import com.seldezo.androidstudiotemplate.model.TagsListModel.TagsData;

import java.util.ArrayList;

/**
 * Cached list of shops or staff. A staff entry is a ShopData whose tags hold a
 * company.staff.profile.staff pathname; its shop is the name of its company.staff.profile.shop
 * tag.
 */
public class ShopListModel extends BaseCacheModel {
	private ArrayList<ShopData> data;

	public ArrayList<ShopData> getData() {
		return data;
	}

	public void setData(ArrayList<ShopData> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// Checks data for null first because dataToVerboseString loops over data and would throw
		// on a null list. An empty list prints data={}.
		return "ShopListModel [data=" + (data == null ? "null" : dataToVerboseString()) + ", lifelimit="
				+ lifelimit + ", size=" + size + ", offset=" + offset
				+ ", status=" + status + ", statuscode=" + statuscode + "]";
	}

	/**
	 * Requires data to be set. Entries are joined with no separator.
	 */
	public String dataToVerboseString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		// Each entry adds its own bracketed text, so two entries read {ShopData [...]ShopData
		// [...]}.
		for (ShopData ss : data) {
			sb.append(ss.toVerboseString());
		}
		sb.append("}");
		return sb.toString();
	}

	/**
	 * A shop or a staff member. Latitude and longitude stay strings as the server sends them;
	 * distance (metres) is only set by the location search, and follow/followed are null when the
	 * answer carries no follow information.
	 */
	public class ShopData {
		private String id;
		private String name;
		private String english_name;
		private String description;
		private String zipcode;
		private String region_name;
		private String address1;
		private String address2;
		private String tel;
		private String open_hours;
		private String freetext1;
		/**
		 * Latitude and longitude are not parsed here, so nothing checks that they hold numbers. A
		 * caller converting them must handle null or non-numeric text.
		 */
		private String latitude;
		private String longitude;
		/**
		 * Boxed, so it is null for answers that did not come from the location search, and
		 * toVerboseString then prints distance=null.
		 */
		private Double distance;
		private Boolean follow;
		private Boolean followed;
		private ArrayList<ImageData> images;
		private ArrayList<BrandData> brands;
		/**
		 * Read to tell a staff entry from a shop and to find a staff member's shop. It may be null
		 * when the answer has no tags.
		 */
		private ArrayList<TagsData> tags;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getEnglish_name() {
			return english_name;
		}

		public void setEnglish_name(String english_name) {
			this.english_name = english_name;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getZipcode() {
			return zipcode;
		}

		public void setZipcode(String zipcode) {
			this.zipcode = zipcode;
		}

		public String getRegion_name() {
			return region_name;
		}

		public void setRegion_name(String region_name) {
			this.region_name = region_name;
		}

		public String getAddress1() {
			return address1;
		}

		public void setAddress1(String address1) {
			this.address1 = address1;
		}

		public String getAddress2() {
			return address2;
		}

		public void setAddress2(String address2) {
			this.address2 = address2;
		}

		public String getTel() {
			return tel;
		}

		public void setTel(String tel) {
			this.tel = tel;
		}

		public String getOpen_hours() {
			return open_hours;
		}

		public void setOpen_hours(String open_hours) {
			this.open_hours = open_hours;
		}

		public String getFreetext1() {
			return freetext1;
		}

		public void setFreetext1(String freetext1) {
			this.freetext1 = freetext1;
		}

		public String getLatitude() {
			return latitude;
		}

		public void setLatitude(String latitude) {
			this.latitude = latitude;
		}

		public String getLongitude() {
			return longitude;
		}

		public void setLongitude(String longitude) {
			this.longitude = longitude;
		}

		public Double getDistance() {
			return distance;
		}

		public void setDistance(Double distance) {
			this.distance = distance;
		}

		/**
		 * Returns a Boolean, so null must be checked before using the value as a condition.
		 * BrandData's follow flags are primitive and read false instead.
		 */
		public Boolean isFollow() {
			return follow;
		}

		public void setFollow(Boolean follow) {
			this.follow = follow;
		}

		public Boolean isFollowed() {
			return followed;
		}

		public void setFollowed(Boolean followed) {
			this.followed = followed;
		}

		/**
		 * Returns the held list itself, so changes made through it show up in this entry.
		 */
		public ArrayList<ImageData> getImages() {
			return images;
		}

		public void setImages(ArrayList<ImageData> images) {
			this.images = images;
		}

		public ArrayList<BrandData> getBrands() {
			return brands;
		}

		public void setBrands(ArrayList<BrandData> brands) {
			this.brands = brands;
		}

		public ArrayList<TagsData> getTags() {
			return tags;
		}

		public void setTags(ArrayList<TagsData> tags) {
			this.tags = tags;
		}

		@Override
		public String toString() {
			// Returns only the name, possibly null. Lists of ShopData, such as ContentData's shops
			// in its verbose text, print through this method.
			return name;
		}

		/**
		 * Covers identity, region, address, phone, position, distance and follow fields, plus
		 * brands and tags. Brands print by name through BrandData.toString.
		 */
		public String toVerboseString() {
			return "ShopData [id=" + id + ", name=" + name + ", english_name="
					+ english_name + ", region_name=" + region_name
					+ ", address1=" + address1 + ", address2=" + address2
					+ ", tel=" + tel + ", latitude=" + latitude + ", longitude="
					+ longitude + ", distance=" + distance + ", follow=" + follow
					+ ", followed=" + followed + ", brands=" + brands
					+ ", tags=" + tags + "]";
		}
	}
}
