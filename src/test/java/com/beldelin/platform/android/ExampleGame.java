/*
 * Plays a whole game session through the proxy and prints each answer. It also provides the static
 * helpers that BeldelinProxyTest uses: starting the server and the activity, editing the manifest
 * meta-data, acting as the user at a login, and driving the main looper until a condition holds.
 * Callbacks arrive through the main looper, so every wait idles it. The answers counter tells run
 * when the next step may begin.
 */
package com.beldelin.platform.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.beldelin.platform.android.gamecenter.danji.BeldelinProxyStubImpl4danji;
import com.beldelin.server.BeldelinServer;
import com.duoku.platform.ui.DKContainerActivity;
import com.duoku.platform.ui.DKPaycenterActivity;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The example game, under Robolectric: mvn -q test -Dtest=ExampleGame -Dchannel=duoku (or danji).
 * It plays a game's part through BeldelinProxy and prints each answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

	private int answers;

	@Test
	public void run() throws Exception {
		String channel = System.getProperty("channel", "duoku");
		ShadowLog.stream = System.out;
		Activity act = start(channel);
		if (channel.equals("danji")) {
			// The danji channel's application hook is run by hand here, with a subscriber id set
			// for it to read.
			shadowOf((TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460011234567890");
			new BeldelinProxyStubImpl4danji().ApplicationOnCreate(act.getApplication());
		}
		BeldelinProxy proxy = BeldelinProxy.getInstance();
		proxy.logoutListener = message -> print("logout: " + message);
		proxy.purchaseListener = (code, message) -> print("purchase: " + code + " " + message);
		proxy.init(act, (code, message) -> print("init: " + code + " " + message));
		Beldelin.LoginListener login = (code, message, user) -> print("login: " + code + " " + message
				+ (user == null ? "" : ", user " + user.userId));
		proxy.doLogin(act, login);
		signIn(act, "player", "secret");
		// Two answers so far: init, then login.
		waitFor(() -> answers == 2);
		proxy.purchase(act, "60 元宝", 600, 10, "cp-1", (code, message) -> print("purchase dialog: " + code + " " + message));
		if (channel.equals("duoku")) {
			Intent pay = started(act);
			System.out.println("pay center: " + pay.getExtras());
			Robolectric.buildActivity(DKPaycenterActivity.class, pay).setup();
			// The purchase dialog's answer after the pay center closes makes three. The danji
			// purchase is not waited for.
			waitFor(() -> answers == 3);
		}
		// The count is taken from here, so re-login's two answers, a logout and a login, are
		// awaited whatever the purchase step added.
		int before = answers;
		proxy.reLogin(act, login);
		signIn(act, "player", "secret");
		waitFor(() -> answers == before + 2);
		proxy.exit(act, () -> print("exit: no dialog"));
	}

	private void print(String line) {
		answers++;
		System.out.println(line);
	}

	/** Starts the server stand-in, builds the game for the channel and opens its activity. */
	static Activity start(String channel) throws Exception {
		// Written before the activity is built, so the next BeldelinProxy.init loads this channel.
		// The server starts only on the first call in a process.
		metaData().putString("Beldelin.channel", channel);
		BeldelinServer.start(metaData().getString("Beldelin.server"));
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The manifest's meta-data as the game is built with it. */
	static Bundle metaData() {
		// This is Robolectric's own package info, so values put here are seen by the next init's
		// getApplicationInfo.
		return shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
	}

	/** The user's part of a login: the Duoku screen signs in, or the user fills the login dialog. */
	static void signIn(Activity act, String user, String password) {
		// A started activity means the channel opened its login screen. Taking it here also
		// removes it from the queue of started activities.
		Intent intent = shadowOf(act).getNextStartedActivity();
		if (intent != null) {
			Robolectric.buildActivity(DKContainerActivity.class, intent).setup();
		} else {
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			// This is the form from Beldelin.appLogin: the name first, the password second.
			LinearLayout form = (LinearLayout) shadowOf(dialog).getView();
			((EditText) form.getChildAt(0)).setText(user);
			((EditText) form.getChildAt(1)).setText(password);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
	}

	/** Waits for the next screen that the SDK starts. */
	static Intent started(Activity act) {
		Intent[] intent = new Intent[1];
		// A one-slot array lets the lambda hand back the intent it took.
		waitFor(() -> (intent[0] = shadowOf(act).getNextStartedActivity()) != null);
		return intent[0];
	}

	static void waitFor(BooleanSupplier done) {
		// Runs at most 500 rounds with a 10 ms sleep each, about five seconds. On timeout it
		// returns quietly, and the caller's asserts report the failure.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(10); } catch (InterruptedException e) { return; }
		}
	}
}
