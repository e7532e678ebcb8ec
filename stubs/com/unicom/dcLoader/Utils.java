// Stand-in for the Unicom billing SDK, which can't be had here: pay always answers unpaid.
package com.unicom.dcLoader;

import android.content.Context;

public class Utils {

	private static final int PAY_FAILED = 2;

	private static Utils instance;

	public Context context;

	public interface UnipayPayResultListener {
		void PayResult(String payCode, int flag, int flag2, String message);
	}

	public static synchronized Utils getInstances() {
		if (instance == null) {
			instance = new Utils();
		}
		return instance;
	}

	public void initSDK(Context context, UnipayPayResultListener listener) {
		this.context = context;
	}

	public void pay(Context context, String payCode, UnipayPayResultListener listener) {
		listener.PayResult(payCode, PAY_FAILED, 0, "unpaid");
	}
}
