/*
 * Tests the calls between the activity and its page: the back button, ending the app, hiding the
 * splash, pause and resume, and touches. PageCalls records every URL the WebView loads and throws
 * if loadUrl runs off the main looper. A call made from another thread therefore has to post its
 * page work, which onAnotherThread runs by idling the looper after the thread ends. Each test
 * starts the app first and ends it afterwards.
 */
package com.fenvetia.symbiotic.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.fenvetia.footballtricks.App;
import com.fenvetia.footballtricks.MainActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The jobs between the app and its page.
 */
@RunWith( RobolectricTestRunner.class )
@Config( shadows = App.PageCalls.class )
public class PageTest
{
	MainActivity activity;

	@Before
	public void start()
	{
		activity = App.start().get();
	}

	@After
	public void end()
	{
		App.end();
	}

	/**
	 * Idles first so that the finish work posted by the exit runs before the state is checked.
	 */
	void assertEnded()
	{
		App.idle();
		assertTrue( activity.isFinishing() );
		assertNull( Symbiotic.Screen );
		assertNull( Symbiotic.JSEngine );
		assertNull( Symbiotic.Banner );
	}

	@Test
	public void backShowsTheExitDialogInThePageLanguageAndYesExits()
	{
		// German has no strings of its own, so it gets the English title and message.
		String[][] cases = { { "en", "Exit", "Are you sure?" }, { "ru", "Выход", "Вы уверены?" },
				{ "uk", "Вихід", "Ви впевнені?" }, { "de", "Exit", "Are you sure?" } };
		for ( String[] c : cases )
		{
			Symbiotic.Screen.SetLanguage( c[ 0 ] );
			activity.onBackPressed();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals( c[ 1 ], shadowOf( dialog ).getTitle().toString() );
			assertEquals( c[ 2 ], shadowOf( dialog ).getMessage().toString() );
			// Dismissed so that each language opens a fresh dialog.
			dialog.dismiss();
		}
		// Pressing Yes on the last dialog shown, the German one, ends the app.
		ShadowAlertDialog.getLatestAlertDialog().getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
		assertEnded();
	}

	@Test
	public void backGoesToThePageOnceItTakesTheButton()
	{
		// With the default turned off, back opens no dialog and calls the page's
		// OnBackButtonClick.
		Symbiotic.Input.SetDefaultBackButtonBehaviour( false );
		activity.onBackPressed();
		assertNull( ShadowAlertDialog.getLatestAlertDialog() );
		assertEquals( "javascript:OnBackButtonClick();", App.lastUrl() );
	}

	/**
	 * A call as the page's or the GL thread makes it, then what it posted to the UI thread.
	 */
	static void onAnotherThread( Runnable call )
	{
		Thread thread = new Thread( call );
		thread.start();
		try
		{
			// Joining makes sure the call has finished before idle runs what it posted; otherwise
			// idle could run too early and the asserts would see old state.
			thread.join();
		}
		catch ( InterruptedException e )
		{
			throw new IllegalStateException( e );
		}
		App.idle();
	}

	@Test
	public void exitApplicationFromThePageEndsTheApp()
	{
		onAnotherThread( () -> Symbiotic.Input.ExitApplication() );
		assertEnded();
	}

	@Test
	public void hideSplashScreenRunsTheEngineAndFadesTheSplashOut()
	{
		View splash = Symbiotic.splashScreen;
		assertFalse( Symbiotic.isRunning() );
		Symbiotic.Screen.HideSplashScreen();
		App.idle();
		assertTrue( Symbiotic.isRunning() );
		// calls(2) takes the last two recorded URLs. These calls quote the mode value, while pause
		// and resume send it bare.
		assertEquals( Arrays.asList( "javascript:SetDrawMode('0');", "javascript:SetPhysicsDrawMode('1');" ), calls( 2 ) );
		assertEquals( "", Symbiotic.splashScreen.getText().toString() );
		// After two seconds of looper time the fade has ended and the old splash view has left its
		// parent.
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 2 ) );
		assertNull( splash.getParent() );
	}

	@Test
	public void pauseAndResumeSwitchTheDrawMode()
	{
		onAnotherThread( () -> Symbiotic.AppListener.pause() );
		assertEquals( "javascript:SetDrawMode(1);", App.lastUrl() );
		assertFalse( Symbiotic.isRunning() );
		onAnotherThread( () -> Symbiotic.AppListener.resume() );
		assertEquals( "javascript:SetDrawMode(0);", App.lastUrl() );
		assertTrue( Symbiotic.isRunning() );
	}

	/**
	 * A touch on the libGDX view, then a frame: libGDX hands it to the engine's input.
	 */
	void touch( int action, int x, int y )
	{
		View view = ( (AndroidGraphics) Gdx.graphics ).getView();
		// x and y are view pixels; the frame that follows on another thread hands the queued event
		// to the engine.
		view.dispatchTouchEvent( MotionEvent.obtain( 0, 0, action, x, y, 0 ) );
		onAnotherThread( App::frame );
	}

	@Test
	public void touchesReachThePageAndTheInputData()
	{
		touch( MotionEvent.ACTION_DOWN, 12, 34 );
		// Coordinates reach the page multiplied by ten: (12, 34) becomes (120, 340).
		assertEquals( "javascript:FirePointerEvent('" + event( 120, 340, 1 ) + "');", App.lastUrl() );
		assertEquals( event( 120, 340, 2 ), Symbiotic.Input.GetInputData() );
		touch( MotionEvent.ACTION_MOVE, 56, 78 );
		assertEquals( "javascript:FirePointerEvent('" + event( 560, 780, 2 ) + "');", App.lastUrl() );
		touch( MotionEvent.ACTION_UP, 90, 90 );
		// Lifting the finger at (90, 90) still reports the last move's position, (560, 780).
		assertEquals( "javascript:FirePointerEvent('" + event( 560, 780, 3 ) + "');", App.lastUrl() );
		assertEquals( event( 560, 780, 1 ), Symbiotic.Input.GetInputData() );
	}

	static String event( int x, int y, int last )
	{
		// Each coordinate is encoded as one char through Physics.prepare, and the last value is
		// appended as a raw char.
		return App.numbers( x, y ) + (char) last;
	}

	static List<String> calls( int count )
	{
		List<String> urls = App.PageCalls.Urls;
		// Returns a view of the live list; it throws if fewer than count URLs have been recorded.
		return urls.subList( urls.size() - count, urls.size() );
	}
}
