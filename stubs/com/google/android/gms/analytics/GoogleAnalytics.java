/* Stand-in for the analytics service: nothing goes over a network; trackers log their hits. */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics sInstance;
	private final Logger mLogger = new Logger();

	/**
	 * Context is ignored here.
	 */
	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) sInstance = new GoogleAnalytics();
		return sInstance;
	}

	public Logger getLogger() {
		return mLogger;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
