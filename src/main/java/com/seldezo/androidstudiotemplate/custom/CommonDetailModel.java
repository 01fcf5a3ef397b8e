/*
 * Turns the five detail_ colour strings of an AutoBuildConfigModel into int colours under the same
 * field names, parsing each once in the constructor.
 */
package com.seldezo.androidstudiotemplate.custom;

import android.graphics.Color;

import com.seldezo.androidstudiotemplate.model.AutoBuildConfigModel;

public class CommonDetailModel {
    ///////////////////////////////////////////////////////////////
    // Member Variable
    ///////////////////////////////////////////////////////////////
    public int detail_brandTextColor;

    public int detail_dateTextColor;

    public int detail_shopTextColor;

    public int detail_thumbnailBackgroundColor;

    public int detail_titleTextColor;

    ///////////////////////////////////////////////////////////////
    // Constructor
    ///////////////////////////////////////////////////////////////
    public CommonDetailModel(AutoBuildConfigModel model) {
        // Each string must be in a form Color.parseColor accepts, such as "#RRGGBB" or
        // "#AARRGGBB". For example, "#FF0000" becomes 0xFFFF0000, with full alpha added. An
        // unrecognised string throws IllegalArgumentException, and fields after it are never
        // reached.
        detail_brandTextColor = Color.parseColor(model.detail_brandTextColor);
        detail_dateTextColor = Color.parseColor(model.detail_dateTextColor);
        detail_shopTextColor = Color.parseColor(model.detail_shopTextColor);
        detail_thumbnailBackgroundColor = Color.parseColor(model.detail_thumbnailBackgroundColor);
        detail_titleTextColor = Color.parseColor(model.detail_titleTextColor);
    }
}
