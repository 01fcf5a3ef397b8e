/*
 * Builds CouponData from JSON through JSONIC, with couponstart and couponlimit set relative to
 * now. It checks what the coupon screens compare: the parsed start and limit dates against the
 * current time, and canUseManyTimes with isShown. The test makes the comparisons itself: now <
 * start means not yet usable, and now >= limit means expired.
 */
package com.seldezo.androidstudiotemplate.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.arnx.jsonic.JSON;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The coupon list and detail decide a coupon's state from what CouponData gives them: not yet
 * usable before couponstart, expired from couponlimit on, and used up when a "onetime" coupon has
 * been shown (used) once.
 */
public class CouponStateTest {
    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** An ISO 8601 time in +09:00, as the server sends them. */
    private static String iso(long millis) {
        // The +09:00 offset is literal text, so the zone must be GMT+09:00 for the digits to agree
        // with it; 0 ms prints as 1970-01-01T09:00:00+09:00.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+09:00'");
        f.setTimeZone(TimeZone.getTimeZone("GMT+09:00"));
        return f.format(new Date(millis));
    }

    private static CouponModel.CouponData coupon(String type, long start, long limit, boolean shown) {
        String json = "{\"status\":\"OK\",\"data\":{\"id\":\"ef-app-306-apparelcloud.coupon-1\",\"coupontype\":\"" + type
                + "\",\"couponstart\":\"" + iso(start) + "\",\"couponlimit\":\"" + iso(limit)
                + "\",\"shown\":" + shown + ",\"before\":{\"title\":\"10%OFF\"}}}";
        // The whole response is decoded as CouponModel and its data taken out, as from a server
        // reply.
        return JSON.decode(json, CouponModel.class).getData();
    }

    @Test
    public void periodDecidesBeforeDuringAndAfter() {
        // iso drops milliseconds, so each time can shift up to 999 ms earlier; margins of a day or
        // a second keep every check on its side.
        long now = System.currentTimeMillis();

        CouponModel.CouponData before = coupon("onetime", now + DAY, now + 2 * DAY, false);
        assertTrue(now < before.getCouponstartInDate().getTime());

        CouponModel.CouponData during = coupon("onetime", now - DAY, now + DAY, false);
        assertFalse(now < during.getCouponstartInDate().getTime());
        assertFalse(now >= during.getCouponlimitInDate().getTime());

        // A limit one second ago still lies at or before now after truncation, so the coupon
        // counts as expired.
        CouponModel.CouponData after = coupon("onetime", now - 2 * DAY, now - 1000, false);
        assertTrue(now >= after.getCouponlimitInDate().getTime());
    }

    @Test
    public void oneUseEndsOnlyAOneTimeCoupon() {
        long now = System.currentTimeMillis();

        CouponModel.CouponData oneTime = coupon("onetime", now - DAY, now + DAY, true);
        // A onetime coupon that has been shown is used up.
        assertTrue(!oneTime.canUseManyTimes() && oneTime.isShown());

        CouponModel.CouponData manyTimes = coupon("unlimited", now - DAY, now + DAY, true);
        // An unlimited coupon has the same shown flag, but canUseManyTimes is true, so showing
        // does not end it.
        assertTrue(manyTimes.canUseManyTimes());
    }
}
