/*
 * Robolectric tests for the snap screens reached through MORE then SNAP: the photo grid with its
 * ALL and LIKE tabs, the swipe pager and its slide-up detail, liking and its rollback on failure,
 * outside links, paging past the loaded items, and the same screens hosted in SubActivity. Before
 * each test the Backend is reset, init_finish is stored and a fresh Phone is launched; most tests
 * then begin with openSnaps.
 */
package com.seldezo.androidstudiotemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.quanovo.libv2.setting.AppSettingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.Backend;
import device.Phone;

/** SNAP: the grid, the swipeable detail pager, its overlay, like, links, paging and the SubActivity host. */
@RunWith(RobolectricTestRunner.class)
public class SnapTest {

    private Phone phone;

    @Before
    public void setUp() {
        Backend.shared().reset();
        new AppSettingManager(RuntimeEnvironment.getApplication()).setBoolean("init_finish", true);
        phone = Phone.launch();
    }

    /**
     * Opens the snap grid and returns the dump after a one-unit wait, which tests use as their
     * starting screen.
     */
    private String openSnaps() {
        phone.command("tap MORE");
        phone.command("tap SNAP");
        return phone.command("wait 1");
    }

    @Test
    public void gridOpensThePagerWhoseOverlayListsItemsAndALikeIsKept() {
        String screen = openSnaps();
        assertTrue(screen, screen.contains("@grid_cell_simple_photo_image3"));
        screen = phone.command("tap LIKE");
        assertTrue(screen, screen.contains("お気に入りのスナップはまだありません"));
        phone.command("tap ALL");

        // Grid cell 2 opens the pager on its snap, and a left swipe moves on to the next snap.
        screen = phone.command("tap @grid_cell_simple_photo_image2");
        assertTrue(screen, screen.contains("\"ジャケットスタイル\""));
        screen = phone.command("swipe left");
        assertTrue(screen, screen.contains("\"きれいめワンツー\""));
        // The slide button brings up the detail overlay, which holds the model profile and the
        // related items.
        phone.command("tap @pager_detail_button_slide");
        screen = phone.command("wait 1");
        assertTrue(screen, screen.contains("MODEL PROFILE：鈴木 美咲"));
        assertTrue(screen, screen.contains("関連商品 ベーシックTシャツ ¥5,000"));

        // Liking turns the button on and records snap-5003, the snap reached by the swipe, on the
        // Backend; the LIKE tab then holds one cell.
        screen = phone.command("tap @detail_detail_button_like");
        assertTrue(screen, screen.contains("@detail_detail_button_like CommonLikeButton [on]"));
        assertEquals(List.of("snap-5003"), Backend.shared().liked("snap"));
        phone.command("back");
        screen = phone.command("tap LIKE");
        assertTrue(screen, screen.contains("@grid_cell_simple_photo_image1"));
        assertFalse(screen, screen.contains("@grid_cell_simple_photo_image2"));
    }

    @Test
    public void anEmptyLikeListFillsOnReturnAndAFailedStaffListStopsLoading() {
        openSnaps();
        String screen = phone.command("tap LIKE");
        assertTrue(screen, screen.contains("お気に入りのスナップはまだありません"));
        // The like is set directly on the Backend, not through the screen; returning with home
        // refills the LIKE list that was empty.
        Backend.shared().setLike("snap", "snap-5001", true);
        phone.command("home");
        screen = phone.command("wait 1");
        assertTrue(screen, screen.contains("@grid_cell_simple_photo_image1"));
        assertFalse(screen, screen.contains("お気に入りのスナップはまだありません"));

        phone.command("tap FOLLOW");
        // The failure is set after FOLLOW is open, so it applies to what FOLLOW-STAFF loads; the
        // loading text must not stay on screen.
        Backend.shared().fail("/shop");
        phone.command("tap FOLLOW-STAFF");
        screen = phone.command("wait 1");
        assertFalse(screen, screen.contains("読み込み中"));
    }

    @Test
    public void aFailedLikeIsRolledBack() {
        openSnaps();
        phone.command("tap @grid_cell_simple_photo_image1");
        // With /snap/ failing, the tapped like is undone: after swiping away and back the button
        // is off and the Backend lists no liked snap.
        Backend.shared().fail("/snap/");
        phone.command("tap @detail_detail_button_like");
        phone.command("swipe left");
        String screen = phone.command("swipe right");
        assertTrue(screen, screen.contains("@detail_detail_button_like CommonLikeButton [off]"));
        assertTrue(Backend.shared().liked("snap").isEmpty());
    }

    @Test
    public void linksCarryTrackingAndTheStaffLinkOpensThatPagesStaff() {
        openSnaps();
        phone.command("tap @grid_cell_simple_photo_image1");
        phone.command("tap @pager_detail_button_slide");
        phone.command("wait 1");
        phone.command("tap このアイテムを見る");
        // The item link opens outside the app with tracking parameters that name the snap details
        // source and carry the snap id.
        String url = phone.outside.get(phone.outside.size() - 1).getDataString();
        assertTrue(url, url.startsWith("https://shop.example/items/item-02?"));
        assertTrue(url, url.contains("utm_content=snap_details_all") && url.contains("_snap-5001"));

        phone.command("tap @detail_item_button_close");
        // The staff link opens that staff member's page, and back returns to the pager showing
        // デニムコーデ.
        String screen = phone.command("tap このスタッフの投稿をみる>>");
        assertTrue(screen, screen.contains("@staff_text TextView \"山田 花子\""));
        screen = phone.command("back");
        assertTrue(screen, screen.contains("\"デニムコーデ\""));
    }

    @Test
    public void aSwipePastTheLastPageLoadsTheNextPage() {
        openSnaps();
        phone.command("tap @grid_cell_simple_photo_image1");
        ((PullToRefreshViewPager) phone.find("@fragment_snap_detail_viewpager")).getRefreshableView().setCurrentItem(39, false);
        String screen = phone.command("swipe left");
        assertTrue(screen, screen.contains("\"スナップ 40\""));
        screen = phone.command("swipe left");
        assertTrue(screen, screen.contains("\"スナップ 41\""));
    }

    @Test
    public void theOverlayWorksInASubActivity() {
        // The grid is hosted in SubActivity by naming StylingGridFragment in the extra.
        phone.top().startActivity(new Intent(phone.top(), SubActivity.class).putExtra("extras_fragment_name", "StylingGridFragment"));
        phone.command("wait 1");
        phone.command("tap @grid_cell_simple_photo_image1");
        phone.command("tap @pager_detail_button_slide");
        phone.command("wait 1");
        // Swiping up on group_detail_body scrolls the overlay body so the related items come into
        // view.
        String screen = phone.command("swipe up @group_detail_body");
        assertTrue(screen, screen.startsWith("== SubActivity") && screen.contains("関連商品 ベーシックTシャツ"));
        DisplayMetrics dm = phone.top().getResources().getDisplayMetrics();
        String html = shadowOf((WebView) phone.find("@detail_item_webview_content")).getLastLoadDataWithBaseURL().data;
        // The item web content sets image width to half of the screen width in dp minus 58, e.g. a
        // screen 360dp wide gives (360 - 58) / 2 = 151px, using integer division.
        assertTrue(html, html.contains("img { width: " + ((int) (dm.widthPixels / dm.density) - 58) / 2 + "px"));
    }
}
