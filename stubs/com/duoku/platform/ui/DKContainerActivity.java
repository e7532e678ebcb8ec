// Stand-in for the Duoku platform SDK (sign-in and billing service), which can't be had here.
package com.duoku.platform.ui;

import android.app.Activity;
import android.os.Bundle;

import com.duoku.platform.DkPlatform;

import java.util.UUID;

/** The Duoku login screen: signs a user in and answers state 1021 with a fresh session. */
public class DKContainerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(DkPlatform.settings.orient);
		DkPlatform.userId = "dk" + Math.abs(UUID.randomUUID().hashCode());
		finish();
		DkPlatform.activityCallBack.onResponse("{\"state_code\":1021,\"user_id\":\"" + DkPlatform.userId
				+ "\",\"user_sessionid\":\"" + UUID.randomUUID() + "\"}");
	}
}
