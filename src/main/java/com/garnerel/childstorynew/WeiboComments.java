/*
 * Comment form for the weibo whose id is in WeiboActivity.currentWeiboID. Input length is limited
 * by AdnNameLengthFilter, and the soft keyboard is raised 700 ms after construction. Sending runs
 * ChildWeibo.getComment on a background thread and reports a 0 or 1 code to WeiboShowHandler. On
 * success the handler closes the frame and reloads the timeline through MainActivity.weiboShow.
 */
package com.garnerel.childstorynew;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garnerel.FrameWorks.btingFrame;
import com.garnerel.storysDB.AdnNameLengthFilter;
import com.garnerel.weibo.ChildWeibo;

import java.util.Timer;
import java.util.TimerTask;

public class WeiboComments extends btingFrame {
	private WeiboShowHandler weiboShowHandler;
	ProgressDialog proDialog;
	String rltString = "";
	Button _btn_send, _weiboshow_btn_close;
	EditText _editText, _editText2;
	String string = "";

	public WeiboComments(Context context) {
		super(context, R.layout.layout_weibo2comments);

		// The handler is bound to the constructing thread's looper, so this frame must be built on
		// a thread with a looper.
		weiboShowHandler = new WeiboShowHandler(Looper.myLooper());
		Dialog_weibo();
	}

	void Dialog_weibo() {

		_weiboshow_btn_close = (Button) contentView.findViewById(R.id.weiboshow_btn_close);
		_weiboshow_btn_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Hide();

			}
		});
		_btn_send = (Button) contentView.findViewById(R.id.btn_send);
		_btn_send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				string = _editText.getText().toString();
				// At least two characters are required; a single-character comment such as "a" is
				// rejected with a toast.
				if (string.equals("") || string.length() <= 1) {
					Toast.makeText(self, "请填写对于此微博的评论信息！", Toast.LENGTH_LONG).show();
				} else {

					weiboComments();
				}

			}
		});

		_editText = (EditText) contentView.findViewById(R.id.editText1);
		_editText.setFocusable(true);
		_editText.requestFocus();
		_editText2 = (EditText) contentView.findViewById(R.id.editText2);

		_editText.setFilters(new InputFilter[] { new AdnNameLengthFilter(_editText2) });

		// show the soft keyboard shortly after the view is shown
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) self.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 700);
	}

	class WeiboShowHandler extends Handler {
		public WeiboShowHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			// 0 means the comment was posted and 1 means it failed; both dismiss the progress
			// dialog shown in weiboComments.
			switch ((Integer) (msg.obj)) {
			case 0:
				proDialog.dismiss();
				Toast.makeText(self, "评论微博成功！", Toast.LENGTH_LONG).show();
				Hide();
				((MainActivity) self).weiboShow.showWeibo();
				break;
			case 1:
				proDialog.dismiss();
				Toast.makeText(self, "评论微博失败！", Toast.LENGTH_LONG).show();
				break;
			}
		}
	}

	void weiboComments() {
		// Without a bound account no dialog appears and nothing is sent.
		if (MainActivity.isBinding) {
			proDialog = ProgressDialog.show(self, "正在提交评论信息...", "请稍后...", true, true);
			new Thread() {
				public void run() {
					rltString = ChildWeibo.getComment(self, WeiboActivity.currentWeiboID, string);
					// Only the exact string "yes" counts as success; any other reply is reported
					// as failure.
					if (rltString.equals("yes")) {
						sendMessage(0);
					} else {
						sendMessage(1);
					}
				}
			}.start();
		}
	}

	private void sendMessage(int msg) {
		Message message = Message.obtain();
		message.obj = msg;
		weiboShowHandler.sendMessage(message);
	}
}
