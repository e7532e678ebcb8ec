/*
 * Stores a server answer's data text unchanged; callers parse it themselves, as signIn does.
 */
package com.beldelin.platform.android;

/** A server answer's data, as JSON text. */
public class BeldelinDataEntity {

	private final String data;

	public BeldelinDataEntity(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
