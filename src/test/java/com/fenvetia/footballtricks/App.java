package com.fenvetia.footballtricks;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.fenvetia.symbiotic.core.Symbiotic;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the host's part for the tests: starts MainActivity as Android would, and ends the app
 * so that the next test starts afresh.
 */
public class App
{
	public static final boolean X86_64 = System.getProperty( "os.arch" ).matches( "amd64|x86_64" );

	static
	{
		// libGDX 0.9.9 brings natives for x86_64 only
		GdxNativesLoader.disableNativesLoading = !X86_64;
	}

	public static ActivityController<MainActivity> start()
	{
		return Robolectric.buildActivity( MainActivity.class ).setup();
	}

	public static void idle()
	{
		shadowOf( Looper.getMainLooper() ).idle();
	}

	public static String lastUrl()
	{
		return shadowOf( Symbiotic.JSEngine ).getLastLoadedUrl();
	}

	public static void end()
	{
		if ( Symbiotic.Application != null )
			Symbiotic.Exit();
		idle();
	}
}
