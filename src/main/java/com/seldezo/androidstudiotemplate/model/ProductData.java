package com.seldezo.androidstudiotemplate.model;

import java.util.ArrayList;

/**
 * One product (a colour or size variation) of an item, with the powertypes that carry its
 * images and its variations (colour, size, stock).
 */
public class ProductData {
	private ArrayList<PowertypeData> powertypes;
	private ArrayList<Variation> variations;

	public ArrayList<PowertypeData> getPowertypes() {
		return powertypes;
	}

	public void setPowertypes(ArrayList<PowertypeData> powertypes) {
		this.powertypes = powertypes;
	}

	public ArrayList<Variation> getVariations() {
		return variations;
	}

	public void setVariations(ArrayList<Variation> variations) {
		this.variations = variations;
	}
}
