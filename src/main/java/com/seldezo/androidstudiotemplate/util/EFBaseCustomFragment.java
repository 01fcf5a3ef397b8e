/*
 * Tints the header's back, side-menu and close icons with colours from the app-wide build config,
 * swaps in a highlight tint while an icon is pressed, and shows or hides the back button depending
 * on the hosting activity. Each header method looks its icon up in the view passed to it, so
 * subclasses call them with their own inflated layout. If the icon or its colours are absent, the
 * method does nothing. initUI, reloadWithData and the key handler are empty defaults for
 * subclasses to override.
 */
package com.seldezo.androidstudiotemplate.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.seldezo.androidstudiotemplate.MainApplication;
import com.seldezo.androidstudiotemplate.R;
import com.seldezo.androidstudiotemplate.TopActivity;
import com.seldezo.androidstudiotemplate.model.AutoBuildConfigModel;
import com.quanovo.libv2.fragment.EFBaseFragment;

public class EFBaseCustomFragment extends EFBaseFragment {

    private View view = null;

    /**
     * ヘッダーの戻るボタン色製制御
     */
    public void setColorForHeaderButtonBack(View view) {
        // The cast assumes header_button_back, when present, is an ImageView; any other view type
        // with that id throws ClassCastException here.
        final ImageView image = (ImageView) view.findViewById(R.id.header_button_back);
        if (image == null) {
            return;
        }
        final AutoBuildConfigModel cfg = MainApplication.getAutoConfig();

        // Tinting needs the config and both its normal and highlight colours; if any of them is
        // null, the icon keeps its own colours and gets no touch listener.
        if (image != null && cfg != null && cfg.header_backButton_buttonColor != null && cfg.header_backButton_highlightButtonColor != null) {
            // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException on anything else. SRC_IN keeps the icon's alpha shape and
            // fills its visible pixels with that solid colour.
            image.setColorFilter(Color.parseColor(cfg.header_backButton_buttonColor), PorterDuff.Mode.SRC_IN);
            // TouchListenerを登録
            image.setOnTouchListener(new View.OnTouchListener() {
                // The listener keeps the cfg object fetched above and parses the colour strings
                // again on each event. A press (ACTION_DOWN) applies the highlight tint, and the
                // ACTION_UP or ACTION_CANCEL that follows restores the normal one, so a bad
                // highlight string only fails at the first touch.
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        image.setColorFilter(Color.parseColor(cfg.header_backButton_highlightButtonColor), PorterDuff.Mode.SRC_IN);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        image.setColorFilter(Color.parseColor(cfg.header_backButton_buttonColor), PorterDuff.Mode.SRC_IN);
                    }
                    // Returning false leaves the event unconsumed, so the view's own click
                    // handling still runs. ACTION_UP only arrives if that handling takes the down
                    // event. Actions other than DOWN, UP and CANCEL leave the current tint as it is.
                    return false;
                }
            });
        }
    }

    /**
     * ヘッダーのサイドメニューボタン色製制御
     */
    public void setColorForHeaderButtonMenu(View view) {
        final ImageView image = (ImageView) view.findViewById(R.id.header_button_menu);
        if (image == null) {
            return;
        }
        final AutoBuildConfigModel cfg = MainApplication.getAutoConfig();

        // Same flow as the back button, but reading the side-menu colour pair.
        if (image != null && cfg != null && cfg.header_sidemenuButton_buttonColor != null && cfg.header_sidemenuButton_highlightButtonColor != null) {
            image.setColorFilter(Color.parseColor(cfg.header_sidemenuButton_buttonColor), PorterDuff.Mode.SRC_IN);
            // TouchListenerを登録
            image.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        image.setColorFilter(Color.parseColor(cfg.header_sidemenuButton_highlightButtonColor), PorterDuff.Mode.SRC_IN);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        image.setColorFilter(Color.parseColor(cfg.header_sidemenuButton_buttonColor), PorterDuff.Mode.SRC_IN);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * ヘッダーの閉じるボタン色制御
     */
    public void setColorForHeaderButtonClose(View view) {
        final ImageView image = (ImageView) view.findViewById(R.id.header_button_close);
        if (image == null) {
            return;
        }
        final AutoBuildConfigModel cfg = MainApplication.getAutoConfig();

        // Reads the side-menu colour pair instead of a close-specific one, so with a given config
        // the close icon has the same normal and pressed tints as the menu icon.
        if (image != null && cfg != null && cfg.header_sidemenuButton_buttonColor != null && cfg.header_sidemenuButton_highlightButtonColor != null) {
            image.setColorFilter(Color.parseColor(cfg.header_sidemenuButton_buttonColor), PorterDuff.Mode.SRC_IN);
            // TouchListenerを登録
            image.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        image.setColorFilter(Color.parseColor(cfg.header_sidemenuButton_highlightButtonColor), PorterDuff.Mode.SRC_IN);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        image.setColorFilter(Color.parseColor(cfg.header_sidemenuButton_buttonColor), PorterDuff.Mode.SRC_IN);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 表示時
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 戻るボタン制御
     */
    protected void setBackButtonState(View view) {
        // Compares exact classes, so an activity that subclasses TopActivity takes the else branch
        // and shows the back button. getActivity() must be non-null here, so call this only while
        // the fragment is attached.
        if (getActivity().getClass().equals(TopActivity.class)) {
            TopActivity activity = (TopActivity)getActivity();
            View back = view.findViewById(R.id.header_button_back);
            if (back == null) {
                return;
            }
            // Fragments that the activity reports as tab fragments hide the back button. GONE also
            // frees its layout space, which INVISIBLE would keep.
            if (activity.isTabFragment(this)) {
                back.setVisibility(View.GONE);
            } else {
                back.setVisibility(View.VISIBLE);
            }
        } else {
            View back = view.findViewById(R.id.header_button_back);
            if (back != null) {
                back.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void initUI() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key code, so this class handles no keys; subclasses override it
        // to claim keys.
        return false;
    }

    @Override
    public void reloadWithData(Bundle bundle) {

    }
}
