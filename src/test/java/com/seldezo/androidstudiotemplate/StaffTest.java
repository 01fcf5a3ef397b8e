/*
 * Robolectric tests for the staff section under MORE then STAFF, checking screens, the Backend's
 * follow sets and its logged requests. followList opens the フォロー中 tab, and asked looks through the
 * logged request URLs for a path and a parameter. Each test resets the Backend and keeps an
 * AppSettingManager, so flags can be set before launch and read afterwards.
 */
package com.seldezo.androidstudiotemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quanovo.libv2.setting.AppSettingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

import backend.Backend;
import device.Phone;

/** MORE → STAFF: the follow list, a shop's staff list, a staff member's page, the brand list. */
@RunWith(RobolectricTestRunner.class)
public class StaffTest {

    private AppSettingManager settings;

    @Before
    public void setUp() {
        Backend.shared().reset();
        settings = new AppSettingManager(RuntimeEnvironment.getApplication());
        settings.setBoolean("init_finish", true);
    }

    private Phone followList() {
        Phone phone = Phone.launch();
        phone.command("tap MORE");
        phone.command("tap STAFF");
        phone.command("tap フォロー中");
        return phone;
    }

    /**
     * Matches the path against the raw request and the parameter against its UTF-8 decoded form,
     * so percent-encoded characters in the parameter still match; it is true if any one request
     * contains both.
     */
    private static boolean asked(String path, String param) {
        return Backend.shared().requests().stream().anyMatch(r -> r.contains(path) && java.net.URLDecoder.decode(r, java.nio.charset.StandardCharsets.UTF_8).contains(param));
    }

    @Test
    public void followedShopOpensItsStaffAndAStaffFollowComesAndGoesInTheFollowList() {
        // shop-01 is followed before launch so it appears under the SHOP tab of the follow list.
        Backend.shared().setFollow("shop", "shop-01", true);
        Phone phone = followList();
        String s = phone.command("tap SHOP");
        assertTrue(s, s.contains("\"渋谷店\""));
        assertFalse(s, s.contains("山田 花子"));

        s = phone.command("tap 渋谷店");
        // The shop's staff list shows its two staff and not 鈴木 美咲.
        assertTrue(s, s.contains("\"山田 花子\"") && s.contains("\"佐藤 健\""));
        assertFalse(s, s.contains("鈴木 美咲"));
        s = phone.command("tap 佐藤 健");
        assertTrue(s, s.contains("@staff_text TextView \"佐藤 健\"") && s.contains("@grid_cell_content_image"));
        // The staff page requests /blog, and its SNAP tab requests /snaps, each with a tag built
        // from the staff id staff-0102.
        assertTrue(asked("/blog?", "tags=company.staff.profile.staff.306.staff-0102"));
        s = phone.command("tap SNAP");
        assertTrue(s, s.contains("@grid_cell_simple_photo_image1"));
        assertTrue(asked("/snaps?", "tags=company.staff.profile.staff.306.staff-0102"));
        phone.command("tap フォロー");
        phone.command("tap 閉じる");
        phone.command("wait 3");
        // Following the staff member adds staff-0102 to the Backend's shop follow set, next to
        // shop-01.
        assertTrue(Backend.shared().followed("shop").contains("staff-0102"));

        phone.command("back");
        phone.command("back");
        s = phone.command("tap STAFF");
        assertTrue(s, s.contains("\"佐藤 健\""));
        assertFalse(s, s.contains("渋谷店"));
        // a staff row opens the staff list of the shop its tag names
        s = phone.command("tap 佐藤 健");
        assertTrue(s, s.contains("\"渋谷店\"") && s.contains("\"山田 花子\""));

        // After these taps and the wait, the Backend again holds only shop-01, and the STAFF tab
        // no longer lists 佐藤 健.
        phone.command("back");
        phone.command("tap STAFF");
        phone.command("tap フォロー中");
        phone.command("wait 3");
        assertEquals(Set.of("shop-01"), Backend.shared().followed("shop"));
        phone.command("back");
        phone.command("tap フォロー中");
        s = phone.command("tap STAFF");
        assertFalse(s, s.contains("佐藤 健"));
    }

    @Test
    public void failedShopAndStaffLookupsStillListTheStaffAndFollowNothing() {
        Backend.shared().setFollow("shop", "shop-01", true);
        Phone phone = followList();
        phone.command("tap SHOP");
        // With /shop/ failing, the shop's staff list still shows both staff.
        Backend.shared().fail("/shop/");
        String s = phone.command("tap 渋谷店");
        assertTrue(s, s.contains("\"山田 花子\"") && s.contains("\"佐藤 健\""));

        // With /shops failing, follow on the staff page leaves the page in place. Clearing the
        // failure with null and waiting still leaves only shop-01 followed.
        Backend.shared().fail("/shops");
        phone.command("tap 佐藤 健");
        s = phone.command("tap フォロー");
        assertTrue(s, s.contains("@staff_text"));
        Backend.shared().fail(null);
        phone.command("wait 3");
        assertEquals(Set.of("shop-01"), Backend.shared().followed("shop"));
    }

    @Test
    public void brandSettingsKeepOneBrandFollowedAndMarkTheFollowBrandListsOnLeaving() {
        settings.setBoolean("need_to_refresh_blog_followbrand", false);
        Phone phone = Phone.launch();
        phone.command("tap MORE");
        phone.command("tap STAFF");
        phone.command("tap ブランドから探す");
        // Tapping the フォロー中 button is refused with a dialog asking for at least one followed
        // brand; after OK the button is still on.
        phone.command("tap フォロー");
        String s = phone.command("tap フォロー中");
        assertTrue(s, s.contains("ブランドを1つ以上フォローしてください"));
        s = phone.command("tap OK");
        assertTrue(s, s.contains("\"フォロー中\" [on]"));

        // Following another brand first lets the earlier one be dropped, leaving brand-02 as the
        // only followed brand.
        phone.command("tap フォロー");
        phone.command("tap フォロー中");
        phone.command("wait 3");
        assertEquals(Set.of("brand-02"), Backend.shared().followed("brand"));
        phone.command("back");
        // Leaving the brand settings sets need_to_refresh_blog_followbrand, which was stored false
        // before launch.
        assertTrue(settings.getBoolean("need_to_refresh_blog_followbrand"));

        s = phone.command("tap フォロー中");
        assertTrue(s, s.contains("\"ブランドB\""));
        assertFalse(s, s.contains("ブランドA"));
    }

    @Test
    public void aFailingBrandListShowsTheEmptyViewInTheSettingsListOnly() {
        // With /brands failing, the brand section of the follow list shows no empty view, while
        // the brand search screen does.
        Backend.shared().fail("/brands");
        Phone phone = followList();
        String s = phone.screen();
        assertTrue(s, s.contains("フォロー中のブランド"));
        assertFalse(s, s.contains("@body_empty_text"));
        phone.command("back");
        s = phone.command("tap ブランドから探す");
        assertTrue(s, s.contains("@body_empty_text"));
    }
}
