/*
 * Stand-in for the Umeng SDK (not served on any registry here): a plain stand-in with only the
 * members the app calls. Analytics does nothing visible.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
