/* Stand-in for libGDX 0.9.9's native pixmaps (gdx2d), which ship for x86 only: images are decoded with javax.imageio and every pixmap is kept as RGBA8888 bytes in a direct buffer, in plain Java. */
package com.fenvetia.device;

import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements( Gdx2DPixmap.class )
public class ShadowPixmap
{
	static final Map<Long, int[]> sizes = new HashMap<Long, int[]>();
	static final Map<Long, ByteBuffer> pixels = new HashMap<Long, ByteBuffer>();
	static long lastPixmap;
	static boolean blend;

	/**
	 * Decodes the image; the pixmap is RGBA8888 whatever the format asked, or null if the bytes
	 * are no image.
	 */
	@Implementation
	protected static ByteBuffer load( long[] nativeData, byte[] buffer, int offset, int len, int requestedFormat )
	{
		BufferedImage image;
		try
		{
			image = ImageIO.read( new ByteArrayInputStream( buffer, offset, len ) );
		}
		catch ( IOException e )
		{
			return null;
		}
		if ( image == null )
			return null;
		ByteBuffer pixmap = newPixmap( nativeData, image.getWidth(), image.getHeight(), Gdx2DPixmap.GDX2D_FORMAT_RGBA8888 );
		for ( int y = 0; y < image.getHeight(); y++ )
			for ( int x = 0; x < image.getWidth(); x++ )
			{
				int argb = image.getRGB( x, y );
				pixmap.putInt( offset( nativeData[ 0 ], x, y ), argb << 8 | argb >>> 24 );
			}
		return pixmap;
	}

	/**
	 * A new pixmap of transparent black pixels, four bytes each (R, G, B, A).
	 */
	@Implementation
	protected static ByteBuffer newPixmap( long[] nativeData, int width, int height, int format )
	{
		// Four bytes a pixel whatever the format; gdx2d sizes by format, for example RGB565 at two
		// bytes and alpha at one.
		ByteBuffer pixmap = ByteBuffer.allocateDirect( width * height * 4 );
		nativeData[ 0 ] = ++lastPixmap;
		nativeData[ 1 ] = width;
		nativeData[ 2 ] = height;
		nativeData[ 3 ] = format;
		sizes.put( lastPixmap, new int[] { width, height } );
		pixels.put( lastPixmap, pixmap );
		return pixmap;
	}

	@Implementation
	protected static void free( long pixmap )
	{
		sizes.remove( pixmap );
		pixels.remove( pixmap );
	}

	@Implementation
	protected static void clear( long pixmap, int color )
	{
		ByteBuffer all = pixels.get( pixmap );
		for ( int at = 0; at < all.capacity(); at += 4 )
			all.putInt( at, color );
	}

	/**
	 * Where the pixel at x, y starts in the pixmap's bytes, or -1 outside the pixmap.
	 */
	static int offset( long pixmap, int x, int y )
	{
		int[] size = sizes.get( pixmap );
		return x < 0 || y < 0 || x >= size[ 0 ] || y >= size[ 1 ] ? -1 : ( y * size[ 0 ] + x ) * 4;
	}

	/**
	 * The pixel as RGBA8888, or 0 outside the pixmap.
	 */
	@Implementation
	protected static int getPixel( long pixmap, int x, int y )
	{
		int at = offset( pixmap, x, y );
		return at < 0 ? 0 : pixels.get( pixmap ).getInt( at );
	}

	/**
	 * Writes an RGBA8888 color; while blending is on it goes over the pixel already there
	 * (source-over). Outside the pixmap nothing is written.
	 */
	@Implementation
	protected static void setPixel( long pixmap, int x, int y, int color )
	{
		int at = offset( pixmap, x, y );
		if ( at < 0 )
			return;
		ByteBuffer all = pixels.get( pixmap );
		if ( blend )
		{
			int under = all.getInt( at );
			float alpha = ( color & 0xff ) / 255f, underAlpha = ( under & 0xff ) / 255f * ( 1 - alpha );
			float outAlpha = alpha + underAlpha;
			int blended = Math.round( outAlpha * 255 );
			for ( int shift = 8; shift < 32 && outAlpha > 0; shift += 8 )
			{
				float channel = ( ( color >>> shift & 0xff ) * alpha + ( under >>> shift & 0xff ) * underAlpha ) / outAlpha;
				blended |= Math.round( channel ) << shift;
			}
			color = blended;
		}
		all.putInt( at, color );
	}

	/**
	 * GDX2D_BLEND_SRC_OVER turns blending on, GDX2D_BLEND_NONE off.
	 */
	@Implementation
	protected static void setBlend( int blend )
	{
		ShadowPixmap.blend = blend == Gdx2DPixmap.GDX2D_BLEND_SRC_OVER;
	}
}
