/*
 * Shared state and helpers for the older list and bookshelf screens. The static fields carry the
 * selected album, the playing album and the source page between screens. When the user confirms a
 * delete, the dialogs read listClassId and myListenId. Deletions run through confirm, which then
 * sends the MainActivity held as context back to the bookshelf.
 */
package com.garnerel.storysDB;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garnerel.childstorynew.MainActivity;
import com.garnerel.childstorynew.PlayerService;
import com.melnovio.config.SysApplication;

/**
 * 旧版公用：当前列表的专辑、来源页、读图片、删除确认、定时退出
 */
public class UtilityModule {

	/**
	 * Kept numeric because the single favourite delete parses it.
	 */
	public static String listClassId = "0";// 列表点击的专辑，0 没有(收听记录要一个数字)
	public static String play_listCalssId = "";// 正在播放的专辑
	public static boolean isFavour = false;
	public static String fromPage = "";// 2 列表 3 书架
	public static String fromPage2 = "";// 1 我的听本子 2 我的收藏
	/**
	 * Must hold a numeric id before a single listen record delete is confirmed, since it is parsed
	 * then.
	 */
	public static String myListenId = "";

	Context context;

	public UtilityModule(Context context) {
		this.context = context;
	}

	/** 下载保存的图片 */
	public static Bitmap readBitMap(String fileName, int sampleSize) {
		return DoFile.checkImage(fileName, sampleSize);
	}

	public Bitmap readBitMap(int resId, int sampleSize) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = sampleSize;
		return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, opt);
	}

	/** 删除收听记录：one 当前一条，all 全部 */
	public void dialog_deleteMyListenById(final String type) {
		confirm(type.equals("all") ? "确定删除全部收听记录吗?" : "确定删除这条收听记录吗?", new Runnable() {
			public void run() {
				// The ids are read when the user confirms, not when the dialog opens.
				if (type.equals("all"))
					StorysDBReader.delete_bt_listen_all();
				else
					StorysDBReader.delete_bt_listen(Integer.parseInt(myListenId));
			}
		});
	}

	/** 删除收藏：one 当前专辑，all 全部 */
	public void dialog_deleteClass(final String type) {
		confirm(type.equals("all") ? "确定删除全部收藏吗?" : "确定删除这个收藏吗?", new Runnable() {
			public void run() {
				if (type.equals("all"))
					StorysDBReader.delete_bt_favour_all();
				else
					StorysDBReader.delete_bt_favour(Integer.parseInt(listClassId));
			}
		});
	}

	/**
	 * The context must be a MainActivity, because the OK handler casts it to navigate; Cancel just
	 * closes.
	 */
	void confirm(String message, final Runnable delete) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						delete.run();
						((MainActivity) context).toBookshelfActivity();
					}
				}).setNegativeButton("取消", null).show();
	}

	/** 定时退出：停止播放，关闭所有窗体 */
	public void getSystemOut() {
		// Stopping the player service first ends playback before all activities close.
		context.stopService(new android.content.Intent(context, PlayerService.class));
		SysApplication.getinstance().exit();
	}
}
