/*
 * Builds a SpriteFont from the bundled metrics XML at size 30, as the app does. It checks measured
 * text sizes against that file's glyphs, and checks that building the font queues its image with
 * the loader.
 */
package com.fenvetia.symbiotic.scriptable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.fenvetia.footballtricks.App;
import com.fenvetia.symbiotic.core.Symbiotic;
import com.fenvetia.symbiotic.core.Utils;
import com.fenvetia.symbiotic.datatypes.SpriteFont;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class SpriteFontTest
{
	@After
	public void end()
	{
		App.end();
	}

	@Test
	public void theShippedFontMeasuresTextAndQueuesItsImage()
	{
		App.start();
		// as MainAppListener.create builds it
		SpriteFont font = new SpriteFont( Utils.getStringDataFromAsset( "fonts/Metrics.xml" ), 30 );

		// fonts/Metrics.xml: 'A' is 12 wide and 12 high, 'B' 10 wide; each advances 90% of its width
		assertEquals( new Vector2( (int) ( (int) ( 12 * 0.9f ) + 10 * 0.9f ), 12 ), font.measureString( "AB" ) );
		// A newline starts a new line. The width is the widest line, here 'A' alone at (int)(12 *
		// 0.9) = 10, and each line adds 12 to the height, giving 24.
		assertEquals( new Vector2( (int) ( 12 * 0.9f ), 24 ), font.measureString( "A\nB" ) );
		// Constructing the font adds its image to Symbiotic.Loader.Pending.
		assertTrue( Symbiotic.Loader.Pending.contains( "fonts/Metrics.png" ) );
	}
}
