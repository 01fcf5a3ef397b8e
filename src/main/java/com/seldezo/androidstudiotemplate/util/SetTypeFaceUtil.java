/*
 * Walks a view tree depth first and switches each TextView, including subclasses such as Button,
 * to the sans-serif family in its current style.
 */
package com.seldezo.androidstudiotemplate.util;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SetTypeFaceUtil {

    /**
     * Sets sans-serif, keeping bold/italic, on every TextView under root.
     */
    public static void setSANS_SERIF(View root) {
        if (root instanceof TextView) {
            TextView tv = (TextView) root;
            Typeface tf = tv.getTypeface();
            // A TextView with no typeface counts as NORMAL; otherwise its bold or italic style is
            // carried over.
            tv.setTypeface(Typeface.SANS_SERIF, tf == null ? Typeface.NORMAL : tf.getStyle());
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                setSANS_SERIF(group.getChildAt(i));
            }
        }
    }
}
