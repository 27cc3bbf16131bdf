/*
 * One row of the bt_file_list table, a file linked to its album by class_id, as plain fields.
 */
package com.garnerel.storysDB;

/**
 * bt_file_list 表的一条记录(文件)
 */
public class BT_FILE_LIST {
	public int file_id;
	public String file_name;
	public int class_id;
	public String file_desc;
	public String file_link;
	public String create_time;
	public int visit_times;
	public int review_times;
	public int product_price;
	public int file_size;
	public float recommend_idx;
}
