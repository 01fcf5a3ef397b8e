package com.seldezo.androidstudiotemplate.util;

import java.util.Locale;

/**
 * Formats a distance in metres for the shop list: "850m", "1.2km".
 */
public class DistanceUtil {

    public static String format(Double metres) {
        if (metres < 1000) {
            return Math.round(metres) + "m";
        }
        return String.format(Locale.JAPAN, "%.1fkm", metres / 1000);
    }
}
