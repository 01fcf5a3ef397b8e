/*
 * Builds a toggle button whose background and icon tint follow its checked state, using colors and
 * an icon type from the like-button config. Each constructor runs init, which picks the icon
 * drawable by type and then applies two state lists. The background gets a state list drawable
 * with one color per checked state. The icon is tinted through a color state list, so toggling
 * swaps both colors with no code in a click handler.
 */
package com.seldezo.androidstudiotemplate.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.seldezo.androidstudiotemplate.AppConfig;
import com.seldezo.androidstudiotemplate.R;
import com.seldezo.androidstudiotemplate.custom.AppCustomizedAutoBuildConfig;

public class CommonLikeButton extends ToggleButton {

    public CommonLikeButton(Context context) {
        super(context);
        init(context);
    }

    public CommonLikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonLikeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    private void init(final Context context) {
        AppCustomizedAutoBuildConfig.CommonLikeButtonModel commonLikeButtonModelData = AppConfig.getConfig().commonLikeButtonModelData;

        Drawable buttonDrawable;

        final int commonLikeButtonBgColor = commonLikeButtonModelData.likeButton_backgroundColor;
        final int commonLikeButtonBgColorSelected = commonLikeButtonModelData.likeButton_selectedBackgroundColor;
        final int commonLikeButtonFgColor = commonLikeButtonModelData.likeButton_foregroundColor;
        final int commonLikeButtonFgColorSelected = commonLikeButtonModelData.likeButton_selectedForegroundColor;

        // A type of 1 selects the star icon. Any other value, such as 0 or 2, falls back to the
        // other favorite icon.
        final int buttonType = commonLikeButtonModelData.likeButton_type;
        if (buttonType == 1) {
            buttonDrawable = ContextCompat.getDrawable(context, R.drawable.btn_blog_favorite_star_h);

        } else {
            buttonDrawable = ContextCompat.getDrawable(context, R.drawable.btn_blog_favorite_h);
        }

        setBackgroundByConfig(commonLikeButtonBgColor, commonLikeButtonBgColorSelected);
        setForegroundByConfig(buttonDrawable, commonLikeButtonFgColor, commonLikeButtonFgColorSelected);
    }

    /**
     * Mirrors the follow button: the checked state shows the selected color and the unchecked
     * state shows the normal one.
     */
    private void setBackgroundByConfig(int backgroundColor, int selectedBackgroundColor) {

        final int stateCheckedOn = android.R.attr.state_checked;
        final int stateCheckedOff = -android.R.attr.state_checked;

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{stateCheckedOn}, new ColorDrawable(selectedBackgroundColor));
        stateListDrawable.addState(new int[]{stateCheckedOff}, new ColorDrawable(backgroundColor));

        setBackground(stateListDrawable);
    }

    private void setForegroundByConfig(Drawable buttonDrawable, int foregroundColor, int selectedForegroundColor) {

        final int stateCheckedOn = android.R.attr.state_checked;
        final int stateCheckedOff = -android.R.attr.state_checked;

        // The first spec, checked, maps to selectedForegroundColor and the second, unchecked, maps
        // to foregroundColor.
        final ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{stateCheckedOn},
                        new int[]{stateCheckedOff}
                },
                new int[]{
                        selectedForegroundColor, foregroundColor
                }
        );

        // The tint goes on the drawable rather than the view, so the icon's own color changes with
        // the button's checked state.
        DrawableCompat.setTintList(buttonDrawable, colorStateList);
        // SRC_IN keeps the icon's alpha shape but replaces its pixels with the tint color, so any
        // original icon color is hidden.
        DrawableCompat.setTintMode(buttonDrawable, PorterDuff.Mode.SRC_IN);

        setButtonDrawable(buttonDrawable);
    }
}
