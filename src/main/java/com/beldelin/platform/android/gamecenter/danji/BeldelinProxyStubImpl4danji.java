/*
 * Implements the Beldelin channel stub for a build that pays through the dcLoader Utils SDK and
 * logs in through Beldelin's own appLogin. Most lifecycle hooks only log. init stores the shared
 * BeldelinProxy, which reLogin later reads for its logout listener. ApplicationOnCreate is a
 * separate entry point for the app's Application: it loads the native library only in the main
 * process, then initialises the pay SDK in whichever process called it.
 */
package com.beldelin.platform.android.gamecenter.danji;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinProxyStub;
import com.beldelin.platform.android.BeldelinUtil;
import com.unicom.dcLoader.Utils;

import java.util.List;

public class BeldelinProxyStubImpl4danji implements BeldelinProxyStub {

	/**
	 * Set only in init; reLogin dereferences it, so init must run before reLogin.
	 */
	private BeldelinProxy beldelinProxy;
	
	@Override
	public void doLogin(final Activity act, final Beldelin.LoginListener listener) {
		BeldelinUtil.logd("KunlunProxyStubImpl4danji", "login");
		Beldelin.appLogin(act, listener);
	}

	@Override
	public void exit(final Activity act, Beldelin.ExitCallback callback) {
		BeldelinUtil.logd("KunlunProxyStubImpl4danji", "exit");
		// Calls back at once through onNodialog, with no channel-side exit step.
		callback.onNodialog();
	}

	@Override
	public void init(final Activity act, Beldelin.initCallback callback) {
		beldelinProxy = BeldelinProxy.getInstance();
		BeldelinUtil.logd("KunlunProxyStubImpl4danji", "init");
		callback.onComplete(0, "finish");
	}

	@Override
	public void onActivityResult(final Activity act, int requestCode, int resultCode, Intent result) {
		BeldelinUtil.logd("KunlunProxyStubImpl4danji", "onActivityResult: requestCode=" + requestCode
				+ ",resultCode=" + resultCode + ",data=" + result);
	}

	@Override
	public void onCreate(Activity act) {
		BeldelinUtil.logd("KunlunProxyStubImpl4danji", "onCreate");
	}

	@Override
	public void onDestroy(Activity act) {
		BeldelinUtil.logd("KunlunProxyStubImpl4danji", "onDestroy");
	}

	@Override
	public void onPause(Activity act) {
		BeldelinUtil.logd("KunlunProxyStubImpl4danji", "onPause");
	}

	@Override
	public void onRestart(Activity act) {
		BeldelinUtil.logd("KunlunProxyStubImpl4danji", "onRestart");
	}

	@Override
	public void onResume(Activity act) {
		BeldelinUtil.logd("KunlunProxyStubImpl4danji", "onResume");
	}

	@Override
	public void onStop(Activity act) {
		BeldelinUtil.logd("KunlunProxyStubImpl4danji", "onStop");
	}

	@Override
	public void purchase(final Activity act, String payDesc, int amount, int exchangeRatio,
			String cpOrderId, Beldelin.PurchaseDialogListener listener) {
		// The arguments are only logged; the SDK call below always passes the same fixed pay code,
		// so none of them reaches the SDK.
		BeldelinUtil.logd("KunlunProxyStubImpl4danji", "purchase:" + payDesc + "," + amount + "," + exchangeRatio
				+ "," + cpOrderId);
		
		//统一传入005作为计费code
		Utils.getInstances().pay(act, "005", new Utils.UnipayPayResultListener() {
			
			@Override
			public void PayResult(String payCode, int flag, int flag2, String message) {
				// The pay result is only logged here; neither the listener argument nor any proxy
				// listener is told of it.
				Log.i("KunlunProxyStubImpl4danji", "pay.PayResult:"+payCode+"|"+flag+"|"+flag2+"|"+message);
			}
		});
	}

	@Override
	public void reLogin(Activity act, Beldelin.LoginListener listener) {
		BeldelinUtil.logd("KunlunProxyStubImpl4danji", "reLogin");
		// Order is logout, then notify the registered logout listener, then start a fresh login
		// with the same listener.
		Beldelin.logout(act);
		if (beldelinProxy.logoutListener != null) {
			beldelinProxy.logoutListener.onLogout("success");
		}
		doLogin(act, listener);
	}

	//联通sdk接入的applcation的OnCreate里的具体实现。
	public void ApplicationOnCreate(Application app) {
		Log.i("KunlunProxyStubImpl4danji", "ApplicationOnCreate");
		//获取手机服务商信息
		String imsi = ((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		Log.i("KunlunProxyStubImpl4danji", "imsi:"+imsi);
		// A null subscriber id skips the prefix checks; the branches take no action, so the id
		// only ends up in the log.
		if (imsi != null) {
			if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
				//ChinaMobile
			} else if (imsi.startsWith("46001")) {
				//ChinaUnicom
			} else if (imsi.startsWith("46003")) {
				//ChinaTelecom
			}
		}
		// 只在主进程中加载
		if (getProcessName(app).equals(app.getPackageName())) {
			// getProcessName returns an empty string when the pid is not found, which fails the
			// comparison, so the library is then not loaded.
			Log.i("KunlunProxyStubImpl4danji", "[unipay] Do application init");
			// 调用Native方法之前使用
			System.loadLibrary("megjb");
		}
		
		// Runs after the optional library load whatever the process; its result callback only
		// logs.
		Utils.getInstances().initSDK(app, new Utils.UnipayPayResultListener() {

			@Override
			public void PayResult(String payCode, int flag, int flag2, String message) {
				Log.i("KunlunProxyStubImpl4danji", "PayResult:"+payCode+"|"+flag+"|"+flag2+"|"+message);
			}
		});
	}
	
	/**
	 * Finds this process's name by matching the current pid against the running app processes
	 * reported by ActivityManager.
	 */
	private static String getProcessName(Context context) {
		int pid = android.os.Process.myPid();
		List<ActivityManager.RunningAppProcessInfo> processInfos = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
			if (processInfo.pid == pid) {
				return processInfo.processName;
			}
		}
		// Fallback when no entry matches the pid.
		return "";
	}
}
