/*
 * Builds the story list panel: three ListViews in sibling containers (all, by visit count,
 * newest), switched by three buttons that show one container and hide the other two. Each list is
 * filled from StorysDBReader the first time its tab is shown. The find button refills whichever
 * list currentViewNum names, using the text in edit_where. The first two lists map Entity_Bt_file
 * rows into FileInfo objects shown through BaseAdapters with view holders; the third binds maps
 * through a SimpleAdapter plus a ViewBinder for images. Tapping any row stores its id in
 * UtilityModule statics and asks MainActivity to open the detail page.
 */
package com.garnerel.childstorynew;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garnerel.FrameWorks.btingFrame;
import com.garnerel.child.Entity_Bt_file;
import com.garnerel.storysDB.DoFile;
import com.garnerel.storysDB.StorysDBReader;
import com.garnerel.storysDB.UtilityModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
//ListActivity===小故事列表的窗体类 . 继承自 btingFrame窗体基类;
public class ListActivity  extends btingFrame{
	
	ImageButton imgBtn_exit;//退出按钮，退出本面板
	
	ImageButton imgBtn_find;//查找按钮，查找你想找的故事
	
	/**
	 * This is set only by the three tab buttons. The find button reads it to decide which list to
	 * rebuild, so it must match the visible container.
	 */
	int currentViewNum = 0;//当前查看 0-全部 1-人气 2-最新 面板编号
	
	
	RelativeLayout _listView_personal;//所有的ListView的容器
	RelativeLayout _listView_personal2;//所有的ListView的容器
	RelativeLayout _listView_personal3;//所有的ListView的容器
	
	ListView _listView1;//全部 列表
	ListView _listView2;//人气 列表
	ListView _listView3;//最新 列表
	
	/**
	 * Each flag starts true so a tab loads its list on first opening. The matching initListView
	 * clears it, after which switching tabs keeps the existing rows and only the find button
	 * reloads.
	 */
	boolean _isFirst1 = true;
	
	boolean _isFirst2 = true;
	
	boolean _isFirst3 = true;
	
	Button _btn_all;
	
	Button _btn_renqi;
	
	Button _btn_gengxin;
	
	 EditText edit_where;
	 
	 /**
	  * Written by the newest-list ViewBinder when an image comes from a raw resource.
	  */
	 Bitmap bm = null; 
	 
	 
	 /**
	  * Holds the latest search text with single quotes doubled; every initListView call overwrites
	  * it.
	  */
	 String subject = "";//查找条件
	 
	/**
	 * initView reads the inherited contentView, so it must run after the superclass constructor
	 * has received the layout.
	 */
	public ListActivity(Context context) {
		super(context,R.layout.main_list);
		// 载入所有控件
		initView();
		
	}
	/**
	 *  载入所有控件
	 */
	void  initView(){
		  
		imgBtn_exit = (ImageButton)contentView.findViewById(R.id.btnExit);
		//退出按钮 ,隐藏本面板
		imgBtn_exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// 隐藏本面板
				Hide();
			}
		});
		
		
		//查找所有故事
		imgBtn_find = (ImageButton) contentView.findViewById(R.id.FrameSentence_btnfind);
		imgBtn_find.setOnClickListener(new View.OnClickListener() {
			        public void onClick(View v) {
			        	// Only the visible list is rebuilt with the current text. The other tabs
			        	// keep their earlier results until they are searched or opened for the
			        	// first time.
			        	if(currentViewNum == 0)
			        	initListView1() ;
			        	else if(currentViewNum == 1)
			        	{
			        		initListView2();
			        	}
			        	else if(currentViewNum == 2)
			        	{
			        		initListView3();
			        	}
			        }
		});
		
		edit_where = (EditText)contentView.findViewById(R.id.popularlist_editText);
		 
		
		_listView_personal =(RelativeLayout) contentView.findViewById(R.id.listView_personal);    //所有的ListView的容器
		_listView_personal2 = (RelativeLayout) contentView.findViewById(R.id.listView_personal2);//所有的ListView的容器
		_listView_personal3 = (RelativeLayout) contentView.findViewById(R.id.listView_personal3);//所有的ListView的容器
		 _listView1 =(ListView)contentView.findViewById(R.id.listView1);//全部 列表
		 _listView2 =(ListView)contentView.findViewById(R.id.listView2);//人气 列表
		_listView3 = (ListView)contentView.findViewById(R.id.listView3);//最新 列表
		
		
		/////////////////////////////////// 三个列表 窗口切换Btu //////////////////////////////////////////////////
		_btn_all = (Button)contentView.findViewById(R.id.btn_all);//全部 Button
		_btn_all.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				currentViewNum = 0;
				// The list loads only on the first visit; later clicks just toggle the three
				// containers' visibility.
				if(_isFirst1)
				    initListView1();
				_listView_personal.setVisibility(android.view.View.VISIBLE);  
				_listView_personal2.setVisibility(android.view.View.GONE);
				_listView_personal3.setVisibility(android.view.View.GONE);
			}
		});//
		
		_btn_renqi =  (Button)contentView.findViewById(R.id.btn_renqi);//人气 Button
		_btn_renqi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				currentViewNum = 1;
				if(_isFirst2)
				  initListView2();
				
				 _listView_personal.setVisibility(android.view.View.GONE);  
				 _listView_personal2.setVisibility(android.view.View.VISIBLE);
				 _listView_personal3.setVisibility(android.view.View.GONE);
			}
		});
		
		
		_btn_gengxin =  (Button)contentView.findViewById(R.id.btn_gengxin);//最新 Button
		_btn_gengxin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				currentViewNum = 2;
				if(_isFirst3)
				   initListView3();
				_listView_personal.setVisibility(android.view.View.GONE);  
				_listView_personal2.setVisibility(android.view.View.GONE);
				_listView_personal3.setVisibility(android.view.View.VISIBLE);
			}
		});
		/////////////////////////////////// 三个列表 窗口切换Btu //////////////////////////////////////////////////
		
		
		
		
		initListView1();//刚进入小故事面板的时候，默认展示 全部列表
	}
	
	///////////////////////////////////////全部 列表 实现 //////////////////////////////////////
	/**
	 * 初始化全部 列表
	 */
  public void initListView1(){
	_isFirst1 = false;
	String  filter="";
	//查询条件：
	String orderStr = " class_id";
	// 取输入的文本，单引号转义后拼入查询条件
	subject = edit_where.getText().toString().replace("'", "''");
	// Example: with storyType "X" and search text "ab", filter becomes " and (class_keyword like
	// '%X%') and  (class_name like '%ab%' or class_b like '%ab%')". An empty search adds nothing.
	if ( MainActivity.storyType!= null && MainActivity.storyType.length() > 0)filter +=" and (class_keyword like '%" + MainActivity.storyType + "%')";
	    if(subject.length() > 0)filter +=" and  (class_name like '%"+subject+"%' or class_b like '%"+subject+"%')";
		// orderStr " class_id" sorts this list by id; the popularity list passes "visit_times
		// desc" instead.
		initAllStorys(filter,orderStr);
  }
	
  /**
   * The adapter and row data for the all list; both are replaced on every reload.
   */
  ListActivity.FileAdapter_allStory adapter_allStory = null;
  ArrayList<ListActivity.FileInfo_allStory> entity_Bt_files  = null;
	
  /** 故事结构说明
	 *  文件列表；
	 */
	class FileInfo_allStory {
		
		/**
		 * Holds the picture number as text; getView prefixes it with "pic" to look up an image.
		 */
		String _class_pic = null;
		String _class_name = null;
		String _class_b = null;
        int _visit_times ; //参与人数 943
        int _class_id; // 节目id
        float _ratingBar;//星级评定特效
		/**
		 * The parameters take class_id before visit_times, unlike the field order, and callers
		 * pass them in that order.
		 */
		FileInfo_allStory( String _class_pic,String _class_name,String _class_b,int _class_id,int _visit_times
				,float _ratingBar) {
			super();
			this._class_pic = _class_pic;
			this._class_name = _class_name;
			this._class_b = _class_b;
			this._visit_times = _visit_times;
			this._class_id = _class_id;
			this._ratingBar = _ratingBar;
		}
	}
	
	/**
	 *   按条件读取故事并填充全部列表
	 * @param filter 查询条件
	 * @param orderStr  排序条件
	 */
	void   initAllStorys( String filter,String orderStr)
	{
		// A null result leaves the previous adapter and rows in place. An empty list still
		// installs a fresh adapter, so the view then shows no rows.
		List<Entity_Bt_file> bt_files = StorysDBReader.getBt_file2(filter,orderStr);
		if (bt_files != null) {
			 entity_Bt_files = new ArrayList<ListActivity.FileInfo_allStory>();
			 int list_count =  bt_files.size();
			 if(list_count>0)
			 {
				  for (int i=0;i<list_count;i++)
				  {
					  // recommend_idx becomes the rating-bar value, and visit_times is shown as
					  // the count text.
					  entity_Bt_files.add(new FileInfo_allStory(String.valueOf(bt_files.get(i).class_pic), bt_files.get(i).class_name, bt_files.get(i).class_b,
		        				     bt_files.get(i).class_id,bt_files.get(i).visit_times,bt_files.get(i).recommend_idx));//纪录容量，及评星
				     
				  }
			 }
			 adapter_allStory = new ListActivity.FileAdapter_allStory();
			_listView1.setAdapter(adapter_allStory);
			
			// The id is read back from the row's item_class_id TextView, which getView filled from
			// _class_id, so parseInt receives a plain integer string.
			_listView1.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	    		
		        public void onItemClick(AdapterView<?> arg0,
		        		View view, int position, long arg3) {
		           TextView mText = (TextView)view.findViewById(R.id.item_class_id);
		          
		        	 
		        	  // 加载显示小故事详细信息的页面 .   调用 MainActivity 中的方法即可;
		        	   UtilityModule.listClassId = mText.getText().toString();
		        	   // The favourite check and the other statics are set before the page switch,
		        	   // so they hold this row's values when it runs.
		        	   UtilityModule.isFavour = StorysDBReader.isIn_bt_favour( Integer.parseInt(UtilityModule.listClassId));
		        	   UtilityModule.fromPage = "2";
		        	   ((MainActivity)self).toStorysDetialsActivity();
		        	}  
		   	});
		}
	}
	
	class FileAdapter_allStory extends BaseAdapter{
	
		@Override
		public int getCount() {
			
			// Never null here, because the adapter is created only after entity_Bt_files has been
			// assigned.
			return entity_Bt_files.size();
		}
	
		@Override
		public Object getItem(int position) {
			
		
			return null;
		}
	
		@Override
		public long getItemId(int position) {
			
		
			return 0;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// 静态变量实例缓存对象,卓面加速:
			ViewHolder_allStory viewHolder;
			
			// convertView is null only for a newly inflated row. Recycled rows reuse the holder
			// stored in their tag and skip the findViewById lookups.
			if (convertView == null) {
				convertView =MainActivity.inflater.inflate(R.layout.list_itemlayout, null);//装载子项数据
			
				// 获取显示数据控件
				viewHolder= new ViewHolder_allStory();
				viewHolder._class_pic = (ImageView) convertView.findViewById(R.id.item_class_pic);
				viewHolder._class_name = (TextView) convertView.findViewById(R.id.item_class_name);
				viewHolder._class_b = (TextView) convertView.findViewById(R.id.item_class_b);
				viewHolder._visit_times = (TextView) convertView.findViewById(R.id.item_visit_times);
				viewHolder._class_id = (TextView) convertView.findViewById(R.id.item_class_id);
				
				viewHolder._ratingBar = (RatingBar)convertView.findViewById(R.id.item_ratingBar);

				convertView.setTag(viewHolder);// 缓存holder 
			}
			else{
				viewHolder = (ViewHolder_allStory) convertView.getTag();//静态变量实例缓存对象
			}
			
			//控件实例化:
			FileInfo_allStory entity_Bt_file = entity_Bt_files.get(position);
			
			int resId = 0;
			 // Looks for a raw resource named pic<number> in the app package; getIdentifier
			 // returns 0 when none exists. Example: _class_pic "12" looks up raw/pic12.
			 resId = self.getResources().getIdentifier("pic"+entity_Bt_file._class_pic, "raw", "com.garnerel.childstorynew");
			if(resId>0)
			{
				 Bitmap bm = MainActivity.utilityModule.readBitMap(resId, 2);
				 viewHolder._class_pic.setImageBitmap(bm);
			}
			else
			{
				// The image fallback order is the bundled raw resource, then a pic<number>.jpg
				// read by UtilityModule, then the app icon drawable.
				Bitmap bp2 = UtilityModule.readBitMap("pic"+entity_Bt_file._class_pic+".jpg", 2);
				if(bp2!=null){
					 viewHolder._class_pic.setImageBitmap(bp2);
				}
				else
				{ //没图;
					Bitmap bm = MainActivity.utilityModule.readBitMap(R.drawable.icon,1);
					   viewHolder._class_pic.setImageBitmap(bm);
				}
			}
			
			viewHolder._class_name.setText(entity_Bt_file._class_name);//节目名称
			viewHolder._class_b.setText(entity_Bt_file._class_b);//故事标题
			
			// The int is concatenated into a String, because setText(int) would treat the number
			// as a string resource id.
			viewHolder._visit_times.setText(entity_Bt_file._visit_times + "");//游览次数或评级
			viewHolder._class_id.setText(entity_Bt_file._class_id+"");//节目id
			
			viewHolder._ratingBar.setRating(entity_Bt_file._ratingBar);//星级评定特效
			
			return convertView;
		}
		
	}
	
	/**
	 * Static, so holders keep no reference to the ListActivity; each inflated row gets one through
	 * its tag.
	 */
	static class ViewHolder_allStory {
		
		ImageView _class_pic ;//case2 小故事图片
		TextView _class_name ;//class_name
		TextView _class_b ;//class_b (名人故事 或 练习故事)
		TextView _visit_times ;//参与人数 943 或 星级
		TextView _class_id;//小故事id
		RatingBar _ratingBar;//星级评定
	}
	
	///////////////////////////////////////全部 列表 实现 //////////////////////////////////////
	
	
	
	///////////////////////////////////////人 气 列表 实现 //////////////////////////////////////
	/**
	 * 初始化人气 列表
	 */
	void   initListView2()
	{
		// Unlike the all list, this list ignores storyType: only the search text filters, and rows
		// sort by visit_times descending.
		_isFirst2 = false;
		String  filter="";
		
		subject = edit_where.getText().toString().replace("'", "''");
		String orderStr = "visit_times desc";//查询条件：
	    if(subject.length() > 0)	filter +=" and  (class_name like '%"+subject+"%' or class_b like '%"+subject+"%')";
		initAllStorys_renqi(filter,orderStr);
		
		
	}
	ListActivity.FileAdapter_allStory_renqi  adapter_allStory_renqi = null;
	ArrayList<ListActivity.FileInfo_allStory_renqi> entity_Bt_files_renqi = null;
	class FileInfo_allStory_renqi{
		
		/**
		 * Has the same fields as FileInfo_allStory. It is a separate type so the popularity list's
		 * rows are held apart from the all list's.
		 */
		String _class_pic = null;
		String _class_name = null;
		String _class_b = null;
        int _visit_times ; //参与人数 943
        int _class_id; // 节目id
        float _ratingBar;//星级评定特效
		FileInfo_allStory_renqi( String _class_pic,String _class_name,String _class_b,int _class_id,int _visit_times
				,float _ratingBar) {
			super();
			this._class_pic = _class_pic;
			this._class_name = _class_name;
			this._class_b = _class_b;
			this._visit_times = _visit_times;
			this._class_id = _class_id;
			this._ratingBar = _ratingBar;
		}
	}
	/**
	 *   按条件读取故事并填充人气列表
	 * @param filter 查询条件
	 * @param orderStr  排序条件
	 */
	void   initAllStorys_renqi( String filter,String orderStr)
	{
		// Built the same way as initAllStorys, but into entity_Bt_files_renqi and _listView2, so
		// reloading one list never changes the other's rows.
		List<Entity_Bt_file> bt_files = StorysDBReader.getBt_file2(filter,orderStr);
		if (bt_files != null) {
			 entity_Bt_files_renqi = new ArrayList<ListActivity.FileInfo_allStory_renqi>();
			 int list_count =  bt_files.size();
			 if(list_count>0)
			 {
				  for (int i=0;i<list_count;i++)
				  {
					  entity_Bt_files_renqi.add(new FileInfo_allStory_renqi(String.valueOf(bt_files.get(i).class_pic), bt_files.get(i).class_name, bt_files.get(i).class_b,	        				     bt_files.get(i).class_id,
		        				     bt_files.get(i).visit_times,bt_files.get(i).recommend_idx));//纪录容量，及评星
				     
				  }
			 }
			 
			 adapter_allStory_renqi = new ListActivity.FileAdapter_allStory_renqi();
			_listView2.setAdapter(adapter_allStory_renqi);
			
			_listView2.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	    		
		        public void onItemClick(AdapterView<?> arg0,
		        		View view, int position, long arg3) {
		           TextView mText = (TextView)view.findViewById(R.id.item_class_id);
		          
		        	 
		        	  // 加载显示小故事详细信息的页面 .   调用 MainActivity 中的方法即可;
		        	   UtilityModule.listClassId = mText.getText().toString();
		        	   UtilityModule.isFavour = StorysDBReader.isIn_bt_favour( Integer.parseInt(UtilityModule.listClassId));
		        	   UtilityModule.fromPage = "2";
		        	   ((MainActivity)self).toStorysDetialsActivity();
		        	}  
		   	});
		}
	}
/**
 * Same as FileAdapter_allStory, except that it reads entity_Bt_files_renqi and passes 10 instead
 * of 2 as the second argument to readBitMap for story images.
 */
class FileAdapter_allStory_renqi extends BaseAdapter{
	
	
		@Override
		public int getCount() {
			
			return entity_Bt_files_renqi.size();
		}
	
		@Override
		public Object getItem(int position) {
			
		
			return null;
		}
	
		@Override
		public long getItemId(int position) {
			
		
			return 0;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// 静态变量实例缓存对象,卓面加速:
			ViewHolder_allStory_renqi viewHolder;
			
			// Row recycling works as in the all-list adapter: holder on first inflate, tag lookup
			// afterwards.
			if (convertView == null) {
				convertView =MainActivity.inflater.inflate(R.layout.list_itemlayout, null);//装载子项数据
			
				// 获取显示数据控件
				viewHolder= new ViewHolder_allStory_renqi();
				viewHolder._class_pic = (ImageView) convertView.findViewById(R.id.item_class_pic);
				viewHolder._class_name = (TextView) convertView.findViewById(R.id.item_class_name);
				viewHolder._class_b = (TextView) convertView.findViewById(R.id.item_class_b);
				viewHolder._visit_times = (TextView) convertView.findViewById(R.id.item_visit_times);
				viewHolder._class_id = (TextView) convertView.findViewById(R.id.item_class_id);
				
				viewHolder._ratingBar = (RatingBar)convertView.findViewById(R.id.item_ratingBar);

				convertView.setTag(viewHolder);// 缓存holder 
			}
			else{
				viewHolder = (ViewHolder_allStory_renqi) convertView.getTag();//静态变量实例缓存对象
			}
			
			//控件实例化:
			FileInfo_allStory_renqi entity_Bt_file = entity_Bt_files_renqi.get(position);
			
			
			int resId = 0;
			 resId = self.getResources().getIdentifier("pic"+entity_Bt_file._class_pic, "raw", "com.garnerel.childstorynew");
			if(resId>0)
			{
				 Bitmap bm = MainActivity.utilityModule.readBitMap(resId, 10);
				 viewHolder._class_pic.setImageBitmap(bm);
			}
			else
			{
				
				Bitmap bp2 = UtilityModule.readBitMap("pic"+entity_Bt_file._class_pic+".jpg", 10);
				if(bp2!=null){
					 viewHolder._class_pic.setImageBitmap(bp2);
				}
				else
				{ //没图;
					Bitmap bm = MainActivity.utilityModule.readBitMap(R.drawable.icon,1);
					   viewHolder._class_pic.setImageBitmap(bm);
				}
			}
			
			viewHolder._class_name.setText(entity_Bt_file._class_name);//节目名称
			viewHolder._class_b.setText(entity_Bt_file._class_b);//故事标题
			
			viewHolder._visit_times.setText(entity_Bt_file._visit_times + "");//游览次数或评级
			viewHolder._class_id.setText(entity_Bt_file._class_id+"");//节目id
			
			viewHolder._ratingBar.setRating(entity_Bt_file._ratingBar);//星级评定特效
			
			return convertView;
		}
		
	}

	/**
	 * Caches the same six row controls as ViewHolder_allStory, for rows of the popularity list.
	 */
	static class ViewHolder_allStory_renqi {
		
		ImageView _class_pic ;//case2 小故事图片
		TextView _class_name ;//class_name
		TextView _class_b ;//class_b (名人故事 或 练习故事)
		TextView _visit_times ;//参与人数 943 或 星级
		TextView _class_id;//小故事id
		RatingBar _ratingBar;//星级评定
	}
	///////////////////////////////////////人 气 列表 实现 //////////////////////////////////////	
	
	
	
	///////////////////////////////////////最 新 列表 实现 //////////////////////////////////////
	/**
	 * 初始化最 新 列表
	 */
	 void   initListView3(){
			
		
		this._isFirst3 = false;
		 String  filter="";
		 subject = edit_where.getText().toString().replace("'", "''");
		 // This filter starts with " where " and matches file_name instead of class_b, because it
		 // is passed to getBt_file_list, not getBt_file2. An empty search leaves it empty, and
		 // storyType is not applied.
		 if(subject.length() > 0)filter =" where (class_name like '%"+subject+"%' or file_name like '%"+subject+"%')";
		 this.loadItems(filter);
	 }
		
		
		
		void loadItems(String filter) {
			
			// getBt_file_list returns one map per row. SimpleAdapter copies each key in the from
			// array into the view at the same index in the to array, e.g. "file_name" into
			// item_file_name and "class_id" into item_class_id.
			List<Map<String, Object>> bt_files = StorysDBReader.getBt_file_list(filter);
			 SimpleAdapter adapter = new SimpleAdapter(
						self, bt_files, R.layout.list_itemlayout2, new String[]{
							"class_pic","class_name", "file_name", "create_time", "class_id",
						},
						new int[] { R.id.item_class_pic,R.id.item_class_name, R.id.item_file_name, R.id.item_create_time,R.id.item_class_id });
		
			 _listView3.setAdapter(adapter);
			 
			 // Uses the same id hand-off as the other two lists; it works because "class_id" is
			 // bound into item_class_id above.
			 _listView3.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		    		
				        public void onItemClick(AdapterView<?> arg0,
				        		View view, int position, long arg3) {
				           TextView mText = (TextView)view.findViewById(R.id.item_class_id);
				          
				        	 
				        	  // 加载显示小故事详细信息的页面 .   调用 MainActivity 中的方法即可;
				        	   UtilityModule.listClassId = mText.getText().toString();
				        	   UtilityModule.isFavour = StorysDBReader.isIn_bt_favour( Integer.parseInt(UtilityModule.listClassId));
				        	   UtilityModule.fromPage = "2";
				        	   ((MainActivity)self).toStorysDetialsActivity();
				        	}  
				   	});
			 
			 
			 // SimpleAdapter 只能直接绑定文本，图片控件由 ViewBinder 按图片编号自行加载
			 adapter.setViewBinder(new SimpleAdapter.ViewBinder() {

				@Override
				public boolean setViewValue(View view, Object data,String textRepresentation) {
						// Returning true tells SimpleAdapter this view is handled. Returning false
						// for non-image views lets SimpleAdapter apply its default binding to
						// them.
						boolean result = true;
					   
					    if (view instanceof ImageView) {
					    	
						    ImageView iv = (ImageView) view;//获取图片控件
						 
						    // data is the row's class_pic value and is resolved as in the other
						    // adapters, except that the file fallback goes through
						    // DoFile.checkImage.
						    int resId = self.getResources().getIdentifier("pic"+data, "raw", "com.garnerel.childstorynew");
						    if(resId>0)
						    {
						    	// Assigns the shared bm field; the two fallbacks below use a local
						    	// bm.
						    	bm = MainActivity.utilityModule.readBitMap(resId, 2);
						    	iv.setImageBitmap(bm);
						    }
						    else
						    {
						    	Bitmap bm = DoFile.checkImage("pic"+data+".jpg", 2);
						    	if(bm!=null)
						    	iv.setImageBitmap(bm);
						    	else
						    	{
						    		bm = MainActivity.utilityModule.readBitMap(R.drawable.icon, 1);
						    		iv.setImageBitmap(bm);
						    	}
						    		
						    }
						    
						} 
					    else
					    {
					    	result = false;
					    }
						
					return result;
				}
				
			});
			
		}
	
		///////////////////////////////////////最 新 列表 实现 //////////////////////////////////////
	
   
}
