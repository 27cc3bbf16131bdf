/*
 * Feedback form: the typed question is passed to MainActivity.sendMail and the frame closes, while
 * empty input only shows a reminder toast. The host context must be a MainActivity for the cast in
 * the send handler to succeed.
 */
package com.garnerel.childstorynew;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.garnerel.FrameWorks.btingFrame;

public class WTFKActivity extends btingFrame {
	ImageButton imgBtn_exit;
	EditText _wtfk_editText;
	Button _wtfk_btn_send;

	public WTFKActivity(Context context) {
		super(context, R.layout.main_wtfk);

		initView();
	}

	void initView() {
		imgBtn_exit = (ImageButton) contentView.findViewById(R.id.btnExit);
		imgBtn_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Hide();
			}
		});

		_wtfk_btn_send = (Button) contentView.findViewById(R.id.wtfk_btn_send);
		_wtfk_btn_send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// _wtfk_editText is assigned at the end of initView, but it is only read here on
				// click, after initView has returned.
				String myQuestionString = _wtfk_editText.getText().toString();

				// Any non-empty text is sent, including text that is only whitespace.
				if (myQuestionString != null && myQuestionString.length() > 0) {
					
					((MainActivity) self).sendMail(myQuestionString);
					
					Hide();
				} else {
					Toast.makeText(self, "请填写您的问题!", Toast.LENGTH_SHORT).show();
				}
			}
		});

		_wtfk_editText = (EditText) contentView.findViewById(R.id.wtfk_editText);
	}
}
