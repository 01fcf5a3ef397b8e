/*
 * Exercises the COUPON tab against the stub Backend through a Phone launched fresh in setUp: the
 * list's marks and states, the detail's terms and use button, one-time, unlimited, expired and
 * not-yet-valid coupons, the list's error text and the member benefit detail. A coupon is used by
 * a long press (the Phone's hold command) that opens a confirm dialog. The backend counts each use
 * per coupon id, and the tests read that count to check whether a use was sent. Helpers scroll the
 * list until a title is in view before tapping it.
 */
package com.seldezo.androidstudiotemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.quanovo.libv2.setting.AppSettingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import device.Phone;

/** The COUPON tab: the list and its states, the detail, a coupon's use; the member benefit detail. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {
    /**
     * Coupon ids as the backend counts their uses: a one-time coupon, an unlimited one and an
     * expired one.
     */
    private static final String ONETIME = "ef-app-306-apparelcloud.coupon-2001";
    private static final String UNLIMITED = "ef-app-306-apparelcloud.coupon-2002";
    private static final String EXPIRED = "ef-app-306-apparelcloud.coupon-2004";
    private static final String BUTTON = "@fragment_coupon_button_consume";
    /**
     * Launched fresh in setUp, so each test starts on the app's first screen.
     */
    private Phone phone;

    @Before
    public void setUp() {
        Backend.shared().reset();
        new AppSettingManager(RuntimeEnvironment.getApplication()).setBoolean("init_finish", true);
        phone = Phone.launch();
    }

    /** Scrolls the list on until the text shows. */
    private String scrollTo(String text) {
        String screen = phone.command("screen");
        // At most eight swipes: if the text never shows, the last screen is returned and the
        // caller's assertion fails on it.
        for (int i = 0; i < 8 && !screen.contains(text); i++) screen = phone.command("swipe up");
        return screen;
    }

    /** Timer threads still alive, once a cancelled one has had a moment to end. */
    private static long timerThreads() throws InterruptedException {
        // The 300 ms pause lets a cancelled java.util.Timer thread exit; such threads are named
        // "Timer-" plus a number, and the filter counts them across the whole JVM.
        Thread.sleep(300);
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    private String open(String title) {
        // The title is searched in quotes, matching a whole text value in the dump, while the tap
        // uses the bare title.
        scrollTo("\"" + title + "\"");
        return phone.command("tap " + title);
    }

    @Test
    public void aOneTimeCouponIsUsedOnceAndStaysUsed() throws Exception {
        String screen = phone.command("tap COUPON");
        assertTrue(screen, screen.contains("\"冬のセール 20%OFF\"") && screen.contains("\"有効期限切れ\"") && screen.contains("@newbatch"));
        // Scrolling on to text ending in this suffix brings the not-yet-valid coupon and its new
        // mark into view.
        screen = scrollTo("から利用可能\"");
        assertTrue(screen, screen.contains("\"週末限定 500円OFF\"") && screen.contains("@list_row_coupon_image_new"));
        screen = scrollTo("\"有効期限：");
        assertTrue(screen, screen.contains("\"10%OFFクーポン\""));

        screen = phone.command("tap 10%OFFクーポン");
        assertTrue(screen, screen.contains("\"※1回のみご利用いただけます\""));
        // the terms: the coupon's comment, then the bundled coupon_limit.html filled in
        assertTrue(screen, screen.contains("WebView \"レジでこの画面をご提示ください。お一人様1回限り。 有効期限：20"));
        // a press let go before 3 seconds asks nothing, and a press's timer ends when it is let go
        long timers = timerThreads();
        // A press built from raw events: a down then an up with no pause between, followed by 3.5
        // s of waiting, longer than the 3-second hold, must open no dialog.
        View button = phone.find(BUTTON);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Thread.sleep(3500);
        assertFalse(phone.command("screen").contains("@custom_dialog_message"));
        screen = phone.command("hold " + BUTTON);
        assertTrue(screen, screen.contains("\"このクーポンは1回のみ使用できます。使用しますか？\""));
        screen = phone.command("tap いいえ");
        assertFalse(screen, screen.contains("使用済み") || screen.contains("[disabled]"));
        // The count of timer threads is back to what it was before the presses, so each press's
        // timer ended on release or when the dialog was answered.
        assertEquals(timers, timerThreads());

        phone.command("hold " + BUTTON);
        screen = phone.command("tap はい");
        assertTrue(screen, screen.contains("\"このクーポンは使用済みです\"") && screen.contains("[disabled]"));
        phone.command("wait 3");
        // One use after confirming; the dialog answered no earlier sent nothing.
        assertEquals(1, Backend.shared().couponUses(ONETIME));

        // later visits: the list and the detail show it used, and a hold asks nothing
        phone.command("back");
        screen = scrollTo("\"使用済み\"");
        assertTrue(screen, screen.contains("\"10%OFFクーポン\""));
        screen = phone.command("tap 10%OFFクーポン");
        assertTrue(screen, screen.contains("\"このクーポンは使用済みです\"") && screen.contains("WebView \"ご利用ありがとうございました。"));
        // A used one-time coupon ignores the hold, and its count stays at one.
        assertFalse(phone.command("hold " + BUTTON).contains("@custom_dialog_message"));
        phone.command("wait 3");
        assertEquals(1, Backend.shared().couponUses(ONETIME));
    }

    @Test
    public void expiredAndNotYetCouponsCannotBeUsed() {
        phone.command("tap COUPON");
        String screen = open("冬のセール 20%OFF");
        assertTrue(screen, screen.contains("\"このクーポンは有効期限が終了しました\"") && screen.contains("[disabled]"));
        assertFalse(phone.command("hold " + BUTTON).contains("@custom_dialog_message"));
        phone.command("back");
        screen = open("週末限定 500円OFF");
        // The not-yet-valid coupon's button is disabled as well.
        assertTrue(screen, screen.contains("から利用できます\"") && screen.contains("[disabled]"));
        phone.command("wait 3");
        // Neither coupon sent a use: no request recorded by the backend contains couponconsume at
        // all.
        assertEquals(0, Backend.shared().couponUses(EXPIRED));
        assertFalse(Backend.shared().requests().toString(), Backend.shared().requests().toString().contains("couponconsume"));
    }

    @Test
    public void anUnlimitedCouponCanBeUsedAgain() {
        phone.command("tap COUPON");
        String screen = open("会員限定ノベルティクーポン");
        assertTrue(screen, screen.contains("\"※期間中は何度でもご利用いただけます\""));
        screen = phone.command("hold " + BUTTON);
        assertTrue(screen, screen.contains("\"クーポンを使用しますか？\""));
        screen = phone.command("tap はい");
        assertTrue(screen, screen.contains("\"クーポンを使用しました\""));
        phone.command("wait 3");
        phone.command("back");
        screen = open("会員限定ノベルティクーポン");
        assertFalse(screen, screen.contains("[disabled]"));
        phone.command("hold " + BUTTON);
        phone.command("tap はい");
        phone.command("wait 3");
        // Both confirmed uses were counted, because an unlimited coupon stays enabled after use.
        assertEquals(2, Backend.shared().couponUses(UNLIMITED));
    }

    @Test
    public void theListSaysSoWhenTheBackendFails() {
        // With /coupon failing, the tab shows the connection error text in place of the list.
        Backend.shared().fail("/coupon");
        String screen = phone.command("tap COUPON");
        assertTrue(screen, screen.contains("\"情報を取得できませんでした。通信環境をご確認ください\""));
    }

    @Test
    public void theMemberBenefitDetailShowsAndUsesTheCouponItIsGiven() {
        phone.command("tap COUPON");
        // The expired benefit's end text and disabled button are below the first screen, hence the
        // swipe.
        openBenefit(EXPIRED);
        String screen = phone.command("swipe up");
        assertTrue(screen, screen.contains("\"この特典の利用期間は終了しました\"") && screen.contains("[disabled]"));
        // The benefit's back button returns to the coupon list underneath.
        screen = phone.command("tap @header_button_back");
        assertTrue(screen, screen.contains("\"冬のセール 20%OFF\""));

        screen = openBenefit(ONETIME);
        assertTrue(screen, screen.contains("\"利用期間：") && screen.contains("\"※1回のみご利用いただけます\""));
        phone.command("swipe up");
        screen = phone.command("hold @fragment_extra_button_consume");
        assertTrue(screen, screen.contains("\"特典を利用しますか？\""));
        screen = phone.command("tap はい");
        assertTrue(screen, screen.contains("\"この特典は利用済みです\""));
        phone.command("wait 3");
        assertEquals(1, Backend.shared().couponUses(ONETIME));
    }

    /** Opened as its own back button expects: shown over the tab through the fragment back stack. */
    private String openBenefit(String id) {
        Bundle args = new Bundle();
        // The coupon id goes in under the fragment's own argument key, the only argument it is
        // given here.
        args.putString(MemberExtraDetailFragment.EXTRAS_COUPON_ID, id);
        MemberExtraDetailFragment benefit = new MemberExtraDetailFragment();
        benefit.setArguments(args);
        ((TopActivity) phone.top()).showFragment(benefit);
        return phone.command("screen");
    }
}
