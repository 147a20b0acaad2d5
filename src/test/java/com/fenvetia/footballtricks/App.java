package com.fenvetia.footballtricks;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGL20;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.fenvetia.symbiotic.core.Symbiotic;
import com.fenvetia.symbiotic.scriptable.Physics;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays the host's part for the tests: starts MainActivity as Android would, plays libGDX's GL
 * thread, and ends the app so that the next test starts afresh.
 */
public class App
{
	static
	{
		// the natives that drawing and textures reach are Robolectric shadows in stubs/device
		GdxNativesLoader.disableNativesLoading = true;
	}

	/**
	 * The GL 1.0 handle that the surface callbacks take; only glViewport is called on it.
	 */
	static final GL10 GL_10 = (GL10) Proxy.newProxyInstance( GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			( proxy, method, args ) -> null );

	/**
	 * Starts the app and gives its libGDX view a surface, as the device does: the GL stand-in
	 * takes EGL's place, and onSurfaceChanged calls create(). Pausing the activity from here on
	 * waits for a GL thread that only frame() plays, so a test does not pause it.
	 */
	public static ActivityController<MainActivity> start()
	{
		// Urls is static and shared by every test, so each start drops what earlier tests
		// recorded.
		PageCalls.Urls.clear();
		// setup() takes the activity through create, start and resume.
		ActivityController<MainActivity> controller = Robolectric.buildActivity( MainActivity.class ).setup();
		AndroidGraphics graphics = (AndroidGraphics) Gdx.graphics;
		AndroidGL20 gl = new AndroidGL20();
		try
		{
			// No EGL context exists here, so both GL fields of AndroidGraphics get the same
			// object. A missing field name throws, and start fails as an IllegalStateException.
			for ( String name : new String[] { "gl20", "gl" } )
			{
				Field field = AndroidGraphics.class.getDeclaredField( name );
				field.setAccessible( true );
				field.set( graphics, gl );
			}
		}
		catch ( ReflectiveOperationException e )
		{
			throw new IllegalStateException( e );
		}
		// Set before onSurfaceChanged, because create() reads GL through these statics.
		Gdx.gl = Gdx.gl20 = gl;
		// The surface takes the full screen size, the same size the engine reports.
		graphics.onSurfaceChanged( GL_10, Symbiotic.getFullScreenWidth(), Symbiotic.getFullScreenHeight() );
		return controller;
	}

	/**
	 * One frame of the GL thread: the posted runnables, the queued input, then render().
	 */
	public static void frame()
	{
		( (AndroidGraphics) Gdx.graphics ).onDrawFrame( GL_10 );
	}

	/**
	 * The values as the engine's payloads carry numbers, a char each.
	 */
	public static String numbers( int... values )
	{
		// One char per value, in order: n values make n chars.
		StringBuilder chars = new StringBuilder();
		for ( int value : values )
			chars.append( (char) Physics.prepare( value ) );
		return chars.toString();
	}

	public static void idle()
	{
		// Runs the tasks due now without moving the looper's clock.
		shadowOf( Looper.getMainLooper() ).idle();
	}

	public static String lastUrl()
	{
		return shadowOf( Symbiotic.JSEngine ).getLastLoadedUrl();
	}

	/**
	 * Keeps every URL that the WebView loads, so a test sees each call the engine sends to the
	 * page.
	 */
	@Implements( WebView.class )
	public static class PageCalls extends ShadowWebView
	{
		/**
		 * Static, so it keeps calls across tests until start() clears it.
		 */
		public static final List<String> Urls = new ArrayList<String>();

		@Override
		@Implementation
		protected void loadUrl( String url )
		{
			// as the WebView of an app that targets SDK 18 or later
			if ( Looper.myLooper() != Looper.getMainLooper() )
				throw new IllegalStateException( "loadUrl off the UI thread" );
			Urls.add( url );
			super.loadUrl( url );
		}
	}

	/**
	 * Exit runs only while an application is set, so a test that already ended the app can still
	 * call this. idle() then runs what Exit posted.
	 */
	public static void end()
	{
		if ( Symbiotic.Application != null )
			Symbiotic.Exit();
		idle();
	}
}
