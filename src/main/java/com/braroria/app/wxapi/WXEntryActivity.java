/*
 * Declares an activity whose behaviour comes entirely from the social library's
 * WXCallbackActivity.
 */
package com.braroria.app.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
