/*
 * Shows one post with its comments in a WebView and lets the page's script start a reply, repost
 * or comment flow. showWeibo fetches the post and the comments on a worker thread, and
 * WeiboShowHandler renders both as one HTML page or shows a failure toast. Three JavaScript
 * bridges store the clicked comment or post ID in shared static fields and post codes 10 to 12,
 * which the handler turns into MainActivity calls. Those static IDs are what the reply, repost and
 * comment frames read later.
 */
package com.garnerel.childstorynew;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.garnerel.FrameWorks.btingFrame;
import com.garnerel.weibo.ChildWeibo;

public class WeiboShow extends btingFrame 
{
	WebView _webView1;
	Button _btnExit;
	Button _weiboshow_btn_close;
	
	ProgressDialog proDialog;
	
	private WeiboShowHandler weiboShowHandler;
	
	String rltString = "";
	String rltString2 = "";
	/**
	 * Written by the method_Comment bridge and read by WeiboCommentsReply; being static, one value
	 * is shared by all instances.
	 */
	public static String commentID = ""; //回複所点击的评论ID
	
	public WeiboShow(Context context) {
		super(context, R.layout.layout_weibo2show);
		
        // JavaScript bridge calls and the fetch thread both arrive off this looper's thread, so
        // they post here to reach it.
        weiboShowHandler = new WeiboShowHandler(Looper.myLooper());
        
		Dialog_weibo();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	void Dialog_weibo()//设置微博dialog界面
	{		
		_weiboshow_btn_close = (Button) contentView.findViewById(R.id.weiboshow_btn_close);
		
		_weiboshow_btn_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Hide();
			}
		});
		
		_btnExit = (Button) contentView.findViewById(R.id.btnExit);
		_btnExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Hide();
			}
		});
		
		_webView1 = (WebView) contentView.findViewById(R.id.webView1);
		_webView1.getSettings().setJavaScriptEnabled(true);//可用JS		
		
		//用JavaScript与Android交互
		_webView1.addJavascriptInterface(new Object() {
			// Each object is registered under the same name as its single method, so page script
			// calls, for example, method_Comment.method_Comment(id); only @JavascriptInterface
			// methods can be reached from the page.
			@JavascriptInterface
			public void method_Comment(String comID) //参数需和回调函数里的参数一致
			{
				// The ID is stored before the message is posted, so it is in place by the time
				// code 10 is handled.
				commentID = comID;
				sendMessage(10);
			}
		}, "method_Comment");

		_webView1.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void method_reposts(String weiboID) {
				// Overwrites the shared current post ID, which the repost and comment flows then
				// read.
				WeiboActivity.currentWeiboID = weiboID;
				sendMessage(11);
			}
		}, "method_reposts");

		_webView1.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void method_comments(String weiboID) {
				WeiboActivity.currentWeiboID = weiboID;
				sendMessage(12);
			}
		}, "method_comments");
	}
	
	public void showWeibo()//获取并显示微博详细信息及评论
	{
		// With MainActivity.isBinding false nothing is fetched and no dialog appears.
		if(MainActivity.isBinding)
		{
	     // 新建一个线程
			proDialog = ProgressDialog.show(self, "正在获取微博详细信息...", "请稍后...",  true, true);//生成新的加载等待框	
		
    		new Thread(){
    			public void run(){       					
    					rltString = ChildWeibo.getWeiboShow(self, WeiboActivity.currentWeiboID);
    					
    					// Both requests run in turn on the same worker, but only the first result
    					// decides the code, so a post whose comments come back empty still
    					// renders.
    					rltString2 = ChildWeibo.getWeiboComments(self, WeiboActivity.currentWeiboID);
    					
    					if(rltString !="" && rltString.length() > 0)
    					sendMessage(0);
    					else
    					sendMessage(1);
    			}
    		}.start();
		}
	}
	
	private void sendMessage(int what)//根据提交的内容返回Handler信息
	{ 
        Message msg = Message.obtain(); 
        msg.obj = what; 
        weiboShowHandler.sendMessage(msg); 
    }
	
	class WeiboShowHandler extends Handler
	{ 
        public WeiboShowHandler(Looper looper)
        { 
            super(looper); 
        } 

        public void handleMessage(Message msg)
        { 
        	switch((Integer)msg.obj)//查看msg的obj值并对应下面的case条件相应的处理
        	{
        		case 0:
        		proDialog.dismiss();
        		
        		// The post HTML and the comments HTML are joined and rendered as a single page
        		// with about:blank as its base.
        		_webView1.loadDataWithBaseURL("about:blank", rltString + rltString2, "text/html", "UTF-8", "");  
        		
        		break;
        		case 1:
        		proDialog.dismiss();        		
        		Toast.makeText(self, "获取微博详细信息失败！", Toast.LENGTH_LONG).show();
				
        		break;
        		// Codes 10 to 12 come from the page bridges and hand off to MainActivity on this
        		// thread; self must be a MainActivity for these casts.
        		case 10:        			
        				((MainActivity) self).getWeiboReply();
        				
        		break;
        		case 11:
        			((MainActivity) self).getWeiboReposts();
        		break;
        		case 12:
        			((MainActivity) self).getWeiboComments();
        		break;
        	}
        } 

 } 
}
