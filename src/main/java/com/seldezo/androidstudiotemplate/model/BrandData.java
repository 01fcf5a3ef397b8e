package com.seldezo.androidstudiotemplate.model;

import java.util.ArrayList;

/**
 * A brand. Its images are indexed by role: 0 is the logo of the brand list, 3 the logo shown in
 * the shop list.
 */
public class BrandData {
	private String id;
	private String name;
	private String english_name;
	private ArrayList<ImageData> images;
	private boolean follow;
	private boolean followed;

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

	public ArrayList<ImageData> getImages() {
		return images;
	}

	public void setImages(ArrayList<ImageData> images) {
		this.images = images;
	}

	/**
	 * Null when there are no images or fewer than index + 1.
	 */
	public ImageData getImageData(int index) {
		if (images == null || index < 0 || index >= images.size()) {
			return null;
		}
		return images.get(index);
	}

	public boolean isFollow() {
		return follow;
	}

	public void setFollow(boolean follow) {
		this.follow = follow;
	}

	public boolean isFollowed() {
		return followed;
	}

	public void setFollowed(boolean followed) {
		this.followed = followed;
	}

	@Override
	public String toString() {
		return name;
	}

	public String toVerboseString() {
		return "BrandData [id=" + id + ", name=" + name + ", english_name="
				+ english_name + ", images=" + images + ", follow=" + follow
				+ ", followed=" + followed + "]";
	}
}
