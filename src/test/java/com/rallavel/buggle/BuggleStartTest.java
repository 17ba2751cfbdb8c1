/*
 * Starts BuggleActivity through its full lifecycle and drives the GL renderer by hand for one
 * surface and one frame. It then checks the order of engine calls and the hidden text-entry view.
 */
package com.rallavel.buggle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import com.telrobex.app.GameView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BuggleStartTest
{
	@Test
	public void startsTheGameAndRunsAFrame()
	{
		BuggleActivity activity = Robolectric.buildActivity(BuggleActivity.class).create().start().resume().visible().get();
		GameView view = activity.findViewById(1);
		// The renderer is read from GLSurfaceView's private field, so the test can call it without
		// a GL thread.
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 480, 800);
		renderer.onDrawFrame(null);

		List<String> calls = Engine.calls();
		int init = calls.indexOf("initActivity(com.rallavel.buggle.BuggleActivity)");
		int deviceInfo = calls.indexOf(Engine.calls("setDeviceInfo(").get(0));
		int oneTimeInit = calls.indexOf(Engine.calls("oneTimeInit(android.content.res.AssetManager, ").get(0));
		// Required order: initActivity, setDeviceInfo, oneTimeInit with the 480 by 800 surface,
		// then the first update.
		assertTrue(calls.toString(), 0 <= init && init < deviceInfo && deviceInfo < oneTimeInit && oneTimeInit < calls.indexOf("update()"));
		assertTrue(calls.get(oneTimeInit), calls.get(oneTimeInit).contains(", 480, 800, "));

		EditText editText = activity.findViewById(0);
		float thirtySp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, activity.getResources().getDisplayMetrics());
		assertEquals(thirtySp, editText.getTextSize(), 0.01);
		// The container two levels above the edit text starts invisible.
		assertEquals(View.INVISIBLE, ((View) editText.getParent().getParent()).getVisibility());
		assertEquals("Buggle", activity.getAppTitle());
	}
}
