package com.garnerel.childstorynew;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garnerel.storysDB.BtingDb;
import com.garnerel.storysDB.UtilityModule;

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

	public WeiboShow weiboShow;

	public void toStorysDetialsActivity() {
	}

	public void toBookshelfActivity() {
	}

	public void toZFJLActivity() {
	}

	public void toWTFKActivity() {
	}

	public void getWeiboShow() {
	}

	public void getWeiboComments() {
	}

	public void getWeiboReposts() {
	}

	public void getWeiboReply() {
	}

	public void Binding_weibo() {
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
