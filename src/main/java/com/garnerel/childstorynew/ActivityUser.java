/*
 * Shows the user's personal page. A localised HTML template is filled from the profile in
 * play.UserArray and shown in a WebView, and every link click in that page is treated as a
 * command. Slow work (filling the template, web service calls, catalogue updates) runs on plain
 * threads. Each thread stores its result in a field and posts a numbered message to mHandler,
 * which updates the UI and the dialog on the main thread. The profile is kept as one "&&"-joined
 * string in the config row with code=1: getUserInfo parses it, and UserVip and mHandler case 4
 * rewrite it.
 */
package com.garnerel.childstorynew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garnerel.childstorynew.wxapi.WXPayEntryActivity;
import com.melnovio.config.Config;
import com.melnovio.config.DateTime;
import com.melnovio.config.ImgAction;
import com.melnovio.config.PlayConfig;
import com.melnovio.config.SysApplication;
import com.melnovio.config.WebServices;
import com.melnovio.myview.LogDialog;
import com.melnovio.myview.percent.PercentFrameLayout;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class ActivityUser extends Activity implements View.OnClickListener {

    /**
     * Passed to Window.setFlags in onCreate; onKeyDown has a separate branch for KEYCODE_HOME.
     */
    public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000;

    /**
     * Shared progress dialog: each path that starts a background job assigns it before the job
     * posts its message, and the mHandler case that finishes the job dismisses it.
     */
    Dialog dialog;
    /**
     * Player state shared with ChildStoryOnline; its UserArray holds the profile fields that
     * loadHtml reads.
     */
    PlayConfig play;
    /**
     * Filled page text, written by loadHtml on a worker thread and read by mHandler case 0.
     */
    String html = "";
    /**
     * Raw server responses from UpdateLoadDate, with records split by "&#;" and fields by "&##";
     * mHandler case 8 consumes them.
     */
    String PlayFile = "";//专辑文件
    String PlayFileList = "";//专辑列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        getWindow().setFlags(FLAG_HOMEKEY_DISPATCHED, FLAG_HOMEKEY_DISPATCHED);
        setContentView(R.layout.activity_user);
        SysApplication.getinstance().AddActivity(this);
        // Reuses ChildStoryOnline's player object, so that static must already be set when this
        // activity starts.
        play = ChildStoryOnline.play;
        // The listener stays registered until onDestroy.
        initPhoneStatus();

    }

    //电话监听方式*****************************************************************************************
    class btingPhoneListener extends PhoneStateListener {
        /**
         * Ringing and off-hook are handled the same way, and the Home key in onKeyDown does the
         * same: only when a story is playing is isPlay set and StarPlay called. Other states are
         * ignored.
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    if (play.playStory.isPlaying()) {
                        play.isPlay = true;
                        play.StarPlay(ActivityUser.this);
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (play.playStory.isPlaying()) {
                        play.isPlay = true;
                        play.StarPlay(ActivityUser.this);
                    }
                    break;
            }
        }
    }

    /**
     * Kept in a field so onDestroy can unregister the same instance.
     */
    private btingPhoneListener phoneListener = new btingPhoneListener();

    private void initPhoneStatus() {
        TelephonyManager m_TelephonyMgr = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        m_TelephonyMgr.listen(phoneListener,
                PhoneStateListener.LISTEN_CALL_STATE);
    }

    //加载HTML
    void loadHtml() {
        // The template path is chosen by the Language string resource, as
        // html/<Language>/personal.html. If UserArray is empty, the placeholders stay unreplaced.
        html = Config.getString(ActivityUser.this, "html/" + this.getString(R.string.Language) + "/personal.html");
        if (play.UserArray.size() > 0) {
            String Birthday = "";
            // "-1" is the stored marker for an unset birthday, so only the name fills {1}.
            // Otherwise the date gets a midnight time added before formatting.
            if (play.UserArray.get("Birthday").toString().equals("-1")) {
                Birthday = "";
            } else {
                Birthday = DateTime.getBirthday(play.UserArray.get("Birthday").toString() + "  00:00:00");
            }
            html = html.replace("{1}", play.UserArray.get("name").toString() + " " + Birthday);
            // The same "-1" marker means no photo, so the bundled placeholder image is used;
            // otherwise img is a local file path.
            if (play.UserArray.get("img").toString().equals("-1")) {
                html = html.replace("{img}", "<img src=\"file:///android_asset/html/images/ht-nophoto.png\" width=\"80\" height=\"80\">");
            } else {
                html = html.replace("{img}", "<img src=\"file:///" + play.UserArray.get("img").toString() + "\" width=\"80\" height=\"80\">");
            }
            String vip = "";
            // Code "0" and codes "10"/"11" choose the VIP text, and GetVipDay2 on the stored date
            // picks between the UserVip2 and UserVip3 headings. Any other code leaves {2} empty.
            if (play.UserArray.get("code").toString().equals("0")) {
                vip = "<h5>" + getString(R.string.UserVip1) + "</h5>&nbsp;(ID:" + Config.UserDeviceId + ")<br>"
                        + getString(R.string.UserViptitle);
            } else if (play.UserArray.get("code").toString().equals("10") || play.UserArray.get("code").toString().equals("11")) {
                if (DateTime.GetVipDay2(play.UserArray.get("date").toString())) {
                    vip = "<h5>" + getString(R.string.UserVip2) + "</h5>&nbsp;(ID:" + Config.UserDeviceId + ")<br>"
                            + getString(R.string.UserVipOverTime) + play.UserArray.get("date").toString();
                } else {
                    vip = "<h5>" + getString(R.string.UserVip3) + "</h5>&nbsp;(ID:" + Config.UserDeviceId + ")<br>"
                            + getString(R.string.UserVipOverTime) + play.UserArray.get("date").toString();
                }

            }
            html = html.replace("{2}", vip);
            // Config row code=2 holds the time of the last successful catalogue update, written by
            // mHandler case 8. An empty value shows the UserVipUpdate string instead.
            String more = Config.Child_.getData2("select str from config where code=2");
            if (more.equals("")) {
                more = getString(R.string.UserVipUpdate);
            } else {
                more = DateTime.GetDateTime2(more);
            }
            html = html.replace("{3}", more);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    MainWeb.loadDataWithBaseURL("about:blank", html, "text/html", "UTF-8", "");
                    dialog.dismiss();
                    break;
                case 8:
                    // Must run after UpdateLoadDate's thread has stored PlayFile and PlayFileList;
                    // the database writes happen here on the main thread.
                    UpdateStoryFile();
                    UpdateStoryFileList();
                    // Only a non-empty file list counts as an update: then the timestamp is stored
                    // and a page reload is queued. PlayFile alone does not trigger this.
                    if (PlayFileList.length() > 0) {
                        String[] f = PlayFileList.split("&#;");
                        if (f.length > 0) {
                            Config.Child_.ExcSQL("update config set str='" + DateTime.getDate("yyyy-MM-dd HH:mm:ss") + "' where code=2 ");
                            LogDialog.MegChang(ActivityUser.this, getString(R.string.UpdateMeg_OK));
                            // Message 2 is handled after this case returns, so the dismiss below
                            // closes the current dialog first and case 2 then opens a fresh one.
                            mHandler.sendEmptyMessage(2);
                        }
                    } else {
                        LogDialog.MegChang(ActivityUser.this, getString(R.string.UpdateMeg_NO));
                    }
                    dialog.dismiss();
                    break;
                case 2:
                    // Dismisses the old dialog before the reference is replaced; once the
                    // reference is gone, that dialog could not be closed.
                    dialog.dismiss();
                    dialog = LogDialog.DialogWaiting(ActivityUser.this, getString(R.string.DialogTitle));
                    dialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            loadHtml();
                            mHandler.sendEmptyMessage(0);
                        }
                    }).start();
                    break;
                case 3://恢复VIP；
                    // UserVip has already rewritten the config row on the worker thread, and this
                    // reloads play.UserArray from it. The page is not re-rendered here.
                    getUserInfo();
                    LogDialog.MegChang(ActivityUser.this, getString(R.string.UpdateRestoreVip));
                    dialog.dismiss();
                    break;
                case 4://兑换VIP
                    // A reply containing "&##" counts as success; any other reply is shown to the
                    // user as the message. Prefixing "" keeps a null reply from throwing here.
                    if (("" + VIPEStr).indexOf("&##") > -1) {
                        String[] str = VIPEStr.split("&##");
                        // Only the part of str[3] before the first space is kept, with a fixed
                        // 12:00:00 time added, and str[1] becomes the new code. Name, birthday and
                        // image keep their stored values.
                        String[] date = str[3].split(" ");
                        String Vipstr = Config.Child_.getData2("select str from config where code=1");
                        if (!Vipstr.equals("")) {
                            String[] userStr = Vipstr.split("&&");
                            String sqlstr = userStr[0] + "&&" + userStr[1] + "&&" + userStr[2] + "&&" + str[1] + "&&" + date[0] + " 12:00:00";

                            Config.Child_.ExcSQL("update config set str=" + DatabaseUtils.sqlEscapeString(sqlstr) + " where code=1 ");
                            getUserInfo();
                        }
                        dialog.dismiss();
                        // The redeem panel is hidden only on success, so the user can retry after
                        // a rejected code.
                        LayoutVip.setVisibility(View.GONE);
                        dialog = LogDialog.LoadingDialog(ActivityUser.this);
                        dialog.show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                loadHtml();
                                mHandler.sendEmptyMessage(0);
                            }
                        }).start();

                        LogDialog.MegChang(ActivityUser.this, getString(R.string.UserVipEMeg2));
                    } else {
                        dialog.dismiss();
                        LogDialog.MegChang(ActivityUser.this, VIPEStr);
                    }
                    break;
            }
        }
    };
    WebView MainWeb;
    PercentFrameLayout LayoutVip;
    EditText VIPE;
    Button OKVIPE;

    /**
     * Called from onStart, so views are looked up and the WebView clients attached again each time
     * the activity becomes visible.
     */
    @SuppressLint("SetJavaScriptEnabled")
    void init() {
        MainWeb = (WebView) findViewById(R.id.MainWeb);
        MainWeb.setBackgroundColor(Color.parseColor("#ffffff"));
        MainWeb.setWebChromeClient(new WebChromeClient() {

        });
        MainWeb.getSettings().setJavaScriptEnabled(true);
        MainWeb.setWebViewClient(new WebViewClient() {
            // Page links carry bare command words as their href. Every load is intercepted, and
            // returning true keeps the WebView on the current page. Fast repeated taps are dropped
            // by isFastDoubleClick before any sound or action.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!Config.isFastDoubleClick()) {
                    Config.playMusic(ActivityUser.this, R.raw.click);
                    if (url.equals("UserInfo")) {
                        startActivity(new Intent(ActivityUser.this, ActivityBaby.class));
                    } else if (url.equals("UserTop")) {
                        // 头像点击不做处理
                    } else if (url.equals("download")) {
                        startActivity(new Intent(ActivityUser.this, ActivityDownload.class));
                    } else if (url.equals("listen")) {
                        startActivity(new Intent(ActivityUser.this, ActivityListen.class));
                    } else if (url.equals("favour")) {
                        startActivity(new Intent(ActivityUser.this, ActivityFavour.class));
                    } else if (url.equals("VipInfo")) {
                        startActivity(new Intent(ActivityUser.this, ActivityPlayInfo.class));
                    } else if (url.equals("BuyVip")) {
                        startActivity(new Intent(ActivityUser.this, WXPayEntryActivity.class));
                    } else if (url.equals("RestoreVip")) {
                        // Queries the server with the device's ANDROID_ID; the flow ends in
                        // mHandler case 3.
                        getUserDeviceId();
                    } else if (url.equals("ExperienceVip")) {
                        // Shows the code entry panel; OKVIPE submits the code through
                        // loadExecute_VIP.
                        LayoutVip.setVisibility(View.VISIBLE);
                    } else if (url.equals("Update")) {
                        // Requests only records newer than the local maxima; see UpdateLoadDate.
                        UpdateLoadDate();
                    } else if (url.equals("App")) {
                        startActivity(new Intent(ActivityUser.this, ActivityPromotion.class));
                    } else if (url.equals("Rate")) {
                        OpenUrl("http://zhushou.360.cn/detail/index/soft_id/780182");
                    } else if (url.equals("eMail")) {
                        Email();
                    } else if (url.equals("Share")) {
                        Config.ShareContent=getString(R.string.share_fx);
                        OpenShare("no");
                    } else if (url.equals("About")) {
                        startActivity(new Intent(ActivityUser.this, ActivityAbout.class));
                    }
                }
                return true;
            }
        });
        findViewById(R.id.OKVIPE).setOnClickListener(this);
        findViewById(R.id.GoBack).setOnClickListener(this);
        findViewById(R.id.GoBack2).setOnClickListener(this);
        ImageView MainTitle = (ImageView) findViewById(R.id.MainTitle);
        // Scale factor against a 640-pixel-wide design. With Config.width 1080, bl is 1.6875, so
        // the title becomes 400 * 1.6875 = 675 pixels wide.
        Config.bl = Config.width / 640F;//分辨率比例
        MainTitle.setImageBitmap(ImgAction._getCard(this, "title/" + getString(R.string.Language) + "/title-personal.png"));
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) MainTitle.getLayoutParams();
        linearParams.width = (int) (400 * Config.bl);
        LayoutVip = (PercentFrameLayout) findViewById(R.id.LayoutVip);
        VIPE = (EditText) findViewById(R.id.VIPE);
        OKVIPE = (Button) findViewById(R.id.OKVIPE);
    }

    void OpenUrl(String url) {
        // Tries the stock browser component first. If it is not installed, the component is
        // cleared, so any app that handles ACTION_VIEW for the URI can open it.
        final Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        try {
            startActivity(it);
        } catch (ActivityNotFoundException e) {
            startActivity(it.setComponent(null));
        }
    }

    //获取当前版本号
    public String _loadVersion() {
        // Falls back to "1.0" when the package lookup fails; that is also the token Email
        // replaces.
        String versionName = null;
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "1.0";
        }
        return versionName;
    }

    void Email() {
        String wtfk_desc = this.getString(R.string.wtfk_desc);
        String wtfk = this.getString(R.string.wtfk);
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        String[] tos = {"客服<feedback@mail.example>"};
        emailIntent.putExtra(Intent.EXTRA_EMAIL, tos);
        // Fills the feedback template: every "00000" becomes the device id and every "1.0" becomes
        // the current version name.
        emailIntent.putExtra(Intent.EXTRA_TEXT, wtfk_desc.replace("00000", Config.UserDeviceId).replace("1.0", _loadVersion()));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, wtfk);
        emailIntent.setType("text/plain");
        startActivity(Intent.createChooser(emailIntent, "发送"));
    }

    public void getUserInfo() {
        // Cleared first so keys from an earlier profile never linger. The config row code=1 must
        // split into at least five "&&"-separated fields (name, Birthday, img, code, date), or the
        // indexing throws.
        play.UserArray.clear();
        String[] UserStr = Config.Child_.getData2("select str from config where code=1").split("&&");
        play.UserArray.put("name", UserStr[0]);
        play.UserArray.put("Birthday", UserStr[1]);
        play.UserArray.put("img", UserStr[2]);
        play.UserArray.put("code", UserStr[3]);
        play.UserArray.put("date", UserStr[4]);

    }

    @Override
    @SuppressLint("ShowToast")
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // true marks the key as consumed; only keys other than Back and Home reach the default
        // handling.
        boolean flag = true;
        int repeatCount = event.getRepeatCount();
        // A repeatCount of 0 ignores auto-repeat from a held Back key, so the activity finishes
        // only once.
        if (keyCode == KeyEvent.KEYCODE_BACK && repeatCount == 0) {//点击返回键
            if (!Config.isFastDoubleClick()) {
                Config.playMusic(this, R.raw.blister);
                finish();
            }

        } else if (keyCode == KeyEvent.KEYCODE_HOME) {//点击Home按钮
            // Same playback handling as for a call, then the home screen is launched directly.
            if (play.playStory.isPlaying()) {
                play.isPlay = true;
                play.StarPlay(this);
            }
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onStart() {
        // Runs every time the activity becomes visible, so the page is rebuilt each time the user
        // returns from an activity opened from it.
        super.onStart();
        Log.e("onStart", "1");
        init();
        // This dialog is dismissed by mHandler case 0 once the worker has filled html.
        dialog = LogDialog.LoadingDialog(ActivityUser.this);
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadHtml();
                mHandler.sendEmptyMessage(0);
            }
        }).start();
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.e("onResume", "2");

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("onPause", "3");

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("onStop", "4");

    }

    @Override
    protected void onDestroy() {
        // The phone listener is unregistered with LISTEN_NONE so it receives no call states after
        // the activity is gone, and then the WebView is released.
        super.onDestroy();
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        Log.e("onDestroy", "5");
        MainWeb.destroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.GoBack://点击返回键
                if (!Config.isFastDoubleClick()) {
                    Config.playMusic(this, R.raw.blister);
                    finish();
                }
                break;
            case R.id.GoBack2://点击取消按钮
                if (!Config.isFastDoubleClick()) {
                    Config.playMusic(this, R.raw.click);
                    // Cancel only hides the panel; any text typed in VIPE is kept.
                    LayoutVip.setVisibility(View.GONE);
                }
                break;
            case R.id.OKVIPE://点击兑换
                if (!Config.isFastDoubleClick()) {
                    Config.playMusic(this, R.raw.click);
                    loadExecute_VIP();
                }
                break;
        }
    }

    /**
     * Server reply to the redeem request, written on the worker thread and read by mHandler case
     * 4.
     */
    String VIPEStr = "";

    public void loadExecute_VIP() {
        final String str = VIPE.getText().toString().trim();
        // Codes shorter than six characters after trimming are rejected without a network call.
        if (str.length() < 6) {
            LogDialog.MegChang(ActivityUser.this, getString(R.string.UserVipEMeg));
        } else {
            dialog = LogDialog.DialogWaiting(ActivityUser.this, getString(R.string.DialogTitle));
            dialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Sends the device id, app code and entered code; case 4 parses the reply.
                    VIPEStr = WebServices.Execute_RegisterPromotionCode(Config.UserDeviceId, Config.AppCode, str);
                    mHandler.sendEmptyMessage(4);
                }
            }).start();
        }
    }


    void getUserDeviceId() {
        // Network is checked before the dialog is shown and again on the worker thread. Case 3 is
        // posted either way, so the dialog is always dismissed.
        if (Config.isNetworkInfo(ActivityUser.this)) {
            dialog = LogDialog.LoadingDialog(ActivityUser.this);
            dialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The reply's first entry becomes Config.UserDeviceId.
                    String device_id = Settings.Secure.getString(ActivityUser.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                    if (Config.isNetworkInfo(ActivityUser.this)) {
                        String[] str = WebServices.GetUser_byID(device_id,"");
                        Config.UserDeviceId = str[0];
                        // UserVip takes the date first, so str[3] is passed as the date and str[1]
                        // as the code.
                        UserVip(str[3], str[1]);
                    }
                    mHandler.sendEmptyMessage(3);
                }
            }).start();
        } else {
            LogDialog.MegChang(ActivityUser.this, getString(R.string.NotFindNetWork));
        }
    }

    void UserVip(String date, String code) {
        // Rewrites only the code and date parts of the stored profile, keeping name, birthday and
        // image. Does nothing when the row is empty.
        String Vipstr = Config.Child_.getData2("select str from config where code=1");
        if (!Vipstr.equals("")) {
            String[] userStr = Vipstr.split("&&");
            String str = userStr[0] + "&&" + userStr[1] + "&&" + userStr[2] + "&&" + code + "&&" + date;
            Config.Child_.ExcSQL("update config set str=" + DatabaseUtils.sqlEscapeString(str) + " where code=1 ");
        }

    }




    /**
     * Destination of the cropped photo, shared between StartImage and onActivityResult.
     */
    File tempFile;

    void StartImage() {
        Intent innerIntent = new Intent("android.intent.action.GET_CONTENT");
        innerIntent.putExtra("crop", "true");
        innerIntent.putExtra("aspectX", 1);
        innerIntent.setType("image/*");
        innerIntent.putExtra("crop", "true");// crop=true 有这句才能出[剪切]的小方框，不然没有剪切功能
        innerIntent.putExtra("aspectX", 1); // 这两项为[剪切]框宽高比例
        innerIntent.putExtra("aspectY", 1);
        innerIntent.putExtra("outputX", 300); // 这两项为[保存]图片的宽高
        innerIntent.putExtra("outputY", 300);
        // The file name is the current time in milliseconds, so each pick gets a new file. mkdir
        // creates only the last directory level, so its parent must already exist.
        tempFile = new File(Config.db_url3 + Config.db_url + "/UsetTopImage/" + Calendar.getInstance().getTimeInMillis() + ".jpg");
        File temp = new File(Config.db_url3 + Config.db_url + "/UsetTopImage/");
        if (!temp.exists()) {
            temp.mkdir();
        }
        innerIntent.putExtra("output", Uri.fromFile(tempFile));
        innerIntent.putExtra("outputFormat", "JPEG");
        Intent wrapperIntent = Intent.createChooser(innerIntent, "先择图片");

        // Request code 1 is the one onActivityResult handles.
        startActivityForResult(wrapperIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Cancelled picks arrive with null data and are ignored.
                if (data != null) {
                    ImgAction.saveMyBitmap(ActivityUser.this, tempFile.toString());
                    dialog = LogDialog.DialogWaiting(ActivityUser.this, getString(R.string.DialogTitle));
                    dialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            play.UserArray.remove("img");
                            // img now points at the .png counterpart of the temp path. Only
                            // play.UserArray changes, not the config row, and message 2 re-renders
                            // the page.
                            play.UserArray.put("img", tempFile.toString().replace(".jpg", ".png"));
                            mHandler.sendEmptyMessage(2);
                        }
                    }).start();
                }
                break;
        }
    }



    /**
     * Sends the largest local class_id and file_id so only newer records are requested. The
     * language flag is "0" for the cn resource and "1" otherwise. Both replies are stored before
     * message 8 is posted.
     */
    public void UpdateLoadDate() {
        if (Config.isNetworkInfo(ActivityUser.this)) {//判断是否有网
            //有网
            dialog = LogDialog.DialogWaiting(ActivityUser.this, getString(R.string.UserUpdateData));
            dialog.show();
            new Thread(new Runnable() {//加载数据线程
                @Override
                public void run() {
                    PlayFile = WebServices.Execute_GetData_NewPlayFile(Config.Child.getData2("select max(class_id) from bt_file  "),
                            getString(R.string.Language).equals("cn") ? "0" : "1");
                    PlayFileList = WebServices.Execute_GetData_NewPlayFileList(Config.Child.getData2("select max(file_id) from bt_file_list  "),
                            (getString(R.string.Language).equals("cn") ? "0" : "1"));
                    mHandler.sendEmptyMessage(8);
                }
            }).start();
        } else {
            //没网
            LogDialog.MegChang(ActivityUser.this, getString(R.string.NotFindNetWork));
        }
    }

    /**
     * Each "&#;" record splits into ten "&##" fields in bt_file column order. fields[5] is the
     * picture path, which is downloaded into ChildConfig/childimg with the upload/images/ prefix
     * removed. Deleting and then inserting by class_id replaces a record already present instead
     * of duplicating it.
     */
    void UpdateStoryFile() {
        if (PlayFile.length() > 0) {
            String[] records = PlayFile.split("&#;");
            if (records.length > 0) {
                for (int i = 0; i < records.length; i++) {
                    String[] fields = records[i].split("&##");
                    for (int j = 0; j < fields.length; j++) {
                        //下载图片
                        if (!fields[5].equals("")) {
                            try {
                                // A failed download is only logged; the row is still written.
                                ImgAction.ImgDown("http://www.media-host.example/" + fields[5],
                                        fields[5].replace("upload/images/", ""), Config.db_url3 + Config.db_url + "/ChildConfig/childimg/");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        Config.Child.ExcSQL("delete from  bt_file where class_id=" + DatabaseUtils.sqlEscapeString(fields[0]));
                        Config.Child.ExcSQL("insert into bt_file(class_id,class_a,class_b,class_name,recommend_idx,class_pic,visit_times," +
                                " review_times,class_desc,class_keyword)values(" + DatabaseUtils.sqlEscapeString(fields[0]) + "," +
                                DatabaseUtils.sqlEscapeString(fields[1]) + "," + DatabaseUtils.sqlEscapeString(fields[2]) + "," +
                                DatabaseUtils.sqlEscapeString(fields[3]) + "," + DatabaseUtils.sqlEscapeString(fields[4]) + "," +
                                DatabaseUtils.sqlEscapeString(fields[5]) + "," + DatabaseUtils.sqlEscapeString(fields[6]) + "," +
                                DatabaseUtils.sqlEscapeString(fields[7]) + "," + DatabaseUtils.sqlEscapeString(fields[8]) + "," +
                                DatabaseUtils.sqlEscapeString(fields[9]) + ")");
                    }
                }
            }
        }
    }

    /**
     * Same format as UpdateStoryFile, but with eleven fields per record in bt_file_list column
     * order, replaced by file_id. No files are downloaded here.
     */
    void UpdateStoryFileList() {
        if (PlayFileList.length() > 0) {
            String[] records = PlayFileList.split("&#;");
            if (records.length > 0) {
                for (int i = 0; i < records.length; i++) {
                    String[] fields = records[i].split("&##");
                    for (int j = 0; j < fields.length; j++) {
                        Config.Child.ExcSQL("delete from  bt_file_list where file_id=" + DatabaseUtils.sqlEscapeString(fields[0]));
                        Config.Child.ExcSQL("insert into bt_file_list(file_id,file_name,class_id,file_desc,file_link," +
                                "create_time,visit_times,review_times,product_price,file_size,recommend_idx)" +
                                "values(" + DatabaseUtils.sqlEscapeString(fields[0]) + "," + DatabaseUtils.sqlEscapeString(fields[1]) + "," +
                                DatabaseUtils.sqlEscapeString(fields[2]) + "," + DatabaseUtils.sqlEscapeString(fields[3]) + "," +
                                DatabaseUtils.sqlEscapeString(fields[4]) + "," + DatabaseUtils.sqlEscapeString(fields[5]) + "," +
                                DatabaseUtils.sqlEscapeString(fields[6]) + "," + DatabaseUtils.sqlEscapeString(fields[7]) + "," +
                                DatabaseUtils.sqlEscapeString(fields[8]) +
                                "," + DatabaseUtils.sqlEscapeString(fields[9]) + "," + DatabaseUtils.sqlEscapeString(fields[10]) + ")");

                    }
                }
            }
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the latest intent when the activity is reused.
        setIntent(intent);
    }

    /**
     * isImg goes to ActivityShare as a string extra; the Share command passes "no".
     */
    public void OpenShare(String isImg) {
        Intent share = new Intent(ActivityUser.this, ActivityShare.class);
        share.putExtra("isImg", isImg);
        startActivity(share);
    }
}
