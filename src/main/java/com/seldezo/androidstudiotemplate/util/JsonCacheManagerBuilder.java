package com.seldezo.androidstudiotemplate.util;

import android.content.Context;

import com.quanovo.libv2.net.JsonCacheManager;

/**
 * Creates the JSON client that screens and the log sender use.
 */
public class JsonCacheManagerBuilder {

    public static JsonCacheManager build(Context context) {
        return new JsonCacheManager(context);
    }
}
