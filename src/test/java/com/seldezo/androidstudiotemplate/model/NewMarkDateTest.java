package com.seldezo.androidstudiotemplate.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quanovo.libv2.model.NewIconShowable;

import net.arnx.jsonic.JSON;

import org.junit.Test;

/**
 * NewStatusManager keeps a NEW mark for 14 days from the date a content gives it: its public_at,
 * or its created_at when it has no public_at.
 */
public class NewMarkDateTest {

    private static NewIconShowable news(String dates) {
        return JSON.decode("{\"data\":[{\"id\":\"n1\"" + dates + "}]}", NewsListModel.class).getData().get(0);
    }

    @Test
    public void publicAtElseCreatedAt() {
        NewIconShowable both = news(",\"public_at\":\"2024-04-01T10:00:00+09:00\",\"created_at\":\"2024-03-01T10:00:00+09:00\"");
        assertEquals(1711933200000L, both.getPublicAtOrCreatedAtInDate().getTime());

        NewIconShowable createdOnly = news(",\"public_at\":\"\",\"created_at\":\"2024-03-01T10:00:00+09:00\"");
        assertEquals(1709254800000L, createdOnly.getPublicAtOrCreatedAtInDate().getTime());

        assertNull(news("").getPublicAtOrCreatedAtInDate());
    }
}
