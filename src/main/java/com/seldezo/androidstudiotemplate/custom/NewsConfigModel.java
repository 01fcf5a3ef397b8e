/*
 * Converts the NEWS-prefixed values of an AutoBuildConfigModel in the same way as the BLOG
 * counterpart. Colour strings are parsed to ARGB ints, and cropMode and tabs are taken unchanged.
 * Because tabs is assigned by reference, it is the same list as res_NEWS_tabs, and a bad colour
 * string throws IllegalArgumentException from the constructor.
 */
package com.seldezo.androidstudiotemplate.custom;

import android.graphics.Color;

import com.seldezo.androidstudiotemplate.model.AutoBuildConfigModel;

import java.util.ArrayList;

public class NewsConfigModel {
    ///////////////////////////////////////////////////////////////
    // Member Variable
    ///////////////////////////////////////////////////////////////
    public int cropMode;

    public int new_backgroundColor;

    public int new_textColor;

    public ArrayList<AutoBuildConfigModel.CommonTabModel> tabs;

    ///////////////////////////////////////////////////////////////
    // Constructor
    ///////////////////////////////////////////////////////////////
    public NewsConfigModel(AutoBuildConfigModel model) {

        cropMode = model.res_NEWS_cropMode;

        new_backgroundColor = Color.parseColor(model.res_NEWS_new_backgroundColor);

        new_textColor = Color.parseColor(model.res_NEWS_new_textColor);

        tabs = model.res_NEWS_tabs;
    }
}
