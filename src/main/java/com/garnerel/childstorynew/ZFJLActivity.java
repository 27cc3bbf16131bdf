/*
 * Shows a web page listing records for the logged-in user inside a frame with an exit button;
 * initView wires the button, makes the WebView background transparent and loads the page once.
 */
package com.garnerel.childstorynew;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.garnerel.FrameWorks.btingFrame;

public class ZFJLActivity extends btingFrame
{
	WebView _webView_zfjl;
	ImageButton imgBtn_exit;
	
	public ZFJLActivity(Context context) {
		super(context, R.layout.main_zfjl);
		
		initView();
	}
	
	void initView()
	{
		imgBtn_exit = (ImageButton) contentView.findViewById(R.id.btnExit);
		imgBtn_exit.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) {
				Hide();		
			}
		});
		
		_webView_zfjl = (WebView) contentView.findViewById(R.id.webView_zfjl);
		// Transparent so the layout's own background shows behind the page.
		_webView_zfjl.setBackgroundColor(Color.TRANSPARENT);//背景设为透明
		
		loadZFJL();
	}
	
	void loadZFJL()
	{
		// With no MainActivity.userID nothing is loaded, and the WebView stays empty over the
		// layout background.
		if(MainActivity.userID != null)
		{
		String httpUrl = "http://www.storyapp.example/app/iPhone.mobile/List.aspx?table=mypay&user=" + MainActivity.userID + "&func=5";
		
		_webView_zfjl.loadUrl(httpUrl);
		}
	}

}
