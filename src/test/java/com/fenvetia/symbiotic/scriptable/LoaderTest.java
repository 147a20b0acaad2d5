package com.fenvetia.symbiotic.scriptable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.badlogic.gdx.graphics.Texture;
import com.fenvetia.device.ShadowOpenGL;
import com.fenvetia.footballtricks.App;
import com.fenvetia.symbiotic.core.Symbiotic;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Textures: loaded on libGDX's GL thread, which the frames play.
 */
@RunWith( RobolectricTestRunner.class )
@Config( shadows = App.PageCalls.class )
public class LoaderTest
{
	// src/test/assets: 2 by 2, red and green over blue and half-transparent white
	static final String DOT = "textures/dot.png";

	Loader loader;

	@Before
	public void start()
	{
		App.start();
		loader = Symbiotic.Loader;
	}

	@After
	public void end()
	{
		App.end();
	}

	@Test
	public void loadTexturesFillsEachListedSlotPastAMissingFile()
	{
		loader.LoadTextures( DOT + ",textures/missing.png,fonts/Metrics.png", "5,6,7", 9 );
		App.frame();

		List<String> urls = App.PageCalls.Urls;
		assertEquals( Arrays.asList( "javascript:TEXTURES_LOADING(9,2,3);", "javascript:TEXTURES_LOADING(9,0,3);", "javascript:TEXTURES_LOADED(9);" ),
				urls.subList( urls.size() - 3, urls.size() ) );
		assertEquals( 2, loader.GetTextureIndexed( 5 ).getWidth() );
		assertNull( loader.GetTextureIndexed( 6 ) );
		assertEquals( 256, loader.GetTextureIndexed( 7 ).getWidth() );

		// the ended app's loader keeps no disposed texture
		Symbiotic.Exit();
		assertNull( loader.GetTextureIndexed( 5 ) );
	}

	@Test
	public void textureDataGoesIntoAGeneratedTextureUntilCleared() throws Exception
	{
		loader.LoadImage( DOT );
		App.frame();
		String data = loader.GetTextureData( DOT );
		// column by column
		assertEquals( App.numbers( 255, 0, 0, 255, 0, 0, 255, 255, 0, 255, 0, 255, 255, 255, 255, 128 ), data );

		String copy = "dot copy";
		loader.SetTextureData( (char) DOT.length() + DOT + (char) copy.length() + copy + data );
		assertNull( loader.GetTexture( copy ) );
		App.frame();
		Texture generated = loader.GetTexture( copy );
		assertEquals( 2, generated.getHeight() );
		List<ShadowOpenGL.Upload> uploads = ShadowOpenGL.Uploads;
		byte[] dot = uploads.get( uploads.size() - 2 ).pixels;
		assertArrayEquals( dot, uploads.get( uploads.size() - 1 ).pixels );

		loader.ClearGenereted( copy );
		assertNull( loader.GetTexture( copy ) );
	}

	@Test
	public void textureDataNeedsALoadedTextureAndWholeData()
	{
		assertEquals( "No such texture loaded, " + DOT, assertThrows( Exception.class, () -> loader.GetTextureData( DOT ) ).getMessage() );
		for ( String shortData : new String[] { "", "\u0009" + DOT } )
			assertEquals( "Texture data is too short", assertThrows( Exception.class, () -> loader.SetTextureData( shortData ) ).getMessage() );
		String header = (char) DOT.length() + DOT + (char) 1 + "x";
		assertEquals( "Original texture was not found, " + DOT, assertThrows( Exception.class, () -> loader.SetTextureData( header ) ).getMessage() );
		loader.LoadImage( DOT );
		App.frame();
		assertEquals( "Texture data is too short, " + DOT,
				assertThrows( Exception.class, () -> loader.SetTextureData( header + App.numbers( 1, 2, 3, 4 ) ) ).getMessage() );
	}
}
