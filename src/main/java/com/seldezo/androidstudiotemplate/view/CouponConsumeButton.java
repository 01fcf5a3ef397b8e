/*
 * Builds a push button whose background and text color change while it is pressed, using colors
 * from the coupon settings. The colors are stored as strings, so init parses each one with
 * Color.parseColor before building a state list drawable for the background and a color state list
 * for the text. Every constructor runs init, so buttons made in code and inflated from XML look
 * the same.
 */
package com.seldezo.androidstudiotemplate.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.seldezo.androidstudiotemplate.AppConfig;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;

public class CouponConsumeButton extends AppCompatButton {

    public CouponConsumeButton(Context context) {
        super(context);
        init();
    }

    public CouponConsumeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CouponConsumeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        final TCommonSettingModel.CouponSettingModel couponData = AppConfig.getConfig().couponSettings.couponData;

        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB". A string it cannot
        // parse throws IllegalArgumentException, and that failure surfaces from the constructor.
        final int couponConsumeButtonBgColor = Color.parseColor(couponData.res_COUPON_detail_consumeButtonColor);
        final int couponConsumeButtonBgColorPressed = Color.parseColor(couponData.res_COUPON_detail_highlightConsumeButtonColor);
        final int couponConsumeButtonTextColor = Color.parseColor(couponData.res_COUPON_detail_consumeButtonTextColor);
        final int couponConsumeButtonTextColorPressed = Color.parseColor(couponData.res_COUPON_detail_highlightConsumeButtonTextColor);

        setBackgroundByConfig(couponConsumeButtonBgColor, couponConsumeButtonBgColorPressed);
        setTextColorByConfig(couponConsumeButtonTextColor, couponConsumeButtonTextColorPressed);
    }

    /**
     * The state key is pressed, not checked, so the highlight shows only while a touch is held.
     */
    private void setBackgroundByConfig(final int normalColor, final int highlightColor) {
        final int statePressedOn = android.R.attr.state_pressed;
        final int statePressedOff = -android.R.attr.state_pressed;

        final StateListDrawable stateListDrawable = new StateListDrawable();
        // The pressed and not-pressed entries are mutually exclusive, so every state matches
        // exactly one color.
        stateListDrawable.addState(new int[]{statePressedOn}, new ColorDrawable(highlightColor));
        stateListDrawable.addState(new int[]{statePressedOff}, new ColorDrawable(normalColor));

        setBackground(stateListDrawable);
    }

    private void setTextColorByConfig(final int normalColor, final int highlightColor) {
        final int statePressedOn = android.R.attr.state_pressed;
        final int statePressedOff = -android.R.attr.state_pressed;

        // Specs and colors pair by index: pressed takes highlightColor and not pressed takes
        // normalColor.
        final ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{statePressedOn},
                        new int[]{statePressedOff}
                },
                new int[]{
                        highlightColor, normalColor
                }
        );

        setTextColor(colorStateList);
    }
}
