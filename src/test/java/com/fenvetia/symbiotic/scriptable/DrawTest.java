package com.fenvetia.symbiotic.scriptable;

import static com.fenvetia.footballtricks.App.numbers;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.fenvetia.device.ShadowOpenGL;
import com.fenvetia.footballtricks.App;
import com.fenvetia.symbiotic.core.Symbiotic;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Drawing: a batch from the page, then frames of libGDX's GL thread.
 */
@RunWith( RobolectricTestRunner.class )
public class DrawTest
{
	@After
	public void end()
	{
		App.end();
	}

	/**
	 * An image record: id and type, then alpha, left, top, width, height and the source in
	 * tenths, origin in thousandths, rotation, scale in hundredths.
	 */
	static String image( int id, int type, int left, int top, int width, int height )
	{
		// Origin 500 thousandths centres the image. Scale 100 hundredths is 1.0, and alpha 100 is
		// full.
		return numbers( id ) + (char) type + numbers( 100, left * 10, top * 10, width * 10, height * 10, 0, 0, width * 10, height * 10, 500, 500, 0, 100, 100 );
	}

	/**
	 * The x, y bounds of what a draw call drew: left, top, right, bottom.
	 */
	static float[] bounds( ShadowOpenGL.Draw draw )
	{
		// Starting from the opposite extremes lets the first vertex set every bound.
		float[] b = { Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
		for ( int i = 0; i < draw.positions.length; i += 2 )
		{
			b[ 0 ] = Math.min( b[ 0 ], draw.positions[ i ] );
			b[ 1 ] = Math.min( b[ 1 ], draw.positions[ i + 1 ] );
			b[ 2 ] = Math.max( b[ 2 ], draw.positions[ i ] );
			b[ 3 ] = Math.max( b[ 3 ], draw.positions[ i + 1 ] );
		}
		return b;
	}

	@Test
	public void aBatchIsDrawnAndAnImageOnABodyMovesWithIt() throws Exception
	{
		App.start();
		Symbiotic.Screen.HideSplashScreen();
		App.idle();
		Physics physics = Symbiotic.Physics;
		// 30 px a metre; the bounds below rest on it.
		physics.CreateWorld( 30 );
		String body = "{type:'static',position:{x:2,y:1},linearDamping:0,angularDamping:0}";
		physics.CreateBody( body );
		// id 0 stands for no body, so the image goes on the second
		int id = physics.CreateBody( body );
		Symbiotic.Screen.SetRatios( 1, 1 );
		// Goes to slot 1. The frame that follows loads it on the GL thread.
		Symbiotic.Loader.LoadTextures( "textures/dot.png", "1", 1 );
		App.frame();

		String mask = Symbiotic.Loader.maskSrc;
		String batch = image( id, 3, 10, 20, 40, 20 ) + (char) 1 + image( 0, 1, 0, 0, 10, 10 ) + (char) mask.length() + mask
				+ numbers( 0 ) + (char) 2 + numbers( 100, 100, 100, 0, 0, 55 ) + (char) 2 + "AB" + (char) 1;
		// the first batch asks for the mask and the first frame fetches the font's texture; both
		// are drawn from then on
		Symbiotic.Screen.DrawBatch( batch );
		App.frame();
		Symbiotic.Screen.DrawBatch( batch );
		// Cleared after the second batch, so only the last frame's draws are counted.
		ShadowOpenGL.Draws.clear();
		App.frame();

		assertEquals( 3, ShadowOpenGL.Draws.size() );
		// at the body (2 m, 1 m at 30 px a metre) less the origin, plus the image's own left and top
		assertArrayEquals( new float[] { 50, 40, 90, 60 }, bounds( ShadowOpenGL.Draws.get( 0 ) ), 0 );
		assertArrayEquals( new float[] { 0, 0, 10, 10 }, bounds( ShadowOpenGL.Draws.get( 1 ) ), 0 );
		// two glyphs, 'A' 12 wide and high and 'B' 10 wide: the text measures 19 by 12, centred on
		// (100, 100) and 55% of its height above; 'A' advances 10 whole pixels
		ShadowOpenGL.Draw text = ShadowOpenGL.Draws.get( 2 );
		// Six indices for each glyph's quad.
		assertEquals( 12, text.count );
		// 100 − 19 / 2 = 90.5 and 100 − 0.55 × 12 = 93.4. 'B' starts after 'A''s 10 pixel advance.
		assertArrayEquals( new float[] { 90.5f, 93.4f, 90.5f + 10 + 10, 93.4f + 12 }, bounds( text ), 0.01f );

		// (3 m, 2 m) is (90, 60) px: 90 − 20 + 10 = 80 and 60 − 10 + 20 = 70.
		physics.SetCenterPosition( id, 3, 2, 0 );
		ShadowOpenGL.Draws.clear();
		App.frame();
		assertArrayEquals( new float[] { 80, 70, 120, 90 }, bounds( ShadowOpenGL.Draws.get( 0 ) ), 0 );
	}
}
