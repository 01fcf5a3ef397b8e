package com.seldezo.androidstudiotemplate.model;

import java.util.ArrayList;

/**
 * An item a blog entry uses (using_to of the blog detail, and the data of BlogProductModel).
 * Prices are primitive, so a missing price reads as 0.
 */
public class BlogProductData {
	private String id;
	private String product_name;
	private String url;
	private int price;
	private int sell_price;
	private boolean on_sale;
	private ArrayList<ImageData> images;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getSell_price() {
		return sell_price;
	}

	public void setSell_price(int sell_price) {
		this.sell_price = sell_price;
	}

	public boolean isOn_sale() {
		return on_sale;
	}

	public void setOn_sale(boolean on_sale) {
		this.on_sale = on_sale;
	}

	public ArrayList<ImageData> getImages() {
		return images;
	}

	public void setImages(ArrayList<ImageData> images) {
		this.images = images;
	}
}
