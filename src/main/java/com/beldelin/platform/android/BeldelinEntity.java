/*
 * Reads user_id and token from parsed answer data. If either is missing it throws JSONException,
 * which signIn turns into code -1.
 */
package com.beldelin.platform.android;

import org.json.JSONException;
import org.json.JSONObject;

/** The signed-in Beldelin user, as the server answers it. */
public class BeldelinEntity {

	public final String userId;
	public final String token;

	public BeldelinEntity(JSONObject json) throws JSONException {
		userId = json.getString("user_id");
		token = json.getString("token");
	}
}
