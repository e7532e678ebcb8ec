/*
 * Lists what a channel class must handle. BeldelinProxy creates the class by reflection, calls
 * init on it at once, and then forwards each game call and Activity lifecycle event with its
 * arguments unchanged.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.content.Intent;

/**
 * A channel: the SDK calls that BeldelinProxy hands to the channel named in the manifest.
 */
public interface BeldelinProxyStub {

	void init(Activity act, Beldelin.initCallback callback);

	void doLogin(Activity act, Beldelin.LoginListener listener);

	void reLogin(Activity act, Beldelin.LoginListener listener);

	void purchase(Activity act, String payDesc, int amount, int exchangeRatio, String cpOrderId,
			Beldelin.PurchaseDialogListener listener);

	void exit(Activity act, Beldelin.ExitCallback callback);

	void onCreate(Activity act);

	void onResume(Activity act);

	void onPause(Activity act);

	void onStop(Activity act);

	void onRestart(Activity act);

	void onDestroy(Activity act);

	void onActivityResult(Activity act, int requestCode, int resultCode, Intent result);
}
