/*
 * Carries the current user's answer as a BaseCacheModel whose data holds two follow lists: the
 * followed shops as ShopData and the followed brands as BrandData. Both lists stay null until set
 * and are stored and returned as given, so a caller that edits a returned list edits the model
 * itself.
 */
package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;
import com.seldezo.androidstudiotemplate.model.ShopListModel.ShopData;

import java.util.ArrayList;

/**
 * The current user (users/_current) with the shops and brands it follows.
 */
public class UserModel extends BaseCacheModel {
	private UserData data;

	public UserData getData() {
		return data;
	}

	public void setData(UserData data) {
		this.data = data;
	}

	public class UserData {
		private ArrayList<ShopData> shop_follow;
		private ArrayList<BrandData> brand_follow;

		public ArrayList<ShopData> getShop_follow() {
			return shop_follow;
		}

		public void setShop_follow(ArrayList<ShopData> shop_follow) {
			this.shop_follow = shop_follow;
		}

		public ArrayList<BrandData> getBrand_follow() {
			return brand_follow;
		}

		public void setBrand_follow(ArrayList<BrandData> brand_follow) {
			this.brand_follow = brand_follow;
		}
	}
}
