/*
 * Builds an image button whose icon, icon tint and background color are fixed at inflation by an
 * unprefixed XML attribute "isClosed". The overlay-button config supplies the colors. The closed
 * and open cases each choose their own drawable and their own pair of colors. Nothing here reacts
 * to later state changes, so the look stays as inflated.
 */
package com.seldezo.androidstudiotemplate.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.seldezo.androidstudiotemplate.AppConfig;
import com.seldezo.androidstudiotemplate.R;
import com.seldezo.androidstudiotemplate.custom.AppCustomizedAutoBuildConfig;

public class CommonOverlayButton extends AppCompatImageButton {

    /**
     * This constructor skips init, so a button created in code keeps the default image button look
     * with no config colors or icon.
     */
    public CommonOverlayButton(Context context) {
        super(context);
    }

    public CommonOverlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CommonOverlayButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(final Context context, AttributeSet attributeSet) {

        // A null namespace reads the attribute written without a prefix. A missing attribute gives
        // false, which means the open look.
        final boolean isClosed = attributeSet.getAttributeBooleanValue(null, "isClosed", false);

        AppCustomizedAutoBuildConfig.CommonOverLayButtonModel commonOverLayButtonModelData = AppConfig.getConfig().commonOverLayButtonModelData;

        // Closed uses the _n drawable and open uses the _h drawable.
        final Drawable buttonDrawable = ContextCompat.getDrawable(context, isClosed ? R.drawable.btn_snap_detail_n : R.drawable.btn_snap_detail_h);

        setBackgroundByConfig(commonOverLayButtonModelData, isClosed);
        setForegroundByConfig(buttonDrawable, commonOverLayButtonModelData, isClosed);
    }

    private void setBackgroundByConfig(AppCustomizedAutoBuildConfig.CommonOverLayButtonModel commonOverLayButtonModelData, boolean isClosed) {
        // Closed takes the plain background color and open takes the selected one.
        final int backgroundColor = isClosed ? commonOverLayButtonModelData.overlayButton_backgroundColor : commonOverLayButtonModelData.overlayButton_selectedBackgroundColor;
        setBackgroundColor(backgroundColor);
    }

    private void setForegroundByConfig(Drawable buttonDrawable, AppCustomizedAutoBuildConfig.CommonOverLayButtonModel commonOverLayButtonModelData, boolean isClosed) {
        final int foregroundColor = isClosed ? commonOverLayButtonModelData.overlayButton_foregroundColor : commonOverLayButtonModelData.overlayButton_selectedForegroundColor;

        // A single tint color, not a state list, so pressing the button does not change the icon
        // color.
        DrawableCompat.setTint(buttonDrawable, foregroundColor);
        DrawableCompat.setTintMode(buttonDrawable, PorterDuff.Mode.SRC_IN);

        setImageDrawable(buttonDrawable);
    }
}
