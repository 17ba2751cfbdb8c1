/*
 * Drives BuggleActivity under Robolectric and checks, through the engine call log read by Engine,
 * how touches, the on-screen text field, the back key, pause and resume, a locked screen, GL
 * surface re-creation and songs reach the engine. Most tests start with Engine.startGame, so the
 * log holds only calls made after setup. touch builds multi-pointer MotionEvents, and showKeyboard
 * calls the activity from a second thread and then drains the main looper. Many steps idle the
 * main looper before asserting, so that work posted to it has run.
 */
package com.rallavel.buggle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.telrobex.app.GameActivity;
import com.telrobex.app.GameView;
import com.telrobex.audio.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class PlayerInputTest
{
	/**
	 * Makes one pointer per (x, y) pair, with ids 0, 1, ... in order: {10, 20, 30, 40} gives id 0
	 * at (10, 20) and id 1 at (30, 40). An odd trailing value is dropped by the integer division.
	 */
	private static MotionEvent touch(int action, float... xy)
	{
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; ++i)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now; the remaining arguments are metaState 0,
		// buttonState 0, x and y precision 1, deviceId 0, edgeFlags 0, source 0 and flags 0.
		return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Calls showKeyboard from another thread, as the engine does, and runs what it posted. */
	private static boolean showKeyboard(final GameActivity activity, final String text, final int max, final boolean newLines) throws InterruptedException
	{
		// Carries the result out of the second thread; join orders the read after the set.
		final AtomicBoolean shown = new AtomicBoolean();
		Thread engine = new Thread(new Runnable()
		{
			public void run()
			{
				// newLines is passed as both the third and the fifth argument, and the fourth is
				// always false.
				shown.set(activity.showKeyboard(text, max, newLines, false, newLines));
			}
		});
		engine.start();
		// Joining before idling ensures anything showKeyboard posted is already queued when idle
		// runs it.
		engine.join();
		shadowOf(Looper.getMainLooper()).idle();
		return shown.get();
	}

	private static boolean scrolls(ScrollView scrollView)
	{
		// A down at (1, 1); the tests treat true as the text panel taking touches and false as it
		// letting them pass.
		return scrollView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
	}

	@Test
	public void touchesReachTheEngineWithPointerIds()
	{
		// In these tests view id 1 is the GameView and id 0 the EditText.
		GameView view = Engine.startGame().get().findViewById(1);
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
		// Pointer index 1 shifted into the action marks the second finger going down, and only it
		// is reported: touchBegan(1, 30, 40). The move that follows reports both pointers.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 30, 40));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 11, 21, 31, 41));
		// After pointer 1 is lifted the last finger's up carries just id 0, and a cancel reports
		// pointer 0.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 12, 22));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 5, 6));
		assertEquals(Arrays.asList("touchBegan(0, 10, 20)", "touchBegan(1, 30, 40)", "touchMoved(0, 11, 21)", "touchMoved(1, 31, 41)",
				"touchEnded(1, 31, 41)", "touchEnded(0, 12, 22)", "touchCancelled(0, 5, 6)"), Engine.calls("touch"));
	}

	@Test
	public void singleLineTextIsSentAsTypedAndDoneHidesIt() throws InterruptedException
	{
		BuggleActivity activity = Engine.startGame().get();
		EditText editText = activity.findViewById(0);
		ScrollView scrollView = (ScrollView) editText.getParent();
		ViewGroup textGroup = (ViewGroup) scrollView.getParent();
		// The done button is the second child of the group that holds the scroll view.
		Button done = (Button) textGroup.getChildAt(1);
		assertFalse(scrolls(scrollView));

		// A max of 5 cuts "hello world" to "hello" with the cursor at 5. A second request while
		// the field is up returns false and leaves the text as it was.
		assertTrue(showKeyboard(activity, "hello world", 5, false));
		assertFalse(showKeyboard(activity, "again", 0, false));
		assertEquals(View.VISIBLE, textGroup.getVisibility());
		assertEquals("hello", editText.getText().toString());
		assertEquals(5, editText.getSelectionStart());
		assertEquals("buttonDone", done.getText().toString());
		assertTrue(scrolls(scrollView));

		// Each edit sends the whole new text, so replacing "hello" with "hi" logs
		// onReplaceText("hi").
		editText.getText().replace(0, 5, "hi");
		assertEquals("onReplaceText(\"hi\")", Engine.last());
		// The click's effects are checked after idling: onDoneKeyPressed(true), the panel hidden,
		// the text cleared, and hideKeyboard on the already hidden field returning false.
		done.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("onDoneKeyPressed(true)", Engine.last());
		assertEquals(View.INVISIBLE, textGroup.getVisibility());
		assertEquals("", editText.getText().toString());
		assertFalse(scrolls(scrollView));
		assertFalse(activity.hideKeyboard());
	}

	@Test
	public void multiLineEditingKeysAndEndings() throws InterruptedException
	{
		BuggleActivity activity = Engine.startGame().get();
		EditText editText = activity.findViewById(0);
		View textGroup = (View) editText.getParent().getParent();
		showKeyboard(activity, "abcd", 0, true);
		assertEquals("mailSend", ((Button) ((ViewGroup) textGroup).getChildAt(1)).getText().toString());

		// With "abcd" and b..c selected, Enter replaces the selection: "a\nd". At the end, Enter
		// adds a newline and the cursor goes to 4; one DEL removes it, a second removes "d", and
		// DEL over 0..2 empties the field.
		editText.setSelection(1, 3);
		editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("a\nd", editText.getText().toString());
		editText.setSelection(3);
		editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(4, editText.getSelectionStart());
		editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		assertEquals("a\nd", editText.getText().toString());
		editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		assertEquals("a\n", editText.getText().toString());
		editText.setSelection(0, 2);
		editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		assertEquals("", editText.getText().toString());
		// Multi-line edits send no onReplaceText while typing.
		assertTrue(Engine.calls("onReplaceText").isEmpty());

		editText.setText("x\ny");
		Engine.clear();
		editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		shadowOf(Looper.getMainLooper()).idle();
		// For multi-line text, done is reported before the text, the reverse of the touch case
		// below.
		assertEquals(Arrays.asList("onDoneKeyPressed(true)", "onReplaceText(\"x\ny\")"), Engine.calls());
		assertEquals(View.INVISIBLE, textGroup.getVisibility());

		showKeyboard(activity, "back", 0, true);
		Engine.clear();
		// Back before the IME sends onDoneKeyPressed(false) and keeps the text; clearKeyboardText
		// empties it only after the looper runs.
		editText.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("onDoneKeyPressed(false)"), Engine.calls());
		assertEquals(View.INVISIBLE, textGroup.getVisibility());
		assertEquals("back", editText.getText().toString());
		activity.clearKeyboardText();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", editText.getText().toString());
	}

	@Test
	public void aTouchReleasedWhileTypingCommitsTheTextFirst() throws InterruptedException
	{
		BuggleActivity activity = Engine.startGame().get();
		showKeyboard(activity, "name", 0, false);
		Engine.clear();
		activity.findViewById(1).dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 3, 4));
		shadowOf(Looper.getMainLooper()).idle();
		// Releasing a touch on the game view while typing sends the text first, then done with
		// false, then the touch itself.
		assertEquals(Arrays.asList("onReplaceText(\"name\")", "onDoneKeyPressed(false)", "touchEnded(0, 3, 4)"), Engine.calls());
		assertEquals(View.INVISIBLE, ((View) activity.findViewById(0).getParent().getParent()).getVisibility());
	}

	@Test
	public void backKeyTellsTheEngineAndBackClosesAnInterstitialFirst()
	{
		BuggleActivity activity = Engine.startGame().get();
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// A back key-up is passed to the engine as onBackButtonPressed().
		assertEquals("onBackButtonPressed()", Engine.last());

		activity.showChartboostInterstitial();
		// With an interstitial shown, the first back does not finish the activity and the second
		// one does.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pauseAndResumeTellTheEngineOnceAndRebuildTheViews()
	{
		ActivityController<BuggleActivity> controller = Engine.startGame();
		View oldView = controller.get().findViewById(1);
		controller.pause();
		// Pause sends onAppSleep exactly once.
		assertEquals(Arrays.asList("onAppSleep()"), Engine.calls("onApp"));

		controller.resume();
		// Resume sends onAppResume and onDoneKeyPressed(false), and puts a new GameView under id
		// 1.
		assertEquals(Arrays.asList("onAppSleep()", "onAppResume()"), Engine.calls("onApp"));
		assertEquals(Arrays.asList("onDoneKeyPressed(false)"), Engine.calls("onDone"));
		assertTrue(oldView != controller.get().findViewById(1));

		controller.get().keepScreenAwake(false);
		// Reads the view by id again, since resume replaced it.
		assertFalse(controller.get().findViewById(1).getKeepScreenOn());
	}

	@Test
	public void resumedBehindALockedScreenWaitsForTheUser()
	{
		ActivityController<BuggleActivity> controller = Engine.startGame();
		controller.pause();
		// The keyguard is set to restricted input between pause and resume, so resume sends no
		// onAppResume until the user-present broadcast is delivered.
		shadowOf((KeyguardManager) controller.get().getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		controller.resume();
		assertTrue(Engine.calls("onAppResume").isEmpty());

		controller.get().getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("onAppResume()"), Engine.calls("onAppResume"));
	}

	@Test
	public void aSurfaceCreatedAgainRestoresTheGlContext()
	{
		GameView view = Engine.startGame().get().findViewById(1);
		// The renderer is read by reflection; the first onSurfaceCreated stands for first
		// creation, and after clearing the log, the second must log only restoreGlContext().
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
		renderer.onSurfaceCreated(null, null);
		Engine.clear();
		renderer.onSurfaceCreated(null, null);
		assertEquals(Arrays.asList("restoreGlContext()"), Engine.calls());
	}

	@Test
	public void songsPlayReplaceStopAndFollowTheApp()
	{
		// Registers each path with a 60000 ms duration and no preparation delay;
		// "music/missing.ogg" is left unregistered, and its song is not reported as playing.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/theme.ogg"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/boss.ogg"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ActivityController<BuggleActivity> controller = Engine.startGame();
		BuggleActivity activity = controller.get();
		// Songs sit in a static map keyed by channel as text, so channel 1 is "1".
		Map<String, Song> songs = ReflectionHelpers.getStaticField(GameActivity.class, "songMap");

		activity.playNewSong(1, "/sdcard/theme.ogg", 0.5f, true, false);
		Song theme = songs.get("1");
		assertTrue(activity.isSongPlaying(1));
		activity.setSongVolume(1, 0.25f);
		// The volume set through the activity shows as the player's left volume, 0.25.
		assertEquals(0.25f, shadowOf((android.media.MediaPlayer) ReflectionHelpers.getField(theme, "player")).getLeftVolume(), 0);

		// Pause stops the song and resume starts it again.
		controller.pause();
		assertFalse(activity.isSongPlaying(1));
		controller.resume();
		assertTrue(activity.isSongPlaying(1));

		activity.playNewSong(1, "/sdcard/boss.ogg", 1f, false, false);
		// Playing a new song on channel 1 stops the Song object that was there before.
		assertFalse(theme.isPlaying());
		assertTrue(activity.isSongPlaying(1));
		activity.stopSong(1);
		assertFalse(activity.isSongPlaying(1));

		activity.playNewSong(2, "music/missing.ogg", 1f, false, false);
		assertFalse(activity.isSongPlaying(2));
	}
}
