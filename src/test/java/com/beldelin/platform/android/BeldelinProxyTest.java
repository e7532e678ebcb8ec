/*
 * Drives the proxy through init, login, purchase, re-login, exit and the lifecycle for the duoku
 * and danji channels. ExampleGame supplies the activity, the local server and the user's taps.
 * Every callback is written into events as a short string, so each test checks both what was
 * answered and in which order. Channel output that has no callback is checked through the lines
 * the channel writes to the log under its tag.
 */
package com.beldelin.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.beldelin.platform.android.gamecenter.danji.BeldelinProxyStubImpl4danji;
import com.duoku.platform.DkPlatform;
import com.duoku.platform.DkPlatformSettings;
import com.duoku.platform.ui.DKPaycenterActivity;
import com.unicom.dcLoader.Utils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Each job through BeldelinProxy, as a game calls it, for the channel that the manifest names. */
@RunWith(RobolectricTestRunner.class)
public class BeldelinProxyTest {

	private final List<String> events = new ArrayList<>();
	private final BeldelinProxy proxy = BeldelinProxy.getInstance();
	private final Beldelin.LoginListener login = (code, message, user) -> events.add("login " + code + " "
			+ message + " " + (user == null ? null : user.userId));
	private final Beldelin.PurchaseDialogListener dialog = (code, message) -> events.add("dialog " + code + " " + message);
	private Activity act;

	/**
	 * Clears any user that an earlier test signed in, and sets the proxy listeners before init so
	 * that no channel answer is missed.
	 */
	private void start(String channel) throws Exception {
		act = ExampleGame.start(channel);
		Beldelin.logout(act);
		proxy.logoutListener = message -> events.add("logout " + message);
		proxy.purchaseListener = (code, message) -> events.add("purchase " + code + " " + message);
		proxy.init(act, (code, message) -> events.add("init " + code + " " + message));
	}

	private void signIn(String user, String password) {
		// Waits for one new callback. The server's answer arrives through the main looper, which
		// waitFor drives.
		int before = events.size();
		ExampleGame.signIn(act, user, password);
		ExampleGame.waitFor(() -> events.size() > before);
	}

	/**
	 * Afterwards events holds the init answer at index 0 and the login answer at index 1.
	 */
	private void loggedIn(String channel) throws Exception {
		start(channel);
		proxy.doLogin(act, login);
		signIn("player", "secret");
	}

	private static boolean logged(String channel, String message) {
		// Searches Robolectric's captured log for an exact message under the channel's tag.
		return ShadowLog.getLogsForTag("KunlunProxyStubImpl4" + channel).stream().anyMatch(log -> log.msg.equals(message));
	}

	@Test
	public void initSetsTheChannelUpFromTheManifest() throws Exception {
		start("duoku");
		assertEquals("4001", DkPlatform.settings.appid);
		assertEquals("dk4001key", DkPlatform.settings.appkey);
		assertEquals(DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE, DkPlatform.settings.orient);
		ExampleGame.metaData().putBoolean("Beldelin.duoku.isLandScape", false);
		start("danji");
		start("duoku");
		assertEquals(DkPlatformSettings.SCREEN_ORIENTATION_PORTRAIT, DkPlatform.settings.orient);
		assertEquals(List.of("init 0 finish", "init 0 finish", "init 0 finish"), events);
	}

	@Test
	public void duokuLoginSignsInOnTheServerOrReportsTheDuokuState() throws Exception {
		loggedIn("duoku");
		// The server names third-party users channel_uid, so the duoku login reached
		// /thirdPartyLogin with DkPlatform.userId as the uid.
		assertEquals("login 0 success duoku_" + DkPlatform.userId, events.get(1));
		// These answers go straight to the kept activity callback. 1106 gives -102, 1004 gives
		// -101, and text that is not JSON gives a logout with the message session. The size check
		// shows that no answer adds a second event.
		for (String answer : new String[] {"{\"state_code\":1106}", "{\"state_code\":1004}", "not json"}) {
			proxy.doLogin(act, login);
			DkPlatform.activityCallBack.onResponse(answer);
		}
		assertEquals(List.of("login -102 取消登录 null", "login -101 登录失败 null", "logout session"), events.subList(2, 5));
		assertEquals(5, events.size());
	}

	@Test
	public void duokuFloatingWindowLogsOutAfterALogin() throws Exception {
		loggedIn("duoku");
		DkPlatform.suspendWindowCallBack.onResponse("{\"state_code\":2005}");
		assertEquals("logout DKSuspendWindowCallBack", events.get(2));
	}

	@Test
	public void danjiLoginSignsInThroughTheDialogOrGivesTheRefusal() throws Exception {
		// Three logins in a row. The first is good. The second has an empty password, which the
		// server refuses with code 1. The third is good but is sent to port 1, which the test
		// server does not serve, so post gives -1.
		loggedIn("danji");
		proxy.doLogin(act, login);
		signIn("player", "");
		// This edits the very bundle that post reads at each call, so only the calls that follow
		// go to the new address.
		proxy.getMetaData().putString("Beldelin.server", "http://localhost:1/");
		proxy.doLogin(act, login);
		signIn("player", "secret");
		assertEquals(List.of("login 0 success player", "login 1 用户名和密码不能为空 null"), events.subList(1, 3));
		assertTrue(events.get(3), events.get(3).matches("login -1 .+ null"));
	}

	@Test
	public void duokuPurchaseOpensThePayCenterForAServerOrder() throws Exception {
		start("duoku");
		// Before any login the order request has no token, so the server's code 3 refusal reaches
		// the dialog listener. It is at index 1, after the init answer.
		proxy.purchase(act, "gems", 1999, 10, "cp-1", dialog);
		ExampleGame.waitFor(() -> events.size() == 2);
		assertEquals("dialog 3 用户未登录", events.get(1));
		proxy.doLogin(act, login);
		// On duoku, signIn runs the started login screen, so these form values are never read.
		signIn(null, null);
		proxy.purchase(act, "gems", 1999, 10, "cp-1", dialog);
		Intent pay = ExampleGame.started(act);
		Bundle extras = pay.getExtras();
		String orderId = extras.getString("cp_order_id");
		// An amount of 1999 arrives as "19" and the ratio 10 as "10". The description ends in
		// 4001, the appid that the manifest gives.
		assertEquals("19", extras.getString("cp_amount"));
		assertEquals("10", extras.getString("cp_exchange_ratio"));
		assertEquals(orderId + "___4001", extras.getString("cp_pay_desc"));
		assertEquals("元宝", extras.getString("cp_gamebi_name"));
		// The pay-center screen answers unpaid, which gives only the first dialog close. The
		// direct state 0 answer then gives the purchase event with the same order id, followed by
		// a second close.
		Robolectric.buildActivity(DKPaycenterActivity.class, pay).setup();
		DkPlatform.activityCallBack.onResponse("{\"state_code\":0,\"message\":\"paid\"}");
		assertEquals(List.of("dialog 0 duoku purchase close", "purchase 0 " + orderId, "dialog 0 duoku purchase close"),
				events.subList(3, 6));
	}

	@Test
	public void danjiPurchasePaysWithUnicomCode005() throws Exception {
		start("danji");
		proxy.purchase(act, "gems", 600, 10, "cp-1", dialog);
		// The Utils billing call answers with flags 2 and 0 and the message unpaid, and the
		// channel logs that answer under pay code 005.
		assertTrue(logged("danji", "pay.PayResult:005|2|0|unpaid"));
	}

	@Test
	public void reLoginLogsOutThenLogsInAgain() throws Exception {
		for (String channel : new String[] {"duoku", "danji"}) {
			events.clear();
			loggedIn(channel);
			proxy.reLogin(act, login);
			// Index 2 comes right after the init and login answers.
			assertEquals("logout success", events.get(2));
			if (channel.equals("duoku")) {
				assertNull(DkPlatform.userId);
			} else {
				// On danji, re-login also clears Beldelin's own user, so the order is refused with
				// code 3. The entry is removed so that the new login lands at index 3, as it does
				// on duoku.
				Beldelin.getOrder(channel, (code, message, result) -> events.add("order " + code));
				ExampleGame.waitFor(() -> events.size() == 4);
				assertEquals("order 3", events.remove(3));
			}
			signIn("player", "secret");
			assertTrue(events.get(3), events.get(3).startsWith("login 0 success"));
		}
	}

	@Test
	public void exitAnswersNoDialogAfterTheDuokuLogout() throws Exception {
		start("danji");
		// danji answers at once, so its entry lands at index 1. The duoku start then adds init and
		// login at indexes 2 and 3.
		proxy.exit(act, () -> events.add("no dialog"));
		loggedIn("duoku");
		// The lambda reads DkPlatform.userId when it is called. A null there shows that duoku's
		// exit logged the platform user out before answering.
		proxy.exit(act, () -> events.add("no dialog, Duoku user " + DkPlatform.userId));
		assertEquals("no dialog", events.get(1));
		assertEquals("no dialog, Duoku user null", events.get(4));
	}

	@Test
	public void lifecycleReachesTheChannel() throws Exception {
		for (String channel : new String[] {"danji", "duoku"}) {
			start(channel);
			proxy.onCreate(act);
			proxy.onResume(act);
			proxy.onPause(act);
			proxy.onStop(act);
			proxy.onRestart(act);
			proxy.onActivityResult(act, 1, 2, null);
			proxy.onDestroy(act);
			for (String step : new String[] {"onCreate", "onResume", "onPause", "onStop", "onRestart", "onDestroy",
					"onActivityResult: requestCode=1,resultCode=2,data=null"}) {
				assertTrue(channel + " " + step, logged(channel, step));
			}
		}
		// Null settings after the loop show that the duoku onDestroy reached DkPlatform.destroy.
		assertNull(DkPlatform.settings);
	}

	@Test
	public void danjiApplicationStartReadsTheImsiLoadsMegjbAndInitsUnicom() {
		Application app = RuntimeEnvironment.getApplication();
		// The subscriber id set here must appear in the channel's log, and the billing Utils must
		// keep this application as its context.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460011234567890");
		new BeldelinProxyStubImpl4danji().ApplicationOnCreate(app);
		assertTrue(logged("danji", "imsi:460011234567890"));
		assertTrue(logged("danji", "[unipay] Do application init"));
		assertSame(app, Utils.getInstances().context);
	}
}
