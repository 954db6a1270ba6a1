/* Stand-in for the in-app billing helper's result of an operation. */
package com.example.android.trivialdrivesample.util;

public class IabResult {
	private final boolean mSuccess;
	private final String mMessage;

	/**
	 * Real one takes response codes.
	 */
	IabResult(boolean success, String message) {
		mSuccess = success;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mSuccess;
	}

	public boolean isFailure() {
		return !mSuccess;
	}

	public String getMessage() {
		return mMessage;
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage;
	}
}
