/*
 * One row of the bt_file table, an album, held as public fields with no behavior.
 */
package com.garnerel.storysDB;

/**
 * bt_file 表的一条记录(专辑)
 */
public class BT_FILE {
	public int CLASS_ID;
	public String CLASS_A;
	public String CLASS_B;
	public String CLASS_NAME;
	public float RECOMMEND_IDX;
	public String CLASS_PIC;
	public int VISIT_TIMES;
	public int REVIEW_TIMES;
	public String CLASS_DESC;
	public String CLASS_KEYWORD;
}
