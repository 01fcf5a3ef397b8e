/*
 * Wraps the splash answer: getData().getImages() gives the slides in order, and each slide holds
 * only a url.
 */
package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

import java.util.ArrayList;

/**
 * The splash slides shown at start.
 */
public class FreeContentModel extends BaseCacheModel {
	private FreeContentData data;

	public FreeContentData getData() {
		return data;
	}

	public void setData(FreeContentData data) {
		this.data = data;
	}

	/**
	 * An inner, non-static class, so each instance belongs to an enclosing FreeContentModel. data
	 * and images stay null until they are set.
	 */
	public class FreeContentData {
		private ArrayList<FreeContentImage> images;

		public ArrayList<FreeContentImage> getImages() {
			return images;
		}

		public void setImages(ArrayList<FreeContentImage> images) {
			this.images = images;
		}
	}

	public class FreeContentImage {
		private String url;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
