/* Stand-in for the analytics service's logger: it keeps the level it is given. */
package com.google.android.gms.analytics;

public class Logger {
	public static class LogLevel {
		public static final int VERBOSE = 0;
	}

	private int mLogLevel;

	public void setLogLevel(int level) {
		mLogLevel = level;
	}
}
