/*
 * OpenGL ES 2 surface view that drives the native game: it forwards each frame to JniApp.update
 * and sends every touch pointer to the native touch handlers. On its first surface change in the
 * process, it measures memory, screen size and locale and passes them to setDeviceInfo and then to
 * oneTimeInit. A finger lift while the activity's edit text has focus first commits that text and
 * hides the keyboard.
 */
package com.telrobex.app;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.telrobex.JniApp;

import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

//////////////////////////////////////////////////////////////////////////

@SuppressLint("FloatMath")
public class GameView extends GLSurfaceView
{
	/**
	 * Static, so native one-time setup runs once per process even when the view is created again.
	 */
	private static boolean tacoInited = false;
	private GameActivity activity;

    //////////////////////////////////////////////////////////////////////////

	public GameView(GameActivity newActivity)
	{
		super(newActivity.getApplication());
		activity = newActivity;
		setId(1);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();

		setEGLContextClientVersion(2);
		setRenderer(new GameRenderer(this));

		if (JniApp.appPreventSleep())
		{
			this.setKeepScreenOn(true);
		}

		try
		{
			// Calling this on a platform that lacks the method throws, and the Throwable catch
			// turns that into a warning.
			this.setPreserveEGLContextOnPause(true);
		}
		catch (Throwable t)
		{
			JniApp.warn("Unable to call setPreserveEGLContextOnPause");
		}
	}

    //////////////////////////////////////////////////////////////////////////

    public void onDrawFrame(GL10 glUnused)
    {
    	JniApp.update();
    }

    //////////////////////////////////////////////////////////////////////////

    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
		// Only the first call passes its width and height to oneTimeInit; later size changes are
		// not forwarded.
		if (!tacoInited)
		{
			tacoInited = true;

			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(mi);
			// Converts bytes to whole megabytes, rounding down.
			long availMegabytes = mi.availMem / (1024 * 1024);
			JniApp.log("Available Device RAM: " + availMegabytes);

			int lowMemDevice = 0;
			// Below 100 MB gives 2, 100 to 199 MB gives 1, and anything higher gives 0; for
			// example, 150 MB gives 1.
			if (availMegabytes < 100) lowMemDevice = 2;
			else if (availMegabytes < 200) lowMemDevice = 1;

			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

			// Screen diagonal in inches from pixels per inch on each axis: 1080 by 1920 pixels at
			// 480 dpi gives 2.25 and 4.0, and sqrt(5.0625 + 16) is about 4.59.
			float screenInches = (float) (Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2.0d) + Math.pow(dm.heightPixels / dm.ydpi, 2.0d)));

			JniApp.setDeviceInfo(Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT, screenInches, lowMemDevice);

			Context context = activity.getApplication();
			String lang = Locale.getDefault().getLanguage().toLowerCase();
			String country = Locale.getDefault().getCountry();
			String countryName = Locale.getDefault().getDisplayCountry();

			JniApp.oneTimeInit(context.getAssets(), context.getFilesDir().getAbsolutePath(), width, height, lang, country, countryName);
		}

    }

    //////////////////////////////////////////////////////////////////////////

    @Override
	public void onResume()
    {
         super.onResume();
         requestFocus();

         JniApp.log("GameView.onResume");
    }

    //////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
		int actionCode = ev.getActionMasked();
		// The pointer that caused this event; pointer-down and pointer-up events report only this
		// pointer.
		int primaryId = ev.getPointerId(ev.getActionIndex());

		// Down, move, up and cancel events are reported for every pointer in the event.
		for (int p = 0; p < ev.getPointerCount(); p++)
    	{
			int id = ev.getPointerId(p);

 			switch (actionCode)
    		{
    		case MotionEvent.ACTION_DOWN:
    			JniApp.touchBegan(id, ev.getX(p), ev.getY(p));
        		break;

    		case MotionEvent.ACTION_MOVE:
        		JniApp.touchMoved(id, ev.getX(p), ev.getY(p));
        		break;

    		case MotionEvent.ACTION_UP:

    			// A touch outside the focused edit text commits its text and dismisses the keyboard

                if( activity.editText.hasFocus() )
                {
                    JniApp.log( "MotionEvent.ACTION_UP: '" + activity.editText.getText().toString() + "'" );
                    JniApp.onReplaceText(activity.editText.getText().toString());
                    JniApp.onDoneKeyPressed(false);
                    activity.hideKeyboard(false);
                }

    			JniApp.touchEnded( id, ev.getX(p), ev.getY(p) );
    			break;

    		case MotionEvent.ACTION_CANCEL:
    			JniApp.touchCancelled( id, ev.getX(p), ev.getY(p) );
    			break;

    		case MotionEvent.ACTION_POINTER_DOWN:
    			if (id == primaryId)
    			{
    				JniApp.touchBegan(id, ev.getX(p), ev.getY(p));
    			}
    			break;

    		case MotionEvent.ACTION_POINTER_UP:
    			if (id == primaryId)
    			{
    				JniApp.touchEnded(id, ev.getX(p), ev.getY(p));
    			}
    			break;
    		}
    	}

    	// Every touch is consumed, so none of them reach other handlers.
    	return true;
    }

    //////////////////////////////////////////////////////////////////////////
}
