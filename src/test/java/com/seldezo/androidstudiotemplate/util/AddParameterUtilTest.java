/*
 * Checks AddParameterUtil.urlWithExtraParams, which adds key/value pairs given as a flat array
 * (key, value, key, value …) to a URL's query. A key already in the query keeps its place and
 * takes the new value, and new keys are appended in array order. A #fragment stays at the end.
 */
package com.seldezo.androidstudiotemplate.util;

import static org.junit.Assert.assertEquals;

import com.seldezo.androidstudiotemplate.AppConfig;
import com.seldezo.androidstudiotemplate.AppCustomizedConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * Tracking parameters on the links the app opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AddParameterUtilTest {

    // AppCustomizedConfig keeps a few URLs from its first use on, so the base is set first
    @Before
    public void setUp() {
        AppConfig.setBaseURL(Backend.shared().url());
    }

    @Test
    public void settingLinkGetsTheSettingParams() {
        // A URL without a query gets one opened with ?, and the four setting pairs follow in the
        // order given.
        assertEquals("https://www.google.co.jp/?utm_source=FamiliarApp&utm_medium=app_a&utm_content=app_setting&utm_campaign=FamiliarApp",
                AddParameterUtil.urlWithExtraParams("https://www.google.co.jp/", AppCustomizedConfig.URL_PARAMS_FOR_SETTING_NEW));
    }

    @Test
    public void existingKeyIsOverwrittenAndTheFragmentStaysLast() {
        // utm_source=old stays in its place with its value swapped, utm_campaign is appended, and
        // ALL_x-1 is left unencoded.
        assertEquals("https://shop.example/item?id=7&utm_source=FamiliarApp&utm_campaign=ALL_x-1#detail",
                AddParameterUtil.urlWithExtraParams("https://shop.example/item?id=7&utm_source=old#detail",
                        new String[]{"utm_source", "FamiliarApp", "utm_campaign", "ALL_x-1"}));
    }
}
