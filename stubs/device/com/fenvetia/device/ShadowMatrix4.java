/* Stand-in for libGDX 0.9.9's native Matrix4 math, which ships for x86 only: the products, inverse and projection that the camera, its frustum and SpriteBatch call, in plain Java. Matrices are column-major, as libGDX keeps them. */
package com.fenvetia.device;

import com.badlogic.gdx.math.Matrix4;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements( Matrix4.class )
public class ShadowMatrix4
{
	/**
	 * mata = mata * matb
	 */
	@Implementation
	protected static void mul( float[] mata, float[] matb )
	{
		float[] product = new float[ 16 ];
		for ( int row = 0; row < 4; row++ )
			for ( int column = 0; column < 4; column++ )
				for ( int k = 0; k < 4; k++ )
					product[ column * 4 + row ] += mata[ k * 4 + row ] * matb[ column * 4 + k ];
		System.arraycopy( product, 0, mata, 0, 16 );
	}

	/**
	 * Inverts in place by Gauss-Jordan elimination; a singular matrix is left as it is and gives
	 * false.
	 */
	@Implementation
	protected static boolean inv( float[] values )
	{
		// This works in double and fails only on an exact zero pivot. libGDX's native inverse
		// tests a float determinant for zero, so near-singular cases can differ.
		double[][] m = new double[ 4 ][ 8 ];
		for ( int row = 0; row < 4; row++ )
		{
			for ( int column = 0; column < 4; column++ )
				m[ row ][ column ] = values[ column * 4 + row ];
			m[ row ][ 4 + row ] = 1;
		}
		for ( int pivot = 0; pivot < 4; pivot++ )
		{
			int best = pivot;
			for ( int row = pivot + 1; row < 4; row++ )
				if ( Math.abs( m[ row ][ pivot ] ) > Math.abs( m[ best ][ pivot ] ) )
					best = row;
			if ( m[ best ][ pivot ] == 0 )
				return false;
			double[] swap = m[ pivot ];
			m[ pivot ] = m[ best ];
			m[ best ] = swap;
			double scale = m[ pivot ][ pivot ];
			for ( int column = 0; column < 8; column++ )
				m[ pivot ][ column ] /= scale;
			for ( int row = 0; row < 4; row++ )
				if ( row != pivot )
				{
					double factor = m[ row ][ pivot ];
					for ( int column = 0; column < 8; column++ )
						m[ row ][ column ] -= factor * m[ pivot ][ column ];
				}
		}
		for ( int row = 0; row < 4; row++ )
			for ( int column = 0; column < 4; column++ )
				values[ column * 4 + row ] = (float) m[ row ][ 4 + column ];
		return true;
	}

	/**
	 * Multiplies each of numVecs vectors (x, y, z, stride floats apart from offset) by mat and
	 * divides by w.
	 */
	@Implementation
	protected static void prj( float[] mat, float[] vecs, int offset, int numVecs, int stride )
	{
		for ( int i = 0, at = offset; i < numVecs; i++, at += stride )
		{
			float x = vecs[ at ], y = vecs[ at + 1 ], z = vecs[ at + 2 ];
			float w = x * mat[ 3 ] + y * mat[ 7 ] + z * mat[ 11 ] + mat[ 15 ];
			vecs[ at ] = ( x * mat[ 0 ] + y * mat[ 4 ] + z * mat[ 8 ] + mat[ 12 ] ) / w;
			vecs[ at + 1 ] = ( x * mat[ 1 ] + y * mat[ 5 ] + z * mat[ 9 ] + mat[ 13 ] ) / w;
			vecs[ at + 2 ] = ( x * mat[ 2 ] + y * mat[ 6 ] + z * mat[ 10 ] + mat[ 14 ] ) / w;
		}
	}
}
