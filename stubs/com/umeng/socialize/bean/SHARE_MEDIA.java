/*
 * Stand-in for the Umeng SDK (not served on any registry here): a plain stand-in with only the
 * members the app calls. The share platforms.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, SINA, WEIXIN, WEIXIN_CIRCLE, TENCENT
}
