/*
 * Robolectric tests for the full-screen renderer activity, checking which renderer calls each
 * lifecycle step, surface callback, touch and key produces. Those calls are read from the log tag
 * Renderer, with booleans as 0 or 1 and references as object or null. renderer() drains that log,
 * so each assertion sees only the calls made since the previous drain. open() builds the activity
 * and keeps the id it passed to registerID, so later assertions can require that same id.
 */
package com.valvitec.citylights.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
	/**
	 * Rebuilt before each test by open(); id holds the value the activity registered with the
	 * renderer.
	 */
	private ActivityController<TestActivity> controller;
	private TestActivity activity;
	private int id;

	/** What reached the renderer stand-in since the last call. */
	static List<String> renderer() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Renderer")) calls.add(item.msg);
		// Clearing makes each call return only new entries, which the exact-list assertions rely
		// on; it also drops entries under every other tag.
		ShadowLog.clear();
		return calls;
	}

	@Before
	public void open() {
		controller = Robolectric.buildActivity(TestActivity.class).setup();
		activity = controller.get();
		// Setup logs more than registration, so the first registerID(...) entry is used; its
		// context and asset manager must both be non-null.
		String registered = renderer().stream().filter(c -> c.startsWith("registerID(")).findFirst().get();
		assertTrue(registered, registered.endsWith(", object, object)"));
		// The id is the text between "registerID(" and the first comma, e.g. "registerID(7,
		// object, object)" gives 7.
		id = Integer.parseInt(registered.substring("registerID(".length(), registered.indexOf(',')));
	}

	private View surfaceView() {
		// The activity's content view is its SurfaceView, found as the first child of
		// android.R.id.content.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private void touch(int action, float x) {
		// Builds an event at (x, 20) with zero times and no meta state; only action and x vary
		// between calls.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 20, 0));
	}

	private void key(int keyCode) {
		View window = activity.getWindow().getDecorView();
		// Sent through the decor view as a down and then an up, the way a real key press arrives.
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	@Test
	public void opensFullScreenSurfaceWithoutTitle() {
		Window window = activity.getWindow();
		int flags = window.getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue(surfaceView() instanceof SurfaceView);
	}

	@Test
	public void surfaceReachesRendererUnderTheActivityID() {
		SurfaceView view = (SurfaceView) surfaceView();
		final Surface surface = new Surface();
		// A holder whose getSurface returns a real Surface, so setSurface receives an object
		// rather than null.
		SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Surface getSurface() {
				return surface;
			}
		};
		// Drives each registered callback through create, a change to 640x480, and destroy. Create
		// and change each pass the surface, change also sends the size, and destroy passes null.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 640, 480);
			callback.surfaceDestroyed(holder);
		}
		assertEquals(List.of("setSurface(" + id + ", object)", "setSurface(" + id + ", object)",
				"setSurfaceSize(" + id + ", 640, 480)", "setSurface(" + id + ", null)"), renderer());
	}

	@Test
	public void lifecycleAndSavedGraphicsSettingsReachRenderer() {
		controller.pause();
		// Pausing reports test activity and debug as off, then setPaused with the registered id.
		assertEquals(List.of("setTestActivity(0)", "setDebug(0)", "setPaused(" + id + ")"), renderer());
		// Saved while paused, so that on resume setPreferencesGraphics sends scroll off and night
		// mode on as 0 and 1 in (0, 0, 100, 1, 30).
		activity.getSharedPreferences(SettingsActivity.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean("scroll_with_homescreen", false).putBoolean("night_mode", true).commit();
		controller.resume();
		assertEquals(List.of("setPreferencesGraphics(0, 0, 100, 1, 30)", "setDebug(0)",
				"setTestActivity(1)", "setUnpaused(" + id + ")"), renderer());
		controller.pause().stop().destroy();
		assertTrue(renderer().contains("unregisterID(" + id + ")"));
	}

	@Test
	public void tapTogglesZoomAndRecentres() {
		// A tap is a down and an up with little movement. The first tap turns debug on; the
		// second, moved only 2 pixels, turns it off. Each tap sends the centred x offset 0.5
		// before reporting the touch position.
		touch(MotionEvent.ACTION_DOWN, 100);
		touch(MotionEvent.ACTION_UP, 100);
		touch(MotionEvent.ACTION_DOWN, 100);
		touch(MotionEvent.ACTION_UP, 102);
		assertEquals(List.of("setDebug(1)", "onOffsetsChanged(0.5, 0, 0.5, 0, 0, 0)", "onTouchUp(100, 20)",
				"setDebug(0)", "onOffsetsChanged(0.5, 0, 0.5, 0, 0, 0)", "onTouchUp(102, 20)"), renderer());
	}

	@Test
	public void dragScrollsTheOtherWayClampedAndDoesNotZoom() {
		// Each move reports the current offset, including a move with no change. Dragging right by
		// 100 pixels moves the offset from 0.5 to 0.425, the opposite direction. Further right it
		// stops at 0, and left past the other edge it stops at 1. An up after movement sends no
		// setDebug call.
		touch(MotionEvent.ACTION_DOWN, 100);
		touch(MotionEvent.ACTION_MOVE, 100);
		touch(MotionEvent.ACTION_MOVE, 200);
		touch(MotionEvent.ACTION_MOVE, 1200);
		touch(MotionEvent.ACTION_UP, 1200);
		touch(MotionEvent.ACTION_DOWN, 1200);
		touch(MotionEvent.ACTION_MOVE, 1200);
		touch(MotionEvent.ACTION_MOVE, -200);
		assertEquals(List.of("onOffsetsChanged(0.5, 0, 0.5, 0, 0, 0)", "onOffsetsChanged(0.425, 0, 0.5, 0, 0, 0)",
				"onOffsetsChanged(0, 0, 0.5, 0, 0, 0)", "onTouchUp(1200, 20)",
				"onOffsetsChanged(0, 0, 0.5, 0, 0, 0)", "onOffsetsChanged(1, 0, 0.5, 0, 0, 0)"), renderer());
	}

	@Test
	public void keysReachRenderer() {
		// The volume-up press must be consumed. Volume up and down reach the renderer as debugUp
		// and debugDown; back and menu are also passed on, and back must not finish the activity.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		key(KeyEvent.KEYCODE_BACK);
		key(KeyEvent.KEYCODE_MENU);
		assertEquals(List.of("debugUp()", "debugDown()", "onBackPressed()", "onCreateOptionsMenu()"), renderer());
		assertFalse(activity.isFinishing());
	}
}
