/*
 * Lazily creates one analytics tracker per TrackerName and caches it for the life of the
 * application, so every caller asking for the same name shares one Tracker.
 */
package com.valvitec.citylights.full;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class CityLightsApplication extends Application {
	public enum TrackerName {
		APP_TRACKER
	}

	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Synchronized so that two threads asking for an absent name at once cannot each create a
	 * tracker; the enum constant's name, e.g. "APP_TRACKER", is what newTracker receives.
	 */
	public synchronized Tracker getTracker(TrackerName trackerName) {
		if (!mTrackers.containsKey(trackerName)) {
			mTrackers.put(trackerName, GoogleAnalytics.getInstance(this).newTracker(trackerName.name()));
		}
		return mTrackers.get(trackerName);
	}
}
