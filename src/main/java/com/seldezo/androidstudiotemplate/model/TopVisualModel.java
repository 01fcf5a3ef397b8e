package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

import java.util.ArrayList;

/**
 * The info screen's carousel pages and its two top buttons: each image with the link it opens.
 */
public class TopVisualModel extends BaseCacheModel {
	private TopVisualData data;

	public TopVisualData getData() {
		return data;
	}

	public void setData(TopVisualData data) {
		this.data = data;
	}

	public class TopVisualData {
		private ArrayList<ImageData> images;

		public ArrayList<ImageData> getImages() {
			return images;
		}

		public void setImages(ArrayList<ImageData> images) {
			this.images = images;
		}
	}
}
