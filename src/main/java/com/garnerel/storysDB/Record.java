package com.garnerel.storysDB;

/**
 * 记录类
 */
public class Record 
{
	public String listClassId; // 列表ID
	/**
	 * Held as an int, not a boolean.
	 */
	public int isStorys; // 是否故事 true 故事 false 音乐
	public int currentListItme; // 当前播放列表
	public String playList; // 播放内容 故事或者音乐列表
	public String storyName; // 断点播放故事名称
}
