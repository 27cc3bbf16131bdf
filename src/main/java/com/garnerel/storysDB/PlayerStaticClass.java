/*
 * Holds one shared play list and the index of the current item, and drives playback from them.
 * init_storysList shows a wheel-picker dialog over mList. nextMusic and lastMusic step the index
 * with wrap-around. playMusic records the play, starts PlayerService for the index and switches
 * MainActivity's static label and play/pause buttons. mList must be set through setmList before
 * any of these run.
 */
package com.garnerel.storysDB;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.garnerel.childstorynew.MainActivity;
import com.garnerel.childstorynew.PlayerService;
import com.garnerel.childstorynew.R;
import com.garnerel.widget.OnWheelChangedListener;
import com.garnerel.widget.WheelView;
import com.garnerel.widget.adapters.ArrayWheelAdapter;

public class PlayerStaticClass 
{
	/**
	 * playMusic passes this flag to StorysDBReader.addRecord as 1 for true and 0 for false.
	 */
	static public boolean IsStorys_static = true; // true 播放故事 false 播放音乐
	static PlayerStaticClass uniqueInstance = null; // 单例
	String[] mList; // 列表
	Dialog dialog;
	Context ct;
	/**
	 * This index into mList is changed by the wheel, nextMusic, lastMusic and the setter.
	 */
	int currentListItme = 0; // 当前播放列表
	
	public int getCurrentListItme() {
		return currentListItme;
	}

	public void setCurrentListItme(int currentListItme) {
		this.currentListItme = currentListItme;
	}

	public String[] getmList() {
		return mList;
	}

	public void setmList(String[] mList) {
		this.mList = mList;
	}

	/**
	 * Keeps the main screen last given (a reopened MainActivity replaces the closed one); the
	 * player service's context does not replace it.
	 */
	public static PlayerStaticClass getInstance(Context context)
	{
		if (uniqueInstance == null)
		{
			uniqueInstance = new PlayerStaticClass(context);
		}
		else if (context instanceof MainActivity)
		{
			uniqueInstance.ct = context;
		}
		return uniqueInstance;
	}
	
	PlayerStaticClass(Context context)
	{
		ct = context;
	}
	
	/**
	 * 创建播放选择列表
	 * @param inflater
	 */
	public void init_storysList(LayoutInflater inflater)
	{
		View view = inflater.inflate(R.layout.frame_selection, null);
		WheelView wheelView = (WheelView)view.findViewById(R.id.FrameSelection_Selection);
		// The picker shows five rows at once.
		wheelView.setVisibleItems(5);
		ArrayWheelAdapter<String> data = new ArrayWheelAdapter<String>(ct, mList);
		data.setItemResource(R.drawable.wheel_text_item);
		wheelView.setViewAdapter(data);
		// A negative index is not applied, so the wheel keeps its default position.
		if (currentListItme >= 0) {
			wheelView.setCurrentItem(currentListItme);
		}
		
		wheelView.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Each scroll writes the shared index at once, so pressing Cancel does not restore
				// the earlier value, and a later nextMusic starts from the scrolled position.
				currentListItme = newValue;
			}
		});
		
		// 设置完成按钮点击事件
		Button _FrameSelection_btnOK = (Button) view.findViewById(R.id.FrameSelection_btnOK);
		_FrameSelection_btnOK.setOnClickListener(new View.OnClickListener() 
		{						
			@Override
			public void onClick(View v) 
			{				
				// The displayed list's class id is copied into play_listCalssId before playback
				// starts.
				UtilityModule.play_listCalssId = UtilityModule.listClassId;
				playMusic();
				if(dialog != null)
				{
					dialog.dismiss();
				}				
			}
		});
		
		// 设置取消按钮点击事件
		Button _FrameSelection_btnCancel = (Button) view.findViewById(R.id.FrameSelection_btnCancel);
		_FrameSelection_btnCancel.setOnClickListener(new View.OnClickListener() 
		{						
			@Override
			public void onClick(View v) 
			{											
				if(dialog != null)
				{
					dialog.dismiss();
				}				
			}
		});
		
		// 设置对话框
		dialog = new Dialog(ct, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * 播放下一首
	 */
	public void nextMusic()
	{
		// Wraps forward: with three items, index 2 becomes 3, which is at least 3, so it resets to
		// 0.
		if ((++currentListItme) >= mList.length) {
			currentListItme = 0;
		}
		playMusic();
	}
	
	/**
	 * 播放上一首
	 */
	public void lastMusic()
	{
		// Wraps back: with three items, index 0 becomes -1, so it is set to 2.
		if ((--currentListItme) < 0)
		{
			currentListItme = mList.length - 1;
		}
		playMusic();
	}
	
	/**
	 * 播放当前选中项
	 */
	public void playMusic()
	{
		// The index must lie within mList; otherwise this throws.
		String storyName = mList[currentListItme];
		if (MainActivity.isVIP)
		{			
				if (!MainActivity.isLastRecord) {
					// No record is added while MainActivity.isLastRecord is set. The flag is then
					// cleared, so only one play is skipped.
					StorysDBReader.addRecord((IsStorys_static ? 1 : 0),currentListItme, mList, storyName, UtilityModule.listClassId);
				}
				MainActivity.isLastRecord = false;
				// 设置显示内容
				MainActivity.txt_lblHint.setText(storyName);
				Intent intent = new Intent();
				// PlayerService receives the position under the key "filePositon".
				intent.putExtra("filePositon", currentListItme);
				intent.setClass(ct, PlayerService.class);
				ct.startService(intent);
				MainActivity.imgBtn_play.setVisibility(View.GONE);
				MainActivity.imgBtn_pause.setVisibility(View.VISIBLE);
		
		}else
		{
			// Only non-VIP users in music mode are blocked. indexOf greater than 0 requires "VIP"
			// after the first character, so "Song VIP" (index 5) is redirected, while a name
			// starting with "VIP" plays.
			if (!IsStorys_static && storyName.indexOf("VIP") > 0)
			{				
				((MainActivity)ct).toBookshelfActivity();
				Toast.makeText(ct, "付费成为VIP后,可享受全部资源!", 0).show();
			}else
			{
				// This follows the same record, label and service steps as the VIP branch.
				if (!MainActivity.isLastRecord) {
					StorysDBReader.addRecord((IsStorys_static ? 1 : 0) ,currentListItme, mList, storyName, UtilityModule.listClassId);
				}
				MainActivity.isLastRecord = false;
				// 设置显示内容
				MainActivity.txt_lblHint.setText(storyName);
				Intent intent = new Intent();
				intent.putExtra("filePositon", currentListItme);
				intent.setClass(ct, PlayerService.class);
				ct.startService(intent);
				MainActivity.imgBtn_play.setVisibility(View.GONE);
				MainActivity.imgBtn_pause.setVisibility(View.VISIBLE);
			}
		}
	}
}
