/*
 * Base for the app's activities. onCreate registers the activity with the app instance, locks
 * portrait and puts a custom layout into the action bar. It then looks up back, function and title
 * views, sets the title from the manifest label and starts the push agent. If no user id is set
 * and the activity is not one of the exempt screens, it sends the user to login and finishes.
 * onResume and onPause report to Umeng analytics, and onDestroy clears the image memory cache and
 * unregisters the activity. Helpers hide the action bar, finish on back, warn when no location fix
 * exists and style the bottom navigation.
 */
package com.braroria.app.common.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braroria.app.CheckSmsCodeActivity;
import com.braroria.app.CompleteProfileActivity;
import com.braroria.app.BraroRia;
import com.braroria.app.GreetingsActivity;
import com.braroria.app.LoginActivity;
import com.braroria.app.R;
import com.braroria.app.RecoverPasswordActivity;
import com.braroria.app.util.LocationUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public abstract class BaseActivity extends Activity {

    public static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Copied once when the class loads, so later changes to BraroRia.nickname do not show here.
     */
    public static String mNickname = BraroRia.nickname;
    protected ActionBar mActionBar;
    /**
     * ImageLoader.getInstance returns a shared singleton, so clearing its memory cache in
     * onDestroy affects every screen.
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();
    protected Context mContext;

    protected ImageView mBtnBack;
    protected ImageView mBtnFn;
    protected TextView mAppTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BraroRia.instance.putCtx(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 固定竖屏
        mContext = this;
        mActionBar = getActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(false);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setDisplayShowCustomEnabled(true);

            //add custom view
            View actionbarLayout = LayoutInflater.from(this).inflate(R.layout.actionbar_layout, null);
            mActionBar.setCustomView(actionbarLayout);
        }

        // Looked up after the custom bar is attached; if no matching view exists these are null,
        // and only the title is null-checked below.
        mBtnBack = (ImageView) findViewById(R.id.btn_back);
        mBtnFn = (ImageView) findViewById(R.id.btn_fn);
        mAppTitle = (TextView) findViewById(R.id.app_title);

        try {
            ActivityInfo activityInfo = getPackageManager().getActivityInfo(getComponentName(),
                    PackageManager.GET_META_DATA);

            // labelRes is 0 when the manifest gives this activity no label of its own.
            if (activityInfo.labelRes > 0 && mAppTitle != null) {
                mAppTitle.setText(getText(activityInfo.labelRes));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        PushAgent.getInstance(mContext).onAppStart();

        // Exempt screens are matched with isInstance, so subclasses of them are exempt too.
        // super.onCreate returns normally here, so subclass code after it still runs even while
        // finishing.
        if (BraroRia.userId == null //没有登录
                && !GreetingsActivity.class.isInstance(this) // 这些页面没有登录也可以访问
                && !LoginActivity.class.isInstance(this)
                && !RecoverPasswordActivity.class.isInstance(this)
                && !CheckSmsCodeActivity.class.isInstance(this)
                && !CompleteProfileActivity.class.isInstance(this)
                && !WebViewActivity.class.isInstance(this)
                ) {
            Log.i(TAG, "require user login...");
            Intent toLogin = new Intent(BaseActivity.this, LoginActivity.class);
            toLogin.putExtra("viewPosition", 1);
            startActivityForResult(toLogin, 1000);
            finish();
        }
    }

    /**
     * 隐藏actionBar &用户只需在onCreate()方法中调用不需要展示的activity
     */
    protected void hideActionBar() {
        if (mActionBar != null) mActionBar.hide();
    }

    public void goBack(View vew) {
        finish();
    }

    /**
     * 更新地理位置
     */
    protected void updateLocation(DialogInterface.OnClickListener optionalListener) {
        // A latitude of exactly 0 is taken as no location fix.
        LocationUtil.getInstance().updateLocation(this);
        if (LocationUtil.latitude == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this)
                    .setTitle("获取位置信息失败")
                    .setMessage(
                            "请以下步骤检查：" + "\n1.检查去日本是否有权限获取地理位置信息。"
                                    + "\n2.尝试打开定位或者GPS " + "\n3.尝试切换定位模式" + "\n"
                    ).setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // The settings intent gets NEW_TASK; if the location settings screen
                            // is missing, it falls back to general settings, ignores a second
                            // failure and always dismisses the dialog.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivityForResult(intent, 15);
                            } catch (ActivityNotFoundException ex) {
                                intent.setAction(Settings.ACTION_SETTINGS);
                                try {
                                    startActivityForResult(intent, 15);
                                } catch (Exception e) {
                                }
                            } finally {
                                dialogInterface.dismiss();
                            }
                        }
                    })
                    .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            // A caller's listener replaces the default settings action and keeps the same label.
            if (optionalListener != null) {
                builder.setPositiveButton("去设置", optionalListener);
            }
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * 修正底部导航图标样式
     * @param context
     * @param selIndex 选中索引
     */
    public void fixupIconStyle(Activity context, int selIndex) {
        // Each row holds icon id, text id, off drawable, on drawable and block id, in the order
        // topic, destination, home, translation, mine. Example: selIndex 2 lights home with white
        // text on a red block and sets the rest to grey on transparent; a value outside 0 to 4
        // leaves all five off.
        int[][] items = {
                {R.id.bottom_icon_tp, R.id.bottom_text_tp, R.drawable.icon_favorites_off,
                        R.drawable.icon_favorites_on ,R.id.botm_topic_block },
                {R.id.bottom_icon_dt, R.id.bottom_text_dt, R.drawable.icon_destnation_off,
                        R.drawable.icon_destnation_on , R.id.botm_dest_block},
                {R.id.bottom_icon_fp, R.id.bottom_text_fp, R.drawable.icon_home_off,
                        R.drawable.icon_home_on ,R.id.botm_home_block},
                {R.id.bottom_icon_translation,R.id.bottom_text_translation, R.drawable.translate_off,
                        R.drawable.translate_on , R.id.botm_translation_block},
                {R.id.bottom_icon_me,R.id.bottom_text_me,  R.drawable.icon_mine_off
                        , R.drawable.icon_mine_on , R.id.botm_mine_block},
        };
        for (int i = 0; i < items.length; i++) {
            // Every id must exist in context's layout; a missing view is null, and the calls below
            // would then throw.
            ImageView targetImageIcon = (ImageView) context.findViewById(items[i][0]);
            TextView targetTextField = (TextView) context.findViewById(items[i][1]);
            View parentBlockView = context.findViewById(items[i][4]);
            if (i == selIndex) {
                targetImageIcon.setImageResource(items[i][3]);
                targetTextField.setTextColor(Color.parseColor("#ffffff"));
                parentBlockView.setBackgroundColor(Color.parseColor("#ed1c24"));
            } else {
                targetImageIcon.setImageResource(items[i][2]);
                targetTextField.setTextColor(Color.parseColor("#7A7A7A"));
                parentBlockView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /* ---------------- 集成统计 ----------------- */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);// Activity开始
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);// Activity结束
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs for each destroyed activity, so the next screen reloads images from disk or
        // network.
        imageLoader.clearMemoryCache();
        BraroRia.instance.removeCtx(this);
    }

}
