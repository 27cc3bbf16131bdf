/*
 * Public-field record of a class: picture, id, names, visit count and a float recommendation
 * index.
 */
package com.garnerel.child;

public class Entity_Bt_file {
	public String class_pic;
	public int class_id;
	public String class_name;
	public String class_b;
	public int visit_times;
	public float recommend_idx;
}
