/*
 * Robolectric tests that drive a launched Phone with text commands, feed it push payloads built by
 * push, and check the returned screen dump and the shared Backend's ack and read records. Each
 * test first resets the shared Backend and stores init_finish as true, so ack counts and read
 * flags are checked from a known start. The first test walks one push of each kind through to its
 * screen. The second covers a closed dialog, a resource id that is not routed and push turned off.
 * The third opens the message list directly.
 */
package com.seldezo.androidstudiotemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.quanovo.libv2.setting.AppSettingManager;
import com.seldezo.androidstudiotemplate.base.StackEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import device.Phone;

/** Pushes routed by their resource id, each acknowledged; the message list and detail. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * Resource id of a message entry, reused to check that opening it by push, or marking all read
     * from the list, sets its read flag on the Backend.
     */
    private static final String M1 = "ef-app-306-message-4001";

    @Before
    public void setUp() {
        Backend.shared().reset();
        new AppSettingManager(RuntimeEnvironment.getApplication()).setBoolean("init_finish", true);
    }

    /**
     * Builds a "push " command whose JSON always has pushid and adds resource_id and alert only
     * when they are non-null, e.g. push("p4", null, "x") yields push {"pushid":"p4","alert":"x"}.
     * Values are concatenated without escaping, so ids and alerts must not contain quotes or
     * backslashes.
     */
    private static String push(String id, String resource, String alert) {
        return "push {\"pushid\":\"" + id + "\"" + (resource == null ? "" : ",\"resource_id\":\"" + resource + "\"")
                + (alert == null ? "" : ",\"alert\":\"" + alert + "\"") + "}";
    }

    @Test
    public void eachPushOpensItsContentAndIsAcknowledged() {
        Phone phone = Phone.launch();
        // With no alert, the news resource id opens the news detail straight away, with no dialog
        // first.
        String screen = phone.command(push("p1", "ef-app-306-apparelcloud.news-1002", null));
        assertTrue(screen, screen.contains("@fragment_news_detail_text_title TextView \"横浜店 リニューアルオープン\""));

        phone.command("back");
        // With an alert, the same kind of routing waits behind a dialog that shows the alert text;
        // the coupon detail appears only after tapping 見る.
        screen = phone.command(push("p2", "ef-app-306-apparelcloud.coupon-2001", "クーポンが届きました"));
        assertTrue(screen, screen.contains("@custom_dialog_message TextView \"クーポンが届きました\""));
        screen = phone.command("tap 見る");
        assertTrue(screen, screen.contains("@fragment_coupon_detail_text_title TextView \"10%OFFクーポン\""));

        phone.command("back");
        screen = phone.command(push("p3", M1, null));
        assertTrue(screen, screen.contains("@header_text_title TextView \"MESSAGE\""));
        assertTrue(screen, screen.contains("\"ご来店ありがとうございました\""));
        // Opening a message through a push also marks it read on the Backend, not only shows it.
        assertTrue(Backend.shared().isRead(M1));

        phone.command("back");
        // A push with no resource id only shows its alert; tapping OK closes the dialog and
        // nothing else opens.
        screen = phone.command(push("p4", null, "メンテナンスのお知らせ"));
        assertTrue(screen, screen.contains("@custom_dialog_message TextView \"メンテナンスのお知らせ\""));
        screen = phone.command("tap OK");
        assertFalse(screen, screen.contains("@custom_dialog_message"));
        // Each of the four pushes, whatever it led to, was acknowledged exactly once.
        for (String id : new String[] {"p1", "p2", "p3", "p4"}) assertEquals(id, 1, Backend.shared().ackCount(id));
    }

    @Test
    public void closedDialogUnknownKindAndPushTurnedOffOpenNothing() {
        Phone phone = Phone.launch();
        // Closing the alert with 閉じる leaves the screen on HOME, yet the push still counts as
        // acknowledged.
        phone.command(push("p1", "ef-app-306-apparelcloud.news-1002", "新着"));
        String screen = phone.command("tap 閉じる");
        assertTrue(screen, screen.contains("@header_text_title TextView \"HOME\""));
        assertEquals(1, Backend.shared().ackCount("p1"));

        // The messageclass resource id is not routed, so the screen stays on HOME, but the push is
        // still acknowledged once.
        screen = phone.command(push("p2", "ef-app-306-messageclass-4001", null));
        assertTrue(screen, screen.contains("@header_text_title TextView \"HOME\""));
        assertEquals(1, Backend.shared().ackCount("p2"));

        // With is_enable_push_message false, the push opens nothing: the screen after home is
        // still HOME and the ack count for p3 stays at zero.
        new AppSettingManager(RuntimeEnvironment.getApplication()).setBoolean("is_enable_push_message", false);
        phone.command(push("p3", "ef-app-306-apparelcloud.news-1002", null));
        screen = phone.command("home");
        assertTrue(screen, screen.contains("@header_text_title TextView \"HOME\""));
        assertEquals(0, Backend.shared().ackCount("p3"));
    }

    @Test
    public void messageListOpensAMessageAndMarksAllRead() {
        Phone phone = Phone.launch();
        // no tab of this plan holds the list: it is shown the way the push routing would show it
        ((TopActivity) phone.top()).addSubFragment(new StackEntry("MessageListFragment", new Bundle()));
        // The screen command only returns the current dump, which now includes the fragment added
        // directly above.
        String screen = phone.command("screen");
        assertTrue(screen, screen.contains("\"ご来店ありがとうございました\""));
        assertTrue(screen, screen.contains("\"お誕生日クーポンのお知らせ\""));

        // Opening one message marks only that message read; M1 stays unread until the mark-all
        // step.
        screen = phone.command("tap お誕生日クーポンのお知らせ");
        assertTrue(screen, screen.contains("@fragment_news_detail_text_title TextView \"お誕生日クーポンのお知らせ\""));
        assertTrue(Backend.shared().isRead("ef-app-306-message-4002"));
        assertFalse(Backend.shared().isRead(M1));

        phone.command("back");
        // すべて既読にする marks every listed message read, including M1 and message 4003, which were
        // never opened.
        phone.command("tap すべて既読にする");
        assertTrue(Backend.shared().isRead(M1));
        assertTrue(Backend.shared().isRead("ef-app-306-message-4003"));

        // Once /message_select fails, the reopened list shows the warning_empty2 string in place
        // of rows.
        Backend.shared().fail("/message_select");
        phone.command("back");
        ((TopActivity) phone.top()).addSubFragment(new StackEntry("MessageListFragment", new Bundle()));
        screen = phone.command("screen");
        assertTrue(screen, screen.contains(RuntimeEnvironment.getApplication().getString(R.string.warning_empty2)));
    }
}
