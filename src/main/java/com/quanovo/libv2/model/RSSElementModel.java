package com.quanovo.libv2.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One RSS item's element texts by tag name, prefixes included ("title", "dc:date", "pubDate").
 */
public class RSSElementModel
{
	private final Map<String, String> mElements = new HashMap<String, String>();

	public void setElementValue(String tagName, String value) {
		mElements.put(tagName, value);
	}

	/**
	 * null when the item has no such element.
	 */
	public String getElementValue(String tagName) {
		return mElements.get(tagName);
	}
}
