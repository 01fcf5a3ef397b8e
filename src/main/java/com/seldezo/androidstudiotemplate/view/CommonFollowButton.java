/*
 * Builds a toggle button whose background and text color follow its checked state, using colors
 * read from the app-wide follow-button config. Every constructor calls init once, which reads the
 * four colors and hands them to two helpers. One helper builds a state list drawable for the
 * background and the other a color state list for the text. Once set, the framework swaps colors
 * on each toggle with no further code.
 */
package com.seldezo.androidstudiotemplate.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.seldezo.androidstudiotemplate.AppConfig;
import com.seldezo.androidstudiotemplate.custom.AppCustomizedAutoBuildConfig;

public class CommonFollowButton extends ToggleButton {

    public CommonFollowButton(Context context) {
        super(context);
        init();
    }

    public CommonFollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommonFollowButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Colors are copied as ints when the button is built, so a later change to the config model
     * does not recolor an existing button.
     */
    private void init() {
        AppCustomizedAutoBuildConfig.CommonFollowButtonModel commonFollowButtonModelData = AppConfig.getConfig().commonFollowButtonModelData;

        final int commonFollowButtonBgColor = commonFollowButtonModelData.followButton_backgroundColor;
        final int commonFollowButtonBgColorSelected = commonFollowButtonModelData.followButton_selectedBackgroundColor;
        final int commonFollowButtonTextColor = commonFollowButtonModelData.followButton_textColor;
        final int commonFollowButtonTextColorSelected = commonFollowButtonModelData.followButton_selectedTextColor;

        setBackgroundByConfig(commonFollowButtonBgColor, commonFollowButtonBgColorSelected);
        setTextColorByConfig(commonFollowButtonTextColor, commonFollowButtonTextColorSelected);
    }

    private void setBackgroundByConfig(int backgroundColor, int selectedBackgroundColor) {
        final int stateCheckedOn = android.R.attr.state_checked;
        // A negated state attribute matches only when that state is absent, so this entry covers
        // every unchecked state.
        final int stateCheckedOff = -android.R.attr.state_checked;

        StateListDrawable stateListDrawable = new StateListDrawable();
        // The checked and unchecked entries are mutually exclusive, so each state hits exactly one
        // color.
        stateListDrawable.addState(new int[]{stateCheckedOn}, new ColorDrawable(selectedBackgroundColor));
        stateListDrawable.addState(new int[]{stateCheckedOff}, new ColorDrawable(backgroundColor));

        setBackground(stateListDrawable);
    }

    private void setTextColorByConfig(int textColor, int selectedTextColor) {
        final int stateCheckedOn = android.R.attr.state_checked;
        final int stateCheckedOff = -android.R.attr.state_checked;

        // Specs and colors pair by index: the checked spec takes selectedTextColor and the
        // unchecked spec takes textColor.
        final ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{stateCheckedOn},
                        new int[]{stateCheckedOff}
                },
                new int[]{
                        selectedTextColor, textColor
                }
        );

        setTextColor(colorStateList);
    }
}
