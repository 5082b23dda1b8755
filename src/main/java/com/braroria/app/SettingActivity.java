/*
 * Drives the user settings screen: it shows the nickname, avatar and local cache size, and routes
 * each row's click handler to another screen, a share panel, a cache wipe or a logout. The screen
 * reads and writes the shared BraroRia.nickname and BraroRia.userId fields, so a nickname changed
 * in the profile editor shows here on return. Profile data comes from the GetUserInfo call in
 * loadUserProfile, which runs on create and again when the profile editor reports a new avatar.
 * Whether the caller gets RESULT_OK is decided in finish, from otherUpdateFlg and the launching
 * intent.
 */
package com.braroria.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braroria.app.common.Const;
import com.braroria.app.common.ShareManager;
import com.braroria.app.common.activity.BaseActivity;
import com.braroria.app.common.activity.WebViewActivity;
import com.braroria.app.util.CallApi;
import com.braroria.app.util.DataCleanManager;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {

    private TextView nickNameTxt;
    private ImageView headImage;
    private TextView cacheSizeTxt;
    /**
     * Set from the profile editor's result; when true, finish reports RESULT_OK so the screen that
     * opened settings learns that profile fields changed.
     */
    private boolean otherUpdateFlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        headImage = (ImageView) findViewById(R.id.head_image);
        nickNameTxt = (TextView) findViewById(R.id.nick_name);
        cacheSizeTxt = (TextView) findViewById(R.id.cache_size_txt);

        nickNameTxt.setText(BraroRia.nickname);
        // Shows the size reported for the "result" cache area; clearCacheClick later sets this
        // label to 0.00KB directly rather than measuring again.
        cacheSizeTxt.setText(DataCleanManager.getCacheSize(this, "result"));

        mBtnFn.setVisibility(View.INVISIBLE);

        // The nickname label is filled from BraroRia.nickname straight away. The avatar and title
        // are filled later by this server call.
        loadUserProfile();
    }

    public void personalInfoClick(View v) {
        Intent intent = new Intent(this, UserInfoActivity.class);
        // Request code 1 is the case onActivityResult handles to refresh the nickname and, if the
        // avatar changed, reload the profile.
        startActivityForResult(intent, 1);
    }

    public void pushNotificationClick(View v) {
        Intent intent = new Intent(this, SetPushStateActivity.class);
        startActivity(intent);
    }

    public void accountBundlingClick(View v) {
    }

    public void manageBlackClick(View v) {
    }

    public void clearCacheClick(View v) {
        // The three wipes run in order, and the first failure stops the rest with a failure toast.
        // A later area and the image loader's disk cache then stay untouched, and the size label
        // keeps its old value.
        if (!DataCleanManager.cleanInternalCache(getApplicationContext())) {
            Toast.makeText(this, R.string.prompt_clear_cache_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!DataCleanManager.cleanFiles(getApplicationContext())) {
            Toast.makeText(this, R.string.prompt_clear_cache_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!DataCleanManager.cleanExternalFile(getApplicationContext(), "braroRia")) {
            Toast.makeText(this, R.string.prompt_clear_cache_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        // Reached only when all three wipes succeeded.
        imageLoader.clearDiskCache();
        cacheSizeTxt.setText("0.00KB");
        Toast.makeText(this, R.string.prompt_clear_cache_success, Toast.LENGTH_SHORT).show();
    }

    public void helperClick(View v) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("requestCommand", "GetHelpInfo");
        intent.putExtra("title", getString(R.string.txt_helper));
        startActivity(intent);
    }

    public void shareClick(View v) {
        // ShareManager calls ShareContents back with its share service, so this screen fills in
        // the content for each platform before the default share panel opens.
        ShareManager shareManager = new ShareManager(this) {
            @Override
            public void ShareContents(UMSocialService shareService) {
                setShareContents(shareService);
            }
        };
        shareManager.openShareDefault(false);
    }

    /**
     * Every platform gets the launcher icon, and all but WeChat Moments get the title "来自" plus
     * the app name; the Moments title is the share text plus the URL. WeChat, Moments and Weibo
     * append the URL to the text, while QQ and Qzone carry it only as the target link.
     */
    private void setShareContents(UMSocialService shareService) {
        String title = "来自" + getResources().getString(R.string.app_name);
        String content = getResources().getString(R.string.share_to_friends);
        // Holds the share_url string. It is appended to the share text and used as the Weibo and
        // Qzone target, so those links match the getString(share_url) targets set for the other
        // platforms.
        StringBuilder shareUrl = new StringBuilder(getString(R.string.share_url));
        // 设置QQ分享内容
        QQShareContent qq = new QQShareContent();
        qq.setShareImage(new UMImage(mContext, R.drawable.ic_launcher));
        qq.setShareContent(content);
        qq.setTitle(title);
        qq.setTargetUrl(getString(R.string.share_url));
        shareService.setShareMedia(qq);

        // 设置微信好友分享内容
        WeiXinShareContent wx = new WeiXinShareContent();
        // 设置分享文字
        wx.setShareContent(content + " " + shareUrl);
        wx.setShareImage(new UMImage(mContext, R.drawable.ic_launcher));
        // 设置title
        wx.setTitle(title);
        //设置分享内容跳转URL
        wx.setTargetUrl(getString(R.string.share_url));
        shareService.setShareMedia(wx);

        // 设置微信朋友圈分享内容
        CircleShareContent circle = new CircleShareContent();
        circle.setShareImage(new UMImage(mContext, R.drawable.ic_launcher));
        circle.setShareContent(content + " " + shareUrl);
        //设置朋友圈title
        circle.setTitle(content + " " + shareUrl);
        circle.setTargetUrl(getString(R.string.share_url));
        shareService.setShareMedia(circle);

        //设置分享到新浪微博的内容
        SinaShareContent sina = new SinaShareContent();
        sina.setShareContent(content + " " + shareUrl);
        sina.setTitle(title);
        sina.setShareImage(new UMImage(this, R.drawable.ic_launcher));
        sina.setTargetUrl(shareUrl.toString());
        shareService.setShareMedia(sina);
        // 设置QQ空间分享内容
        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setShareContent(content);
        qzone.setTitle(title);
        qzone.setShareImage(new UMImage(this, R.drawable.ic_launcher));
        qzone.setTargetUrl(shareUrl.toString());
        shareService.setShareMedia(qzone);
    }

    public void travelSubmitClick(View v) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("requestCommand", "TravelSubmit");
        intent.putExtra("title", getString(R.string.txt_travel_submit));
        startActivity(intent);
    }

    public void feedbackClick(View v) {
        Intent intent = new Intent(this, FeedBackActivity.class);
        startActivity(intent);
    }

    public void logoffClick(View v) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.prompt_log_off_current_account))
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 调接口
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("requestCommand", "UserExit");
                        map.put("userid", BraroRia.userId);
                        // The local logout happens only on a successful UserExit reply.
                        // Preferences are wiped, the user id is cleared, the login screen opens
                        // with viewPosition 1, and this screen finishes. No failure handler is
                        // given here.
                        CallApi.callApi(map, new CallApi.ApiResponseListener() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                getSharedPreferences(Const.PREF_SETTINGS, MODE_PRIVATE).edit().clear().apply();
                                BraroRia.userId = null;
                                Intent toLogin = new Intent(mContext, LoginActivity.class);
                                toLogin.putExtra("viewPosition", 1);
                                // CLEAR_TOP removes activities above an existing LoginActivity in
                                // the task instead of stacking a second copy.
                                toLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivityForResult(toLogin, 1000);
                                finish();
                            }
                        });
                    }
                })
                .setCancelable(true)
                .create()
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK, or that carry another request code, are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: // 编辑个人资料
                    mAppTitle.setText(BraroRia.nickname);
                    nickNameTxt.setText(BraroRia.nickname);
                    // Overwritten on each return from the editor, so the latest edit decides what
                    // finish reports.
                    otherUpdateFlg = data.getBooleanExtra("otherUpdateFlg", false);
                    if (data.getBooleanExtra("headUpdateFlg", false)) {
                        loadUserProfile();
                    }
                    break;
            }
        }
    }

    @Override
    public void goBack(View view) {
        finish();
    }

    @Override
    public void finish() {
        // The caller gets RESULT_OK when the editor changed profile fields or when this screen was
        // itself opened with headUpdateFlg set. Otherwise no result is set, and the caller sees
        // RESULT_CANCELED.
        if (otherUpdateFlg || getIntent().getBooleanExtra("headUpdateFlg", false)) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    private void loadUserProfile() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("requestCommand", "GetUserInfo");
        map.put("userid", BraroRia.userId);
        map.put("userid2", BraroRia.userId);
        CallApi.callApi(map, new CallApi.ApiResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A reply without a "data" object throws JSONException, which only shows the
                    // failure toast and leaves the avatar and title as they were.
                    JSONObject json = response.getJSONObject("data");
                    String headimage = json.optString("headimg");
                    // optString returns an empty string for a missing key, so a missing or empty
                    // headimg picks a default avatar. Sex "2" gets the female image; any other
                    // value, including a missing sex, gets the male one.
                    if (headimage == null || headimage.isEmpty()) {
                        if ("2".equals(json.optString("sex"))) {
                            headImage.setImageResource(R.drawable.default_female);
                        } else {
                            headImage.setImageResource(R.drawable.default_male);
                        }
                    } else {
                        imageLoader.displayImage(headimage, headImage);
                    }
                    // Writes the server nickname back to the shared field, which onActivityResult
                    // and other screens read later. Only the title is updated here; the nickname
                    // label keeps its value from onCreate.
                    BraroRia.nickname = json.optString("nickname");
                    mAppTitle.setText(BraroRia.nickname);
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "获取用户信息失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
