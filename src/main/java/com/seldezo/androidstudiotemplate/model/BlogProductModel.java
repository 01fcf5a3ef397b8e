/*
 * Wraps a list of BlogProductData as the data of a BaseCacheModel and inherits that class's cache
 * fields.
 */
package com.seldezo.androidstudiotemplate.model;

import com.quanovo.libv2.model.BaseCacheModel;

import java.util.ArrayList;

public class BlogProductModel extends BaseCacheModel {

    private ArrayList<BlogProductData> data;

    public ArrayList<BlogProductData> getData() {
        return this.data;
    }

    public void setData(final ArrayList<BlogProductData> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        return builder.toString();
    }

}
