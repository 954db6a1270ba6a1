/*
 * Writes debug messages to the platform log under the single tag CityLights.
 */
package com.valvitec.citylights.full;

public final class Log {
	public static final String TAG = "CityLights";

	public static void d(String message) {
		android.util.Log.d(TAG, message);
	}
}
