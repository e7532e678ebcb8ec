// Stand-in for the Duoku platform SDK (sign-in and billing service), which can't be had here.
// Its screens answer through the callback that invokeActivity keeps; tests may answer through the
// kept callbacks themselves.
package com.duoku.platform;

import android.app.Activity;
import android.content.Intent;

public class DkPlatform {

	public static DkPlatformSettings settings;
	public static String userId;
	public static IDKSDKCallBack activityCallBack;
	public static IDKSDKCallBack suspendWindowCallBack;

	public static void init(Activity act, DkPlatformSettings settings) {
		DkPlatform.settings = settings;
	}

	public static void invokeActivity(Activity act, Intent intent, IDKSDKCallBack callBack) {
		activityCallBack = callBack;
		act.startActivity(intent);
	}

	public static void setDKSuspendWindowCallBack(IDKSDKCallBack callBack) {
		suspendWindowCallBack = callBack;
	}

	public static void doDKUserLogout() {
		userId = null;
	}

	public static void destroy(Activity act) {
		settings = null;
		activityCallBack = null;
		suspendWindowCallBack = null;
	}
}
