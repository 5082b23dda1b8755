/*
 * Stand-in for the Umeng SDK (not served on any registry here): a plain stand-in with only the
 * members the app calls. The share panel's settings; they change nothing here.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
    public void removePlatform(SHARE_MEDIA... medias) {
    }

    public void setSsoHandler(UMSsoHandler handler) {
    }
}
