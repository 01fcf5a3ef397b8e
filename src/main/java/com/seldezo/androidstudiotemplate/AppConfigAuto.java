package com.seldezo.androidstudiotemplate;

/**
 * Values of the auto-build app that are fixed at build time.
 */
public final class AppConfigAuto {

    // 利用ログを送る間隔（NORMAL: 1分）
    public static final TopActivity.SendLogDelayType SENDLOG_SEND_TIMING = TopActivity.SendLogDelayType.NORMAL;

    private AppConfigAuto() {
    }
}
