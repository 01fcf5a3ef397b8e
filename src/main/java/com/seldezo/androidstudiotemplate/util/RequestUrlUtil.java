package com.seldezo.androidstudiotemplate.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a request URL from a base URL and query parameters. Values are used as given (callers
 * encode them where needed); a key put again keeps its place and takes the new value.
 */
public class RequestUrlUtil {

    private String mUrl;
    private final LinkedHashMap<String, String> mParams = new LinkedHashMap<>();

    public void setUrl(String url) {
        mUrl = url;
    }

    public void putParam(String key, Object value) {
        mParams.put(key, String.valueOf(value));
    }

    // "k=v&k2=v2" の形のパラメータをまとめて追加
    public void putParam(String query) {
        if (query == null) {
            return;
        }
        for (String p : query.split("&")) {
            int eq = p.indexOf('=');
            if (eq > 0) {
                mParams.put(p.substring(0, eq), p.substring(eq + 1));
            } else if (p.length() > 0) {
                mParams.put(p, null);
            }
        }
    }

    boolean hasParam(String key) {
        return mParams.containsKey(key);
    }

    public String getGetUrl() {
        StringBuilder sb = new StringBuilder(mUrl);
        char sep = mUrl.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> e : mParams.entrySet()) {
            sb.append(sep).append(e.getKey());
            if (e.getValue() != null) {
                sb.append('=').append(e.getValue());
            }
            sep = '&';
        }
        return sb.toString();
    }

    /**
     * The URL without any query: the cache key prefix of every page of this endpoint.
     */
    public String getClearUrl() {
        int q = mUrl.indexOf('?');
        return q < 0 ? mUrl : mUrl.substring(0, q);
    }

    // 完成したURLを読み込み、後から putParam で上書きできるようにする
    public void setGetUrl(String url) {
        mParams.clear();
        int q = url.indexOf('?');
        mUrl = q < 0 ? url : url.substring(0, q);
        if (q >= 0) {
            putParam(url.substring(q + 1));
        }
    }

    public void clreaAllParams() {
        mParams.clear();
    }
}
