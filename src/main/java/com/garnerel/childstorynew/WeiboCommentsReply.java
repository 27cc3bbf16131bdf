/*
 * Shows a frame where the user types a reply to one comment and submits it. The constructor binds
 * a handler to the current thread's looper and then wires the views. The send button checks the
 * text, and sendCommentsReply posts it on a worker thread through ChildWeibo.getCommentReply,
 * using the comment ID in WeiboShow.commentID and the post ID in WeiboActivity.currentWeiboID. The
 * worker reports a boxed code, 0 or 1, through sendMessage, and WeiboShowHandler closes the
 * progress dialog and shows the result on the handler's thread.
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

// 回复评论
public class WeiboCommentsReply extends btingFrame 
{
	Button _weiboshow_btn_close,_btn_send;	
	EditText _editText,_editText2;
	
	ProgressDialog proDialog;
	
	private WeiboShowHandler weiboShowHandler;
	
	String rltString = "";
	String string="";
	
	public WeiboCommentsReply(Context context) {
		super(context, R.layout.layout_weibo2commentsreply);
		
        // Bound to the constructing thread's looper, so handleMessage runs there and not on the
        // worker thread; it must exist before any send can post to it.
        weiboShowHandler = new WeiboShowHandler(Looper.myLooper());
        
		Dialog_weibo();
	}
	
	void Dialog_weibo()//设置微博dialog界面
	{		
		_weiboshow_btn_close = (Button) contentView.findViewById(R.id.weiboshow_btn_close);
		
		_weiboshow_btn_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Hide();
			}
		});
		
		_btn_send = (Button) contentView.findViewById(R.id.btn_send);
		_btn_send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		// Kept in a field because the worker thread started by sendCommentsReply reads it
        		// after this click handler returns.
        		string=_editText.getText().toString();
				
				// At least two characters are needed: both "" and a one-character reply such as
				// "a" fall through to the toast, and the length test alone already rejects the
				// empty string.
				if(!string.equals("") && string.length() > 1)
				{ 
					sendCommentsReply();
				}
				else				
				Toast.makeText(self, "请填写对于此评论的回复信息！", Toast.LENGTH_LONG).show();            
            }
        });
		
		_editText=(EditText) contentView.findViewById(R.id.editText1);
		_editText.setFocusable(true);
		_editText.requestFocus();
		
		_editText2 = (EditText) contentView.findViewById(R.id.editText2);
		// The filter receives _editText2 as its argument, and setFilters replaces any filters the
		// layout gave _editText.
		_editText.setFilters(new InputFilter[]{new AdnNameLengthFilter(_editText2)});
		
		// After 700 ms the timer toggles the soft keyboard for the field focused above, then
		// cancels itself so its thread ends after this single run.
		final Timer timer = new Timer(); 
        timer.schedule(new TimerTask() 
        {
			public void run() 
            { 
                InputMethodManager inputManager = 
                        (InputMethodManager)self.getSystemService(Context.INPUT_METHOD_SERVICE); 

                inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS); 
                timer.cancel();
            } 
        }, 700); 
	}
	
	void sendCommentsReply()//发送提交评论信息
	{
		// When MainActivity.isBinding is false nothing happens at all: no dialog, no request and
		// no message.
		if(MainActivity.isBinding)
		{
	     // 新建一个线程
			proDialog = ProgressDialog.show(self, "正在提交回复...", "请稍后...",  true, true);//生成新的加载等待框	
				
    		new Thread(){
    			public void run(){       					
    					rltString = ChildWeibo.getCommentReply(self, WeiboShow.commentID,
    							WeiboActivity.currentWeiboID, string);
    					
    					// Only the exact string "yes" counts as success, and any other reply gives
    					// code 1.
    					if(rltString.equals("yes"))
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
        // The code travels in obj as a boxed Integer, not in what, and handleMessage unboxes it
        // with a cast, so both sides must stay in step.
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
        		Toast.makeText(self, "回复评论成功！", Toast.LENGTH_LONG).show();
				
        		// Only success closes the frame; on failure it stays open with the typed text so
        		// the user can try again.
        		Hide();
        		break;
        		case 1:
        		proDialog.dismiss();        		
        		Toast.makeText(self, "获回复评论失败，请检查网络！", Toast.LENGTH_LONG).show();
				
        		break;
        	}
        } 

 } 
}
