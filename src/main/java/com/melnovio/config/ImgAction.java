/*
 * Bitmap helpers. They decode images from assets, files and resources and can scale them. They
 * re-save a JPEG as a PNG, clip a bitmap to rounded corners, choose an asset or downloaded path
 * for an album image, and copy a stream into a file. The path overload of toRoundCorner decodes
 * and then hands off to the bitmap overload, and getDrawable wraps GetBitmap. ImgDown and
 * SysApplication's banner copy both end in save, which closes the stream it is given.
 */
package com.melnovio.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 图片：读 assets 和文件、缩放、圆角、下载
 */
public class ImgAction {

	/**
	 * Null when the asset can't be opened. A stream that opens but isn't an image also gives null,
	 * from decodeStream.
	 */
	public static Bitmap _getAssetsImg(Context context, String path) {
		try {
			InputStream is = context.getAssets().open(path);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}

	/** 标题图片 */
	public static Bitmap _getCard(Context context, String path) {
		return _getAssetsImg(context, path);
	}

	/**
	 * context is not used; decodeFile gives null for a missing or undecodable file.
	 */
	public static Bitmap getBitmap2(Context context, String filePath) {
		return BitmapFactory.decodeFile(filePath);
	}

	/** 把 jpg 另存为同名 png */
	public static void saveMyBitmap(Context context, String jpgPath) {
		Bitmap bitmap = BitmapFactory.decodeFile(jpgPath);
		if (bitmap == null)
			return;
		try {
			// The target path is the source path with ".jpg" replaced by ".png", so a/b.jpg
			// becomes a/b.png beside it. PNG is lossless, so quality 100 has no effect.
			FileOutputStream out = new FileOutputStream(jpgPath.replace(".jpg", ".png"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static Bitmap GetBitmap(Context context, int resId, float scale) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		// With scale 1 the decoded bitmap is returned as is. Otherwise each side is truncated and
		// kept at least 1 px, so a 100x40 image at 0.01 becomes 1x1 rather than a zero height.
		if (bitmap == null || scale == 1.0f)
			return bitmap;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
	}

	public static Drawable getDrawable(Context context, int resId, float scale) {
		Bitmap bitmap = GetBitmap(context, resId, scale);
		if (bitmap == null)
			return null;
		BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
		// Bounds must be set for a drawable used with setCompoundDrawables or drawn directly,
		// which don't fall back to the intrinsic size.
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		return drawable;
	}

	/** 文件不存在时为 null */
	public static Bitmap toRoundCorner(Context context, String filePath, int pixels) {
		// isFile is checked first, so a missing path or a directory gives null without any decode
		// attempt.
		Bitmap bitmap = new File(filePath).isFile() ? BitmapFactory.decodeFile(filePath) : null;
		return bitmap == null ? null : toRoundCorner(context, bitmap, pixels);
	}

	public static Bitmap toRoundCorner(Context context, Bitmap bitmap, int pixels) {
		if (bitmap == null)
			return null;
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// The rounded rectangle is drawn first as an opaque mask. SRC_IN then keeps bitmap pixels
		// only inside it, leaving the corners transparent in the ARGB_8888 output.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** 专辑图片地址：程序自带的在 assets，更新来的在 ChildConfig/childimg */
	public static String getUrl(String img) {
		try {
			// Opening and closing the asset only tests that it exists. A missing asset throws
			// IOException, and the path falls back to the downloaded copy under external storage.
			SysApplication.getinstance().getAssets().open("story-images/" + img).close();
			return "file:///android_asset/story-images/" + img;
		} catch (IOException e) {
			return "file:" + Config.db_url3 + Config.db_url + "/ChildConfig/childimg/" + img;
		}
	}

	/** 下载图片到 dir/name */
	public static void ImgDown(String url, String name, String dir) throws IOException {
		File path = new File(dir);
		// mkdirs creates the whole chain of missing directories.
		if (!path.exists())
			path.mkdirs();
		save(new URL(url).openStream(), new File(path, name));
	}

	/** 把图片流写进文件，写完关闭流 */
	static void save(InputStream is, File file) throws IOException {
		FileOutputStream fos = new FileOutputStream(file);
		byte[] buf = new byte[4096];
		int n;
		// Copies in 4 KB chunks until read returns -1 at end of stream.
		while ((n = is.read(buf)) > 0)
			fos.write(buf, 0, n);
		fos.close();
		is.close();
	}
}
