/*
 * Holds two process-wide static settings, the active plan and the active theme, each with a
 * getter. Both fields are public and non-final, so any assignment changes what every later getPlan
 * or getTheme call returns. The defaults are EFTAutoBuildTemplate and a ThemeBlack instance
 * created when the class is first initialised.
 */
package com.seldezo.androidstudiotemplate.custom;

import com.seldezo.androidstudiotemplate.custom.theme.AppThemeInterface;
import com.seldezo.androidstudiotemplate.custom.theme.ThemeBlack;

/**
 * Global Config
 *
 */
public class AppTemplateConfig {

    ///////////////////////////////////////////////////////////////
    // Global Config for Plan
    ///////////////////////////////////////////////////////////////
    static public enum Plan {
        EFTPlanV1Template,      // Eft's Plan v1
        EFTPlanV2Template,      // Eft's Plan v2
        EFTAutoBuildTemplate,   // AutoBuild
    }

    static public Plan plan = Plan.EFTAutoBuildTemplate;

    static public Plan getPlan() {
        return plan;
    }

    ///////////////////////////////////////////////////////////////
    // Global Config for Theme
    ///////////////////////////////////////////////////////////////
    static public AppThemeInterface theme = new ThemeBlack();

    static public AppThemeInterface getTheme() {
        return theme;
    }

}
