/* Stand-in for the analytics service's logger: nothing is logged over a network, so a level changes nothing. */
package com.google.android.gms.analytics;

public class Logger {
	public static class LogLevel {
		public static final int VERBOSE = 0;
	}

	public void setLogLevel(int level) {
	}
}
