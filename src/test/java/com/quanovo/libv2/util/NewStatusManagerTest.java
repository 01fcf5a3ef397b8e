/*
 * Checks NewStatusManager's new marks. An item counts as new while it is younger than the window
 * and not yet consumed. Marks are shared by every instance with the same preference name, and
 * forgetting the current list keeps what was consumed.
 */
package com.quanovo.libv2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quanovo.libv2.model.NewIconShowable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class NewStatusManagerTest {
    private static final long DAY = 86400000L;
    /**
     * 14 days in milliseconds: 14 * 86400000.
     */
    private static final long FOURTEEN_DAYS = 1209600000L;

    /**
     * Builds an item whose public date lies ageMillis before now; only its id and that date matter
     * in this test.
     */
    private static NewIconShowable item(final String id, final long ageMillis) {
        final Date date = new Date(System.currentTimeMillis() - ageMillis);
        return new NewIconShowable() {
            public String getId() { return id; }
            public String getCreated_at() { return null; }
            public Date getPublicAtOrCreatedAtInDate() { return date; }
            public String toVerboseString() { return id; }
        };
    }

    @Test
    public void itemsAreNewForFourteenDaysUntilSeen() {
        Application app = RuntimeEnvironment.getApplication();
        NewStatusManager top = new NewStatusManager(app, "pref_new_news_manager", FOURTEEN_DAYS);
        ArrayList<NewIconShowable> items = new ArrayList<>();
        // 13 days is inside the 14-day window, 15 days outside and 1 day inside, which makes two
        // new items.
        items.add(item("a", 13 * DAY));
        items.add(item("b", 15 * DAY));
        items.add(item("c", DAY));
        top.registAll(items);

        assertTrue(top.isNew("a"));
        assertFalse(top.isNew("b"));
        assertEquals(2, top.count());

        // a screen's own instance consumes; the long-lived one sees it
        new NewStatusManager(app, "pref_new_news_manager", FOURTEEN_DAYS).consume("a");
        assertFalse(top.isNew("a"));
        assertEquals(1, top.count());
        // other kinds keep their own marks
        assertEquals(0, new NewStatusManager(app, "pref_new_coupon_manager", FOURTEEN_DAYS).count());

        // Clears the registered items, so none count.
        top.forgetCurrentNewIcon();
        assertEquals(0, top.count());
        top.registAll(items);
        // After registering again, a stays consumed while c is new again.
        assertFalse(top.isNew("a"));
        assertTrue(top.isNew("c"));
    }
}
