package com.fenvetia.footballtricks;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvetia.symbiotic.core.Symbiotic;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app in Robolectric, which plays the device, and prints what the screen holds.
 */
@RunWith( RobolectricTestRunner.class )
public class Launcher
{
	static final String[] NATIVE_OBJECTS = { "NativeStorage", "NativePhysics", "NativeSound", "NativeScreen", "NativeInput", "NativeLoader" };

	@Test
	public void start() throws InterruptedException
	{
		App.start();
		for ( int i = 0; i < 20; i++ )
		{
			Thread.sleep( 100 );
			shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 100 ) );
		}

		ViewGroup layout = (ViewGroup) Symbiotic.Banner.getParent();
		System.out.println( "Screen " + Symbiotic.getFullScreenWidth() + "x" + Symbiotic.getFullScreenHeight() + ":" );
		for ( int i = 0; i < layout.getChildCount(); i++ )
		{
			View view = layout.getChildAt( i );
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			System.out.println( "  " + view.getClass().getName() + " at left " + params.leftMargin + ", top " + params.topMargin
					+ ( view instanceof TextView ? ", text \"" + ( (TextView) view ).getText() + "\"" : "" ) );
		}
		ShadowWebView webView = shadowOf( Symbiotic.JSEngine );
		System.out.println( "WebView loaded " + webView.getLastLoadedUrl() );
		for ( String name : NATIVE_OBJECTS )
			if ( webView.getJavascriptInterface( name ) != null )
				System.out.println( "  " + name + ": " + webView.getJavascriptInterface( name ).getClass().getName() );
		Symbiotic.Exit();
	}
}
