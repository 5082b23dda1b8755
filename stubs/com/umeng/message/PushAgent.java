/*
 * Stand-in for the Umeng SDK (not served on any registry here): a plain stand-in with only the
 * members the app calls. Push does nothing visible.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable() {
    }

    public void onAppStart() {
    }
}
