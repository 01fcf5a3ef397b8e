package com.seldezo.androidstudiotemplate.model;

import java.util.ArrayList;

/**
 * One product (a colour or size variation) of an item, with the powertypes that carry its
 * images.
 */
public class ProductData {
	private ArrayList<PowertypeData> powertypes;

	public ArrayList<PowertypeData> getPowertypes() {
		return powertypes;
	}

	public void setPowertypes(ArrayList<PowertypeData> powertypes) {
		this.powertypes = powertypes;
	}
}
