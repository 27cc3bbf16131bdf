/*
 * Public-field record tying a class to one file id and name, with picture, names, visit count and
 * description.
 */
package com.garnerel.child;

public class Entity_Bt_file2 {
	public int class_id;
	public int file_id;
	public String file_name;
	public String class_pic;
	public String class_name;
	public String class_b;
	public int visit_times;
	public String class_desc;
}
