/*
 * Tests run under Robolectric against the app's page-facing settings: Storage for prefixed saves,
 * reads and bundled JSON; Screen for language, toasts and size; and the ad banner's placement and
 * reloads. Each test reads the shared Symbiotic members between App.start and App.end. The banner
 * comes from the ad SDK stub, which hands every load to its listeners at once.
 */
package com.fenvetia.symbiotic.scriptable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.fenvetia.footballtricks.App;
import com.fenvetia.symbiotic.core.Symbiotic;
import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.ReceivedBannerInterface;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The page's storage, screen settings and ads.
 */
@RunWith( RobolectricTestRunner.class )
public class SettingsTest
{
	@Before
	public void start()
	{
		App.start();
	}

	@After
	public void end()
	{
		App.end();
	}

	@Test
	public void storageSavesAndReadsInsideItsFolder() throws IOException
	{
		Storage storage = Symbiotic.Storage;
		storage.SetStoragePrefix( "player1." );
		storage.SaveToIsolatedStorage( storage.getStoragePrefix() + "score", "42" );
		assertEquals( "42", storage.GetFromIsolatedStorage( "player1.score" ) );
		// A key never saved reads back as the four-letter text "null", not a Java null.
		assertEquals( "null", storage.GetFromIsolatedStorage( "player2.score" ) );
		try
		{
			// A name that climbs out with ".." is refused with an IOException that quotes it;
			// fail() catches the case where it is accepted.
			storage.SaveToIsolatedStorage( "../outside", "x" );
			fail();
		}
		catch ( IOException e )
		{
			assertEquals( "Invalid storage name: ../outside", e.getMessage() );
		}
		assertEquals( "{\"level\":1,\"name\":\"Juggle\"}\n", storage.LoadJson( "level.json" ) );
		// A missing asset gives an empty string, not an exception.
		assertEquals( "", storage.LoadJson( "missing.json" ) );
	}

	@Test
	@Config( qualifiers = "ru" )
	public void screenSettingsAnswerThePage()
	{
		Screen screen = Symbiotic.Screen;
		screen.SetLanguage( "UK" );
		assertEquals( "UK", screen.GetLanguage() );
		// a language without messages falls back to the device's
		screen.SetLanguage( "de" );
		assertEquals( "RU", screen.GetLanguage() );

		screen.Alert( "Goal!" );
		assertEquals( "Goal!", ShadowToast.getTextOfLatestToast() );

		DisplayMetrics display = Symbiotic.Application.getResources().getDisplayMetrics();
		assertEquals( display.widthPixels, screen.GetWidth() );
		assertEquals( display.heightPixels, screen.GetHeight() );
	}

	/**
	 * Counts onReceiveAd calls from the listener added below; it is a field because the anonymous
	 * class must change it.
	 */
	int loads;

	@Test
	public void adsShowAndLoadTheBanner()
	{
		Screen screen = Symbiotic.Screen;
		screen.ShowAds( true );
		App.idle();
		RelativeLayout.LayoutParams banner = (RelativeLayout.LayoutParams) Symbiotic.Banner.getLayoutParams();
		// Shown, the left margin centres the banner: full width minus banner width, halved, so 800
		// and 320 give 240.
		assertEquals( ( Symbiotic.getFullScreenWidth() - Symbiotic.getBannerWidth() ) / 2, banner.leftMargin );
		screen.ShowAds( false );
		App.idle();
		banner = (RelativeLayout.LayoutParams) Symbiotic.Banner.getLayoutParams();
		// Hidden, the banner is moved left by its own width, out of view.
		assertEquals( -Symbiotic.getBannerWidth(), banner.leftMargin );

		Symbiotic.Banner.addAdListener( new AdListenerInterface()
		{
			public void onReceiveAd( AdDownloaderInterface adDownloader, ReceivedBannerInterface receivedBanner )
			{
				loads++;
			}
		} );
		// The stub delivers each load at once, so the second request adding nothing shows that it
		// was skipped while a banner was displayed.
		screen.RequestNewAd();
		screen.RequestNewAd();
		assertEquals( 1, loads );
		// a minute on, a new banner is loaded though one shows
		screen.bannerPrevTime -= Screen.TARGET_BANNER_ELAPSED;
		screen.RequestNewAd();
		assertEquals( 2, loads );

		// a page call that comes once the app has ended finds no banner
		Symbiotic.Exit();
		// The test passes only if this returns without throwing.
		screen.RequestNewAd();
	}
}
