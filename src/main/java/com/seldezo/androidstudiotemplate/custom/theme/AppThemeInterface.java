package com.seldezo.androidstudiotemplate.custom.theme;

/**
 * Colours (ARGB ints) of the global navigation, the tabs and the side menu title.
 */
public interface AppThemeInterface {
    int getActiveBackGroundColor();
    int getPassiveBackgroundColor();
    int getActiveFontColor();
    int getPassiveFontColor();

    int getTabActiveBackgroundColor();
    int getTabPassiveBackgroundColor();
    int getTabActiveFontColor();
    int getTabPassiveFontColor();

    int getSidemenuTitleBackgroundColor();
    int getSidemenuTitleFontColor();
}
