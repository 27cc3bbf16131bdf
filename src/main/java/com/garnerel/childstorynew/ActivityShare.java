/*
 * Shows a panel of share buttons and posts the app's share text, with either the launcher icon or
 * a rounded story image, to social platforms through the Umeng social SDK. onCreate loads the
 * layout, wires the buttons in init, then configures the shared mController in initSocialSDK,
 * where the "isImg" intent extra picks the image. Each button click calls Share, which hands the
 * prepared content to directShare and reports the outcome as a toast through mShareListener.
 * onActivityResult passes SSO login results back to the SDK's handler, and onKeyDown closes the
 * screen on Back or opens the home screen on Home.
 */
package com.garnerel.childstorynew;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.melnovio.config.Config;
import com.melnovio.config.ImgAction;
import com.melnovio.config.PlayConfig;
import com.melnovio.config.SysApplication;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.HashMap;
import java.util.Map;

public class ActivityShare extends Activity implements View.OnClickListener {
    /**
     * Set on the window in onCreate as both flag value and mask; onKeyDown has a KEYCODE_HOME
     * branch that relies on the Home key being delivered to this activity.
     */
    final public static int FLAG_HOMEKEY_DISPATCHED = 0x80000000; //需要自己定义标志
    Dialog dialog;
    /**
     * Refers to the same PlayConfig object held in ChildStoryOnline.play, so changes to isPlay
     * here are seen by the rest of the app.
     */
    PlayConfig play;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, and the layout must be set
        // before init looks up the buttons, so these steps keep this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(FLAG_HOMEKEY_DISPATCHED, FLAG_HOMEKEY_DISPATCHED);
        setContentView(R.layout.activity_activity_share);
        SysApplication.getinstance().AddActivity(this);
        play = ChildStoryOnline.play;
        init();
        initSocialSDK(getIntent().getStringExtra("isImg"));
    }

    private void initPhoneStatus() {
        //获取电话服务
        TelephonyManager m_TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        //创建一个监听对象，监听电话状态改变事件
        m_TelephonyMgr.listen(new btingPhoneListener(), PhoneStateListener.LISTEN_CALL_STATE);

    }

    class btingPhoneListener extends PhoneStateListener {
        //重写onCallStateChanged方法，当电话状态发生变化是就触发该方法
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE://待机状态
                    break;

                case TelephonyManager.CALL_STATE_RINGING://电话等待接听
                    if (play.playStory.isPlaying()) {
                        play.isPlay = true;
                        play.StarPlay(ActivityShare.this);
                    }
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK://电话接听
                    if (play.playStory.isPlaying()) {
                        play.isPlay = true;
                        play.StarPlay(ActivityShare.this);
                    }
                    break;
            }
        }
    }


    /**
     * Created by a field initializer, so it already exists when onCreate calls initSocialSDK;
     * every handler and the share content are registered on this one controller.
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.garnerel.childstorynew");

    /**
     * Registers one handler per platform, each pointed at the R.string.downUrl target URL, then
     * sets the text and image that every later Share call sends.
     */
    private void initSocialSDK(String isImg) {
        UMQQSsoHandler qqSsoHandler;
        // 添加QQ支持, 并且设置QQ分享内容的target url
        qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID",
                "YOUR_QQ_APP_KEY");
        qqSsoHandler.setTargetUrl(ActivityShare.this.getString(R.string.downUrl));
        qqSsoHandler.addToSocialSDK();

        // 添加QQ空间SSO授权支持
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this,
                "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qZoneSsoHandler.setTargetUrl(ActivityShare.this.getString(R.string.downUrl));
        qZoneSsoHandler.addToSocialSDK();
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(this,
                "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        wxHandler.setTargetUrl(ActivityShare.this.getString(R.string.downUrl));
        wxHandler.setTitle(ActivityShare.this.getString(R.string.app_name));
        wxHandler.addToSocialSDK();
        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(this,
                "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        wxCircleHandler.setTargetUrl(ActivityShare.this.getString(R.string.downUrl));
        wxCircleHandler.setTitle(ActivityShare.this.getString(R.string.app_name));
        // This second WeChat handler differs from wxHandler only by this flag, which makes it post
        // to the moments feed rather than to a single friend.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        // 添加邮件
        EmailHandler emailHandler = new EmailHandler();
        emailHandler.addToSocialSDK();
        // 添加短信
        SmsHandler smsHandler = new SmsHandler();
        smsHandler.addToSocialSDK();
        //新浪
        SinaSsoHandler sina = new SinaSsoHandler();
        // Registering the Sina handler on the config is what lets onActivityResult find it by
        // request code when its login flow returns.
        mController.getConfig().setSsoHandler(sina);
        sina.setTargetUrl(ActivityShare.this.getString(R.string.downUrl));
        //文字和图的分享
        if (isImg.equals("no")) {
            mController.setShareContent(Config.ShareContent);
            mController.setShareMedia(new UMImage(ActivityShare.this,
                    R.mipmap.ic_launcher));
        } else {
            mController.setShareContent(Config.ShareContent);
            Bitmap bit;
            // When the URL built from the image name contains ":///", the picture is read from
            // assets under "story-images/"; otherwise it is loaded from the remote "childimg"
            // folder built from the Config URL parts. Either way it is passed through
            // toRoundCorner with 30.
            if (ImgAction.getUrl(Config.ShareImg).indexOf(":///") > -1) {
                //本地图
                bit = ImgAction.toRoundCorner(ActivityShare.this, ImgAction._getAssetsImg(ActivityShare.this,
                        "story-images/" + Config.ShareImg), 30);
            } else {
                // 远程图
                bit = ImgAction.toRoundCorner(ActivityShare.this, Config.db_url3 + Config.db_url +
                        "/ChildConfig/" +
                        "childimg/" +
                        Config.ShareImg, 30);
            }

            // A null bitmap means the image could not be loaded, so no image is set.
            if (bit != null) {
                mController.setShareImage(new UMImage(ActivityShare.this, bit));
            } else {
                // The activity finishes straight from onCreate, so the user sees only the toast
                // and returns to the previous screen.
                Toast.makeText(ActivityShare.this, getString(R.string.Shareorry), Toast.LENGTH_SHORT).show();
                ActivityShare.this.finish();
            }
        }

    }

    // 注册分享监听器
    SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int stCode,
                               SocializeEntity entity) {
            // A status code of 200 counts as success; any other code is shown in the failure
            // toast, so a code of 403 appears as "分享失败 : error code : 403".
            if (stCode == 200) {
                Toast.makeText(ActivityShare.this, "分享成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ActivityShare.this, "分享失败" + " : error code : " + stCode, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Every button, including the background layout that closes the screen, uses this activity as
     * its listener, so all clicks arrive in onClick.
     */
    void init() {
        findViewById(R.id.ShareWX).setOnClickListener(this);
        findViewById(R.id.ShareWXCircle).setOnClickListener(this);
        findViewById(R.id.ShareQQ).setOnClickListener(this);
        findViewById(R.id.ShareQzone).setOnClickListener(this);
        findViewById(R.id.ShareSian).setOnClickListener(this);
        findViewById(R.id.ShareSMS).setOnClickListener(this);
        findViewById(R.id.ShareeMail).setOnClickListener(this);
        findViewById(R.id.ShareQQWeiB).setOnClickListener(this);
        //退出当前Activity
        findViewById(R.id.RelativeLayout1).setOnClickListener(this);
    }

    /**
     * Sends the content set in initSocialSDK straight to the given platform without the SDK's own
     * chooser, with the result delivered to mShareListener.onComplete.
     */
    void Share(SHARE_MEDIA code) {
        mController.directShare(this, code, mShareListener);
    }

    Map<String, SHARE_MEDIA> mPlatformsMap = new HashMap<String, SHARE_MEDIA>();

    @Override
    public void onClick(View v) {
        // The click sound plays for every tap, even one that the fast double-click check below
        // then ignores.
        Config.playMusic(ActivityShare.this, R.raw.blister);
        switch (v.getId()) {
            case R.id.RelativeLayout1:
                // Each case acts only when Config.isFastDoubleClick returns false, so a quick
                // repeat tap does not close the screen or start a second share.
                if (!Config.isFastDoubleClick())
                    finish();
                break;
            //微信好友
            case R.id.ShareWX:
                if (!Config.isFastDoubleClick())
                    Share(SHARE_MEDIA.WEIXIN);
                break;
            //微信好友圈
            case R.id.ShareWXCircle:
                if (!Config.isFastDoubleClick())
                    Share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.ShareQQ:
                if (!Config.isFastDoubleClick())
                    Share(SHARE_MEDIA.QQ);
                break;
            case R.id.ShareQzone:
                if (!Config.isFastDoubleClick())
                    Share(SHARE_MEDIA.QZONE);
                break;
            case R.id.ShareSMS:
                if (!Config.isFastDoubleClick())
                    Share(SHARE_MEDIA.SMS);
                break;
            case R.id.ShareeMail:
                if (!Config.isFastDoubleClick())
                    Share(SHARE_MEDIA.EMAIL);
                break;
            case R.id.ShareSian:
                if (!Config.isFastDoubleClick())
                    Share(SHARE_MEDIA.SINA);
                break;
            case R.id.ShareQQWeiB:
                if (!Config.isFastDoubleClick())
                    Share(SHARE_MEDIA.TENCENT);
                break;
        }
    }

    /**
     * 使用SSO授权必须添加如下代码
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The handler is looked up by the request code the SDK used when it started the login
        // activity; a null result means the result did not come from an SSO handler and is
        // ignored.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event of a key press closes the screen; repeated events from holding
        // the key go to the default handling.
        int repeatCount = event.getRepeatCount();
        boolean result = true;

        if (keyCode == KeyEvent.KEYCODE_BACK && repeatCount == 0) {
            Config.playMusic(ActivityShare.this, R.raw.blister);
            ActivityShare.this.finish();

        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            // If a story is playing when Home is pressed, isPlay is set and StarPlay is called on
            // the shared PlayConfig before leaving.
            if (play.playStory.isPlaying()) {
                play.isPlay = true;
                play.StarPlay(this);
            }
            Intent i = new Intent(Intent.ACTION_MAIN);

            // Starting the home screen as a new task sends the app to the background without
            // finishing this activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        } else
            result = super.onKeyDown(keyCode, event);
        // Back and Home always return true, consuming the event; other keys return whatever the
        // superclass decides.
        return result;
    }

}
