/*
 * Runs as a started, unbound service that listens for phone call state. When a call rings or is
 * answered, it pauses the shared PlayerService.mMediaPlayer and swaps MainActivity's pause button
 * for the play button. Listening begins in onStart and is switched off in onDestroy with the same
 * listener instance.
 */
package com.garnerel.childstorynew;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

public class TeleService extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		initPhoneStatus();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
	}

	/**
	 * A single listener instance is kept so that onDestroy unregisters exactly the object that
	 * initPhoneStatus registered.
	 */
	private btingPhoneListener phoneListener = new btingPhoneListener();

	private void initPhoneStatus() {
		TelephonyManager m_TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		m_TelephonyMgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	class btingPhoneListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			// Ringing and off-hook are handled the same way; idle only logs, so playback is not
			// resumed automatically when the call ends.
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				Log.v("Phone", "ringing");
				// The pause only happens if a player exists and is playing. Showing the play
				// button afterwards lets the user resume by hand.
				if (PlayerService.mMediaPlayer != null && PlayerService.mMediaPlayer.isPlaying()) {
					PlayerService.mMediaPlayer.pause();
					MainActivity.imgBtn_play.setVisibility(View.VISIBLE);
					MainActivity.imgBtn_pause.setVisibility(View.GONE);
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Log.v("Phone", "offHook");
				if (PlayerService.mMediaPlayer != null && PlayerService.mMediaPlayer.isPlaying()) {
					PlayerService.mMediaPlayer.pause();
					MainActivity.imgBtn_play.setVisibility(View.VISIBLE);
					MainActivity.imgBtn_pause.setVisibility(View.GONE);
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				Log.v("Phone", "idle");
				break;
			}
		}
	}
}
