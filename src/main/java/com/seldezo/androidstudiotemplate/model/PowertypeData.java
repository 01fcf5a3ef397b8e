package com.seldezo.androidstudiotemplate.model;

import java.util.ArrayList;

/**
 * A named image set of an item or product. Names starting with "color-variation" are the colour
 * variations.
 */
public class PowertypeData {
	private String id;
	private String name;
	private ArrayList<ImageData> images;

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

	public ArrayList<ImageData> getImages() {
		return images;
	}

	public void setImages(ArrayList<ImageData> images) {
		this.images = images;
	}
}
