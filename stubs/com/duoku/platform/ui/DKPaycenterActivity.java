// Stand-in for the Duoku platform SDK (sign-in and billing service), which can't be had here.
package com.duoku.platform.ui;

import android.app.Activity;
import android.os.Bundle;

import com.duoku.platform.DkPlatform;

/** The Duoku pay center: answers unpaid (state -1), naming the order it was given. */
public class DKPaycenterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
		DkPlatform.activityCallBack.onResponse("{\"state_code\":-1,\"message\":\"未支付\",\"cp_order_id\":\""
				+ getIntent().getStringExtra("cp_order_id") + "\"}");
	}
}
