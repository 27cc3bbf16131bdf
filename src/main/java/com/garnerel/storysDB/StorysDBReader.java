/*
 * Static helpers run SQL through the shared database handle MainActivity.childDb, using Query,
 * getData, getNumber or ExcSQL. They turn the resulting rows into string arrays, maps, entity
 * objects or single values. Two static arrays keep state between calls: storysGetFilenames fills
 * bt_book_fileId and storysGetFilenames2 fills bt_file_list_fileId. getFileLink and getFileLink2
 * then read those arrays by list position, so the matching name query must run before any link
 * lookup. updateBT_FILE_LIST and updateBT_FILE insert rows and rebuild the views bt_file_list2 and
 * bt_file2, which several read methods select from; bt_file2 is built on bt_file_list2.
 */
package com.garnerel.storysDB;

import android.database.Cursor;

import com.garnerel.child.Entity_Bt_Listen;
import com.garnerel.child.Entity_Bt_file;
import com.garnerel.child.Entity_Bt_file2;
import com.garnerel.child.Entity_Bt_file_list;
import com.garnerel.childstorynew.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StorysDBReader {

	//保存每首歌曲的文件编号在数据库中的位置
	public static int[] bt_book_fileId;
	/**
	 * Holds the file_id of each row from the last storysGetFilenames2 call, at the same index as
	 * its returned name. It stays null until a call returns rows, and a later call that finds no
	 * rows leaves the old ids in place.
	 */
	public static int[] bt_file_list_fileId;
	
	/**
	 * Returns the static array itself, so a caller that writes into it changes what getFileLink
	 * reads.
	 */
	public static int[] getBt_book_fileId() {
		return bt_book_fileId;
	}
		
	public static int[] getBt_file_list_fileId() {
		return bt_file_list_fileId;
	}

	/*
	 * 每个文件的显示名称
	 */
	public static String[] storysGetFilenames() {

		// Ordering by file_id keeps names and ids in the same order, so index i of the returned
		// array and of bt_book_fileId describe one row.
		String sqltxt = "select file_id,file_name from bt_book order by file_id";
		Cursor c = MainActivity.childDb.Query(sqltxt);		
		int count;
		String[] storysName;
		
		// Both a null cursor and a query with no rows give null, so callers must check for null
		// rather than for an empty array.
		if (c == null) {
			storysName = null;
		} else {			
			count = c.getCount();							
            if (count > 0) {  
            	// Both arrays are sized from getCount. If the cursor reaches its end early, the
            	// isAfterLast guard stops the loop and leaves trailing slots as null or 0.
            	bt_book_fileId = new int[count];  
            	storysName = new String[count];
        		c.moveToFirst();
        		for (int i = 0; i < count; i++) {
        			if (c.isAfterLast())
        				break;
        			bt_book_fileId[i] = c.getInt(0); 
        			storysName[i] = c.getString(1);
        			c.moveToNext();        			
        		}
            }else{
            	storysName = null;
            }
        	// The cursor is closed only on the non-null branch, after every row has been copied.
        	c.close();

		}

		return storysName;

	}

	
	/*
	 * 每个文件的显示名称
	 */
	public static String[] storysGetFilenames2(String class_id) {

		// class_id is joined into the SQL unquoted, so the caller must pass text that reads as a
		// number for the comparison to work as intended.
		String sqltxt = "select file_id,file_name,product_price from bt_file_list " +
				"where class_id="+class_id+" order by file_id";
		Cursor c = MainActivity.childDb.Query(sqltxt);		
		int count;
		String[] storysName;
		
		if (c == null) {
			storysName = null;
		} else {			
			count = c.getCount();
							
            if (count > 0) {  
            	bt_file_list_fileId = new int[count];  
            	storysName = new String[count];
        		c.moveToFirst();
        		for (int i = 0; i < count; i++) {
        			if (c.isAfterLast())
        				break;
        			bt_file_list_fileId[i] = c.getInt(0); 
        			// A positive product_price marks the entry. For example, price 5 and file name
        			// Tale give "[VIP]Tale", while price 0 leaves the name unchanged. The id array
        			// still records the plain file_id, so the marker never affects link lookups.
        			if(c.getInt(2)>0){
        				storysName[i] = "[VIP]"+c.getString(1);
        			}else{
        				storysName[i] = c.getString(1);
        			}
        			
        			c.moveToNext();        			
        		}
            }else{
            	storysName = null;
            }
        	c.close();

		}

		return storysName;

	}	
	
	//取所有点播数目
	public static List<Map<String, Object>> getBt_file(String filter,String orderStr){
		
		// The filter is appended directly after the table name, so it must bring its own where
		// clause. orderStr is appended after " order by " and must be a valid ordering expression.
		String sqltxt = "select class_pic,class_name,class_b,visit_times,class_id,recommend_idx from bt_file ";
		int count;
		List<Map<String, Object>> list;
		List<Entity_Bt_file> bt_file_list = null;
		
		if(filter!=null && filter!=""){
			sqltxt += filter;
		}
		
		sqltxt += " order by "+orderStr;
		Cursor c = MainActivity.childDb.Query(sqltxt);		
		
		if(bt_file_list==null)
			bt_file_list = new ArrayList<Entity_Bt_file>();
		
		if (c == null) {
			list = null;
			
		} else {			
			
			// The list is created before the row count is checked, so a query with no rows returns
			// an empty list, while a null cursor returns null.
			list = new ArrayList<Map<String, Object>>();
			count = c.getCount();	
			
			if (count > 0) {  
        		c.moveToFirst();
        		for (int i = 0; i < count; i++) {
        			if (c.isAfterLast())
        				break;        			
        			Map<String, Object> map = new HashMap<String, Object>();  
        			map.put("class_pic", stripExtension(c.getString(0)));
        			map.put("class_name", c.getString(1));
        			map.put("class_b", c.getString(2));        			
        			// In each map, visit_times is stored as an Integer, while class_id and
        			// recommend_idx are stored as strings. Code that reads the maps must cast to
        			// those types, not to the int and float used in Entity_Bt_file.
        			map.put("visit_times", c.getInt(3)); 
        			map.put("class_id", c.getString(4));
        			map.put("recommend_idx", c.getString(5));
        			list.add(map);        			
        			
        			//加一个对象，ListAdapter实现该对象
        			Entity_Bt_file bf = new Entity_Bt_file();
        			bf.class_pic = stripExtension(c.getString(0));
        			bf.class_name = c.getString(1);
        			bf.class_b = c.getString(2);
        			bf.visit_times = c.getInt(3);
        			bf.class_id = c.getInt(4);
        			bf.recommend_idx = c.getFloat(5);
        			bt_file_list.add(bf);
        			
        			c.moveToNext();        			
        		}
            }
        	c.close();

		}
		return list;
	}
	
	
	//取所有点播数目
		public static List<Entity_Bt_file> getBt_file2(String filter,String orderStr){
			
			// The fixed "where 1=1" means the filter here must start with " and ...". This differs
			// from getBt_file, where the filter follows the table name directly.
			String sqltxt = "select class_pic,class_name,class_b,visit_times,class_id,recommend_idx from bt_file2 where 1=1 ";
			int count;
			List<Entity_Bt_file> bt_file_list = null;
			
			if(filter!=null && filter!=""){
				sqltxt += filter;
			}
			
			sqltxt += " order by "+orderStr;
			Cursor c = MainActivity.childDb.Query(sqltxt);		
			
			// This returns null when the cursor is null and an empty list when no rows match.
			if (c == null) {
				bt_file_list = null;
				
			} else {			
				
				 
				count = c.getCount();					
				if(bt_file_list==null){
					bt_file_list = new ArrayList<Entity_Bt_file>();
				}
				
				if (count > 0) {  	        		
	        		c.moveToFirst();
	        		for (int i = 0; i < count; i++) {
	        			if (c.isAfterLast())
	        				break;        			

	        			//加一个对象，ListAdapter实现该对象
	        			Entity_Bt_file bf = new Entity_Bt_file();
	        			bf.class_pic = stripExtension(c.getString(0));
	        			bf.class_name = c.getString(1);
	        			bf.class_b = c.getString(2);
	        			bf.visit_times = c.getInt(3);
	        			bf.class_id = c.getInt(4);
	        			bf.recommend_idx = c.getFloat(5);
	        			bt_file_list.add(bf);
	        			
	        			c.moveToNext();        			
	        		}
	            }
	        	c.close();

			}
			return bt_file_list;
		}
		
	//去掉.gif, .png
	public static String stripExtension(String pic){
		// Cuts at the first dot, not the last. For example, "cover.small.png" becomes "cover",
		// "cover" is returned unchanged, and null stays null.
		if(pic!=null && pic.indexOf('.')>=0){
			pic = pic.substring(0, pic.indexOf('.'));
		}
		return pic;
	}
	
	public static List<Map<String, Object>> getBt_file_list(String filter){
		
		// bt_file2 joins bt_file with bt_file_list2, which gives one row per class carrying its
		// newest file. The filter must include its own where clause, because it follows the view
		// name directly.
		String sqltxt = "select class_pic,class_name,file_name,create_time,file_id,class_id from bt_file2 ";
		int count;
		List<Map<String, Object>> list;
		List<Entity_Bt_file_list> bt_file_list_list = null;
		
		if(filter!=null && filter!=""){
			sqltxt += filter;
		}
		
		// The newest create_time comes first, and at most 50 rows are read.
		sqltxt += " order by create_time desc limit 50";
		Cursor c = MainActivity.childDb.Query(sqltxt);		
		
		if(bt_file_list_list==null)
			bt_file_list_list = new ArrayList<Entity_Bt_file_list>();
		
		if (c == null) {
			list = null;
			
		} else {			
			
			list = new ArrayList<Map<String, Object>>();
			count = c.getCount();	
			
			if (count > 0) {  
        		c.moveToFirst();
        		for (int i = 0; i < count; i++) {
        			if (c.isAfterLast())
        				break;        			
        			Map<String, Object> map = new HashMap<String, Object>();  
        			map.put("class_pic", stripExtension(c.getString(0)));
        			map.put("class_name", c.getString(1));
        			map.put("file_name", c.getString(2));        			
        			// Only the part before the first space is kept, so a value such as "A B" is
        			// stored as "A".
        			map.put("create_time", stripTime(c.getString(3))); 
        			map.put("class_id", c.getInt(5));
        			list.add(map);        			
        			
        			//加一个对象，ListAdapter实现该对象
        			Entity_Bt_file_list bfl = new Entity_Bt_file_list();
        			bfl.class_pic = stripExtension(c.getString(0));
        			bfl.class_name = c.getString(1);
        			bfl.file_name = c.getString(2);
        			bfl.create_time = stripTime(c.getString(3));  
        			bfl.class_id = c.getInt(5);
    				bt_file_list_list.add(bfl);        			
        			
        			c.moveToNext();        			
        		}
            }
        	c.close();

		}
		return list;
	}	

	//去掉时间部分，只保留空格前的日期
	public static String stripTime(String dateTime){
		// A null value, or one with no space, is returned as it is.
		if(dateTime!=null && dateTime.indexOf(' ')>=0){
			dateTime = dateTime.substring(0, dateTime.indexOf(' '));
		}
		return dateTime;
	}
	
	public static String getFileLink(int currentItem){
		
		String playLink = "";//存路径		
		// The array must already be filled by storysGetFilenames. An index past the end gives the
		// empty string instead of a lookup.
		if(currentItem > (bt_book_fileId.length-1))
			return playLink;
		
		int fileId = bt_book_fileId[currentItem]; //取出歌曲编号
		
		//根据歌曲的编码再次取歌曲的路径		
		String fileLink = MainActivity.childDb.getData("select file_link from bt_book where file_id="+fileId);				
		// The stored link gets the "mp3" prefix, and then stripExtension drops everything from the
		// first dot. For example, "/a/b.mp3" becomes "mp3/a/b". A null or empty link leaves "",
		// which stripExtension also returns as "".
		if(fileLink!=null && !fileLink.equals("")){
			playLink +="mp3"+fileLink;	
		}
		playLink = stripExtension(playLink);
		return playLink;
	}
		
	public static String getFileLink2(int currentItem){
		
		String playLink = "";//存路径		
		if(currentItem > (bt_file_list_fileId.length-1))
			return playLink;
		
		int fileId = bt_file_list_fileId[currentItem]; //取出歌曲编号
		
		//根据歌曲的编码再次取歌曲的路径		
		playLink = MainActivity.childDb.getData("select file_link from bt_file_list where file_id="+fileId);		
		return playLink;
	}
	
	//插入一条收听记录到bt_listen
	public static void insertBt_listen(int class_id,String file_name,String next_file_name){		
		// The values are passed as bound arguments to ExcSQL rather than joined into the SQL text,
		// so quotes in file names need no escaping here.
		String sqltxt = "insert into bt_listen(class_id,file_name,next_file_name)values(?,?,?)";
		MainActivity.childDb.ExcSQL(sqltxt, class_id, file_name, next_file_name);
	}
	
	public static Entity_Bt_file2 getEntityInfo(int class_id){
		
		Entity_Bt_file2 entityBtFile2 = null;
		// Every matching row is written into the same object, so if several rows share the
		// class_id, the last one read wins. If none match, the result is null.
		String sqltxt = "select class_id,class_name,class_pic,class_desc,class_b,visit_times,file_name,file_id from bt_file2 where class_id="+class_id;
		
		Cursor c = MainActivity.childDb.Query(sqltxt);	
		int count;
		
		if (c == null) {
			entityBtFile2 = null;
			
		} else {			
			
			count = c.getCount();
							
            if (count > 0) {  
            	entityBtFile2 = new Entity_Bt_file2();        			
        		c.moveToFirst();
        		for (int i = 0; i < count; i++) {
        			if (c.isAfterLast())
        				break;        			        			
        			entityBtFile2.class_id = c.getInt(0);
        			entityBtFile2.class_name = c.getString(1);
        			entityBtFile2.class_pic = stripExtension(c.getString(2));
        			// The description passes through getReplString, so "<br>" markers become
        			// newlines before display.
        			entityBtFile2.class_desc = getReplString(c.getString(3));
        			entityBtFile2.class_b = c.getString(4);
        			entityBtFile2.visit_times = c.getInt(5);
        			entityBtFile2.file_name = c.getString(6);
        			entityBtFile2.file_id = c.getInt(7);
        			c.moveToNext();        			
        		}
            }
        	c.close();

		}
		return entityBtFile2;
	}
	
	
	//取最后一个file_name
	public static String getLastFile(int class_id){
		String lastFileString = "";
		// Ordering by rowid descending puts the most recently inserted listen record first. The
		// method returns "" when the class has none and null when the cursor is null.
		String sqltxt = "select file_name from bt_listen where class_id="+class_id+" order by rowid desc";
		Cursor c = MainActivity.childDb.Query(sqltxt);	
		int count;
		
		if (c == null) {
			lastFileString = null;
			
		} else {			
			
			count = c.getCount();
							
            if (count > 0) {  
        		c.moveToFirst();
        		lastFileString = c.getString(0);
            }
        	c.close();

		}
		return lastFileString;
	}
	
	public static String getReplString(String desc){
		if(desc!=null && desc!=""){
			// Every "<br>" is replaced. For example, "a<br>b<br>c" becomes "a", "b" and "c" on
			// separate lines.
			if(desc.indexOf("<br>")>=0){
				desc = desc.replace("<br>", "\n");
				
			}			
		}
		return desc;
	}
	
	//插入收藏夹
	public static void insert_bt_favour(int class_id){		
		// Nothing here checks for an existing row, so repeated calls add duplicates.
		// delete_bt_favour removes every row for the class, and isIn_bt_favour can be checked
		// before inserting.
		String sqltxt = "insert into bt_favour(class_id)values("+class_id+")";
		MainActivity.childDb.ExcSQL(sqltxt);
	}
	
	//删除收藏夹
	public static void delete_bt_favour(int class_id){		
		String sqltxt = "delete from bt_favour where class_id="+class_id;
		MainActivity.childDb.ExcSQL(sqltxt);
	}
	//删除bt_favour所有记录
	public static void delete_bt_favour_all(){		
		String sqltxt = "delete from bt_favour";
		MainActivity.childDb.ExcSQL(sqltxt);
	}

	//查看bt_favour里是否有记录 true-有, false-无
	public static boolean isIn_bt_favour(int class_id){		
		String sqltxt = "select id from bt_favour where class_id="+class_id;
		int id = MainActivity.childDb.getNumber(sqltxt);
		// The result is true only when getNumber yields a positive id for the class.
		return id>0;
	}
	
	//取收藏夹列表
	public static List<Map<String, Object>> getBt_Favour(){
		
		// The left join keeps favourites that have no matching bt_file row, with null class
		// fields. Rows come newest first by favourite id, with at most 100.
		String sqltxt = "select a.class_id,b.class_pic,b.class_name,b.class_b,b.visit_times,b.recommend_idx from bt_favour a " +
				"left join bt_file b on a.class_id=b.class_id " +
				"order by a.id desc limit 100";
		int count;
		List<Map<String, Object>> list;
		List<Entity_Bt_file> bt_file_favour = null;
		
		
		Cursor c = MainActivity.childDb.Query(sqltxt);		
		
		if(bt_file_favour==null)
			bt_file_favour = new ArrayList<Entity_Bt_file>();
		
		if (c == null) {
			list = null;
			
		} else {			
			
			list = new ArrayList<Map<String, Object>>();
			count = c.getCount();	
			
			if (count > 0) {  
        		c.moveToFirst();
        		for (int i = 0; i < count; i++) {
        			if (c.isAfterLast())
        				break;        			
        			Map<String, Object> map = new HashMap<String, Object>();  
        			// Column 0 is class_id and columns 1 to 5 are the bt_file fields. Here
        			// recommend_idx is stored as a Float and class_id as a string, unlike
        			// getBt_file, which stores both as strings.
        			map.put("class_pic", stripExtension(c.getString(1))); 
        			map.put("class_name", c.getString(2)); 
        			map.put("class_b", c.getString(3)); 
        			map.put("visit_times", c.getInt(4)); 
        			map.put("class_id", c.getString(0)); 
        			map.put("recommend_idx", c.getFloat(5));
        			list.add(map);        			
        			
        			//加一个对象，ListAdapter实现该对象
        			Entity_Bt_file bf = new Entity_Bt_file();
	    			bf.class_pic = stripExtension(c.getString(1));
	    			bf.class_name = c.getString(2);
	    			bf.class_b = c.getString(3);
	    			bf.visit_times = c.getInt(4);
	    			bf.class_id = c.getInt(0);
	    			bf.recommend_idx = c.getFloat(5);
	    			bt_file_favour.add(bf);
        			
        			c.moveToNext();        			
        		}
            }
        	c.close();

		}
		return list;
	}
		
	
	//取所有点播了的file_list
		public static List<Map<String, Object>> getBt_Listen(){
			
			// a.id is selected as column 5 so that each record's id goes into its map, where it
			// can be passed to delete_bt_listen to remove that one row.
			String sqltxt = "select a.class_id,a.file_name,a.next_file_name,b.class_pic,b.class_name,a.id from bt_listen a " +
					"left join bt_file b on a.class_id=b.class_id " +
					"order by a.id desc";
			int count;
			List<Map<String, Object>> list;
			List<Entity_Bt_Listen> bt_file_listen = null;
			
			
			Cursor c = MainActivity.childDb.Query(sqltxt);		
			
			if(bt_file_listen==null)
				bt_file_listen = new ArrayList<Entity_Bt_Listen>();
			
			if (c == null) {
				list = null;
				
			} else {			
				
				list = new ArrayList<Map<String, Object>>();
				count = c.getCount();	
				
				if (count > 0) {  
	        		c.moveToFirst();
	        		for (int i = 0; i < count; i++) {
	        			if (c.isAfterLast())
	        				break;        			
	        			Map<String, Object> map = new HashMap<String, Object>();  
	        			map.put("class_pic", stripExtension(c.getString(3))); 
	        			map.put("class_name", c.getString(4)); 
	        			map.put("file_name", c.getString(1)); 
	        			map.put("next_file_name", c.getString(2)); 
	        			map.put("class_id", c.getInt(0));
	        			map.put("id", c.getInt(5));
	        			list.add(map);        			
	        			
	        			//加一个对象，ListAdapter实现该对象
	        			Entity_Bt_Listen bf = new Entity_Bt_Listen();
	        			bf.class_pic = stripExtension(c.getString(3));
	        			bf.class_name = c.getString(4);
	        			bf.file_name = c.getString(1);
	        			bf.next_file_name = c.getString(2);
	        			bf.class_id = c.getInt(0);
	        			bf.id = c.getInt(5);
	        			bt_file_listen.add(bf);
	        			
	        			c.moveToNext();        			
	        		}
	            }
	        	c.close();

			}
			return list;
		}
		
	//根据file_id获得class_id
	public static int getClass_id(int file_id){
		String sqltxt = "select class_id from bt_book where file_id="+file_id;
		// The result is whatever getNumber returns for the first class_id of the given file_id.
		return MainActivity.childDb.getNumber(sqltxt);
	}
		
	//更新数据库bt_file字符串，并重建bt_file2的关系视图
	public static void updateBT_FILE(List<BT_FILE> list){		
		// Each item becomes one plain insert. Every text field goes through escapeQuotes, which
		// calls indexOf on its argument, so none of them may be null.
		for(int i=0; i< list.size();i++){
			BT_FILE bt_file = list.get(i);
			int CLASS_ID = bt_file.CLASS_ID;
			String CLASS_A = escapeQuotes(bt_file.CLASS_A);
			String CLASS_B = escapeQuotes(bt_file.CLASS_B);
			String CLASS_NAME = escapeQuotes(bt_file.CLASS_NAME);
			float RECOMMEND_IDX = bt_file.RECOMMEND_IDX;
			// Only the part after the last "/" is kept. For example, "dir/sub/a.png" becomes
			// "a.png", and a value with no slash is kept whole because lastIndexOf gives -1, plus
			// 1 is 0.
			String CLASS_PIC = escapeQuotes(bt_file.CLASS_PIC.substring(bt_file.CLASS_PIC.lastIndexOf("/")+1));
			int VISIT_TIMES = bt_file.VISIT_TIMES;
			int REVIEW_TIMES = bt_file.REVIEW_TIMES;
			String CLASS_DESC = escapeQuotes(bt_file.CLASS_DESC);
			String CLASS_KEYWORD = escapeQuotes(bt_file.CLASS_KEYWORD);
			
			String updateString = "insert into bt_file(class_id,class_a,class_b," +
					"class_name,recommend_idx,class_pic,visit_times,review_times," +
					"class_desc,class_keyword) values (" +
					CLASS_ID+",'"+CLASS_A+"','"+CLASS_B+"','"+CLASS_NAME
					+"',"+RECOMMEND_IDX+",'"+CLASS_PIC+"',"
					+VISIT_TIMES+","+REVIEW_TIMES+",'"+CLASS_DESC+
					"','"+CLASS_KEYWORD+"')";
			MainActivity.childDb.ExcSQL(updateString);
		}
		
		//重建视图
		MainActivity.childDb.ExcSQL("drop view bt_file2");
		MainActivity.childDb.ExcSQL("CREATE VIEW bt_file2 as select a.*,b.file_id,b.file_name,b.create_time,b.file_link,b.product_price from bt_file a,bt_file_list2 b where a.class_id=b.class_id");	
	}
	
	//更新数据库bt_file_list字符串，并重建bt_file_list2的关系视图
	public static void updateBT_FILE_LIST(List<BT_FILE_LIST> list){		
		for(int i=0; i< list.size();i++){
			BT_FILE_LIST bt_FILE_LIST = list.get(i);
			int file_id = bt_FILE_LIST.file_id;
			String file_name = escapeQuotes(bt_FILE_LIST.file_name);
			int class_id = bt_FILE_LIST.class_id;
			String file_desc = escapeQuotes(bt_FILE_LIST.file_desc);
			// These two fields may be null and skip escapeQuotes. file_name and file_desc are
			// escaped directly, so they must be non-null.
			String file_link = bt_FILE_LIST.file_link==null? null : escapeQuotes(bt_FILE_LIST.file_link);
			String create_time = bt_FILE_LIST.create_time==null? null : escapeQuotes(bt_FILE_LIST.create_time);
			int visit_times = bt_FILE_LIST.visit_times; 
			int review_times = bt_FILE_LIST.review_times;
			int product_price = bt_FILE_LIST.product_price;
			float recommend_idx = bt_FILE_LIST.recommend_idx;
			
			String updateString = "insert into bt_file_list (file_id,file_name,class_id," +
					"file_desc,file_link,create_time,visit_times," +
					"review_times,product_price,recommend_idx) values ("
					+file_id+",'"+file_name+"',"+class_id+",'"+file_desc
					+"','"+file_link+"','"+create_time+"',"
					+visit_times+","+review_times+","+product_price+","+recommend_idx+")";
			MainActivity.childDb.ExcSQL(updateString);
		}
		
		//重建视图
		MainActivity.childDb.ExcSQL("drop view bt_file_list2");
		// For each class_id, the view keeps only the row with the highest file_id. For example,
		// class 7 with files 10 and 12 keeps file 12.
		MainActivity.childDb.ExcSQL("CREATE VIEW bt_file_list2 as select * from bt_file_list where file_id in " +
				"(select max(file_id) from bt_file_list group by class_id)");		
	}
			
	//引号处理
	static String escapeQuotes(String str) { 
		// Each single quote is doubled, which is the SQL literal form. For example, "it's" becomes
		// "it''s".
		return str.indexOf("'")>-1? str.replace("'", "''") : str;
	}
		
	//根据id删除听一半记录
	public static void delete_bt_listen(int id){	
		String sqltxt = "delete from bt_listen where id="+id;
		MainActivity.childDb.ExcSQL(sqltxt);
	}
	//删除bt_listen所有记录
	public static void delete_bt_listen_all(){	
		String sqltxt = "delete from bt_listen";
		MainActivity.childDb.ExcSQL(sqltxt);
	}

	public static void addRecord(int isStorys,int currentListItme,String[] mList,
			String storyName,String listClassId) {
		
		//数组转化为字符串
		String str="";		
		// The names are joined with commas and the last comma is removed: ["a","b"] gives "a,b,"
		// and then "a,b". mList must be non-empty, because an empty array leaves str empty and
		// substring(0, -1) throws.
		for(int i=0;i<mList.length;i++){
			str += mList[i]+",";
		}
		str = str.substring(0, str.length()-1);
		
		// isStorys, currentListItme and listClassId go into the SQL unquoted. listClassId must
		// therefore be numeric text, while the joined list and storyName are quoted and escaped.
		String sqltxt = "insert into listenRecord(row1,row2,row3,row4,row5)values("+isStorys+","+currentListItme
				+",'"+escapeQuotes(str)+"','"+(storyName==null? null : escapeQuotes(storyName))+"',"+listClassId+")";
		MainActivity.childDb.ExcSQL(sqltxt);
	}

	public static Record selectRecord() {
		// The newest record by rowid is read. Its columns are taken by position 0 to 4, in the
		// order addRecord writes row1 to row5.
		String sqltxt = "select * from listenRecord order by rowid desc";
		Cursor c = MainActivity.childDb.Query(sqltxt);
		Record record = null;
		
		if(c!=null){
			
			int count = c.getCount();
			
    	    if (count > 0) {    
        	    c.moveToFirst();
    	    
        				int isStorys = c.getInt(0);	        			
        				// row2 is read as a string and parsed, so a value that is not an integer
        				// there makes parseInt throw.
        				int currentListItme = Integer.parseInt(c.getString(1));
        				String playList = c.getString(2);
        				String storyName = c.getString(3);        				
        				String listClassId = c.getString(4);
        				
        				record = new Record();
        				record.isStorys = isStorys;
        				record.currentListItme = currentListItme;
        				record.playList = playList;
        				record.storyName = storyName;
        				record.listClassId = listClassId;
        	    }
			c.close();
    	    }
	          
		return record;
	}	
	//取表中最大的class_id
	public static String queryClassIdMax() {
		// "0" is kept only when the cursor is null. max() over an empty table still returns one
		// row holding SQL NULL, so an empty bt_file gives null rather than "0".
		String class_id = "0";
		String sqltxt = "select max(class_id) from bt_file";
		Cursor c = MainActivity.childDb.Query(sqltxt);
		
		if(c!=null){
			
			int count = c.getCount();
			
    	    if (count > 0) { 
    	    	c.moveToFirst();
    	    	class_id = c.getString(0);
    	    	
    	    }
			c.close();
    	}
    	
    	return class_id;
	}
	
	//取表中最大的file_id
	public static String queryFileIdMax() {
		// The same rules as queryClassIdMax apply: "0" only for a null cursor, and null when
		// bt_file_list is empty.
		String file_id = "0";
		String sqltxt = "select max(file_id) from bt_file_list";
		Cursor c = MainActivity.childDb.Query(sqltxt);
		
		if(c!=null){
			
			int count = c.getCount();
			
    	    if (count > 0) { 
    	    	c.moveToFirst();
    	    	file_id = c.getString(0);    	    	
    	    }
			c.close();
    	}
    	
    	return file_id;
	}	

	//取表中所有的图片链接
	public static ArrayList<String> queryImageLinks() {
		// The values are returned as stored in class_pic; rows inserted through updateBT_FILE hold
		// only the part after the last slash, with the extension still on. The method returns null
		// when the cursor is null and an empty list when the table has no rows.
		ArrayList<String> list_of_images = null;
		String sqltxt = "select class_pic from bt_file";
		Cursor c = MainActivity.childDb.Query(sqltxt);
		
		if(c!=null){
			
			list_of_images = new ArrayList<String>();
			int count = c.getCount();
			
    	    if (count > 0) { 
    	    	c.moveToFirst();
        		for (int i = 0; i < count; i++) {
		    			if (c.isAfterLast())
		    				break;        			
		    			
		    			list_of_images.add(c.getString(0));
	    	    	
		    			c.moveToNext();        			
        		}
    	    }    	
			c.close();
    	}
    	
    	
    	return list_of_images;
	}	

}
