/*
 * Public-field record of a listening entry: ids, current and next file names, class name and
 * picture, plus a Bitmap and an ImageView slot.
 */
package com.garnerel.child;

import android.graphics.Bitmap;
import android.widget.ImageView;

/*
 * 实体类
 */
public class Entity_Bt_Listen {
	public int id;
	public int class_id;
	public String file_name;
	public String next_file_name;
	public String class_name;
	public String class_pic;
	public Bitmap imageBitmap;
	public ImageView iv;
}
