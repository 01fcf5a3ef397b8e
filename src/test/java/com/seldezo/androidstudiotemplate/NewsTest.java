/*
 * Covers the NEWS tab against the stub Backend: the list and a detail, liking and unliking with
 * the LIKE tab, the NEW marks and the tab bar's badge, the FOLLOW tabs before and after a brand is
 * followed, and the error text when the list fails. Each test resets the backend and sets
 * init_finish before launching its own Phone. The tab bar's badge is checked by walking the view
 * tree from the window's decor view.
 */
package com.seldezo.androidstudiotemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanovo.libv2.setting.AppSettingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.Backend;
import device.Phone;

/** The NEWS tab, a news detail, its like and the tab's NEW badge. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * The id under which the backend records the first news item's like.
     */
    private static final String N1 = "ef-app-306-apparelcloud.news-1001";

    @Before
    public void setUp() {
        Backend.shared().reset();
        new AppSettingManager(RuntimeEnvironment.getApplication()).setBoolean("init_finish", true);
    }

    /**
     * Splitting with limit -1 keeps trailing empty pieces, so n matches give n + 1 pieces; the
     * text is read as a regex.
     */
    private static int count(String screen, String what) {
        return screen.split(what, -1).length - 1;
    }

    /** Whether the NEWS tab of the tab bar shows its NEW badge. */
    private static boolean newsBadge(View v) {
        // A tab is matched by its id and its NEWS label, and the badge is the newbatch view in the
        // same parent; the cast takes any view with this id to be a TextView.
        if (v.getId() == R.id.gl_menu_bg_image_id && "NEWS".contentEquals(((TextView) v).getText())) {
            return ((View) v.getParent()).findViewById(R.id.newbatch).getVisibility() == View.VISIBLE;
        }
        // Depth-first search through ViewGroups: a plain View skips the loop and gives false, and
        // a NEWS label with a hidden badge returns false at once without searching further.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (newsBadge(((ViewGroup) v).getChildAt(i))) return true;
        }
        return false;
    }

    @Test
    public void listOpensDetailWhoseLikeShowsInTheLikeTab() {
        Phone phone = Phone.launch();
        String screen = phone.command("tap NEWS");
        assertTrue(screen, screen.contains("春の新作入荷のお知らせ"));
        assertTrue(screen, screen.contains("ブランドB 限定コレクション"));
        assertFalse(screen, screen.contains("来週公開のお知らせ"));

        screen = phone.command("tap 春の新作入荷のお知らせ");
        assertTrue(screen, screen.contains("@fragment_news_detail_text_title TextView \"春の新作入荷のお知らせ\""));
        assertTrue(screen, screen.contains("\"渋谷店\""));
        assertTrue(screen, screen.contains("@fragment_news_detail_text_brand TextView \"ブランドA\""));
        assertTrue(screen, screen.contains("@fragment_news_detail_image_thrumb"));
        screen = phone.command("tap @fragment_news_detail_button_like");
        assertTrue(screen, screen.contains("CommonLikeButton [on]"));
        phone.command("wait 3");
        // The like is recorded under the first item's id once its request has gone through.
        assertEquals(List.of(N1), Backend.shared().liked("news"));

        phone.command("back");
        screen = phone.command("tap LIKE");
        assertTrue(screen, screen.contains("春の新作入荷のお知らせ"));
        assertFalse(screen, screen.contains("横浜店 リニューアルオープン"));

        // unlike from the like list: the list empties
        phone.command("tap 春の新作入荷のお知らせ");
        phone.command("tap @fragment_news_detail_button_like");
        phone.command("wait 3");
        phone.command("back");
        // The like list is checked after moving to ALL and back to LIKE.
        screen = phone.command("tap ALL");
        screen = phone.command("tap LIKE");
        assertTrue(Backend.shared().liked("news").isEmpty());
        assertTrue(screen, screen.contains("お気に入りのニュースはまだありません"));
    }

    @Test
    public void badgeGoesWhenEveryNewNewsHasBeenRead() {
        Phone phone = Phone.launch();
        String screen = phone.command("tap NEWS");
        // news of the last 14 days are new: 2, 5 and 12 days old
        assertEquals(screen, 3, count(screen, "@grid_cell_content_image_new "));
        assertTrue(newsBadge(phone.top().getWindow().getDecorView()));
        // the badge draws itself round: once laid out as a circle, a draw asks for no new layout
        View badge = phone.find("@newbatch");
        // The badge is drawn into a 200×200 bitmap twice, with a screen refresh between, so the
        // second draw shows that no layout is pending any more.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        badge.draw(canvas);
        phone.command("screen");
        badge.draw(canvas);
        assertFalse(badge.isLayoutRequested());
        phone.command("tap 春の新作入荷のお知らせ");
        screen = phone.command("back");
        phone.command("tap 横浜店 リニューアルオープン");
        phone.command("back");
        // one new news is left unread: the badge stays
        assertTrue(newsBadge(phone.top().getWindow().getDecorView()));
        // Reading the last new item clears every NEW mark in the list and the tab's badge.
        phone.command("tap ブランドB 限定コレクション");
        screen = phone.command("back");
        assertEquals(screen, 0, count(screen, "@grid_cell_content_image_new "));
        assertFalse(newsBadge(phone.top().getWindow().getDecorView()));
    }

    @Test
    public void followTabsInviteToFollowThenListTheFollowedBrandsNews() {
        Phone phone = Phone.launch();
        phone.command("tap NEWS");
        phone.command("tap FOLLOW");
        String screen = phone.command("tap FOLLOW-BRAND");
        // With nothing followed, FOLLOW-BRAND shows the add-followed-brand button; it opens a
        // brand list, and back returns to the same prompt.
        assertTrue(screen, screen.contains("@fragment_top_button_addfollowedbrand"));
        screen = phone.command("tap @fragment_top_button_addfollowedbrand");
        assertTrue(screen, screen.contains("\"ブランドB\""));
        screen = phone.command("tap @header_button_back");
        assertTrue(screen, screen.contains("@fragment_top_button_addfollowedbrand"));

        // The follow is set in the backend and followed_brand is set to true; entering the tab
        // again then lists the followed brand's news and leaves out the rest.
        Backend.shared().setFollow("brand", "brand-02", true);
        new AppSettingManager(RuntimeEnvironment.getApplication()).setBoolean("followed_brand", true);
        phone.command("tap FOLLOW");
        screen = phone.command("tap FOLLOW-BRAND");
        assertTrue(screen, screen.contains("ブランドB 限定コレクション"));
        assertTrue(screen, screen.contains("年末年始の営業について"));
        assertFalse(screen, screen.contains("春の新作入荷のお知らせ"));
    }

    @Test
    public void failedListShowsTheErrorText() {
        // A failing /news shows the app's warning_empty2 text and no items.
        Backend.shared().fail("/news");
        Phone phone = Phone.launch();
        String screen = phone.command("tap NEWS");
        assertTrue(screen, screen.contains(RuntimeEnvironment.getApplication().getString(R.string.warning_empty2)));
        assertFalse(screen, screen.contains("春の新作入荷のお知らせ"));
    }
}
