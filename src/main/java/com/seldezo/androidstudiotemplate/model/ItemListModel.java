package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

import java.util.ArrayList;

/**
 * Cached list of items.
 */
public class ItemListModel extends BaseCacheModel {
	private ArrayList<ItemData> data;

	public ArrayList<ItemData> getData() {
		return data;
	}

	public void setData(ArrayList<ItemData> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "ItemListModel [data=" + (data == null ? "null" : dataToVerboseString()) + ", lifelimit="
				+ lifelimit + ", size=" + size + ", offset=" + offset
				+ ", status=" + status + ", statuscode=" + statuscode + "]";
	}

	/**
	 * Requires data to be set. Entries are joined with no separator.
	 */
	public String dataToVerboseString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		for (ItemData item : data) {
			sb.append(item.toVerboseString());
		}
		sb.append("}");
		return sb.toString();
	}

	/**
	 * An item (product class). Prices are boxed: null when the answer has none. products is null
	 * until an answer with=product has been loaded.
	 */
	public class ItemData extends ContentData {
		private String product_name;
		private String product_number;
		private String url;
		private String material;
		private Integer price;
		private Integer sell_price;
		private Integer sale_price;
		private boolean on_sale;
		private ArrayList<ProductData> products;
		private ArrayList<PowertypeData> powertypes;

		public String getProduct_name() {
			return product_name;
		}

		public void setProduct_name(String product_name) {
			this.product_name = product_name;
		}

		public String getProduct_number() {
			return product_number;
		}

		public void setProduct_number(String product_number) {
			this.product_number = product_number;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getMaterial() {
			return material;
		}

		public void setMaterial(String material) {
			this.material = material;
		}

		public Integer getPrice() {
			return price;
		}

		public void setPrice(Integer price) {
			this.price = price;
		}

		public Integer getSell_price() {
			return sell_price;
		}

		public void setSell_price(Integer sell_price) {
			this.sell_price = sell_price;
		}

		public Integer getSale_price() {
			return sale_price;
		}

		public void setSale_price(Integer sale_price) {
			this.sale_price = sale_price;
		}

		public boolean isOn_sale() {
			return on_sale;
		}

		public void setOn_sale(boolean on_sale) {
			this.on_sale = on_sale;
		}

		public ArrayList<ProductData> getProducts() {
			return products;
		}

		public void setProducts(ArrayList<ProductData> products) {
			this.products = products;
		}

		public ArrayList<PowertypeData> getPowertypes() {
			return powertypes;
		}

		public void setPowertypes(ArrayList<PowertypeData> powertypes) {
			this.powertypes = powertypes;
		}

		/**
		 * The id of the powertype that shows the image with this file name (the last "/" segment
		 * of its url), looked up in the products' powertypes first, then in the item's own. ""
		 * when none does; never null.
		 */
		public String getPowertypeId(String imageFileName) {
			if (imageFileName == null) {
				return "";
			}
			ArrayList<PowertypeData> all = new ArrayList<PowertypeData>();
			if (products != null) {
				for (ProductData product : products) {
					if (product.getPowertypes() != null) {
						all.addAll(product.getPowertypes());
					}
				}
			}
			if (powertypes != null) {
				all.addAll(powertypes);
			}
			for (PowertypeData pt : all) {
				if (pt.getImages() == null) {
					continue;
				}
				for (ImageData img : pt.getImages()) {
					if (img.getUrl() == null) {
						continue;
					}
					// The same split as the pager uses to name its images.
					String[] s = img.getUrl().split("/");
					if (s.length > 1 && imageFileName.equals(s[s.length - 1])) {
						return pt.getId() != null ? pt.getId() : "";
					}
				}
			}
			return "";
		}
	}

	/**
	 * A content that uses an item.
	 */
	public class UsedByModel {
		private String id;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}
	}
}
