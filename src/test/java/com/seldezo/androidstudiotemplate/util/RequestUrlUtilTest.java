/*
 * Checks RequestUrlUtil, which builds a GET URL from a path and parameters. getGetUrl joins them
 * as ?key=value&… in the order first put, and getClearUrl gives the path without any query. Values
 * are not encoded further, so %2C stays as written. A full URL handed over with setGetUrl can be
 * paged on by putting start again.
 */
package com.seldezo.androidstudiotemplate.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Request URLs as the list and detail screens build them.
 */
public class RequestUrlUtilTest {

    @Test
    public void listUrlKeepsParamOrderAndReplacesAKeyPutAgain() {
        RequestUrlUtil request = new RequestUrlUtil();
        request.setUrl("/news");
        request.putParam("_execution_mode", "production");
        // The caller encodes the comma as %2C in advance.
        request.putParam("with", "content" + "%2C" + "like");
        request.putParam("start", 0);
        request.putParam("limit", 40);
        // Putting start again replaces 0 with 40 in its first place rather than adding a second
        // start.
        request.putParam("start", 40);
        assertEquals("/news?_execution_mode=production&with=content%2Clike&start=40&limit=40", request.getGetUrl());
        assertEquals("/news", request.getClearUrl());
    }

    @Test
    public void urlWithAQueryGetsMoreParamsWithAmpersand() {
        RequestUrlUtil request = new RequestUrlUtil();
        // This URL already has a query, so further parameters join it with & instead of a second
        // ?.
        request.setUrl("/contents/app_item_list_noimage?_execution_mode=dev");
        // The one-argument put takes a ready query string and appends it as is, Japanese text
        // unencoded.
        request.putParam("keyword=シャツ&category=tops");
        assertEquals("/contents/app_item_list_noimage?_execution_mode=dev&keyword=シャツ&category=tops", request.getGetUrl());
        assertEquals("/contents/app_item_list_noimage", request.getClearUrl());
    }

    @Test
    public void handedOverUrlPagesOn() {
        RequestUrlUtil request = new RequestUrlUtil();
        // The query of a handed-over URL becomes its parameters, so the start below replaces
        // start=0 in place while limit=20 stays after it.
        request.setGetUrl("/productclass?_execution_mode=production&tags=a%2Cb&start=0&limit=20");
        request.putParam("start", 20);
        assertEquals("/productclass?_execution_mode=production&tags=a%2Cb&start=20&limit=20", request.getGetUrl());
    }
}
