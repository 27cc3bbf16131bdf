/*
 * Turns a flat result string into typed records: records are split on "&#;" and each record's
 * fields on "&##", then fields are read by position. getBT_FILE and getBT_FILE_LIST build one
 * object per record, and getImageLinks keeps only the sixth field of each record. A record with
 * too few fields throws ArrayIndexOutOfBoundsException, and a field that should be numeric but
 * isn't throws NumberFormatException.
 */
package com.garnerel.storysDB;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class JsonToList {
	public static List<BT_FILE> getBT_FILE(String rltString)
	{
		String[] array=rltString.split("&#;");
		List<BT_FILE> list=new ArrayList<BT_FILE>();
		for (int i = 0; i < array.length; i++) {
			BT_FILE _bt_file=new BT_FILE();
			String[] objectInfo=array[i].split("&##");

			// Field order is fixed at ten positions. For example,
			// "7&##a&##b&##Tales&##4.5&##p.png&##12&##3&##d&##k" gives CLASS_ID 7, RECOMMEND_IDX
			// 4.5, CLASS_PIC "p.png" and VISIT_TIMES 12.
			_bt_file.CLASS_ID=Integer.parseInt(objectInfo[0]);
			_bt_file.CLASS_A=objectInfo[1];
			_bt_file.CLASS_B=objectInfo[2];
			_bt_file.CLASS_NAME=objectInfo[3];
			_bt_file.RECOMMEND_IDX=Float.valueOf(objectInfo[4]);			
			_bt_file.CLASS_PIC=objectInfo[5];			
			_bt_file.VISIT_TIMES=Integer.parseInt(objectInfo[6]);
			_bt_file.REVIEW_TIMES=Integer.parseInt(objectInfo[7]);
			_bt_file.CLASS_DESC=objectInfo[8];
			_bt_file.CLASS_KEYWORD=objectInfo[9];
			
			list.add(_bt_file);
		}
		return list;
	}
	
	public static Queue<String> getImageLinks(String rltString)
	{
		Queue<String> imageLinks = null;
		String[] array=rltString.split("&#;");
		if (array.length>0) {
			imageLinks = new LinkedList<String>(); 
		}
		else {
			return imageLinks;
		}
		
		for (int i = 0; i < array.length; i++) {
			String[] objectInfo=array[i].split("&##");
			// Index 5 is the same picture position that getBT_FILE reads into CLASS_PIC.
			imageLinks.offer(objectInfo[5]);
		}
		return imageLinks;
	}

	public static List<BT_FILE_LIST> getBT_FILE_LIST(String rltString)
	{
		String[] array=rltString.split("&#;");
		List<BT_FILE_LIST> list=new ArrayList<BT_FILE_LIST>();
		for (int i = 0; i < array.length; i++) {
			BT_FILE_LIST _bt_file_list=new BT_FILE_LIST();
			String[] objectInfo=array[i].split("&##");

		 	// This layout needs eleven fields, and the name and description are trimmed of
		 	// surrounding spaces.
		 	_bt_file_list.file_id = Integer.parseInt(objectInfo[0]);
		 	_bt_file_list.file_name = objectInfo[1].trim();
		 	_bt_file_list.class_id = Integer.parseInt(objectInfo[2]);
		 	_bt_file_list.file_desc = objectInfo[3].trim();
		 	_bt_file_list.file_link = objectInfo[4];
	        _bt_file_list.create_time = objectInfo[5];
	        _bt_file_list.visit_times = Integer.parseInt(objectInfo[6]);
	        _bt_file_list.review_times = Integer.parseInt(objectInfo[7]);
	        _bt_file_list.product_price = Integer.parseInt(objectInfo[8]);
	        _bt_file_list.file_size = Integer.parseInt(objectInfo[9]);
	        _bt_file_list.recommend_idx = Float.valueOf(objectInfo[10]);
			
			list.add(_bt_file_list);
		}
		return list;
	}	
}
