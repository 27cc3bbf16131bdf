/*
 * Older main screen. onCreate opens the databases, reads user and VIP state, wires the player bar
 * and tab buttons to onClick, and restores the last play list. It then starts TeleService,
 * registers for "ChildStorys_Broadcast", sets up billing and opens the list tab. Panels are
 * BtingFrame subclasses shown in one FrameLayout: tabs replace everything in it, while detail,
 * comment, repost, reply and feedback panels are added on top. The static fields are read and
 * written from other classes (e.g. IAPHandler sets isVIP and writes bDb), and they outlive any
 * single instance.
 */
package com.garnerel.childstorynew;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garnerel.FrameWorks.btingFrame;
import com.garnerel.storysDB.BtingDb;
import com.garnerel.storysDB.PlayerStaticClass;
import com.garnerel.storysDB.Record;
import com.garnerel.storysDB.StorysDBReader;
import com.garnerel.storysDB.UtilityModule;
import com.melnovio.config.Config;
import com.melnovio.config.SysApplication;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;

import mm.purchasesdk.Purchase;

/**
 * 旧版主界面：播放条、面板框和页签；启动来电监听，接收播放服务的广播，恢复上次的收听
 */
public class MainActivity extends Activity implements View.OnClickListener {

	public static ChildDb childDb;
	public static BtingDb bDb;
	public static LayoutInflater inflater;
	public static UtilityModule utilityModule;
	public static String userID = "", driverID = "";
	/**
	 * isBinding is static, so a binding made by an earlier instance still counts when a new
	 * instance builds its weibo panel.
	 */
	public static boolean isVIP = false, isLastRecord = false, isBinding = false;
	public static String storyType = "";
	public static String versionName = "";
	public static int versionCode = 0;
	/**
	 * monthNum selects the pay code in readPaycode and the length of the VIP period in IAPHandler.
	 */
	public static int monthNum = 1;
	public static String mPaycode = "";
	public static TextView txt_lblHint, txt_start, txt_end;
	public static SeekBar audioSeekBar;
	public static ImageButton imgBtn_play, imgBtn_pause;

	// MM 计费：应用号、密钥，1、3、6个月的计费代码
	static final String APPID = "300008888888", APPKEY = "8888888888888888";
	static final String PAYCODE1 = "30000888888801", PAYCODE3 = "30000888888802", PAYCODE6 = "30000888888803";

	public WeiboShow weiboShow;
	FrameLayout frame;
	ListActivity listActivity;
	BookshelfActivity bookshelfActivity;
	SettingsActivity settingsActivity;
	WeiboActivity weiboActivity;
	WeiboNewActivity weiboNewActivity;
	StorysDetialsActivity storysDetialsActivity;
	ProgressDialog mProgressDialog;
	Purchase purchase;
	IAPListener mListener;

	// 播放服务的广播
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the first extra found is acted on, and the three keys are checked in this
			// order.
			if (intent.getStringExtra("msg_toBuyVIP") != null) {
				toBookshelfActivity();
				// performClick needs the bookshelf panel to exist, which toBookshelfActivity has
				// just ensured.
				bookshelfActivity._btn_personal.performClick();
				Toast.makeText(MainActivity.this, "付费成为VIP后,可享受全部资源!", Toast.LENGTH_LONG).show();
			} else if (intent.getStringExtra("msg_showTiShi") != null) {
				dismissProgressDialog();
				// Any earlier dialog is closed first so only one is open at a time; the last two
				// arguments make this dialog indeterminate and cancelable.
				mProgressDialog = ProgressDialog.show(MainActivity.this, "提示", "正在缓冲,请稍后...", true, true);
			} else if (intent.getStringExtra("msg_closeTiShi") != null) {
				dismissProgressDialog();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		SysApplication.getinstance().AddActivity(this);

		childDb = Config.Child;
		bDb = new BtingDb(this);
		inflater = getLayoutInflater();
		utilityModule = new UtilityModule(this);
		driverID = Config.UserDeviceId;
		userID = bDb.readParament(2);
		// Comparing from the literal side means a null parameter reads as not VIP instead of
		// throwing.
		isVIP = "VIP用户".equals(bDb.readParament(3));
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		txt_lblHint = (TextView) findViewById(R.id.txt_lblHint);
		txt_start = (TextView) findViewById(R.id.txt_start);
		txt_end = (TextView) findViewById(R.id.txt_end);
		audioSeekBar = (SeekBar) findViewById(R.id.audioSeekBar);
		imgBtn_play = (ImageButton) findViewById(R.id.imgBtn_play);
		imgBtn_pause = (ImageButton) findViewById(R.id.imgBtn_pause);
		frame = (FrameLayout) findViewById(R.id.frame);
		// All ten buttons share onClick, which dispatches on the view id.
		int[] buttons = { R.id.imgBtn_play, R.id.imgBtn_pause, R.id.imgBtn_next, R.id.imgBtn_previous,
				R.id.imgBtn_list, R.id.tab_list, R.id.tab_bookshelf, R.id.tab_settings, R.id.tab_weibo,
				R.id.tab_weiboNew };
		for (int id : buttons)
			findViewById(id).setOnClickListener(this);

		// loadLastRecord writes into txt_lblHint, so it must run after the lookups above.
		loadLastRecord();

		startService(new Intent(this, TeleService.class));
		IntentFilter filter = new IntentFilter("ChildStorys_Broadcast");
		// The flag form of registerReceiver exists from API 33; RECEIVER_NOT_EXPORTED keeps other
		// apps from delivering to this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);

		// mListener must exist before init and order, both of which take it; billing results go on
		// to IAPHandler.
		mListener = new IAPListener(this, new IAPHandler(this));
		purchase = Purchase.getInstance();
		purchase.setAppInfo(APPID, APPKEY);
		purchase.init(this, mListener);

		// Shows the list tab as if it had been tapped; frame must already be assigned when this
		// runs.
		onClick(findViewById(R.id.tab_list));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		stopService(new Intent(this, PlayerService.class));
		super.onDestroy();
	}

	/** 播放列表：上次的收听记录，没有时为本地故事 */
	void loadLastRecord() {
		PlayerStaticClass player = PlayerStaticClass.getInstance(this);
		Record record = StorysDBReader.selectRecord();
		// With no saved record, the local stories play from the first item.
		if (record == null) {
			PlayerStaticClass.IsStorys_static = true;
			player.setmList(StorysDBReader.storysGetFilenames());
			player.setCurrentListItme(0);
			return;
		}
		PlayerStaticClass.IsStorys_static = record.isStorys == 1;
		UtilityModule.listClassId = record.listClassId;
		// The saved album id fills both class id fields, so the shown list and the playing list
		// start the same.
		UtilityModule.play_listCalssId = record.listClassId;
		// 文件编号给播放服务用
		if (PlayerStaticClass.IsStorys_static)
			StorysDBReader.storysGetFilenames();
		else
			StorysDBReader.storysGetFilenames2(record.listClassId);
		// The saved play list is comma-separated, e.g. "a,b,c" gives three items, and
		// currentListItme picks one of them by index.
		player.setmList(record.playList.split(","));
		player.setCurrentListItme(record.currentListItme);
		txt_lblHint.setText(record.storyName);
		isLastRecord = true; // 第一次播放的就是这条记录，不再保存
	}

	@Override
	public void onClick(View v) {
		PlayerStaticClass player = PlayerStaticClass.getInstance(this);
		switch (v.getId()) {
		case R.id.imgBtn_play:
			MediaPlayer mp = PlayerService.mMediaPlayer;
			// A track is resumed only when its position lies strictly between 0 and its duration.
			// At 0 (never started) or at the end (finished), playMusic starts from the list
			// instead.
			if (mp != null && !mp.isPlaying() && mp.getCurrentPosition() > 0
					&& mp.getCurrentPosition() < mp.getDuration()) { // 暂停后继续；播完停下的重新播放
				mp.start();
				imgBtn_play.setVisibility(View.GONE);
				imgBtn_pause.setVisibility(View.VISIBLE);
			} else if (player.getmList() != null) {
				player.playMusic();
			}
			break;
		case R.id.imgBtn_pause:
			if (PlayerService.mMediaPlayer != null && PlayerService.mMediaPlayer.isPlaying())
				PlayerService.mMediaPlayer.pause();
			// The buttons swap even when nothing was playing, so the bar always shows play after a
			// pause tap.
			imgBtn_pause.setVisibility(View.GONE);
			imgBtn_play.setVisibility(View.VISIBLE);
			break;
		case R.id.imgBtn_next:
			if (player.getmList() != null)
				player.nextMusic();
			break;
		case R.id.imgBtn_previous:
			if (player.getmList() != null)
				player.lastMusic();
			break;
		case R.id.imgBtn_list: // 本地故事
			// The index resets only when switching from an album list to local stories; staying on
			// local stories keeps the current item, though the list is reread on every tap.
			if (!PlayerStaticClass.IsStorys_static) {
				PlayerStaticClass.IsStorys_static = true;
				player.setCurrentListItme(0);
			}
			player.setmList(StorysDBReader.storysGetFilenames());
			if (player.getmList() != null)
				player.init_storysList(inflater);
			break;
		case R.id.tab_list:
			if (listActivity == null)
				listActivity = new ListActivity(this);
			showTab(listActivity);
			break;
		case R.id.tab_bookshelf:
			toBookshelfActivity();
			break;
		case R.id.tab_settings:
			if (settingsActivity == null)
				settingsActivity = new SettingsActivity(this);
			showTab(settingsActivity);
			break;
		case R.id.tab_weibo:
			if (weiboActivity == null) {
				weiboActivity = new WeiboActivity(this);
				if (isBinding) // 已绑定过（重新打开的主界面）：直接显示微博
					weiboActivity.showWeibo();
			}
			showTab(weiboActivity);
			break;
		case R.id.tab_weiboNew:
			if (weiboNewActivity == null)
				weiboNewActivity = new WeiboNewActivity(this);
			showTab(weiboNewActivity);
			break;
		}
	}

	/** 页签的面板换掉框里所有的面板 */
	void showTab(btingFrame panel) {
		// Clearing the frame also drops any panels added on top, such as details or comments.
		frame.removeAllViews();
		panel.ShowInLayout(frame);
	}

	public void toStorysDetialsActivity() {
		// The old detail panel is detached, and a fresh one is added on top of whatever the frame
		// shows, so the tab beneath stays.
		if (storysDetialsActivity != null)
			storysDetialsActivity.Hide();
		storysDetialsActivity = new StorysDetialsActivity(this);
		storysDetialsActivity.ShowInLayout(frame);
	}

	public void toBookshelfActivity() {
		if (bookshelfActivity == null) {
			bookshelfActivity = new BookshelfActivity(this);
		} else { // 刷新用户信息和当前的列表
			bookshelfActivity.initUserInfo();
			if (bookshelfActivity.currentViewNum == 1)
				bookshelfActivity.initListViewMyListen();
			else if (bookshelfActivity.currentViewNum == 2)
				bookshelfActivity.initListViewMyCollection();
		}
		showTab(bookshelfActivity);
	}

	public void toZFJLActivity() {
		// A new panel is made on each call and added on top without clearing the frame.
		new ZFJLActivity(this).ShowInLayout(frame);
	}

	public void toWTFKActivity() {
		new WTFKActivity(this).ShowInLayout(frame);
	}

	/** 单条微博及其评论（WeiboActivity.currentWeiboID） */
	public void getWeiboShow() {
		if (weiboShow == null)
			weiboShow = new WeiboShow(this);
		// ShowInLayout detaches and re-adds the same view, so the weibo panel moves to the top of
		// the stack.
		weiboShow.ShowInLayout(frame);
		weiboShow.showWeibo();
	}

	/** 评论：盖在这条微博上，发送后微博重新读取 */
	public void getWeiboComments() {
		getWeiboShow();
		// Added after the weibo view, so it draws above it.
		new WeiboComments(this).ShowInLayout(frame);
	}

	/** 转发：同上 */
	public void getWeiboReposts() {
		getWeiboShow();
		new WeiboReposts(this).ShowInLayout(frame);
	}

	/** 回复 WeiboShow.commentID 这条评论 */
	public void getWeiboReply() {
		new WeiboCommentsReply(this).ShowInLayout(frame);
	}

	/** 绑定新浪微博，成功后在微博面板里显示微博 */
	public void Binding_weibo() {
		Weibo.getInstance().authorize(this, new Weibo.AuthListener() {
			public void onComplete(String accessToken) {
				// isBinding is set first, so a later tab tap that creates the panel also calls
				// showWeibo.
				isBinding = true;
				// A panel made here is shown at once; an existing panel is only refreshed, and the
				// frame is left as it is.
				if (weiboActivity == null) {
					weiboActivity = new WeiboActivity(MainActivity.this);
					weiboActivity.ShowInLayout(frame);
				}
				weiboActivity.showWeibo();
			}

			public void onError(WeiboException e) {
				Toast.makeText(MainActivity.this, "绑定微博失败，请检查网络！", Toast.LENGTH_LONG).show();
			}
		});
	}

	/** 问题反馈：用邮件发出 */
	public void sendMail(String question) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@storyapp.example"));
		intent.putExtra(Intent.EXTRA_SUBJECT, "儿童故事 " + versionName + " 问题反馈");
		intent.putExtra(Intent.EXTRA_TEXT, question);
		startActivity(Intent.createChooser(intent, "发送邮件"));
	}

	/** 按月数取计费代码 */
	public String readPaycode() {
		// For example, monthNum 3 gives PAYCODE3, while 2, 12 or any other value not listed gives
		// PAYCODE1.
		if (monthNum == 6)
			return PAYCODE6;
		if (monthNum == 3)
			return PAYCODE3;
		return PAYCODE1;
	}

	/** 订购 VIP，结果由 IAPListener 交给 IAPHandler */
	public void order() {
		dismissProgressDialog();
		mProgressDialog = ProgressDialog.show(this, "提示", "正在订购,请稍后...", true, true);
		// The order uses mPaycode rather than readPaycode, so mPaycode must already be set.
		purchase.order(this, mPaycode, mListener);
	}

	public void dismissProgressDialog() {
		// Does nothing when no dialog was shown or it is already closed.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}
}
