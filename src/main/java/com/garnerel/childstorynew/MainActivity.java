package com.garnerel.childstorynew;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garnerel.storysDB.BtingDb;
import com.garnerel.storysDB.UtilityModule;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;

/**
 * 旧版主界面
 * TODO(issue 14): the screen, its tabs, player bar, services and receiver.
 */
public class MainActivity extends Activity {

	public static ChildDb childDb;
	public static BtingDb bDb;
	public static LayoutInflater inflater;
	public static UtilityModule utilityModule;
	public static String userID = "", driverID = "";
	public static boolean isVIP = false, isLastRecord = false, isBinding = false;
	public static String storyType = "";
	public static String versionName = "";
	public static int versionCode = 0;
	public static int monthNum = 1;
	public static String mPaycode = "";
	public static TextView txt_lblHint, txt_start, txt_end;
	public static SeekBar audioSeekBar;
	public static ImageButton imgBtn_play, imgBtn_pause;

	// 微博面板：在 frame() 里显示，后开的盖在上面
	public WeiboShow weiboShow;
	WeiboActivity weiboActivity;

	/** 显示面板的框 */
	FrameLayout frame() {
		return (FrameLayout) findViewById(R.id.frame);
	}

	/** 单条微博及其评论（WeiboActivity.currentWeiboID） */
	public void getWeiboShow() {
		if (weiboShow == null)
			weiboShow = new WeiboShow(this);
		weiboShow.ShowInLayout(frame());
		weiboShow.showWeibo();
	}

	/** 评论：盖在这条微博上，发送后微博重新读取 */
	public void getWeiboComments() {
		getWeiboShow();
		new WeiboComments(this).ShowInLayout(frame());
	}

	/** 转发：同上 */
	public void getWeiboReposts() {
		getWeiboShow();
		new WeiboReposts(this).ShowInLayout(frame());
	}

	/** 回复 WeiboShow.commentID 这条评论 */
	public void getWeiboReply() {
		new WeiboCommentsReply(this).ShowInLayout(frame());
	}

	/** 绑定新浪微博，成功后在微博面板里显示微博 */
	public void Binding_weibo() {
		Weibo.getInstance().authorize(this, new Weibo.AuthListener() {
			public void onComplete(String accessToken) {
				isBinding = true;
				if (weiboActivity == null) {
					weiboActivity = new WeiboActivity(MainActivity.this);
					weiboActivity.ShowInLayout(frame());
				}
				weiboActivity.showWeibo();
			}

			public void onError(WeiboException e) {
				Toast.makeText(MainActivity.this, "绑定微博失败，请检查网络！", Toast.LENGTH_LONG).show();
			}
		});
	}

	public void toStorysDetialsActivity() {
	}

	public void toBookshelfActivity() {
	}

	public void toZFJLActivity() {
	}

	public void toWTFKActivity() {
	}

	public void sendMail(String question) {
	}

	public String readPaycode() {
		return "";
	}

	public void order() {
	}

	public void dismissProgressDialog() {
	}
}
