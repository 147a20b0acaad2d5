package com.fenvetia.footballtricks;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.fenvetia.symbiotic.core.Symbiotic;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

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
		PageCalls.Urls.clear();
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

	/**
	 * Keeps every URL that the WebView loads, so a test sees each call the engine sends to the
	 * page.
	 */
	@Implements( WebView.class )
	public static class PageCalls extends ShadowWebView
	{
		public static final List<String> Urls = new ArrayList<String>();

		@Override
		@Implementation
		protected void loadUrl( String url )
		{
			Urls.add( url );
			super.loadUrl( url );
		}
	}

	public static void end()
	{
		if ( Symbiotic.Application != null )
			Symbiotic.Exit();
		idle();
	}
}
