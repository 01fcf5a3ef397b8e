/*
 * Drives the app through Phone and checks the start flow against the shared Backend; Phone's
 * commands give back a text dump of the top screen, which the assertions read. On a first run
 * InitActivity opens with a dialog over the brand list. Closing it, following a brand and
 * confirming with OK leads to TopActivity, stores init_finish and records the follow on the
 * backend. With init_finish already set, launch goes straight to TopActivity's tab bar, and the
 * MORE tab lists the entries that have no tab of their own.
 */
package com.seldezo.androidstudiotemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.quanovo.libv2.setting.AppSettingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import device.Phone;

/** The start: the first run's brand choice, a later run, the tab bar and the MORE panel. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // The backend is one shared instance, so it is reset before each test.
        Backend.shared().reset();
    }

    @Test
    public void firstRunFollowsABrandThenOpensTheTabs() {
        Phone phone = Phone.launch();
        String screen = phone.screen();
        // A dump begins with the name of the activity in front, so startsWith tells which screen
        // is showing.
        assertTrue(screen, screen.startsWith("== InitActivity"));
        assertTrue(screen, screen.contains("ブランドA"));
        assertTrue(screen, screen.contains("@custom_dialog_message"));
        // There is no OK button yet; it appears only after a follow, as the check after tapping
        // フォロー shows.
        assertFalse(screen, screen.contains("\"OK\""));
        // the dialog takes every touch: the list beneath it can't be tapped until it is closed
        assertThrows(IllegalArgumentException.class, () -> phone.command("tap @list_row_brand_follow_button_follow"));

        // The dialog must be closed first, or the follow tap below would be refused like the one
        // above.
        phone.command("tap 閉じる");
        screen = phone.command("tap フォロー");
        assertTrue(screen, screen.contains("\"OK\""));
        screen = phone.command("tap OK");
        assertTrue(screen, screen.startsWith("== TopActivity"));
        assertTrue(screen, screen.contains("Button \"NEWS\""));
        // init_finish is the flag that the later-run test sets by hand to skip InitActivity.
        assertTrue(new AppSettingManager(RuntimeEnvironment.getApplication()).getBoolean("init_finish"));
        // A non-empty list of brand follows shows that the tap reached the backend, not only the
        // screen.
        assertFalse(Backend.shared().followed("brand").isEmpty());
    }

    @Test
    public void theFirstRunsSlidesTurnAgainAfterLeavingAndComingBack() {
        Phone phone = Phone.launch();
        phone.command("tap 閉じる");
        phone.command("home");
        phone.command("wait 7");
        ViewFlipper slides = (ViewFlipper) phone.find("@fragment_init_brand_viewflipper");
        int shown = slides.getDisplayedChild();
        // The flipper must show another child after four more seconds, so its turning has resumed
        // since the app went home.
        phone.command("wait 4");
        assertNotEquals(shown, slides.getDisplayedChild());
    }

    @Test
    public void laterRunOpensTheTabsAndMoreShowsTheRest() {
        // Marking the first run as done before launch makes the app open TopActivity directly.
        new AppSettingManager(RuntimeEnvironment.getApplication()).setBoolean("init_finish", true);
        Phone phone = Phone.launch();
        String screen = phone.screen();
        assertTrue(screen, screen.startsWith("== TopActivity"));
        for (String tab : new String[] {"HOME", "NEWS", "COUPON", "MORE"}) {
            assertTrue(tab, screen.contains("Button \"" + tab + "\""));
        }
        // BLOG has no tab; it can be reached only through MORE.
        assertFalse(screen, screen.contains("\"BLOG\""));

        screen = phone.command("tap MORE");
        for (String entry : new String[] {"ONLINE SHOP", "BLOG", "SNAP", "ITEM", "SHOP", "STAFF"}) {
            assertTrue(entry, screen.contains("\"" + entry + "\""));
        }
        screen = phone.command("tap NEWS");
        // The header title follows the chosen tab, and the MORE entries are gone from the dump.
        assertTrue(screen, screen.contains("@header_text_title TextView \"NEWS\""));
        assertFalse(screen, screen.contains("\"BLOG\""));

        // a key other than back, such as volume, leaves the tab's history as it was
        FragmentManager fragments = ((FragmentActivity) phone.top()).getSupportFragmentManager();
        // The back stack count is read before the volume key's down and up events are sent to the
        // top activity.
        int entries = fragments.getBackStackEntryCount();
        phone.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        phone.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        phone.command("screen");
        assertEquals(entries, fragments.getBackStackEntryCount());
    }
}
