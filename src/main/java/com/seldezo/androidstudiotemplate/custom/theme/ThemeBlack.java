package com.seldezo.androidstudiotemplate.custom.theme;

/**
 * Black theme: passive items are white on black, the active item black on white. Built in a
 * static initializer (AppTemplateConfig), so it uses plain int literals only.
 */
public class ThemeBlack implements AppThemeInterface {
    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;

    @Override
    public int getActiveBackGroundColor() {
        return WHITE;
    }

    @Override
    public int getPassiveBackgroundColor() {
        return BLACK;
    }

    @Override
    public int getActiveFontColor() {
        return BLACK;
    }

    @Override
    public int getPassiveFontColor() {
        return WHITE;
    }

    @Override
    public int getTabActiveBackgroundColor() {
        return WHITE;
    }

    @Override
    public int getTabPassiveBackgroundColor() {
        return BLACK;
    }

    @Override
    public int getTabActiveFontColor() {
        return BLACK;
    }

    @Override
    public int getTabPassiveFontColor() {
        return WHITE;
    }

    @Override
    public int getSidemenuTitleBackgroundColor() {
        return BLACK;
    }

    @Override
    public int getSidemenuTitleFontColor() {
        return WHITE;
    }
}
