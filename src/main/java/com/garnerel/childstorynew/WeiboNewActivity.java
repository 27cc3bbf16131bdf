/*
 * Shows a web page inside a frame with an exit button. initView enables JavaScript, opens a
 * progress dialog at once, and installs a WebViewClient that keeps every link in the same view and
 * shows or cancels the dialog as each page starts and finishes; loadUrl then starts the first
 * load.
 */
package com.garnerel.childstorynew;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.garnerel.FrameWorks.btingFrame;

public class WeiboNewActivity extends btingFrame 
{
	WebView _webView1;
	ImageButton _btnExit;
	ProgressDialog mProgressDialog;
	
	public WeiboNewActivity(Context context) {
		super(context, R.layout.main_weibo_new);
		
		initView();
	}
	
	void initView()
	{
		_btnExit = (ImageButton) contentView.findViewById(R.id.btnExit);
		_btnExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Hide();
			}
		});
		
		_webView1 = (WebView) contentView.findViewById(R.id.webView1);
		_webView1.getSettings().setJavaScriptEnabled(true);//可用JS
		
		// Shown before any load begins; because the field keeps the dialog after cancel,
		// onPageStarted can show it again for every later page.
		mProgressDialog = ProgressDialog.show(self, "提示", "正在获取数据,请稍后...", true, true);
		 _webView1.setWebViewClient(new WebViewClient(){        
		   public boolean shouldOverrideUrlLoading(WebView view,String url){
		       view.loadUrl(url);
		       // Returning true after loading the URL here means the link is handled by this
		       // WebView instead of being passed to another app.
		       return true;//在当前WebView中打开链接
		   }
		   
		   public void onPageStarted(WebView view, String url, Bitmap favicon) {//网页打开时调用
			   super.onPageStarted(view, url, favicon);
			   if(mProgressDialog!=null)
			    mProgressDialog.show();
		   }
		   
		   public void onPageFinished(WebView view, String url) {//网页加载完成后
		    super.onPageFinished(view, url);
		    if(mProgressDialog!=null)
		    mProgressDialog.cancel();
		   }
		  });
		
		loadUrl();
	}

	private void loadUrl() 
	{
        // Any exception from starting the load is only printed, and the frame stays open.
        try {
                 _webView1.loadUrl("http://weibo.com/example");
        } catch (Exception ex) {
                ex.printStackTrace();
        }
	}
}
