/*
 * Stand-in for the Umeng SDK (not served on any registry here): a plain stand-in with only the
 * members the app calls.
 */
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
    @Override
    protected String platform() {
        return "新浪微博";
    }
}
