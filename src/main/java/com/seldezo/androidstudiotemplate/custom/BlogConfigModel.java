/*
 * Converts the BLOG-prefixed values of an AutoBuildConfigModel into fields. Colour strings become
 * packed ARGB ints through Color.parseColor; the crop mode and tab list are taken as they are. A
 * colour string Color.parseColor does not recognise makes the constructor throw
 * IllegalArgumentException.
 */
package com.seldezo.androidstudiotemplate.custom;

import android.graphics.Color;

import com.seldezo.androidstudiotemplate.model.AutoBuildConfigModel;

import java.util.ArrayList;

public class BlogConfigModel {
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
    public BlogConfigModel(AutoBuildConfigModel model) {

        cropMode = model.res_BLOG_cropMode;

        new_backgroundColor = Color.parseColor(model.res_BLOG_new_backgroundColor);

        new_textColor = Color.parseColor(model.res_BLOG_new_textColor);

        // Only the reference is assigned, so this field and the model's res_BLOG_tabs are one list
        // and changes through either are seen by both.
        tabs = model.res_BLOG_tabs;
    }
}
