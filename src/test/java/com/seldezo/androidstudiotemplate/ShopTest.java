/*
 * Robolectric tests for finding and following shops. Each test starts from a reset Backend and
 * stored init_finish, launches a Phone and allows the notification prompt shown at launch. The
 * tests cover the near-me search with a set GPS fix, the area tree, a brand's shop list reached
 * from the menu, and the denied and location-off paths, and they check follow results on the
 * Backend. assertOrder checks that quoted texts appear in the dump in a given order.
 */
package com.seldezo.androidstudiotemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.quanovo.libv2.setting.AppSettingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import backend.Backend;
import device.Phone;

/** Shops: near me, by area, by brand, the detail with its map, following. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * Launched again in setUp for every test.
     */
    private Phone phone;

    @Before
    public void setUp() {
        Backend.shared().reset();
        new AppSettingManager(RuntimeEnvironment.getApplication()).setBoolean("init_finish", true);
        phone = Phone.launch();
        phone.command("allow"); // the start's notification prompt
    }

    /**
     * Each quoted text must occur after the first occurrence of the text before it. A missing text
     * gives indexOf -1, which fails i > at even for the first text, where at starts at -1. For
     * example, with 渋谷店 at index 10 and 240m at 25, the next text must be found past 25.
     */
    private static void assertOrder(String screen, String... texts) {
        int at = -1;
        for (String t : texts) {
            int i = screen.indexOf("\"" + t + "\"");
            assertTrue(t + " after " + at + "\n" + screen, i > at);
            at = i;
        }
    }

    @Test
    public void nearMeListsNearestFirstThenDetailAndFollow() {
        // The fix is set before the search so distances are measured from it. The 240m label sits
        // between the first two shops, and 梅田店 is not in the near list.
        phone.command("gps 35.66 139.70");
        phone.command("tap MORE");
        phone.command("tap SHOP");
        phone.command("tap 現在地から探す");
        String screen = phone.command("allow");
        assertOrder(screen, "渋谷店", "240m", "新宿アウトレット", "横浜店");
        assertFalse(screen, screen.contains("梅田店"));

        screen = phone.command("tap 渋谷店");
        List<Marker> markers = new ArrayList<>();
        // The marker is read from the map held by ShopDetailFragment's first child fragment. The
        // test relies on getMapAsync filling markers before the size check that follows.
        for (Fragment f : ((FragmentActivity) phone.top()).getSupportFragmentManager().getFragments()) {
            if (f instanceof ShopDetailFragment) {
                ((SupportMapFragment) f.getChildFragmentManager().getFragments().get(0)).getMapAsync(m -> markers.addAll(m.getMarkers()));
            }
        }
        assertEquals(1, markers.size());
        assertEquals(35.662, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(139.701, markers.get(0).getPosition().longitude, 1e-9);
        for (String s : new String[] {"150-0041 東京都渋谷区神南1-1-1Exampleビル2F", "03-0000-0001", "11:00〜20:00", "駅から徒歩3分", "https://www.example.com/shops/shibuya"}) {
            assertTrue(s, screen.contains("\"" + s + "\""));
        }
        // Follow shows a confirmation; after it is closed, the wait lets the follow reach the
        // Backend, whose shop set is then exactly shop-01.
        screen = phone.command("tap フォロー");
        assertTrue(screen, screen.contains("ショップをフォローしました"));
        phone.command("tap 閉じる");
        phone.command("wait 3");
        assertEquals(Set.of("shop-01"), Backend.shared().followed("shop"));

        phone.command("back");
        phone.command("back");
        screen = phone.command("tap フォロー中のショップ");
        assertTrue(screen, screen.contains("\"渋谷店\""));
        assertFalse(screen, screen.contains("\"横浜店\""));
    }

    @Test
    public void areasWithoutShopsAreLeftOutAndALeafListsItsShops() {
        phone.command("tap MORE");
        phone.command("tap SHOP");
        String screen = phone.command("tap エリアから探す");
        // Areas without shops, 九州 and 千葉 under 関東, are left out; the leaf 東京 lists its own shops
        // and not 横浜店.
        assertOrder(screen, "関東", "関西");
        assertFalse(screen, screen.contains("九州"));
        screen = phone.command("tap 関東");
        assertFalse(screen, screen.contains("千葉"));
        screen = phone.command("tap 東京");
        assertOrder(screen, "渋谷店", "新宿アウトレット");
        assertFalse(screen, screen.contains("横浜店"));
    }

    @Test
    public void brandFromSettingsListsThatBrandsShopsToFollow() {
        phone.command("tap @header_button_menu");
        String screen = phone.command("tap ブランドから店舗をフォロー");
        assertTrue(screen, screen.startsWith("== SubActivity"));
        assertOrder(screen, "ブランドA", "ブランドB", "ブランドC");
        // ブランドC's list has 梅田店 and 新宿アウトレット but not 渋谷店, and following there leaves shop-03 as the
        // only followed shop.
        phone.command("tap ブランドC");
        screen = phone.command("wait 1");
        assertOrder(screen, "梅田店", "新宿アウトレット");
        assertFalse(screen, screen.contains("渋谷店"));
        phone.command("tap フォロー");
        phone.command("wait 3");
        assertEquals(Set.of("shop-03"), Backend.shared().followed("shop"));
        phone.command("back");
        // Two backs leave the SubActivity and return to TopActivity.
        assertTrue(phone.command("back").startsWith("== TopActivity"));
    }

    @Test
    public void deniedThenLocationOffThenNothingNearby() {
        phone.command("tap MORE");
        phone.command("tap SHOP");
        phone.command("tap 現在地から探す");
        // Denying keeps the GPS button on screen and shows a toast about location permission.
        String screen = phone.command("deny");
        assertTrue(screen, screen.contains("@shop_menu_gps_button"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("位置情報へのアクセス権限"));

        // With location off, allowing the permission leads to the location-off prompt, whose
        // button launches the system location-settings action.
        phone.command("gps off");
        phone.command("tap 現在地から探す");
        screen = phone.command("allow");
        assertTrue(screen, screen.contains("位置情報がオフになっています"));
        phone.command("tap @fragment_shop_btn_gps");
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, phone.outside.get(phone.outside.size() - 1).getAction());
        // back with location still off, the prompt's button on a later return still leads there
        phone.command("home");
        phone.command("home");
        // Counting outside intents before the tap shows the button still launches exactly one more
        // intent after the returns.
        int opened = phone.outside.size();
        phone.command("tap @fragment_shop_btn_gps");
        assertEquals(opened + 1, phone.outside.size());

        // location switched on in the settings, far from every shop; back in the app the list loads
        phone.command("gps 43.06 141.35");
        phone.command("home");
        // After the return, the eight-unit wait lets the list load; a fix far from every shop
        // yields the no-shops-found text.
        screen = phone.command("wait 8");
        assertTrue(screen, screen.contains("該当する店舗が見つかりませんでした"));
    }
}
