/*
 * Sets up the Umeng social sharing service for an activity and leaves the content to share to a
 * subclass. The constructor builds the service, registering Sina Weibo SSO, QQ, QZone, WeChat
 * friends and WeChat moments handlers and removing Tencent Weibo. It then passes the service to
 * the abstract ShareContents hook. openShareDefault shows the SDK's share panel.
 */
package com.braroria.app.common;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

public abstract class ShareManager {

    private Activity mContext;

    private UMSocialService shareService;

    public ShareManager(Activity activity) {
        this.mContext = activity;
        // In a new instance the field is still null, so this check always passes.
        if (shareService == null) {
            shareService = initShareService();
        }
        //init
        ShareContents(shareService);
    }

    /**
     * Called from this base constructor before a subclass's own field initializers and constructor
     * body run, so subclass fields are still at their defaults here.
     */
    public abstract void ShareContents(UMSocialService shareService);

    private UMSocialService initShareService() {
        final UMSocialService mController = UMServiceFactory
                .getUMSocialService("com.umeng.share");
        mController.getConfig().removePlatform(SHARE_MEDIA.TENCENT);
        // @@@注册新浪微博SSO
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        // @@@注册好友分享
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mContext,
                "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();
        // @@@注册好友空间分享
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(mContext,
                "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qZoneSsoHandler.addToSocialSDK();
        // @@@注册微信好友分享
        UMWXHandler wxHandler = new UMWXHandler(mContext, "YOUR_WX_APP_ID",
                "YOUR_WX_APP_SECRET");
        wxHandler.addToSocialSDK();

        // @@@支持微信朋友圈
        final UMWXHandler wxCircleHandler = new UMWXHandler(mContext,
                "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        return mController;
    }

    /**
     * 打开分享面板
     *
     * @param closeAfterShare
     */
    public void openShareDefault(boolean closeAfterShare) {
        shareService.openShare(mContext, closeAfterShare);
    }

    /**
     * 获取分享服务实例
     *
     * @return
     */
    public UMSocialService getShareService() {

        return shareService;

    }

}
