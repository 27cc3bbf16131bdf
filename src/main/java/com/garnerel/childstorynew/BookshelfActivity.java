/*
 * Builds a page with three panels: personal info, listening history and favourites. Each tab
 * button records its panel in currentViewNum, loads that panel's data and shows only that panel,
 * and the delete-all button acts on whichever list currentViewNum names. The personal panel is
 * wired once and fills its text from numbered parameters in MainActivity.bDb. Refreshing VIP
 * status fetches the user record on a background thread, stores its fields back into bDb and
 * MainActivity statics, then posts a code to myAdHandler, which redraws the user info and closes
 * the progress dialog on the looper thread. Both lists are built from StorysDBReader rows, and a
 * row tap stores the chosen ids in UtilityModule statics before the details page opens.
 */
package com.garnerel.childstorynew;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.garnerel.FrameWorks.btingFrame;
import com.garnerel.storysDB.DoFile;
import com.garnerel.storysDB.StorysDBReader;
import com.garnerel.storysDB.UtilityModule;
import com.garnerel.storysDB.btingServer;

import java.util.List;
import java.util.Map;

/*
 *  tab1首页-->书架
 */
@SuppressLint("ResourceAsColor")
public class BookshelfActivity extends btingFrame {

	/**
	 * The layout id goes to the btingFrame constructor, and initView then looks up each widget in
	 * contentView, ending with the personal panel as the first view shown.
	 */
	public BookshelfActivity(Context context) {
		super(context, R.layout.main_bookshelf);
		initView();
	}

	Button _btn_personal; // 个人信息
	Button _btn_myListen; // 我的听本子
	Button _btn_myCollection; // 我的收藏
	Button _btn_zfjl;
	Button _btn_wtfk;
	RelativeLayout _listView_personal; // 个人信息层
	RelativeLayout _listView_personal2; // 我的听本子层
	RelativeLayout _listView_personal3; // 我的收藏层
	ListView _listView_myListen; // 我的听本子
	ListView _listView_myCollection; // 我的收藏
	/**
	 * Read by the delete-all button: 1 clears listening history, 2 clears favourites, and 0 does
	 * nothing, which matches the button being hidden on the personal panel.
	 */
	int currentViewNum = 0; // 当前页面显示:0-个人信息层/1-我的听本子/2-我的收藏
	ImageButton imgBtn_exit; // 退出按钮
	ImageButton _imgBtn_deleteAll; // 我的听本子-全删

	/**
	 * Receives the Integer codes that sendMessage posts from the VIP refresh thread, so all UI
	 * work for that result runs on the looper this handler was built with.
	 */
	@SuppressLint("HandlerLeak")
	class MyAdMessageHandler extends Handler {
		public MyAdMessageHandler(Looper mainLooper) {
			super(mainLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			// msg.obj is unboxed, so each message must carry an Integer; codes other than -1 and 1
			// are ignored.
			switch ((Integer) msg.obj) {
			case -1: // 网络错误
				dismissProgressDialog();
				Toast.makeText(self, "请检查网络或者联系管理员.", Toast.LENGTH_LONG)
						.show();
				break;
			case 1: // VIP验证成功
				// User info is redrawn from bDb before the dialog closes, which is why hf_VIP
				// stores every field before it posts 1.
				initUserInfo();
				dismissProgressDialog();
				Toast.makeText(self, "执行完成.", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * Created in initListViewPersonal; sendMessage needs it, and initView always reaches that
	 * method, so it is set before the refresh button can be tapped.
	 */
	private MyAdMessageHandler myAdHandler;

	// 初始化View
	@SuppressWarnings("deprecation")
	@SuppressLint("CutPasteId")
	void initView() {
		_imgBtn_deleteAll = (ImageButton) contentView
				.findViewById(R.id.imgBtn_deleteAll);
		_imgBtn_deleteAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentViewNum == 1) { // 我的听本子-全删
					new UtilityModule(self).dialog_deleteMyListenById("all");
				} else if (currentViewNum == 2) { // 我的收藏-全删
					new UtilityModule(self).dialog_deleteClass("all");
				}
			}
		});

		imgBtn_exit = (ImageButton) contentView.findViewById(R.id.btnExit);
		imgBtn_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Hide(); // 退出页
			}
		});

		_listView_personal = (RelativeLayout) contentView
				.findViewById(R.id.listView_personal);
		_listView_personal2 = (RelativeLayout) contentView
				.findViewById(R.id.listView_personal2);
		_listView_personal3 = (RelativeLayout) contentView
				.findViewById(R.id.listView_personal3);
		_listView_myListen = (ListView) contentView
				.findViewById(R.id.listView_myListen);
		_listView_myCollection = (ListView) contentView
				.findViewById(R.id.listView_myCollection);
		_btn_personal = (Button) contentView.findViewById(R.id.btn_personal);
		_btn_personal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tab keeps the same order: set currentViewNum, load the panel's data, then
				// show that panel and hide the other two; delete-all is visible only for the two
				// lists.
				currentViewNum = 0;
				initListViewPersonal(); // 加载信息
				_listView_personal.setVisibility(View.VISIBLE);
				_listView_personal2.setVisibility(View.GONE);
				_listView_personal3.setVisibility(View.GONE);
				_imgBtn_deleteAll.setVisibility(View.GONE);
			}
		});
		_btn_myListen = (Button) contentView.findViewById(R.id.btn_myListen);
		_btn_myListen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentViewNum = 1;
				// Runs on every tap and builds a fresh adapter from the history rows as they are
				// at that moment.
				initListViewMyListen(); // 加载我的听本子
				_listView_personal.setVisibility(View.GONE);
				_listView_personal2.setVisibility(View.VISIBLE);
				_listView_personal3.setVisibility(View.GONE);
				_imgBtn_deleteAll.setVisibility(View.VISIBLE);
			}
		});
		_btn_myCollection = (Button) contentView
				.findViewById(R.id.btn_myCollection);
		_btn_myCollection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentViewNum = 2;
				initListViewMyCollection(); // 加载我的收藏
				_listView_personal.setVisibility(View.GONE);
				_listView_personal2.setVisibility(View.GONE);
				_listView_personal3.setVisibility(View.VISIBLE);
				_imgBtn_deleteAll.setVisibility(View.VISIBLE);
			}
		});
		_btn_zfjl = (Button) contentView.findViewById(R.id.btn_zfjl);
		_btn_zfjl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) self).toZFJLActivity();
			}
		});
		_btn_wtfk = (Button) contentView.findViewById(R.id.btn_wtfk);
		_btn_wtfk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) self).toWTFKActivity();
			}
		});
		// Fills the personal panel up front, matching the starting currentViewNum of 0.
		initListViewPersonal();
	}

	// 下面属于:个人信息

	public static TextView _txt_name; // 个人信息-昵称
	/**
	 * The name, type and date views are static, so every instance shares them and the latest
	 * initListViewPersonal call decides which views they point to.
	 */
	public static TextView _txt_userType; // 个人信息-用户类型
	public static TextView _txt_VIPDate; // 个人信息-VIP用户有效期
	/**
	 * Set on the first run of initListViewPersonal so later taps on the personal tab skip the
	 * rewiring; it never goes back to false.
	 */
	boolean flag1 = false; // 初始化完成标记
	static Button _btn_buy_vip; // 个人信息-按钮1
	static Button _btn_buy_vip2; // 个人信息-按钮2
	static Button _btn_buy_vip3; // 个人信息-按钮3
	Button _button1; // 个人信息-按钮
	Button _btn_hf_vip; // 个人信息-恢复VIP
	Button _btn_queryVIP; // 个人信息-查询VIP
	Button _btn_userName; // 个人信息-编辑昵称
	EditText _edit_userName; // 个人信息-编辑昵称-文本框
	Dialog dialog; // 个人信息-编辑昵称-对话框

	// 初始化个人信息
	void initListViewPersonal() {
		if (flag1) {
			return;
		}
		flag1 = true;

		// The handler binds to the calling thread's looper, so results from hf_VIP's worker thread
		// are delivered back to that thread.
		android.os.Looper looper = Looper.myLooper();
		myAdHandler = new MyAdMessageHandler(looper);

		_txt_name = (TextView) contentView.findViewById(R.id.txt_name);
		_txt_userType = (TextView) contentView.findViewById(R.id.txt_userType);
		_txt_VIPDate = (TextView) contentView.findViewById(R.id.txt_VIPDate);
		_btn_buy_vip = (Button) contentView.findViewById(R.id.btn_buy_vip);
		_btn_buy_vip2 = (Button) contentView.findViewById(R.id.btn_buy_vip2);
		_btn_buy_vip3 = (Button) contentView.findViewById(R.id.btn_buy_vip3);
		_btn_hf_vip = (Button) contentView.findViewById(R.id.btn_hf_vip);
		_btn_queryVIP = (Button) contentView.findViewById(R.id.btn_queryVIP);
		_btn_userName = (Button) contentView.findViewById(R.id.btn_userName);
		_btn_userName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				init_DialogUserName(); // 编辑昵称
			}
		});
		// The three buy buttons differ only in the month count written to MainActivity.monthNum,
		// 1, 3 or 6, before readPaycode and order are called.
		_btn_buy_vip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.monthNum = 1;
				MainActivity.mPaycode = ((MainActivity) self)
						.readPaycode(); // 读取计费代码
				((MainActivity) self).order();
			}
		});
		_btn_buy_vip2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.monthNum = 3;
				MainActivity.mPaycode = ((MainActivity) self)
						.readPaycode(); // 读取计费代码
				((MainActivity) self).order();
			}
		});
		_btn_buy_vip3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.monthNum = 6;
				MainActivity.mPaycode = ((MainActivity) self)
						.readPaycode(); // 读取计费代码
				((MainActivity) self).order();
			}
		});
		_button1 = (Button) contentView.findViewById(R.id.button1);

		// 更新VIP信息
		_btn_hf_vip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shown indeterminate and cancelable; the handler dismisses it on both the success
				// code and the error code.
				mProgressDialog = ProgressDialog.show(self, "提示", "加载中,请稍后...",
						true, true);
				hf_VIP(); // 验证VIP信息
			}
		});

		initUserInfo();
	}

	// VIP验证
	void hf_VIP() {
		// The server call runs off the looper thread, and this thread touches no views; it reports
		// its outcome through sendMessage.
		new Thread() {
			@Override
			public void run() {
				String rlt = btingServer.GetUser_byID(MainActivity.driverID,
						MainActivity.userID);
				// A reply counts as valid when it is not null and does not contain the text 错误;
				// anything else posts -1.
				if (rlt != null && rlt.indexOf("错误") < 0) {
					// Fields are separated by "&##" and read by position: user id, member flag,
					// begin time, end time, so a valid reply needs at least four fields.
					String[] xx = rlt.split("&##");
					String userID = xx[0];
					String flag = xx[1]; // 0非会员，1会员
					String beginTime = xx[2];
					String endTime = xx[3];
					MainActivity.userID = userID;
					MainActivity.bDb.setParament(2, userID); // 用户ID
					String vipTypeStr = "普通用户";
					// Only the flag "0" means an ordinary user; any other value, such as "1",
					// marks VIP both in parameter 3 and in MainActivity.isVIP.
					if (!flag.equals("0")) {
						vipTypeStr = "VIP用户";
					}
					MainActivity.bDb.setParament(3, vipTypeStr); // 用户类型
					MainActivity.isVIP = !flag.equals("0");
					MainActivity.bDb.setParament(5, beginTime); // 开始时间
					MainActivity.bDb.setParament(6, endTime); // 结束时间

					// The month span picks the plan stored in parameter 7: above 5 gives 6, 3 to 5
					// gives 3, and 1 or 2 gives 1, so a span of 4 months stores 3. A span of 0 or
					// less leaves parameter 7 as it was.
					int month = DoFile.getMonthDiff(beginTime, endTime);
					if (month > 5) {
						MainActivity.bDb.setParament(7, 6); // 月数1,3,6...
					} else if (month > 2) {
						MainActivity.bDb.setParament(7, 3); // 月数1,3,6...
					} else if (month > 0) {
						MainActivity.bDb.setParament(7, 1); // 月数1,3,6...
					}
					// Posted only after all parameters are written, because the handler's
					// initUserInfo reads them back.
					sendMessage(1);
				} else {
					sendMessage(-1);
				}
			}
		}.start();
	}
	
	boolean flag2 = false; // 初始化完成标记
	boolean flag3 = false; // 初始化完成标记

	// 初始化用户信息
	void initUserInfo() {
		// Parameters used here are 1 nickname, 2 user id, 3 user type, 5 and 6 VIP start and end,
		// and 7 month plan; a null or empty name or type leaves the current text in place.
		String userid = MainActivity.bDb.readParament(2);
		MainActivity.userID = userid;
		String userName = MainActivity.bDb.readParament(1);
		if (userName != null && userName.length() > 0) {
			_txt_name.setText(userName);
		}

		String userType = MainActivity.bDb.readParament(3);
		if (userType != null && userType.length() > 0) {
			_txt_userType.setText(userType);
		}
		// The date and purchased labels are updated only for VIP users; for anyone else they keep
		// whatever they showed before.
		if (MainActivity.isVIP) {
			String beginTime = MainActivity.bDb.readParament(5);
			String endTime = MainActivity.bDb.readParament(6);
			// -1 is the fallback passed for a missing value, and it matches none of the 1, 3 or 6
			// branches below, so no button is relabelled.
			MainActivity.monthNum = MainActivity.bDb.readParament(7, -1);
			if (beginTime != null && beginTime.length() > 0 && endTime != null
					&& endTime.length() > 0) { // 根据开始和结束时间设置有效期
				// Only the text before the first space is kept, dropping the time of day; each
				// value must contain a space, or indexOf returns -1 and substring throws.
				beginTime = beginTime
						.substring(0, beginTime.indexOf(" ")); // 去掉时间部份
				endTime = endTime.substring(0, endTime.indexOf(" ")); // 去掉时间部份
				_txt_VIPDate.setText(beginTime + "/" + endTime);
			}

			// Only the buy button for the stored plan is labelled as bought.
			if (MainActivity.monthNum == 1) {
				_btn_buy_vip.setText("已购买");
			} else if (MainActivity.monthNum == 3) {
				_btn_buy_vip2.setText("已购买");
			} else if (MainActivity.monthNum == 6) {
				_btn_buy_vip3.setText("已购买");
			}
		}
	}

	/**
	 * Each call inflates a new nickname dialog and replaces the dialog field, which both buttons
	 * use to close it.
	 */
	public void init_DialogUserName() {

		View view = MainActivity.inflater.inflate(R.layout.frame_selection2, null);
		_edit_userName = (EditText) view.findViewById(R.id.edit_userName);

		Button _FrameSelection_btnOK = (Button) view
				.findViewById(R.id.FrameSelection_btnOK);

		_FrameSelection_btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// After trimming, an empty entry shows the prompt and saves nothing; any other
				// text becomes parameter 1 and the shown name. The dialog closes in both cases.
				String userName = _edit_userName.getText().toString().trim();
				if (userName != null) {
					if (userName.equals("") || userName.equals(" ")) {
						Toast.makeText(self, "请填写昵称", Toast.LENGTH_SHORT)
								.show();
					} else {
						MainActivity.bDb.setParament(1, userName);
						_txt_name.setText(userName);
					}
				} else {
					Toast.makeText(self, "请填写昵称", Toast.LENGTH_SHORT).show();
				}
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

		Button _FrameSelection_btnCancel = (Button) view
				.findViewById(R.id.FrameSelection_btnCancel);
		_FrameSelection_btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

		// A translucent dialog with no title bar that also closes on a touch outside it.
		dialog = new Dialog(self, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	void sendMessage(int ret) {

		// The int is boxed into msg.obj, the form that handleMessage unboxes.
		Message message = Message.obtain();
		message.obj = ret;
		myAdHandler.sendMessage(message);
	}

	ProgressDialog mProgressDialog;

	/**
	 * Does nothing when no dialog was shown or it is already closed, so both handler branches can
	 * call it.
	 */
	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	// 下面属于:我的听本子
	// 初始化我的听本子
	@SuppressLint("SdCardPath")
	public void initListViewMyListen() {
		// 创建listview数据
		List<Map<String, Object>> data_list = StorysDBReader.getBt_Listen();
		// 创建adapter适配器
		SimpleAdapter simp_adapter = new SimpleAdapter(self, data_list,
				R.layout.list_itemlayout3, new String[] { "class_pic",
						"class_name", "file_name", "next_file_name",
						"class_id", "id" }, new int[] { R.id.item_class_pic,
						R.id.item_class_name, R.id.item_file_name,
						R.id.item_next_file_name, R.id.item_class_id,
						R.id.item_id });
		// 关联adapter
		_listView_myListen.setAdapter(simp_adapter);
		// 绑定事件监听器
		_listView_myListen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long id) {
				// The tapped row's class id and history record id come from its text views, and
				// the class id must parse as an int. fromPage "3" with fromPage2 "1" marks the
				// history list as the origin before the details page opens.
				TextView mText = (TextView) v.findViewById(R.id.item_class_id);
				TextView mText2 = (TextView) v.findViewById(R.id.item_id);
				UtilityModule.listClassId = mText.getText().toString(); // 列表点击ID
				UtilityModule.isFavour = StorysDBReader
						.isIn_bt_favour(Integer
								.parseInt(UtilityModule.listClassId)); // 检查class_id对应的是否已收藏
				UtilityModule.myListenId = mText2.getText().toString(); // 我的听本子记录ID
				UtilityModule.fromPage = "3";
				UtilityModule.fromPage2 = "1";
				((MainActivity) self).toStorysDetialsActivity();
			}
		});
		// Images resolve in this order: a raw resource named "pic" plus the value, decoded with
		// readBitMap(resID, 10); else the file "pic<value>.jpg" through DoFile.checkImage at size
		// 2; else the app icon. For the value 12, "pic12" is tried first, then "pic12.jpg".
		simp_adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				if (view instanceof ImageView) {
					ImageView iv = (ImageView) view;// 设置图片
					int resID = self.getResources().getIdentifier("pic" + data, "raw",
							"com.garnerel.childstorynew");
					if (resID > 0) {
						// An IllegalArgumentException while decoding is swallowed, leaving the
						// ImageView as it was.
						try {
							Bitmap bitmap = new UtilityModule(self)
									.readBitMap(resID, 10);
							iv.setImageBitmap(bitmap);
						} catch (IllegalArgumentException e) {
						}
					} else {
						try {
							Bitmap imageBitmap = DoFile.checkImage("pic" + data
									+ ".jpg", 2); // 图片大小-2
							if (imageBitmap != null) {
								iv.setImageBitmap(imageBitmap);
							} else {
								Bitmap bitmap = new UtilityModule(self)
										.readBitMap(R.drawable.icon, 1); // 默认图标
								iv.setImageBitmap(bitmap);
							}
						} catch (IllegalArgumentException e) {
						}
					}
					// Returning true tells SimpleAdapter the view is bound; the false at the end
					// lets it bind text views itself.
					return true;
				} else if (view instanceof RatingBar) {
					RatingBar iv = (RatingBar) view;// 设置评星
					iv.setRating(Float.valueOf(data.toString()));
					return true;
				}
				return false;
			}
		});
	}

	// 下面属于:我的收藏
	// 初始化我的收藏
	public void initListViewMyCollection() {
		// 创建listview数据
		List<Map<String, Object>> data_list = StorysDBReader.getBt_Favour();
		// 创建adapter适配器
		SimpleAdapter simp_adapter = new SimpleAdapter(self, data_list,
				R.layout.list_itemlayout, new String[] { "class_pic",
						"class_name", "class_b", "visit_times", "class_id",
						"recommend_idx" }, new int[] { R.id.item_class_pic,
						R.id.item_class_name, R.id.item_class_b,
						R.id.item_visit_times, R.id.item_class_id,
						R.id.item_ratingBar });
		// 关联adapter
		_listView_myCollection.setAdapter(simp_adapter);
		// 绑定事件监听器
		_listView_myCollection
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View v,
							int position, long id) {
						TextView mText = (TextView) v
								.findViewById(R.id.item_class_id);
						// Same flow as the history list, but with no history record id and with
						// fromPage2 "2" to mark favourites as the origin.
						UtilityModule.listClassId = mText.getText().toString(); // 列表点击ID
						UtilityModule.isFavour = StorysDBReader
								.isIn_bt_favour(Integer
										.parseInt(UtilityModule.listClassId)); // 检查class_id对应的是否已收藏
						UtilityModule.fromPage = "3";
						UtilityModule.fromPage2 = "2";
						((MainActivity) self).toStorysDetialsActivity();
					}
				});
		// Uses the same image lookup as the history list; the rating bar gets the recommend_idx
		// column.
		simp_adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				if (view instanceof ImageView) {
					ImageView iv = (ImageView) view;// 设置图片
					int resID = self.getResources().getIdentifier("pic" + data, "raw",
							"com.garnerel.childstorynew");
					if (resID > 0) {
						try {
							Bitmap bitmap = new UtilityModule(self)
									.readBitMap(resID, 10);
							iv.setImageBitmap(bitmap);
						} catch (IllegalArgumentException e) {
						}
					} else {
						try {
							Bitmap imageBitmap = DoFile.checkImage("pic" + data
									+ ".jpg", 2); // 图片大小-2
							if (imageBitmap != null) {
								iv.setImageBitmap(imageBitmap);
							} else {
								Bitmap bitmap = new UtilityModule(self)
										.readBitMap(R.drawable.icon, 1); // 默认图标
								iv.setImageBitmap(bitmap);
							}
						} catch (IllegalArgumentException e) {
						}
					}
					return true;
				} else if (view instanceof RatingBar) {
					RatingBar iv = (RatingBar) view;// 设置评星
					// The recommend_idx text is parsed as a float, so a value that is not a number
					// throws NumberFormatException.
					iv.setRating(Float.valueOf(data.toString()));
					return true;
				}
				return false;
			}
		});
	}

	/** 获取图片 */
	public Bitmap bitmapObject = null;
	/**
	 * Returned by getBitmapForPath when no image is found; it stays null unless assigned.
	 */
	public Bitmap defaultBitmap;

	/**
	 * Looks up the same sources as the list binders, but takes the file size as a parameter and
	 * falls back to defaultBitmap instead of the app icon; the result is also kept in
	 * bitmapObject, which each call overwrites.
	 */
	public Bitmap getBitmapForPath(String url, int size) {
		// 优先：按自定名称读取
		int resID = this.self.getResources().getIdentifier("pic" + url, "raw",
				"com.garnerel.childstorynew");
		if (resID > 0) {
			bitmapObject = new UtilityModule(self).readBitMap(resID, 10);
		} else {
			bitmapObject = DoFile.checkImage("pic" + url + ".jpg", size);
			// 不存在，显示默认图标
			if (bitmapObject == null) {
				bitmapObject = defaultBitmap;
			}
		}
		return bitmapObject;
	}

}
