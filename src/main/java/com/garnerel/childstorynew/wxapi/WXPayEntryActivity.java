package com.garnerel.childstorynew.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.garnerel.childstorynew.R;

/**
 * TODO(issue 12): buy VIP through WeChat pay.
 */
public class WXPayEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
	}
}
