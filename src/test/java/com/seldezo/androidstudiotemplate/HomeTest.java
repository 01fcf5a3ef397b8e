/*
 * Covers the HOME tab in both top patterns and the in-app browser, checking which screen or
 * outside URL each link opens. The pattern depends on the auto config's topMode and the first
 * tab's fragment name, both shared static state, so launchPattern1 sets them before launch and the
 * @After restores pattern 2. URLs handed to other apps are read from the Phone's outside list, and
 * each test resets the stub Backend first.
 */
package com.seldezo.androidstudiotemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.quanovo.libv2.setting.AppSettingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import device.Phone;

/** The HOME tab in both top patterns (2: top.html, shipped; 1: slideshow and banners) and the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The tracking query the app adds to top links, compared verbatim against the URLs opened.
     */
    private static final String TOP_MV = "utm_source=FamiliarApp&utm_medium=app_a&utm_content=top_mv&utm_campaign=FamiliarApp";

    @Before
    public void setUp() {
        Backend.shared().reset();
        new AppSettingManager(RuntimeEnvironment.getApplication()).setBoolean("init_finish", true);
    }

    // the tab list outlives a test: the HOME tab goes back to the shipped pattern
    @After
    public void shippedPattern() {
        MainApplication.getAutoConfig().topMode = "2";
        AppConfig.getConfig().globalNavigationSettings.get(0).setFragmentNameByResType("HOME");
    }

    /**
     * The newest intent sent outside the app is the last entry of phone.outside; its data string
     * is the URL opened.
     */
    private static String opened(Phone phone) {
        return phone.outside.get(phone.outside.size() - 1).getDataString();
    }

    private static Phone launchPattern1() {
        // topMode is set before the tab's fragment name is derived again from its res type, so the
        // HOME tab picks the pattern 1 fragment; both must be set before Phone.launch builds the
        // tab bar.
        MainApplication.getAutoConfig().topMode = "1";
        AppConfig.getConfig().globalNavigationSettings.get(0).setFragmentNameByResType("HOME");
        return Phone.launch();
    }

    @Test
    public void homePageShowsTheTopImagesAndItsLinksOpenTheirTargets() {
        Phone phone = Phone.launch();
        String screen = phone.screen();
        assertTrue(screen, screen.contains("@fragment_home_webview WebView \"NEWS ニュース SNAP スナップ"));
        String page = shadowOf((WebView) phone.find("@fragment_home_webview")).getLastLoadDataWithBaseURL().data;
        // The page lists the top images in order, the first before the fourth, and all before the
        // NEWS link, matching the link numbering below.
        assertTrue(page, page.indexOf("home-1.jpg") < page.indexOf("home-4.jpg") && page.indexOf("home-4.jpg") < page.indexOf("NEWS"));

        // links: 1-4 the top images, 5 NEWS, 6 SNAP, 7 BLOG, 8 SHOP, 9 HOME
        screen = phone.command("link 6");
        assertTrue(screen, screen.contains("@header_text_title TextView \"SNAP\""));
        phone.command("tap HOME");
        phone.command("link 2");
        // Link 2 leaves the app with the tracking query added, while link 4 opens the same kind of
        // URL in the in-app browser.
        assertEquals("https://shop.example/new?" + TOP_MV, opened(phone));
        screen = phone.command("link 4");
        assertTrue(screen, screen.contains("@activity_inappbrowzer_webview WebView \"https://www.example.com/lookbook?" + TOP_MV));

        screen = phone.command("tap @header_button_close");
        assertTrue(screen, screen.contains("@fragment_home_webview"));
        phone.command("tap MORE");
        phone.command("tap ONLINE SHOP");
        // ONLINE SHOP opens the shop login outside the app with its own tracking query, not the
        // top one.
        assertEquals("https://shop.example/account/login?utm_source=ShopApp&utm_medium=app_a&utm_content=navi_online&utm_campaign=ShopApp", opened(phone));
    }

    @Test
    public void slidesAndBannersFollowTheirLinksAndTheSlidesTurn() {
        Phone phone = launchPattern1();
        String screen = phone.screen();
        assertTrue(screen, screen.contains("@0 RadioButton [on]") && screen.contains("@2 RadioButton [off]") && screen.contains("@button2"));
        // the slides turn every 3 s of the wall clock (the app reads System.currentTimeMillis)
        long until = System.currentTimeMillis() + 8000;
        while (screen.contains("@0 RadioButton [on]") && System.currentTimeMillis() < until) {
            screen = phone.command("screen");
        }
        assertTrue(screen, screen.contains("@1 RadioButton [on]"));
        // Swiping right goes back to the first slide.
        screen = phone.command("swipe right");
        assertTrue(screen, screen.contains("@0 RadioButton [on]"));

        // The first slide's tap opens NEWS inside the app; after a swipe left, the second slide
        // opens its campaign page in the in-app browser.
        screen = phone.command("tap @fragment_info_btn_image_tap");
        assertTrue(screen, screen.contains("@header_text_title TextView \"NEWS\""));
        phone.command("tap HOME");
        phone.command("swipe left");
        screen = phone.command("tap @fragment_info_btn_image_tap");
        assertTrue(screen, screen.contains("WebView \"https://www.example.com/campaign/spring?" + TOP_MV));

        phone.command("tap @activity_inappbrowzer_button_reload");
        // The reload button reloads the WebView exactly once, as counted by its Robolectric
        // shadow.
        assertEquals(1, shadowOf((WebView) phone.find("@activity_inappbrowzer_webview")).getReloadInvocations());
        phone.command("tap @activity_inappbrowzer_button_browzer");
        // The browser button asks first; picking the open-in-browser choice sends the same URL
        // outside.
        phone.command("tap ブラウザで開く");
        assertEquals("https://www.example.com/campaign/spring?" + TOP_MV, opened(phone));
        phone.command("tap @header_button_close");
        screen = phone.command("tap @button2");
        // The banner's link opens without the tracking query.
        assertTrue(screen, screen.contains("WebView \"https://www.example.com/members\""));
    }

    @Test
    public void slidesThatDoNotLoadLeaveTheBannersWithoutSlides() {
        // Failing the slide images' path leaves pattern 1 without slides: no radio buttons appear
        // and no TopLink request is made.
        Backend.shared().fail("/contents/FamiliarApp/InitialImage");
        Phone phone = launchPattern1();
        String screen = phone.screen();
        assertTrue(screen, screen.contains("@button1"));
        assertFalse(screen, screen.contains("RadioButton"));
        assertFalse(Backend.shared().requests().toString().contains("TopLink"));
        screen = phone.command("tap @button1");
        // Without loaded slides, tapping the banner opens nothing: the screen stays and no WebView
        // appears.
        assertTrue(screen, screen.contains("@button1") && !screen.contains("WebView"));
    }
}
