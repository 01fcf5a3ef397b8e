package com.seldezo.androidstudiotemplate.util;

import android.net.Uri;

import com.seldezo.androidstudiotemplate.AppCustomizedConfig;

/**
 * Adds tracking parameters to a link. Used from AppCustomizedConfig's static fields, so it needs
 * no Context.
 */
public class AddParameterUtil {

    /**
     * keyValuePairs: key, value, key, value, ... An existing key is overwritten when
     * AppCustomizedConfig.OVERWRITE_PARAMETER is set. A "#fragment" stays at the end. Null or an
     * odd number of entries returns url unchanged.
     */
    public static String urlWithExtraParams(String url, String[] keyValuePairs) {
        if (url == null || keyValuePairs == null || keyValuePairs.length % 2 != 0) {
            return url;
        }
        int hash = url.indexOf('#');
        String fragment = hash < 0 ? "" : url.substring(hash);
        RequestUrlUtil request = new RequestUrlUtil();
        request.setGetUrl(hash < 0 ? url : url.substring(0, hash));
        for (int i = 0; i < keyValuePairs.length; i += 2) {
            if (AppCustomizedConfig.OVERWRITE_PARAMETER || !request.hasParam(keyValuePairs[i])) {
                request.putParam(keyValuePairs[i], Uri.encode(keyValuePairs[i + 1]));
            }
        }
        return request.getGetUrl() + fragment;
    }
}
