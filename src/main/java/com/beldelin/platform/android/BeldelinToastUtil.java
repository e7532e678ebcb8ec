/*
 * Shows short toasts and keeps at most one progress dialog open at a time, held in a static field.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

public class BeldelinToastUtil {

	private static ProgressDialog progressDialog;

	public static void showProgressDialog(Activity act, String title, String message) {
		// Dismisses any earlier dialog first, so the field never loses track of one that is still
		// showing.
		hideProgressDialog();
		progressDialog = ProgressDialog.show(act, title, message);
	}

	public static void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared here so that a second hide does nothing.
			progressDialog = null;
		}
	}

	public static void showMessage(Activity act, String message) {
		Toast.makeText(act, message, Toast.LENGTH_SHORT).show();
	}
}
