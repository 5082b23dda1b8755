/*
 * Stand-in for the Umeng SDK (not served on any registry here): a plain stand-in with only the
 * members the app calls. Analytics does nothing visible.
 */
package com.umeng.analytics;

public class AnalyticsConfig {
    public static void enableEncrypt(boolean enable) {
    }
}
