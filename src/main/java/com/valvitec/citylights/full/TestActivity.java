/*
 * An activity that shows a full-screen SurfaceView and drives the native CityLights library
 * through static JNI calls, each keyed by a random per-instance ID. onCreate registers that ID,
 * onResume and onPause switch the native side between unpaused and paused, and onDestroy
 * unregisters it. The surface callbacks pass the Surface and its size to native code, and pass
 * null once it is destroyed. A horizontal drag moves a scroll offset clamped to 0..1, and a tap
 * toggles the debug zoom-out flag.
 */
package com.valvitec.citylights.full;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import java.util.Random;

public final class TestActivity extends Activity implements SurfaceHolder.Callback
{
	private SurfaceView mSurfaceView;

    /**
     * The native library loads when the class initializes, before any JNI call made from this
     * class.
     */
    static
    {
        System.loadLibrary("CityLights");
    }

    /**
     * Flipped by each tap and passed to JNI.setDebug, and sent again on resume.
     */
    private boolean mZoomOut = false;
    /**
     * Stays true until the current gesture has dragged past the threshold, so ACTION_UP can tell a
     * tap from a drag.
     */
    private boolean mChangeZoomOut = true;
    private float mScroll = 0.5f;
    private float mScrollCurrent = 0;
    /**
     * -1 means no X has been seen yet in this gesture, so the first MOVE gives a delta of 0.
     */
    private float mLastX = -1;
    private int mID = 0;

    @Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		JNI.mDebugBuild = JNI.isDebugBuild();
		JNI.mDemoVersion = JNI.isDemoVersion();

		final Random rand = new Random();
		// A new ID is drawn on every onCreate, so a recreated activity registers under a different
		// ID.
		mID = rand.nextInt();

		Log.d(mID + ": onCreate() TestActivity");

		JNI.registerID(mID, getApplicationContext(), getAssets());

		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		mSurfaceView = new SurfaceView(this);
		mSurfaceView.getHolder().addCallback(this);

        setContentView(mSurfaceView);
	}

    @Override
    protected void onResume()
    {
        Log.d(mID + ": onResume() TestActivity");
        super.onResume();

        SettingsActivity.setSharedPreferences(getSharedPreferences(SettingsActivity.SHARED_PREFS_NAME, MODE_PRIVATE));
        // Restores the zoom-out state left by the last tap, because onPause clears it.
        JNI.setDebug(mZoomOut);
        JNI.setTestActivity(true);
        JNI.setUnpaused(mID);
    }

    @Override
    protected void onPause()
    {
        Log.d(mID + ": onPause() TestActivity");

        JNI.setTestActivity(false);
        JNI.setDebug(false);
        JNI.setPaused(mID);

        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        Log.d(mID + ": onDestroy() TestActivity");
        JNI.unregisterID(mID);

        super.onDestroy();
    }

	public void surfaceCreated(final SurfaceHolder holder)
	{
        Log.d(mID + ": surfaceCreated() TestActivity: " + holder.getSurface());
		JNI.setSurface(mID, holder.getSurface());
	}

	public void surfaceChanged(final SurfaceHolder holder,
                               final int format,
                               final int width,
                               final int height)
	{
        Log.d(mID + ": surfaceCreated() TestActivity: " + holder.getSurface() + " " +  width + " " + height);

        // The surface is sent again when present, then its current size.
        if (holder.getSurface() != null) JNI.setSurface(mID, holder.getSurface());
		JNI.setSurfaceSize(mID, width, height);
	}

	public void surfaceDestroyed(final SurfaceHolder holder)
	{
        Log.d(mID + ": surfaceCreated() TestActivity: " + holder.getSurface());

        JNI.setSurface(mID, null);
	}

    @Override
    public void onBackPressed()
    {
        JNI.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        JNI.onCreateOptionsMenu();

        // Returning false means no menu is shown, but the event still reaches native code.
        return false;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        // Volume keys are consumed on key down so the system volume does not change; their action
        // runs on key up.
        return keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || super.onKeyDown(keyCode,event);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event)
    {
        boolean ret = true;

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) JNI.debugUp();
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) JNI.debugDown();
        else ret = super.onKeyUp(keyCode,event);

        return ret;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent e)
    {
        boolean ret = false;
        super.onTouchEvent(e);

        // getAction is compared unmasked, so multi-touch pointer actions match no case and the
        // method returns false.
        switch (e.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                ret = true;
                mChangeZoomOut = true;
                mScrollCurrent = 0.0f;
                mLastX = -1.0f;
                }break;
            case MotionEvent.ACTION_UP:
            {
                ret = true;

                // A tap toggles zoom-out and re-centres the scroll at 0.5.
                if (mChangeZoomOut)
                {
                    mZoomOut = !mZoomOut;
                    JNI.setDebug(mZoomOut);
                    mScroll = 0.5f;
                    JNI.onOffsetsChanged(mScroll,0.0f,0.5f,0.0f,0,0);
                }

                JNI.onTouchUp(e.getX(),e.getY());
                }break;
            case MotionEvent.ACTION_MOVE:
            {
                ret = true;
                // Moving from x=400 to x=300 gives deltaX=-100, which adds 0.075 to mScrollCurrent
                // (over 0.005, so it is no longer a tap) and moves mScroll from 0.5 to 0.575. The
                // threshold works out to about 7 pixels of total travel.
                final float deltaX = (mLastX==-1.0f?0.0f:(e.getX() - mLastX));
                mLastX = e.getX();
                mScrollCurrent += Math.abs(deltaX*0.00075f);
                if (mScrollCurrent>0.005f) mChangeZoomOut = false;
                mScroll -= deltaX*0.00075f;
                if (mScroll>1.0f) mScroll = 1.0f;
                if (mScroll<0.0f) mScroll = 0.0f;

                JNI.onOffsetsChanged(mScroll,0.0f,0.5f,0.0f,0,0);
                }break;
        }

        return ret;
    }
}
