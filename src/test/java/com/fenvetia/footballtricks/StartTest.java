/*
 * Checks, under the Russian locale, that starting the app loads the asset page, binds six native
 * objects by name as JavaScript interfaces, pushes the banner left by its own width and shows a
 * splash that starts with the Russian loading word. It then stops the engine and starts the app
 * again, checking that the new activity takes over the same Screen and Banner layout, that one
 * texture is uploaded again and that the engine runs.
 */
package com.fenvetia.footballtricks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenvetia.device.ShadowOpenGL;
import com.fenvetia.symbiotic.core.Symbiotic;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith( RobolectricTestRunner.class )
public class StartTest
{
	/**
	 * App.end calls Exit only while an Application is still set, so it is harmless after a test
	 * that already ended the app.
	 */
	@After
	public void end()
	{
		App.end();
	}

	@Test
	@Config( qualifiers = "ru" )
	public void startLoadsThePageWithTheNativeObjectsAndKeepsTheEngineWhenRecreated()
	{
		App.start().get();

		assertEquals( "file:///android_asset/index.html", App.lastUrl() );
		ShadowWebView webView = org.robolectric.Shadows.shadowOf( Symbiotic.JSEngine );
		assertSame( Symbiotic.Storage, webView.getJavascriptInterface( "NativeStorage" ) );
		assertSame( Symbiotic.Physics, webView.getJavascriptInterface( "NativePhysics" ) );
		assertSame( Symbiotic.Sound, webView.getJavascriptInterface( "NativeSound" ) );
		assertSame( Symbiotic.Screen, webView.getJavascriptInterface( "NativeScreen" ) );
		assertSame( Symbiotic.Input, webView.getJavascriptInterface( "NativeInput" ) );
		assertSame( Symbiotic.Loader, webView.getJavascriptInterface( "NativeLoader" ) );

		RelativeLayout.LayoutParams banner = (RelativeLayout.LayoutParams) Symbiotic.Banner.getLayoutParams();
		// A left margin equal to minus the banner's width shifts it its whole width to the left.
		assertEquals( -Symbiotic.getBannerWidth(), banner.leftMargin );
		assertNotNull( Symbiotic.Banner.getParent() );

		// Index 2 depends on the order the views were added to the banner's layout.
		android.widget.TextView splash = (android.widget.TextView) ( (RelativeLayout) Symbiotic.Banner.getParent() ).getChildAt( 2 );
		// the dots after the word are animated
		assertTrue( splash.getText().toString().startsWith( "Загрузка" ) );

		// a recreated activity takes over the engine that the old one's pause stopped: its own
		// libGDX view in the same layout, the font reloaded into its GL context, drawing resumed
		App.frame();
		// Kept so the check after recreation compares identity, not just a non-null value.
		Object screen = Symbiotic.Screen;
		Symbiotic.Stop();
		// Cleared so the count below holds only uploads caused by the recreated activity.
		ShadowOpenGL.Uploads.clear();
		MainActivity recreated = App.start().get();
		App.frame();
		assertSame( screen, Symbiotic.Screen );
		assertSame( recreated, Symbiotic.Application );
		// The layout becomes the first child of the new activity's content view.
		assertSame( Symbiotic.Banner.getParent(), ( (ViewGroup) recreated.findViewById( android.R.id.content ) ).getChildAt( 0 ) );
		assertEquals( 1, ShadowOpenGL.Uploads.size() );
		assertTrue( Symbiotic.isRunning() );
	}
}
