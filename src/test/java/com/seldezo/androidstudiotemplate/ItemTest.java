/*
 * Covers the item screens reached through MORE → ITEM against the stub Backend: the grid and the
 * detail pager, the overlay with its web content and related snaps, liking, keyword search with a
 * hit, a miss and a sale price, the stock list for each variation, and the pick-up dialog. For
 * every test, setUp resets the backend, launches the app and opens the item grid, waiting a second
 * for the list. Some steps reach views or Robolectric shadows directly, where the screen text
 * cannot show the state.
 */
package com.seldezo.androidstudiotemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.quanovo.libv2.setting.AppSettingManager;
import com.seldezo.androidstudiotemplate.model.ContentData;
import com.seldezo.androidstudiotemplate.model.ImageData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import device.Phone;

/** Items: grid, detail pager with its overlay, like, search; the stock list and the pick-up dialog. */
@RunWith(RobolectricTestRunner.class)
public class ItemTest {

    /**
     * Already showing the item grid when each test body starts.
     */
    private Phone phone;

    @Before
    public void setUp() {
        Backend.shared().reset();
        new AppSettingManager(RuntimeEnvironment.getApplication()).setBoolean("init_finish", true);
        phone = Phone.launch();
        phone.command("tap MORE");
        phone.command("tap ITEM");
        phone.command("wait 1");
    }

    private static int count(String screen, String what) {
        return screen.split(what, -1).length - 1;
    }

    /** The 2nd item of the grid (newest first): ベーシックTシャツ, two colours and two detail images. */
    @Test
    public void gridDetailOverlaySnapLikeAndSearch() {
        String screen = phone.command("tap @grid_cell_simple_photo_image2");
        assertTrue(screen, screen.contains("\"ベーシックTシャツ\"") && screen.contains("\"5,000円（税込） \""));
        assertEquals(screen, 4, count(screen, "RadioButton"));
        // Swiping left moves the pager to the next item, and swiping right returns before the
        // overlay is opened.
        screen = phone.command("swipe left");
        assertTrue(screen, screen.contains("\"スリムデニム\""));
        phone.command("swipe right");

        screen = phone.command("tap @pager_detail_button_slide");
        screen = phone.command("wait 1");
        assertTrue(screen, screen.contains("綿100% 定番のクルーネックTシャツ。"));
        // The overlay's HTML holds both colour images, and opening it asked the backend for snaps
        // using this item.
        String html = shadowOf((WebView) phone.find("@detail_item_webview_content")).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("/img/item-01-white.jpg") && html.contains("/img/item-01-black.jpg"));
        assertTrue(Backend.shared().requests().stream().anyMatch(r -> r.startsWith("GET /snaps?") && r.contains("using_to=item-01")));
        // Link 2 in the overlay opens a snap; back then returns to the same item.
        screen = phone.command("link 2");
        assertTrue(screen, screen.contains("\"きれいめワンツー\""));
        // back to the same item, though the grid below has reloaded its list meanwhile
        screen = phone.command("back");
        assertTrue(screen, screen.contains("\"ベーシックTシャツ\""));

        phone.command("tap @detail_detail_button_like");
        phone.command("wait 1");
        // The like is recorded under the item's id.
        assertEquals(List.of("item-01"), Backend.shared().liked("item"));

        phone.command("tap @header_button_search");
        phone.command("type @item_search_keyword デニム");
        phone.command("tap 決定");
        screen = phone.command("wait 1");
        assertTrue(screen, screen.contains("\"検索結果\""));
        // The keyword leaves exactly one cell, and that cell opens the matching item.
        assertEquals(screen, 1, count(screen, "@grid_cell_simple_photo_image"));
        screen = phone.command("tap @grid_cell_simple_photo_image1");
        assertTrue(screen, screen.contains("\"スリムデニム\""));
    }

    @Test
    public void saleSearchMissAndFailedLike() {
        phone.command("tap @grid_cell_simple_photo_image1");
        phone.command("tap @header_button_search");
        phone.command("type @item_search_keyword スニーカー");
        phone.command("tap 決定");
        phone.command("wait 1");
        // on sale: the selling price is the sale price
        String screen = phone.command("tap @grid_cell_simple_photo_image1");
        assertTrue(screen, screen.contains("\"12,600円（税込） \""));

        // From here every /productclass/ request fails, so after the wait the like button shows
        // off again and the backend records no like.
        Backend.shared().fail("/productclass/");
        phone.command("tap @detail_detail_button_like");
        screen = phone.command("wait 1");
        assertTrue(screen, screen.contains("@detail_detail_button_like CommonLikeButton [off]"));
        assertTrue(Backend.shared().liked("item").isEmpty());

        // Two backs return to the screen with the keyword field, where a keyword with no hits is
        // entered.
        phone.command("back");
        phone.command("back");
        phone.command("type @item_search_keyword 該当なし");
        phone.command("tap 決定");
        screen = phone.command("wait 1");
        assertTrue(screen, screen.contains("\"条件に合うアイテムはありません\""));
        assertFalse(screen, screen.contains("@grid_cell_simple_photo_image"));
    }

    /** The stock button is hidden in the pager; its tap hands the current item to the stock list. */
    @Test
    public void stockListShowsEachVariationsStock() {
        phone.command("tap @grid_cell_simple_photo_image2");
        // The button is hidden, so the view is clicked directly instead of being tapped through
        // the Phone.
        phone.top().findViewById(R.id.pager_detail_button_stock).performClick();
        String screen = phone.command("wait 1");
        assertTrue(screen, screen.contains("\"ベーシックTシャツ\""));
        // Each variation shows its colour and size with its stock state, and the count only when
        // in stock.
        assertTrue(screen, screen.contains("\"white / M　在庫あり（3）\""));
        assertTrue(screen, screen.contains("\"black / M　在庫なし\""));
    }

    @Test
    public void pickUpDialogShowsItsContent() {
        // The dialog gets a ContentData built here: a title, an HTML body and one image served by
        // the stub backend.
        ContentData content = new ContentData();
        content.setTitle("おすすめアイテム");
        content.setContent("<p>今季の定番です。</p>");
        ImageData image = new ImageData();
        image.setUrl(Backend.shared().url() + "/img/pickup.jpg");
        content.setImages(new ArrayList<>(List.of(image)));
        ItemPickUpDialog.showMessage(((FragmentActivity) phone.top()).getSupportFragmentManager(), content);
        String screen = phone.command("wait 1");
        // The dialog opens as its own window in the dump, with the body's HTML shown as plain
        // text.
        assertTrue(screen, screen.contains("-- window"));
        assertTrue(screen, screen.contains("\"おすすめアイテム\""));
        assertTrue(screen, screen.contains("WebView \"今季の定番です。\""));
        // the picture shows once it has loaded and the page has finished (the test web engine never finishes)
        WebView web = (WebView) phone.find("@dialog_item_pickup_webview");
        // Calling the dialog's own WebViewClient.onPageFinished by hand meets the page-finished
        // condition for the picture.
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        screen = phone.command("wait 1");
        assertTrue(screen, screen.contains("@dialog_item_pickup_image_thrumb"));

        // The dialog's back button closes it, and its title leaves the screen.
        screen = phone.command("tap @dialog_button_back");
        assertFalse(screen, screen.contains("おすすめアイテム"));
    }
}
