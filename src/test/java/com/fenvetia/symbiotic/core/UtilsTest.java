/*
 * Checks that Utils.GetRectangle reads left, top, width and height, truncating each, and that
 * Utils.GetTransform turns m(...) and t(...) terms into an android Matrix. Empty, "null" and null
 * input each give the identity matrix.
 */
package com.fenvetia.symbiotic.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The engine's payload parsing.
 */
@RunWith( RobolectricTestRunner.class )
public class UtilsTest
{
	@Test
	public void rectanglesTruncateAndCanIgnoreLeftTop()
	{
		// Each value is truncated: left 1 and top 2, right 1 + 10 = 11 and bottom 2 + 4 = 6.
		assertEquals( new Rect( 1, 2, 11, 6 ), Utils.GetRectangle( "1.9,2,10.5,4" ) );
		assertEquals( new Rect( 0, 0, 10, 4 ), Utils.GetRectangle( "1.9,2,10.5,4", true ) );
	}

	static float[] values( Matrix matrix )
	{
		float[] values = new float[ 9 ];
		matrix.getValues( values );
		return values;
	}

	@Test
	public void transformsTranslateFirstThenApplyTheMatrix()
	{
		// The translation (2, 3) goes in first and the matrix's (5, 6) is added to it, giving (7,
		// 9).
		assertArrayEquals( new float[] { 1, 0, 7, 0, 1, 9, 0, 0, 1 }, values( Utils.GetTransform( "m(1,0,0,1,5px,6px); t(2px,3px)" ) ), 0 );
		// Translating by (1, 1) and then scaling by 2 gives a translation of (2, 2).
		assertArrayEquals( new float[] { 2, 0, 2, 0, 2, 2, 0, 0, 1 }, values( Utils.GetTransform( "t(1,1) m(2,0,0,2,0,0)" ) ), 0 );
		// m(a,b,c,d,e,f) fills Matrix values as a, c, e / b, d, f, so b = 1 lands at index 3 and c
		// = -1 at index 1.
		assertArrayEquals( new float[] { 0, -1, 0, 1, 0, 0, 0, 0, 1 }, values( Utils.GetTransform( "m(0,1,-1,0,0,0)" ) ), 0 );
		assertTrue( Utils.GetTransform( "" ).isIdentity() );
		assertTrue( Utils.GetTransform( "null" ).isIdentity() );
		assertTrue( Utils.GetTransform( null ).isIdentity() );
	}
}
