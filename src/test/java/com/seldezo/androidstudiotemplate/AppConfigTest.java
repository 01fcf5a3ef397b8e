/*
 * Checks the app-wide configuration under Robolectric: the tab bar read from the config asset, and
 * the URL getters built from the base URL setting. Every test starts with the base set to the
 * shared Backend's address, so configuration that keeps URLs from its first use sees the stub
 * server.
 */
package com.seldezo.androidstudiotemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.seldezo.androidstudiotemplate.model.TGlobalNavigationSettingModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

/**
 * The plan's config comes from the app's config asset, and every API URL is the base URL setting
 * plus the path.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    // AppCustomizedConfig keeps a few URLs from its first use on, so the base is set first
    @Before
    public void setUp() {
        AppConfig.setBaseURL(Backend.shared().url());
    }

    @Test
    public void planConfigHasTheAssetsTabBar() {
        // Only tabs one to five are compared through subList, so tabs after the fifth do not fail
        // the test; the first tab's fragment name is not checked, because HomeTest changes it for
        // each top pattern.
        AppConfig config = AppConfig.getConfig();
        List<String> titles = new ArrayList<>();
        List<String> fragments = new ArrayList<>();
        for (TGlobalNavigationSettingModel tab : config.globalNavigationSettings) {
            titles.add(tab.globalMenuTitleText);
            fragments.add(tab.fragmentName);
        }
        assertEquals(Arrays.asList("HOME", "NEWS", "COUPON", "MORE", "ONLINE SHOP"), titles.subList(0, 5));
        assertEquals(Arrays.asList("NewsTabFragment", "CouponTabFragment", "DummyFragment", "InAppBrowzerFragmentForMember"),
                fragments.subList(1, 5));
        assertNotNull(config.commonListModelData);
        // The number of menu tabs shown must equal the number of tabs parsed from the asset.
        assertEquals(config.globalNavigationSettings.size(), config.showGlovalMenuCount);
    }

    @Test
    public void urlsAreTheBaseSettingPlusPath() {
        String base = Backend.shared().url();
        // A trailing slash is added to the base, yet the expected URLs have exactly one slash
        // between base and path, so the setting's trailing slash must not be doubled.
        AppConfig.setBaseURL(base + "/");
        assertEquals(base + "/coupon/", AppConfig.getURLCouponBaseForGET());
        assertEquals(base + "/snaps", AppConfig.getURLSnapsForGET());
        assertEquals(base + "/users/brandfollow_delete/", AppConfig.getURLBrandFollowDeleteBaseForPOST());
    }
}
