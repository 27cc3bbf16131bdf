/*
 * Shows the details of the story collection whose id is in the shared UtilityModule.listClassId,
 * and lets the user play it, add it to favourites or delete it. The btingFrame constructor
 * inflates the layout. initView then binds the buttons and views and calls loadBtFile2Info and
 * loadImgBtn. Because of that order, listClassId, fromPage and fromPage2 must already be set
 * before the frame is built. Data comes from StorysDBReader. Playback goes through
 * PlayerStaticClass, and deletion through UtilityModule dialogs; both are driven by static flags
 * shared with the rest of the app.
 */
package com.garnerel.childstorynew;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnerel.FrameWorks.btingFrame;
import com.garnerel.child.Entity_Bt_file2;
import com.garnerel.storysDB.DoFile;
import com.garnerel.storysDB.PlayerStaticClass;
import com.garnerel.storysDB.StorysDBReader;
import com.garnerel.storysDB.UtilityModule;

public class StorysDetialsActivity extends btingFrame {

	TextView txt_name, file_name2, file_name_last;
	TextView class_desc, class_b, class_visit_times;
	ImageView imgView_pic;
	ImageButton imgBtn_exit, imgBtn_btnPlay, imgBtn_playFavour, imgBtn_playDelete;
	Bitmap bm = null;
	View viewSelect = null;
	String[] mMusicList = null;

	public StorysDetialsActivity(Context context) {
		super(context, R.layout.storysdetials);
		initView();
	}

	void initView() {
		imgBtn_exit = (ImageButton) contentView.findViewById(R.id.btnExit);
		imgBtn_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Hide();
			}
		});

		imgBtn_btnPlay = (ImageButton) contentView.findViewById(R.id.storysdetials_btnPlay);
		imgBtn_btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The filename list is read again on every click, so the player always gets the
				// current contents of the collection; a null list leaves the player untouched.
				mMusicList = StorysDBReader.storysGetFilenames2(UtilityModule.listClassId);
				if (mMusicList != null) {
					// When IsStorys_static is set, the flag is cleared and the position is reset
					// to item 0 before the new list is handed over, so playback starts at the
					// first story.
					if (PlayerStaticClass.IsStorys_static) {
						PlayerStaticClass.IsStorys_static = false;
						PlayerStaticClass.getInstance(self).setCurrentListItme(0);
					}
					PlayerStaticClass.getInstance(self).setmList(mMusicList);
					PlayerStaticClass.getInstance(self).init_storysList(MainActivity.inflater);
				}
			}
		});

		imgBtn_playFavour = (ImageButton) contentView.findViewById(R.id.imgBtn_play_favour);
		imgBtn_playFavour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// The static isFavour flag stops the same collection from being inserted twice;
				// parseInt throws if listClassId is not a decimal number.
				if (!UtilityModule.isFavour) {
					StorysDBReader.insert_bt_favour(Integer.parseInt(UtilityModule.listClassId));
					UtilityModule.isFavour = true;

					Toast.makeText(self, "此故事集成功添加到您的收藏夹", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(self, "此故事集已在您的收藏夹", Toast.LENGTH_LONG).show();
				}
			}
		});

		imgBtn_playDelete = (ImageButton) contentView.findViewById(R.id.imgBtn_play_delete);
		imgBtn_playDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// fromPage2 must be non-null here; "1" and "2" choose between the two delete
				// dialogs, and any other value makes the button do nothing.
				if (UtilityModule.fromPage2.equals("1")) {
					new UtilityModule(self).dialog_deleteMyListenById("one");
				} else if (UtilityModule.fromPage2.equals("2")) {
					new UtilityModule(self).dialog_deleteClass("one");
				}
			}
		});

		imgView_pic = (ImageView) contentView.findViewById(R.id.txt_class_pic);
		txt_name = (TextView) contentView.findViewById(R.id.txt_class_name);
		file_name2 = (TextView) contentView.findViewById(R.id.txt_file_name2);
		file_name_last = (TextView) contentView.findViewById(R.id.txt_file_name_last);
		class_desc = (TextView) contentView.findViewById(R.id.txt_class_desc);
		class_b = (TextView) contentView.findViewById(R.id.txt_class_b);
		class_visit_times = (TextView) contentView.findViewById(R.id.txt_visit_times);

		loadBtFile2Info();
		loadImgBtn();
	}

	public void loadBtFile2Info() {
		String class_id = UtilityModule.listClassId;
		// A null or empty id skips all loading and leaves the views showing their layout defaults.
		if (class_id != null && !class_id.equals("")) {

			int cID = Integer.parseInt(class_id);
			Entity_Bt_file2 bt_file2 = StorysDBReader.getEntityInfo(cID);
			String lastFileString = StorysDBReader.getLastFile(cID);

			txt_name.setText(bt_file2.class_name);
			file_name2.setText(bt_file2.file_name);

			if (lastFileString != null && !lastFileString.equals("")) {
				file_name_last.setText(lastFileString);
			} else {
				file_name_last.setText("您还没有收听！");
			}
			class_desc.setText(bt_file2.class_desc);
			class_b.setText(bt_file2.class_b);
			// The count is turned into a String because TextView.setText(int) would treat a bare
			// int as a string resource id.
			class_visit_times.setText("" + bt_file2.visit_times);

			// The picture is first looked up as a raw resource named "pic" plus class_pic, e.g.
			// class_pic 12 gives "pic12". getIdentifier returns 0 when nothing matches, which
			// sends control to the file-based fallback "pic12.jpg".
			int resId = self.getResources().getIdentifier("pic" + bt_file2.class_pic, "raw", "com.garnerel.childstorynew");
			if (resId > 0) {
				bm = new UtilityModule(self).readBitMap(resId, 2);
				imgView_pic.setImageBitmap(bm);
			} else {
				// This branch keeps its bitmap in a local, so the field bm only ever holds images
				// read from raw resources; a null result leaves the image view unchanged.
				Bitmap bm = DoFile.checkImage("pic" + bt_file2.class_pic + ".jpg", 2);
				if (bm != null)
					imgView_pic.setImageBitmap(bm);
			}
		}
	}

	/**
	 * fromPage "2" shows only the favourite button and "3" only the delete button; any other value
	 * leaves both as the layout defines them.
	 */
	public void loadImgBtn() {
		if (UtilityModule.fromPage.equals("2")) {
			imgBtn_playFavour.setVisibility(View.VISIBLE);
			imgBtn_playDelete.setVisibility(View.GONE);
		} else if (UtilityModule.fromPage.equals("3")) {
			imgBtn_playFavour.setVisibility(View.GONE);
			imgBtn_playDelete.setVisibility(View.VISIBLE);
		}
	}
}
