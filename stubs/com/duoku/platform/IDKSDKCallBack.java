// Stand-in for the Duoku platform SDK (sign-in and billing service), which can't be had here.
package com.duoku.platform;

public interface IDKSDKCallBack {

	void onResponse(String data);
}
