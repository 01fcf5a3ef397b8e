/*
 * Drives the blog screens through the scripted Phone against the shared stub Backend: the MORE →
 * BLOG grid, a post's detail with its web page of related items, the like button and how long it
 * lasts, the follow-shop, staff and shop grids, and the prompt shown when the list request fails.
 * Before each test, setUp resets the Backend and sets the init_finish app setting, so no test
 * depends on another's likes or follows. Screens come back as text dumps and are checked with
 * contains.
 */
package com.seldezo.androidstudiotemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.quanovo.libv2.setting.AppSettingManager;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.Backend;
import device.Phone;

/** MORE → BLOG: the grid by mode, the detail with its related items, the like, the shop/staff blog grids. */
@RunWith(RobolectricTestRunner.class)
public class BlogTest {

    /**
     * The id under which the backend records the first post once it is liked.
     */
    private static final String B1 = "ef-app-306-apparelcloud.blog-3001";

    @Before
    public void setUp() {
        Backend.shared().reset();
        new AppSettingManager(RuntimeEnvironment.getApplication()).setBoolean("init_finish", true);
    }

    /**
     * Returns the HTML last handed to the detail WebView through loadDataWithBaseURL, as recorded
     * by Robolectric's shadow; the view is looked up in the top activity, so a post's detail must
     * be showing.
     */
    private static String page(Phone phone) {
        WebView web = phone.top().findViewById(R.id.fragment_blog_detail_webview);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void gridOpensTheDetailWithItsRelatedItemsAndTheLikeIsKept() {
        Phone phone = Phone.launch();
        phone.command("tap MORE");
        String screen = phone.command("tap BLOG");
        assertTrue(screen, screen.contains("\"スタッフおすすめ春コーデ\"") && screen.contains("\"アメカジの着こなし\""));

        screen = phone.command("tap スタッフおすすめ春コーデ");
        assertTrue(screen, screen.startsWith("== SubActivity"));
        for (String s : new String[] {"text_title TextView \"スタッフおすすめ春コーデ\"", "\"渋谷店\"", "\"山田 花子\"",
                "\"このスタッフの投稿をみる>>\"", "text_date TextView \"20", "button_like CommonLikeButton [off]"}) {
            assertTrue(s, screen.contains(s));
        }
        String page = page(phone);
        assertTrue(page, page.contains("新作のTシャツ") && page.contains("関連商品")
                && page.contains("ベーシックTシャツ") && page.contains("¥12,000"));

        screen = phone.command("tap @fragment_blog_detail_button_like");
        assertTrue(screen, screen.contains("button_like CommonLikeButton [on]"));
        // The wait lets the like request reach the backend before its liked list is read.
        phone.command("wait 3");
        assertEquals(List.of(B1), Backend.shared().liked("blog"));

        phone.command("back");
        // The LIKE tab lists only liked posts: the liked one shows and the other does not.
        screen = phone.command("tap LIKE");
        assertTrue(screen, screen.contains("\"スタッフおすすめ春コーデ\""));
        assertFalse(screen, screen.contains("\"アメカジの着こなし\""));
        screen = phone.command("tap スタッフおすすめ春コーデ");
        assertTrue(screen, screen.contains("button_like CommonLikeButton [on]"));
    }

    @Test
    public void followedShopsBlogWithoutItemsLeadsToTheStaffsBlogs() {
        // Following shop-02 before launch makes FOLLOW SHOP list that shop's post and not the
        // other shop's.
        Backend.shared().setFollow("shop", "shop-02", true);
        Phone phone = Phone.launch();
        phone.command("tap MORE");
        phone.command("tap BLOG");
        String screen = phone.command("tap FOLLOW SHOP");
        assertTrue(screen, screen.contains("\"横浜店の新しい売り場\""));
        assertFalse(screen, screen.contains("\"渋谷店\""));

        // no related items: the detail still shows, with no related block
        screen = phone.command("tap 横浜店の新しい売り場");
        assertTrue(screen, screen.contains("\"鈴木 美咲\""));
        assertFalse(page(phone).contains("関連商品"));

        // The staff link opens the STAFF grid, and its cell leads back to the same post.
        screen = phone.command("tap このスタッフの投稿をみる>>");
        assertTrue(screen, screen.contains("\"STAFF\""));
        screen = phone.command("tap @grid_cell_content_image");
        assertTrue(screen, screen.contains("text_title TextView \"横浜店の新しい売り場\""));
    }

    @Test
    public void withoutALikeTabTheDetailHasNoLikeButtonAndShopBlogsOpen() {
        Backend.shared().setFollow("shop", "shop-04", true);
        Phone phone = Phone.launch();
        phone.command("tap MORE");
        // The tab list is the live config object, so removing its last tab changes what the app
        // reads; the finally block puts the tab back so later tests in the same process see the
        // full list.
        List<TCommonSettingModel.Tab> tabs = AppConfig.getConfig().blogSettings.tabs;
        TCommonSettingModel.Tab like = tabs.remove(tabs.size() - 1);
        try {
            // This assertion sits inside try, so the tab is restored even when the removed tab
            // turns out not to be the like tab.
            assertEquals("mode_like", like.modeString);
            phone.command("tap BLOG");
            phone.command("tap FOLLOW SHOP");
            String screen = phone.command("tap アウトレットの掘り出し物");
            // Without a like tab, this shop's post links to the shop's posts and shows no like
            // button.
            assertTrue(screen, screen.contains("\"このショップの投稿をみる>>\""));
            assertFalse(screen, screen.contains("@fragment_blog_detail_button_like"));

            screen = phone.command("tap このショップの投稿をみる>>");
            assertTrue(screen, screen.contains("\"SHOP\""));
            screen = phone.command("tap @grid_cell_content_image");
            assertTrue(screen, screen.contains("text_title TextView \"アウトレットの掘り出し物\""));
        } finally {
            tabs.add(like);
        }
    }

    @Test
    public void aFailingListShowsTheEmptyPrompt() {
        // A failing /blog request leaves the grid with no cells and shows the prompt text instead.
        Backend.shared().fail("/blog");
        Phone phone = Phone.launch();
        phone.command("tap MORE");
        String screen = phone.command("tap BLOG");
        assertTrue(screen, screen.contains("ブランドをフォローすると"));
        assertFalse(screen, screen.contains("@grid_cell_content_text_title"));
    }
}
