/*
 * Stand-in for the Umeng SDK (not served on any registry here): a plain stand-in with only the
 * members the app calls. Share: openShare records
 * what would be shared and shows it in a dialog, one line per platform; nothing is sent.
 * Sign-in: doOauthVerify and getPlatformInfo answer at once as an authorised account of the
 * platform (uid "<platform>-10001", screen name "<platform>用户", an avatar URL on the API stand-in
 * named by the system property braroria.api, "" when it is unset); no platform is called.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UMSocialService {
    private final SocializeConfig config = new SocializeConfig();
    private final List<BaseShareContent> contents = new ArrayList<BaseShareContent>();

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareMedia(BaseShareContent content) {
        contents.add(content);
    }

    public void openShare(Activity activity, boolean closeAfterShare) {
        StringBuilder text = new StringBuilder();
        for (BaseShareContent c : contents) {
            text.append(c).append('\n');
        }
        new AlertDialog.Builder(activity).setTitle("分享").setMessage(text.toString().trim())
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        Bundle value = new Bundle();
        value.putString("uid", platform.name().toLowerCase(Locale.US) + "-10001");
        listener.onComplete(value, platform);
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
        String name = platform.name().toLowerCase(Locale.US);
        String api = System.getProperty("braroria.api");
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("uid", name + "-10001");
        info.put("screen_name", name + "用户");
        info.put("profile_image_url", api == null ? "" : api + "/img/" + name + ".png");
        listener.onComplete(200, info);
    }
}
