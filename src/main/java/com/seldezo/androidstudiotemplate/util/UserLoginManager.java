package com.seldezo.androidstudiotemplate.util;

import android.content.Context;

/**
 * The process-wide holder of the member login, shared by every activity and fragment. No login
 * state is kept yet: no screen reads one.
 */
public class UserLoginManager {

    private static UserLoginManager sInstance;

    private UserLoginManager() {
    }

    public static synchronized UserLoginManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserLoginManager();
        }
        return sInstance;
    }
}
