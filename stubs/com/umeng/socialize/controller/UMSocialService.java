/*
 * Stand-in for the Umeng SDK (not served on any registry here): a plain stand-in with only the
 * members the app calls. Share: openShare records
 * what would be shared and shows it in a dialog, one line per platform; nothing is sent.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;
import java.util.List;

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
}
