/*
 * Public-field record of a class file with its name, create_time string, class name and picture.
 */
package com.garnerel.child;

public class Entity_Bt_file_list {
	public int class_id;
	public String file_name;
	public String create_time;
	public String class_name; // 名称
	public String class_pic; // 图片
}
