/*
 * Runs the SDK's own account and order calls. The login form and a channel's third-party sign-in
 * both go through signIn, which wraps the game's listener, and then through post, which sends the
 * fields as JSON and answers with {code, message, data}. The static user holds the account from
 * the last successful sign-in. getOrder sends that user's token together with the cpOrderId that
 * prepareSingleChannelPurchase stored last, and logout clears the user. BeldelinProxy.init must
 * have run first, because post reads the server address from the meta-data that init loads.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's own account and order calls to the Beldelin server (Beldelin.server in the manifest),
 * and the listener types. Server calls run off the UI thread and answer on it.
 */
public class Beldelin {

	public static final boolean DEBUG_MODE = false;

	/**
	 * Only a code 0 sign-in answer sets this, and logout clears it; a failed sign-in leaves the
	 * previous user in place.
	 */
	private static BeldelinEntity user;
	/**
	 * The last value given to prepareSingleChannelPurchase; getOrder sends it as it is, which is
	 * null if nothing was prepared.
	 */
	private static String cpOrderId;

	public interface LoginListener {
		void onComplete(int code, String message, BeldelinEntity result);
	}

	public interface RegistListener extends LoginListener {
	}

	public interface ExitCallback {
		void onNodialog();
	}

	public interface initCallback {
		void onComplete(int code, String message);
	}

	public interface PurchaseDialogListener {
		void onComplete(int code, String message);
	}

	public interface GetOrderListener {
		void onComplete(int code, String message, BeldelinDataEntity result);
	}

	public interface LogoutListener {
		void onLogout(String message);
	}

	public interface PurchaseListener {
		void onComplete(int code, String message);
	}

	/** Asks for a user name and a password and signs in with them on the server. */
	public static void appLogin(Activity act, final LoginListener listener) {
		// The fields are read only when the login button is clicked. The dialog has no other
		// button, so closing it any other way never calls the listener.
		final EditText name = new EditText(act);
		name.setHint("用户名");
		final EditText password = new EditText(act);
		password.setHint("密码");
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		LinearLayout form = new LinearLayout(act);
		form.setOrientation(LinearLayout.VERTICAL);
		// The order matters: ExampleGame.signIn takes the name as the form's first child and the
		// password as its second.
		form.addView(name);
		form.addView(password);
		new AlertDialog.Builder(act).setTitle("登录").setView(form)
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Empty fields are still sent and the server decides; its refusal reaches
						// the listener with a non-zero code and a null user.
						signIn("login", listener, "user", name.getText().toString(), "password",
								password.getText().toString());
					}
				}).show();
	}

	public static void thirdPartyLogin(Activity act, String params, String channel, boolean debug,
			RegistListener listener) {
		signIn("thirdPartyLogin", listener, "channel", channel, "params", params, "debug", debug);
	}

	public static void logout(Activity act) {
		user = null;
	}

	public static void prepareSingleChannelPurchase(Activity act, String cpOrderId,
			PurchaseDialogListener listener) {
		Beldelin.cpOrderId = cpOrderId;
	}

	/** Asks the server for a new order for the signed-in user and the prepared cpOrderId. */
	public static void getOrder(String channel, GetOrderListener listener) {
		// With no signed-in user the token is null, and the test server then refuses with code 3.
		// On success the data holds the new order as JSON text.
		post("order", listener, "token", user == null ? null : user.token, "cp_order_id", cpOrderId,
				"channel", channel);
	}

	/**
	 * A code 0 answer first becomes the stored user. If its data lacks user_id or token, the
	 * JSONException turns the answer into code -1 with the exception's message, and the listener
	 * gets a null user.
	 */
	private static void signIn(String path, final LoginListener listener, Object... fields) {
		post(path, new GetOrderListener() {
			@Override
			public void onComplete(int code, String message, BeldelinDataEntity result) {
				if (code == 0) {
					try {
						user = new BeldelinEntity(BeldelinUtil.parseJson(result.getData()));
					} catch (JSONException e) {
						code = -1;
						message = e.getMessage();
					}
				}
				listener.onComplete(code, message, code == 0 ? user : null);
			}
		}, fields);
	}

	/** Posts the fields (name, value, ...) as JSON; the server answers {code, message, data}. */
	private static void post(final String path, final GetOrderListener listener, final Object... fields) {
		// This is read on the calling thread at each call, so a changed Beldelin.server applies
		// from the next call on. Before BeldelinProxy.init the meta-data is null and this line
		// throws here, outside the worker's catch.
		final String server = BeldelinProxy.getInstance().getMetaData().getString("Beldelin.server");
		final Handler ui = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code;
				String message;
				String data = null;
				try {
					JSONObject body = new JSONObject();
					// Fields alternate name and value: ("token", t, "channel", "danji") gives
					// {"token":t,"channel":"danji"}.
					for (int i = 0; i < fields.length; i += 2) {
						body.put((String) fields[i], fields[i + 1]);
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(server + path).openConnection();
					conn.setDoOutput(true);
					OutputStream out = conn.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
					JSONObject answer = BeldelinUtil.parseJson(
							new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
					code = answer.getInt("code");
					message = answer.getString("message");
					// Refusals carry no data, so for them result stays null.
					data = answer.optString("data", null);
				} catch (Exception e) {
					// Any failure becomes code -1 with the prefixed message: a bad address, a
					// refused connection, or an answer that is not JSON or has no code or message.
					code = -1;
					message = "网络错误:" + e.getMessage();
				}
				final int answerCode = code;
				final String answerMessage = message;
				final BeldelinDataEntity result = data == null ? null : new BeldelinDataEntity(data);
				// Both paths set a code, so the listener runs exactly once per call, and always on
				// the main looper.
				ui.post(new Runnable() {
					@Override
					public void run() {
						listener.onComplete(answerCode, answerMessage, result);
					}
				});
			}
		}).start();
	}
}
