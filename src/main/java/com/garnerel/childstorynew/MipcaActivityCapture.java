/*
 * Scans QR codes from the live camera preview and opens the story that a menu code points to. The
 * camera is opened only once a preview surface exists: directly in onResume, or later from
 * surfaceCreated. It is released in onPause. Each frame goes to onPreviewFrame, which decodes at
 * most one frame at a time on a worker thread and posts the outcome to mHandler on the main
 * thread. The decoding flag links these steps: a failure clears it so the next frame is tried,
 * while a success leaves it set until handleDecode leaves the screen or schedules restart_preview.
 */
package com.garnerel.childstorynew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melnovio.config.Config;
import com.melnovio.config.SysApplication;
import com.melnovio.myview.LogDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 扫一扫：相机预览的每一帧交给 zxing 解码；播放菜单的二维码（带 class_id 和 file_id）打开那个故事，
 * 别的二维码提示 ScanningErry
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000;
	Camera camera;
	boolean hasSurface = false;
	/**
	 * While true, new preview frames are dropped; only mHandler clears it.
	 */
	boolean decoding = false;// 正在解一帧，或提示后暂停

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(FLAG_HOMEKEY_DISPATCHED, FLAG_HOMEKEY_DISPATCHED);
		setContentView(R.layout.activity_capture);
		SysApplication.getinstance().AddActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		// After a pause the surface usually still exists, so the camera is reopened directly; on
		// first show the callback opens it in surfaceCreated.
		if (hasSurface)
			initCamera(holder);
		else
			holder.addCallback(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// Detaching the callback first keeps frames from reaching onPreviewFrame while the
			// camera is released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	void initCamera(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			if (camera != null)
				camera.release();
			camera = null;
			LogDialog.MegChang(this, getString(R.string.ScanningErry2));
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guard so a repeated callback does not open a second camera.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/** 一帧 NV21：前 width*height 字节是亮度，解码在工作线程 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		if (decoding)
			return;
		decoding = true;
		final Camera.Size size = cam.getParameters().getPreviewSize();
		new Thread(new Runnable() {
			public void run() {
				// The message starts as decode_failed, so a ReaderException, which leaves it
				// unchanged, reports a failure.
				Message msg = mHandler.obtainMessage(R.id.decode_failed);
				try {
					// Only the luminance plane is read, over the whole frame from 0,0, without
					// mirroring.
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
							size.width, size.height, false);
					msg = mHandler.obtainMessage(R.id.decode_succeeded,
							new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
				} catch (ReaderException e) {
				}
				msg.sendToTarget();
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == R.id.decode_succeeded)
				handleDecode((String) msg.obj);
			else
				decoding = false;// decode_failed, restart_preview：解下一帧
		}
	};

	/** 播放菜单的二维码：...&class_id=专辑&file_id=文件 */
	void handleDecode(String text) {
		Config.playMusic(this, R.raw.beep);
		// Each key must follow ? or & and carry digits only; text ending in
		// "?a=1&class_id=12&file_id=345" gives "12" and "345".
		Matcher c = Pattern.compile("[?&]class_id=(\\d+)").matcher(text);
		Matcher f = Pattern.compile("[?&]file_id=(\\d+)").matcher(text);
		// The pair must also match a bt_file_list row, so a well-formed code for an unknown story
		// still takes the error path.
		if (c.find() && f.find()
				&& !Config.Child.getData2("select file_id from bt_file_list where class_id=? and file_id=?", c.group(1), f.group(1)).equals("")) {
			Intent intent = new Intent(this, ActivityDesc.class);
			Bundle bundle = new Bundle();
			bundle.putString("classid", c.group(1));
			bundle.putString("fileid", f.group(1));
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		} else {
			LogDialog.MegChang(this, getString(R.string.ScanningErry));
			// decoding stays true until this message arrives two seconds later, so frames are
			// ignored while the message shows.
			mHandler.sendEmptyMessageDelayed(R.id.restart_preview, 2000);
		}
	}
}
