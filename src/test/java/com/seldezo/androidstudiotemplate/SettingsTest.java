/*
 * Robolectric tests for the side menu opened by @header_button_menu: which sections it shows,
 * where each item leads, the push toggle kept in AppSettingManager, the licences screen in
 * SubActivity, and the callbacks and check listener of DateDrumPickerDialog. Each test resets the
 * shared Backend and stores init_finish as true before launching a Phone. The menu helper reaches
 * items that are not on screen at first, and turnYear moves the picker's year drum by scrolling it
 * until its value changes.
 */
package com.seldezo.androidstudiotemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.fragment.app.FragmentActivity;

import com.quanovo.libv2.setting.AppSettingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import backend.Backend;
import device.Phone;

/** The side menu (SettingFragment) and its items, the push switch, the licences and the date picker. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The Robolectric application, used to build AppSettingManager, to grant or deny permissions
     * and to look up resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Backend.shared().reset();
        new AppSettingManager(app).setBoolean("init_finish", true);
    }

    /**
     * Opens the menu and swipes down. If find throws IllegalArgumentException, which is taken here
     * to mean the item is not reachable yet, it swipes up once, then taps the item and returns the
     * screen after the tap. It assumes the item can be reached after at most that one swipe up.
     */
    private static String menu(Phone phone, String item) {
        phone.command("tap @header_button_menu");
        phone.command("swipe down");
        try {
            phone.find(item);
        } catch (IllegalArgumentException below) {
            phone.command("swipe up");
        }
        return phone.command("tap " + item);
    }

    @Test
    public void menuListsTheSectionsAndAnItemOpensItsScreenThenCloses() {
        Phone phone = Phone.launch();
        String screen = phone.command("tap @header_button_menu");
        for (String s : new String[] {"SETTING", "SHOP FOLLOW", "BRAND / STAFF", "近くの店舗をフォロー", "フォローリスト"}) {
            assertTrue(s, screen.contains("\"" + s + "\""));
        }
        // A brand item opens a SubActivity that lists brands; back followed by a one-unit wait
        // leaves the menu closed, with HOME showing.
        screen = phone.command("tap ブランドをフォロー");
        assertTrue(screen, screen.startsWith("== SubActivity") && screen.contains("\"BRAND\"") && screen.contains("ブランドA"));
        phone.command("back");
        screen = phone.command("wait 1");
        assertTrue(screen, screen.contains("@header_text_title TextView \"HOME\"") && !screen.contains("SHOP FOLLOW"));
    }

    @Test
    public void eachItemTypeOpensWhatItNames() {
        // Location permission is granted before launch so the nearby-shops item opens its screen
        // rather than asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Phone phone = Phone.launch();
        // Each row holds the menu item, the prefix the dump must start with (the activity in
        // front), and a text that must appear. Some items open a SubActivity, while others stay in
        // TopActivity.
        String[][] items = {
                {"近くの店舗をフォロー", "== SubActivity", "\"SHOP\""},
                {"フォロー中の店舗", "== SubActivity", "FOLLOW SHOP追加"},
                {"フォローリスト", "== SubActivity", "Button \"STAFF\""},
                {"エリアから店舗をフォロー", "== TopActivity", "@list_row_simple_allow_text"},
                {"スタッフをフォロー", "== TopActivity", "スタッフを探す"}};
        for (String[] item : items) {
            String screen = menu(phone, item[0]);
            assertTrue(screen, screen.startsWith(item[1]) && screen.contains(item[2]));
            phone.command("wait 1");
            phone.command("back");
        }
        menu(phone, "ブランドから店舗をフォロー");
        // For this item the test reads extras_fragment_name from the top activity's intent rather
        // than checking the screen text.
        assertEquals("ShopBrandListFragment", phone.top().getIntent().getStringExtra("extras_fragment_name"));
        phone.command("wait 1");
        phone.command("back");
        menu(phone, "プライバシーポリシー");
        // The privacy item launches an intent outside the app; the last intent recorded in
        // phone.outside carries the policy URL with its utm parameters.
        assertEquals("https://www.example.com/privacy?utm_source=FamiliarApp&utm_medium=app_a&utm_content=app_setting&utm_campaign=FamiliarApp",
                phone.outside.get(phone.outside.size() - 1).getDataString());
    }

    @Test
    public void nearbyShopsWithoutLocationShowNothingButAHint() {
        // With the permission denied, allow answers the launch's first prompt and deny answers the
        // one raised by the nearby item. The app stays on TopActivity and shows a toast that
        // mentions 位置情報.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Phone phone = Phone.launch();
        phone.command("allow");
        phone.command("tap @header_button_menu");
        phone.command("tap 近くの店舗をフォロー");
        String screen = phone.command("deny");
        assertTrue(screen, screen.startsWith("== TopActivity"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("位置情報"));
    }

    @Test
    public void scopeTypeOneHidesTheBrandEntries() {
        // scopeType is changed on the shared auto config before launch; with value 1 the area item
        // is still listed, while the BRAND / STAFF section and the brand shop item are not.
        MainApplication.getAutoConfig().scopeType = 1;
        String screen = Phone.launch().command("tap @header_button_menu");
        assertTrue(screen, screen.contains("エリアから店舗をフォロー"));
        assertFalse(screen, screen.contains("BRAND / STAFF") || screen.contains("ブランドから店舗をフォロー"));
    }

    @Test
    public void pushSwitchIsKeptForTheNextStart() {
        // Tapping the push toggle turns it OFF and stores is_enable_push_message as false, which a
        // fresh launch then shows again.
        String screen = menu(Phone.launch(), "@fragment_setting_toggle_push");
        assertTrue(screen, screen.contains("ToggleButton \"OFF\" [off]"));
        assertFalse(new AppSettingManager(app).getBoolean("is_enable_push_message"));

        Phone phone = Phone.launch();
        phone.command("tap @header_button_menu");
        screen = phone.command("swipe up");
        assertTrue(screen, screen.contains("ToggleButton \"OFF\" [off]"));

        // no push token yet: a fresh install, push on
        new AppSettingManager(app).setString("push_registration_id", "");
        // With push_registration_id emptied, a new launch shows the toggle ON even though the
        // stored flag was left false.
        phone = Phone.launch();
        phone.command("tap @header_button_menu");
        screen = phone.command("swipe up");
        assertTrue(screen, screen.contains("ToggleButton \"ON\" [on]"));
    }

    @Test
    public void licencesShowWhenOpenedAndBackCloses() {
        Phone phone = Phone.launch();
        // The licences screen is started directly as a SubActivity named by extras_fragment_name;
        // the header back button then returns to TopActivity.
        phone.top().startActivity(new Intent(phone.top(), SubActivity.class).putExtra("extras_fragment_name", "LicensesFragment"));
        String screen = phone.command("screen");
        assertTrue(screen, screen.startsWith("== SubActivity") && screen.contains("@fragment_licenses_webview WebView \"オープンソースライセンス"));
        screen = phone.command("tap @header_button_back");
        assertTrue(screen, screen.startsWith("== TopActivity"));
    }

    @Test
    public void datePickerReturnsTheDatePickedAndRejectsWhatTheCheckFails() {
        Phone phone = Phone.launch();
        List<String> picked = new ArrayList<>();
        DateDrumPickerDialog dialog = new DateDrumPickerDialog();
        // The month is passed 1-based: 1990, 4, 15 with the year turned once reports 1991-4-15,
        // and the Date agrees once getYear is offset by 1900 and getMonth by 1.
        dialog.setDate(1990, 4, 15);
        dialog.setOnClickListener(new DateDrumPickerDialog.OnClickListener() {
            @Override
            public void onPositiveButtonClick(int year, int month, int day, Date date) {
                picked.add(year + "-" + month + "-" + day + " " + (date.getYear() + 1900) + "-" + (date.getMonth() + 1) + "-" + date.getDate());
            }

            @Override
            public void onNegativeButtonClick(int year, int month, int day, Date date) {
                picked.add("cancel " + year);
            }
        });
        // Returning true marks the picked date as failing. In this dialog 1991 gives false and is
        // accepted; in the second dialog 2001 gives true, so tapping 決定 adds nothing to picked.
        dialog.setOnCheckFailedListener((year, month, day, date) -> year > 2000);
        dialog.show(((FragmentActivity) phone.top()).getSupportFragmentManager(), null);
        phone.command("screen");

        turnYear(dialog, 1);
        phone.command("tap 決定");
        assertEquals("1991-4-15 1991-4-15", picked.get(0));

        dialog = new DateDrumPickerDialog();
        dialog.setDate(2000, 1, 31);
        dialog.setOnClickListener(new DateDrumPickerDialog.OnClickListener() {
            @Override
            public void onPositiveButtonClick(int year, int month, int day, Date date) {
                picked.add("accepted " + year);
            }

            @Override
            public void onNegativeButtonClick(int year, int month, int day, Date date) {
                picked.add("cancel " + year + "-" + month + "-" + day);
            }
        });
        dialog.setOnCheckFailedListener((year, month, day, date) -> year > 2000);
        dialog.show(((FragmentActivity) phone.top()).getSupportFragmentManager(), null);
        phone.command("screen");
        turnYear(dialog, 1);
        phone.command("tap 決定");
        assertEquals(1, picked.size());
        // Cancel reports 2000-1-31, the date that was set, and not the refused 2001.
        phone.command("tap キャンセル");
        assertEquals("cancel 2000-1-31", picked.get(1));
    }

    // the user turns the year drum by a row
    private static void turnYear(DateDrumPickerDialog dialog, int rows) {
        // The year drum is the first child of the dialog_date_drum_picker container.
        NumberPicker year = (NumberPicker) ((ViewGroup) dialog.getDialog().findViewById(R.id.dialog_date_drum_picker)).getChildAt(0);
        int value = year.getValue();
        // Each step scrolls 4 pixels per row, and the loop stops as soon as the value changes, so
        // a call moves the value once whatever rows is; rows only scales the step. After 50 steps
        // it gives up. A negative dy raised the year by one in the assertions above.
        for (int i = 0; i < 50 && year.getValue() == value; i++) {
            year.scrollBy(0, -4 * rows);
        }
    }
}
