/*
 * Checks that usage logs, queued as rows in the action_logs table of the app database, reach the
 * backend and leave the queue. It also checks that the app asks for an update at start when the
 * backend's minimum version is above this build. Each test starts from a reset backend with
 * init_finish set, so launch opens TopActivity directly. queued() counts the rows still waiting.
 * Backend.fail makes one path fail, and fail(null) lifts that again.
 */
package com.seldezo.androidstudiotemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.quanovo.libv2.setting.AppSettingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import device.Phone;

/** Usage logs reach the backend from their queue; the forced-update check at start. */
@RunWith(RobolectricTestRunner.class)
public class UsageLogTest {

    @Before
    public void setUp() {
        Backend.shared().reset();
        new AppSettingManager(RuntimeEnvironment.getApplication()).setBoolean("init_finish", true);
    }

    private static int queued() {
        // Opens the app's database file by name for each count and closes it afterwards.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase(AppCustomizedConfig.APP_DATABASE_NAME, 0, null);
        try {
            return (int) android.database.DatabaseUtils.queryNumEntries(db, "action_logs");
        } finally {
            db.close();
        }
    }

    @Test
    public void screensLogsAreSentOnTheAlarmAndLeaveTheQueue() {
        Phone phone = Phone.launch();
        phone.command("tap NEWS");
        assertTrue(queued() > 0);
        // Waiting 61 seconds lets the send alarm fire; afterwards the queue must be empty and the
        // rows must be on the backend.
        phone.command("wait 61");
        assertEquals(0, queued());
        assertFalse(Backend.shared().logs().isEmpty());
    }

    @Test
    public void failedSendsStayQueuedAndOldRowsArePurged() {
        // Sends to /addasynclog fail from the start, so the rows that NEWS produces stay queued.
        Backend.shared().fail("/addasynclog");
        Phone phone = Phone.launch();
        phone.command("tap NEWS");
        phone.command("wait 61");
        int kept = queued();
        assertTrue(kept > 0);
        assertTrue(Backend.shared().logs().isEmpty());

        // A row stamped in 2000 is written straight into the queue, as an old entry that the next
        // send must purge.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase(AppCustomizedConfig.APP_DATABASE_NAME, 0, null);
        ContentValues old = new ContentValues();
        old.put("params", "kind:pageview");
        old.put("timestamp", "2000-01-01 00:00:00");
        db.insert("action_logs", null, old);
        db.close();
        Backend.shared().fail(null);
        // With sends working again, going home empties the queue of both the kept rows and the old
        // one.
        phone.command("home");
        assertEquals(0, queued());
        // The check uses >= kept because the old row may be dropped rather than sent, and new rows
        // may have joined.
        assertTrue(Backend.shared().logs().size() >= kept);
        for (java.util.Map<String, String> row : Backend.shared().logs()) {
            assertTrue(row.toString(), row.containsKey("ua_seqno"));
        }
    }

    @Test
    public void anOutdatedVersionIsAskedToUpdate() {
        // A minimum version one above this build's version code makes this build outdated.
        Backend.shared().setMinVersion(BuildConfig.VERSION_CODE + 1);
        Phone phone = Phone.launch();
        String screen = phone.screen();
        assertTrue(screen, screen.contains(RuntimeEnvironment.getApplication().getString(R.string.warning_versionup)));
        phone.command("tap OK");
        // phone.outside holds the intents sent out of the app; the last one must open the store
        // page.
        assertTrue(phone.outside.get(phone.outside.size() - 1).getDataString().contains("play.google.com"));
    }
}
