package com.telrobex.app;

import android.opengl.GLSurfaceView;

import com.telrobex.JniApp;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL thread's renderer for GameView: hands size changes and frames to the view.
 */
public class GameRenderer implements GLSurfaceView.Renderer
{
	/**
	 * Static, so a surface created again in the same process (the GL context was lost) tells the
	 * engine to restore its GL objects.
	 */
	private static boolean surfaceCreatedBefore = false;
	private GameView view;

	public GameRenderer(GameView newView)
	{
		view = newView;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		// The first creation in a process has nothing to restore. A later one means the GL context
		// and its objects were lost.
		if (surfaceCreatedBefore)
			JniApp.restoreGlContext();
		surfaceCreatedBefore = true;
	}

	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		// Runs on the GL thread, as does onDrawFrame.
		view.onSurfaceChanged(gl, width, height);
	}

	public void onDrawFrame(GL10 gl)
	{
		view.onDrawFrame(gl);
	}
}
