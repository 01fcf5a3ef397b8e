package com.seldezo.androidstudiotemplate.util;

import com.seldezo.androidstudiotemplate.model.ContentData;
import com.seldezo.androidstudiotemplate.model.CouponModel;
import com.seldezo.androidstudiotemplate.model.ItemDetailModel;
import com.seldezo.androidstudiotemplate.model.ItemListModel;
import com.seldezo.androidstudiotemplate.model.ShopListModel;
import com.seldezo.androidstudiotemplate.model.SnapListModel;
import com.seldezo.androidstudiotemplate.model.TagsListModel;

import java.util.ArrayList;

/**
 * Hands data from one screen to the next. The reader takes the value and sets it back to null.
 */
public class ActivityBridgeData {
    public static ContentData contentData;
    public static CouponModel.CouponData couponData;
    public static ArrayList<ItemListModel.ItemData> items;
    public static ItemDetailModel itemDetail;
    public static ShopListModel.ShopData shopData;
    public static ArrayList<SnapListModel.SnapData> snaps;
    public static ArrayList<TagsListModel.TagsData> tagsDatas;
}
