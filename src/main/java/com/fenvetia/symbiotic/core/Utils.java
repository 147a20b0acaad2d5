/*
 * Static helpers that parse separated strings into rectangles and CSS-style transforms, build
 * android and libGDX matrices, read assets through Symbiotic.Application's AssetManager, and
 * filter console output. GetValsToHeap stores its split result in the shared static TempHeap, so a
 * caller must read TempHeap before the next call replaces it. The other methods keep no state
 * between calls.
 */
package com.fenvetia.symbiotic.core;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.badlogic.gdx.math.Matrix4;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

public class Utils
{
	public static String TempHeap[];
	
	public static void GetValsToHeap( String Payload )
	{
		TempHeap = Payload.split( Pattern.quote( ";" ) );
	}
	
	/**
	 * Expects at least four comma-separated numbers "left,top,width,height", each parsed as float
	 * and truncated to int; right and bottom add the sizes, so "10.7,20,30.5,40" gives left 10,
	 * top 20, right 40, bottom 60. With IgnoreLeftTop the first two values are skipped and the
	 * rectangle starts at 0,0.
	 */
	public static Rect GetRectangle( String Payload, boolean IgnoreLeftTop )
	{
		String ValsHeap[] = Payload.split( Pattern.quote( "," ) );
		
		Rect rectangle = new Rect();
		
		if ( !IgnoreLeftTop )
		{
			rectangle.left = (int)Float.parseFloat( ValsHeap[ 0 ] );
			rectangle.top = (int)Float.parseFloat( ValsHeap[ 1 ] );
		}
		rectangle.right = rectangle.left + (int)Float.parseFloat( ValsHeap[ 2 ] );
		rectangle.bottom = rectangle.top + (int)Float.parseFloat( ValsHeap[ 3 ] );
				
		return rectangle;
	}
	
	public static Rect GetRectangle( String Payload )
	{
		return GetRectangle( Payload, false );
	}
	
	/**
	 * Accepts blocks such as "t(5px,0px) m(1,0,0,1,10,0)": units, semicolons and spaces are
	 * stripped, the text is cut at each ")" and the prefix before "(" picks the kind; other
	 * prefixes are ignored, and a later block of one kind replaces an earlier one.
	 */
	public static Matrix GetTransform( String Transform )
	{
		// Identity matrix by default
		Matrix transMatrix = new Matrix();
		
		if ( Transform == null || Transform.equals( "" ) || Transform.equals( "null" ) )
			return transMatrix;
		
		Matrix matrix = new Matrix();
		
		Transform = Transform.replace( ";", "" );
		Transform = Transform.replace( "deg", "" );
		Transform = Transform.replace( "px", "" );
		Transform = Transform.replace( " ", "" );
		
		String blocks[] = Transform.split( Pattern.quote( ")" ) );
		
		for ( String block : blocks )
		{
			String parts[] = block.split( Pattern.quote( "(" ) );
			
			if ( parts[ 0 ].equals( "m" ) )
			{
				String mvals[] = parts[ 1 ].split( Pattern.quote( "," ) );
				
				float fvals[] = new float[ 6 ];
				
				for ( int i = 0; i <= 5; i++ )
				{
					fvals[ i ] = Float.parseFloat( mvals[ i ] );
				}
				
				// CSS order a,b,c,d,e,f fills the rows as [a c e; b d f; 0 0 1], so e and f are
				// the translation.
				float matr[] = new float[] { fvals[ 0 ], fvals[ 2 ], fvals[ 4 ],
						fvals[ 1 ], fvals[ 3 ], fvals[ 5 ],
						0, 0, 1 };
				
				matrix.setValues( matr );
			}
			else if ( parts[ 0 ].equals( "t" ) )
			{
				String translate[] = parts[ 1 ].split( Pattern.quote( "," ) );
				
				float tX = Float.parseFloat( translate[ 0 ] );
				float tY = Float.parseFloat( translate[ 1 ] );
				
				transMatrix.setTranslate( tX, tY );
			}
		}
		
		// postConcat applies the "t" translation first and the "m" matrix after it, so in the
		// example above x moves by 5 and then by 10.
		transMatrix.postConcat( matrix );
		return transMatrix;
	}
	
	/**
	 * Matrix4.set reads the array column by column, giving x' = a*x + b*y + e and y' = c*x + d*y +
	 * f; multiplying onto the origin translation applies this first and then shifts by originX,
	 * originY.
	 */
	public static Matrix4 convertCssToMatrix( float a, float c, float b, float d, float e, float f, float originX, float originY )
	{
		Matrix4 transMatrix = new Matrix4();
		Matrix4 matrix = new Matrix4();
		
		float transform[] = new float[] 
		{
				a, c, 0, 0,
				b, d, 0, 0,
				0, 0, 1, 0,
				e, f, 0, 1
		};
		
		matrix.set( transform );
		transMatrix.translate( originX, originY, 0 );
		transMatrix.mul( matrix );
		
		return transMatrix;
	}
	
	public static Rect convertToRect( int x, int y, int width, int height )
	{
		Rect rectangle = new Rect();		
		rectangle.set( x, y, x + width, y + height );
		
		return rectangle;
	}
	
	/**
	 * Compares by reference rather than equals, so an equal but distinct object is not found;
	 * returns -1 when absent or when the iterable is empty.
	 */
	public static int IndexOf( Iterable<Object> arr, Object elem )
	{
		int i = 0;
		for ( Object obj : arr )
		{
			if ( obj == elem )
				return i;
			i += 1;
		}
		
		return -1;
	}
	
	/**
	 * On IOException the stack trace is printed and null is returned; with sd set, a decoded
	 * bitmap is replaced by a filtered copy scaled 1.6 times per side, so 100x50 becomes 160x80.
	 */
	public static Bitmap getBitmapDataFromAsset( String strName, BitmapFactory.Options options, boolean sd )
	{
		AssetManager assetManager = Symbiotic.Application.getAssets();
		InputStream istr;
		Bitmap bitmap = null;
		
		try
		{
			istr = assetManager.open( strName );
			bitmap = BitmapFactory.decodeStream( istr, null, null );
			istr.close();
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
		finally
		{
			if ( sd && bitmap != null )
				bitmap = Bitmap.createScaledBitmap( bitmap, (int)( bitmap.getWidth() * 1.6f ), (int)( bitmap.getHeight() * 1.6f ), true );
		}
        
		return bitmap;
	}
	
	public static String getStringDataFromAsset( String strName )
	{
		AssetManager assetManager = Symbiotic.Application.getAssets();
		String data = null;
		try
		{	
			InputStream input = assetManager.open( strName );

			// The buffer is sized by available() and filled by one read call; the bytes are
			// decoded with the platform default charset, and any IOException yields null.
			int size = input.available();
			byte[] buffer = new byte[size];
			input.read(buffer);
			input.close();

			data = new String(buffer);
		}
		catch (IOException e)
		{
			data = null;
		}

		return data;
	}
	
	
	public static class Console
	{
		public static boolean Enabled = true;
		
		public static boolean IgnoreLog = true;
		public static boolean IgnoreWarnings = true;
		public static boolean IgnoreErrors = false;
		public static boolean IgnoreOther = true;
		
		/**
		 * With IgnoreOther false every message prints; with it true only messages containing
		 * "Error:", "Warning:" or "Log:" print.
		 */
		public static void Alert( String obj )
		{
			boolean isBadType = true;

            if ( IgnoreOther )
			{
				isBadType = obj.contains("Error:") || obj.contains("Warning:") || obj.contains("Log:");
			}
			
			if (isBadType)
                System.out.println( obj );
		}

	}
}
