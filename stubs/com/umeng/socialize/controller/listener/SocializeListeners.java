/*
 * Stand-in for the Umeng SDK (not served on any registry here): a plain stand-in with only the
 * members the app calls. The sign-in callbacks that UMSocialService.doOauthVerify and
 * getPlatformInfo answer.
 */
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class SocializeListeners {
    public interface UMAuthListener {
        void onComplete(Bundle value, SHARE_MEDIA platform);
    }

    public interface UMDataListener {
        void onComplete(int status, Map<String, Object> info);
    }
}
