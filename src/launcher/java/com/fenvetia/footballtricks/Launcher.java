/*
 * Runs the app under Robolectric as a JUnit test and drives twenty frames, each advancing the main
 * looper and then playing one GL frame. It then prints a report: every child of the layout that
 * holds the banner with its margins and any text, the page the WebView last loaded, which of the
 * named JavaScript objects are bound, and the draw calls and texture uploads that ShadowOpenGL
 * recorded. App.start has to run first because it wires Gdx.graphics, which App.frame draws
 * through.
 */
package com.fenvetia.footballtricks;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvetia.device.ShadowOpenGL;
import com.fenvetia.symbiotic.core.Symbiotic;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app in Robolectric, which plays the device, and prints what the screen holds and
 * what reached the GL stand-in.
 */
@RunWith( RobolectricTestRunner.class )
public class Launcher
{
	/**
	 * Names looked up on the WebView; a name with no bound object returns null and is left out of
	 * the report.
	 */
	static final String[] NATIVE_OBJECTS = { "NativeStorage", "NativePhysics", "NativeSound", "NativeScreen", "NativeInput", "NativeLoader" };

	@Test
	public void start() throws InterruptedException
	{
		App.start();
		// plays libGDX's GL thread too, a frame each time the looper runs
		int frames = 0;
		for ( ; frames < 20; frames++ )
		{
			// The real sleep gives any background threads wall-clock time, since Robolectric's
			// looper clock alone does not advance them.
			Thread.sleep( 100 );
			// Runs UI work posted up to 100 ms ahead, so runnables that the frame queued are
			// handled before the next frame.
			shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 100 ) );
			App.frame();
		}

		// Banner has to be set by now, or this line throws a NullPointerException.
		ViewGroup layout = (ViewGroup) Symbiotic.Banner.getParent();
		System.out.println( "Screen " + Symbiotic.getFullScreenWidth() + "x" + Symbiotic.getFullScreenHeight() + ":" );
		for ( int i = 0; i < layout.getChildCount(); i++ )
		{
			View view = layout.getChildAt( i );
			// Assumes each child carries margin layout params; any other kind throws
			// ClassCastException.
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			System.out.println( "  " + view.getClass().getName() + " at left " + params.leftMargin + ", top " + params.topMargin
					+ ( view instanceof TextView ? ", text \"" + ( (TextView) view ).getText() + "\"" : "" ) );
		}
		ShadowWebView webView = shadowOf( Symbiotic.JSEngine );
		System.out.println( "WebView loaded " + webView.getLastLoadedUrl() );
		for ( String name : NATIVE_OBJECTS )
			if ( webView.getJavascriptInterface( name ) != null )
				System.out.println( "  " + name + ": " + webView.getJavascriptInterface( name ).getClass().getName() );
		// frames ends at 20 because the counter is declared outside the loop.
		System.out.println( "GL thread: " + frames + " frames, " + ShadowOpenGL.Draws.size() + " draw calls" );
		for ( ShadowOpenGL.Draw draw : ShadowOpenGL.Draws )
			System.out.println( "  " + draw.count + " indices" );
		for ( ShadowOpenGL.Upload upload : ShadowOpenGL.Uploads )
			System.out.println( "  texture uploaded, " + upload.width + "x" + upload.height );
		// Closes the app so no engine state outlives the run.
		Symbiotic.Exit();
	}
}
