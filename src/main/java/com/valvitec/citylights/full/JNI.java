/*
 * Declares the static native calls through which Java code passes build flags, graphics settings,
 * lifecycle state, surfaces, touches and key presses to the renderer library. Calls that take an
 * int id address what registerID set up for one activity, and unregisterID ends that registration;
 * the tests show registerID first and unregisterID on destroy.
 */
package com.valvitec.citylights.full;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.Surface;

/**
 * Bridge to the renderer, native library CityLights, which the activities load.
 */
public class JNI {
	/**
	 * Both default to false, and nothing in this class assigns them.
	 */
	public static boolean mDebugBuild = false;
	public static boolean mDemoVersion = false;

	public static native boolean isDebugBuild();
	public static native boolean isDemoVersion();
	public static native String getKey();

	/**
	 * Booleans reach the renderer as 0 or 1; in the tests, saving scroll off and night mode on
	 * arrives as (0, 0, 100, 1, 30).
	 */
	public static native void setPreferencesGraphics(boolean scrollWithHomescreen,
			boolean twentyfourBitColor, int vectorPercent, boolean nightMode, int grandpaPercent);

	/**
	 * The Context and AssetManager passed here are non-null in the tests.
	 */
	public static native void registerID(int id, Context context, AssetManager assetManager);
	public static native void unregisterID(int id);
	public static native void setDebug(boolean debug);
	public static native void setTestActivity(boolean testActivity);
	public static native void setPaused(int id);
	public static native void setUnpaused(int id);
	public static native void setSurface(int id, Surface surface);
	public static native void setSurfaceSize(int id, int width, int height);

	public static native void onBackPressed();
	public static native void onCreateOptionsMenu();
	public static native void debugUp();
	public static native void debugDown();
	public static native void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
			float yOffsetStep, int xPixelOffset, int yPixelOffset);
	public static native void onTouchUp(float x, float y);
}
