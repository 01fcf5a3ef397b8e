/*
 * Tints the button's own background drawable with a color chosen by the unprefixed XML attribute
 * "iconType". The colors are parsed from the shop settings strings. The area color is the default,
 * and "location" or "brand" override it.
 */
package com.seldezo.androidstudiotemplate.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.graphics.drawable.DrawableCompat;

import com.seldezo.androidstudiotemplate.AppConfig;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;

public class ShopMenuButton extends AppCompatButton {

    private static final String ICON_TYPE_LOCATION = "location";
    private static final String ICON_TYPE_BRAND = "brand";
    private static final String ICON_TYPE_AREA = "area";

    /**
     * This constructor skips init, so no tint is applied to a button created in code.
     */
    public ShopMenuButton(Context context) {
        super(context);
    }

    public ShopMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ShopMenuButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attributeSet) {

        // Returns null when the attribute is absent. The constant-first equals calls below handle
        // null without throwing.
        final String iconType = attributeSet.getAttributeValue(null, "iconType");

        final TCommonSettingModel.ShopSettingModel shopData = AppConfig.getConfig().shopSettings.shopData;

        // start : デフォルトのicon Area に設定。
        int tintColor = Color.parseColor(TCommonSettingModel.ShopSettingModel.res_SHOP_top_areaImageColor);

        // The value "area", an unknown value and a missing value all keep the default area color.
        if (ICON_TYPE_LOCATION.equals(iconType)) {
            tintColor = Color.parseColor(TCommonSettingModel.ShopSettingModel.res_SHOP_top_locationImageColor);

        } else if (ICON_TYPE_BRAND.equals(iconType)) {
            tintColor = Color.parseColor(TCommonSettingModel.ShopSettingModel.res_SHOP_top_brandImageColor);
        }

        // The background drawable comes from the layout, so the icon drawn is whatever background
        // the XML gives the button.
        final Drawable buttonIcon = getBackground();
        DrawableCompat.setTint(buttonIcon, tintColor);
        // SRC_IN keeps the drawable's alpha shape and fills it with the tint color.
        DrawableCompat.setTintMode(buttonIcon, PorterDuff.Mode.SRC_IN);
        setBackground(buttonIcon);
    }
}
