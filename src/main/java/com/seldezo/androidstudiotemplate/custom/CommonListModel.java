/*
 * Turns the eight list_ colour strings of an AutoBuildConfigModel into int colours under the same
 * field names, parsing each once in the constructor so later reads need no conversion.
 */
package com.seldezo.androidstudiotemplate.custom;

import android.graphics.Color;

import com.seldezo.androidstudiotemplate.model.AutoBuildConfigModel;

public class CommonListModel {
    ///////////////////////////////////////////////////////////////
    // Member Variable
    ///////////////////////////////////////////////////////////////
    public int list_arrowIconBackgroundColor;

    public int list_brandTextColor;

    public int list_dateTextColor;

    public int list_emptyTextColor;

    public int list_pullToRefreshTextColor;

    public int list_shopTextColor;

    public int list_thumbnailBackgroundColor;

    public int list_titleTextColor;


    ///////////////////////////////////////////////////////////////
    // Constructor
    ///////////////////////////////////////////////////////////////
    public CommonListModel(AutoBuildConfigModel model) {
        // The fields are parsed top to bottom; if one string is not a colour Color.parseColor
        // recognises, IllegalArgumentException ends construction and no instance is returned. A
        // six-digit value such as "#336699" yields 0xFF336699, because the missing alpha defaults
        // to opaque.
        list_arrowIconBackgroundColor = Color.parseColor(model.list_arrowIconBackgroundColor);

        list_brandTextColor = Color.parseColor(model.list_brandTextColor);

        list_dateTextColor = Color.parseColor(model.list_dateTextColor);

        list_emptyTextColor = Color.parseColor(model.list_emptyTextColor);

        list_pullToRefreshTextColor = Color.parseColor(model.list_pullToRefreshTextColor);

        list_shopTextColor = Color.parseColor(model.list_shopTextColor);

        list_thumbnailBackgroundColor = Color.parseColor(model.list_thumbnailBackgroundColor);

        list_titleTextColor = Color.parseColor(model.list_titleTextColor);
    }
}
