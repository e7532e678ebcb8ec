/*
 * Keeps one proxy for the whole process. Its init reads the app's meta-data and loads the channel
 * class by name, and every later call is passed straight to that channel object. Beldelin.post
 * also reads the server address from this meta-data bundle, so init must come first. Other calls
 * made before init fail with a NullPointerException on the missing stub. Calling init again
 * rereads the meta-data and replaces the channel.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The SDK's start: the game calls this class, and it hands each call to the channel that the
 * manifest's Beldelin.channel names (gamecenter.&lt;channel&gt;.BeldelinProxyStubImpl4&lt;channel&gt;).
 */
public class BeldelinProxy {

	private static BeldelinProxy instance;

	/**
	 * The game sets these. Channel logouts and completed purchases come back through them, as the
	 * logout and purchase entries in BeldelinProxyTest's events show.
	 */
	public Beldelin.LogoutListener logoutListener;
	public Beldelin.PurchaseListener purchaseListener;

	private Bundle metaData;
	private BeldelinProxyStub stub;

	public static synchronized BeldelinProxy getInstance() {
		if (instance == null) {
			instance = new BeldelinProxy();
		}
		return instance;
	}

	public Bundle getMetaData() {
		return metaData;
	}

	public void init(Activity act, Beldelin.initCallback callback) {
		try {
			metaData = act.getPackageManager().getApplicationInfo(act.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			String channel = metaData.getString("Beldelin.channel");
			// For channel danji this loads
			// com.beldelin.platform.android.gamecenter.danji.BeldelinProxyStubImpl4danji, which
			// needs a public no-argument constructor. A missing meta-data entry, a missing class,
			// or a class that is not a BeldelinProxyStub all end in the IllegalStateException.
			stub = (BeldelinProxyStub) Class.forName("com.beldelin.platform.android.gamecenter." + channel
					+ ".BeldelinProxyStubImpl4" + channel).newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("no channel as the manifest names", e);
		}
		// This call is outside the try, so exceptions from the channel's own init reach the caller
		// unwrapped.
		stub.init(act, callback);
	}

	public void doLogin(Activity act, Beldelin.LoginListener listener) {
		stub.doLogin(act, listener);
	}

	public void reLogin(Activity act, Beldelin.LoginListener listener) {
		stub.reLogin(act, listener);
	}

	public void purchase(Activity act, String payDesc, int amount, int exchangeRatio, String cpOrderId,
			Beldelin.PurchaseDialogListener listener) {
		stub.purchase(act, payDesc, amount, exchangeRatio, cpOrderId, listener);
	}

	public void exit(Activity act, Beldelin.ExitCallback callback) {
		stub.exit(act, callback);
	}

	public void onCreate(Activity act) {
		stub.onCreate(act);
	}

	public void onResume(Activity act) {
		stub.onResume(act);
	}

	public void onPause(Activity act) {
		stub.onPause(act);
	}

	public void onStop(Activity act) {
		stub.onStop(act);
	}

	public void onRestart(Activity act) {
		stub.onRestart(act);
	}

	public void onDestroy(Activity act) {
		stub.onDestroy(act);
	}

	public void onActivityResult(Activity act, int requestCode, int resultCode, Intent result) {
		stub.onActivityResult(act, requestCode, resultCode, result);
	}
}
