/* Stand-in for libGDX 0.9.9's native buffer helpers, which ship for x86 only: the direct buffers that meshes allocate and the float copies into them, in plain Java. */
package com.fenvetia.device;

import com.badlogic.gdx.utils.BufferUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements( BufferUtils.class )
public class ShadowBufferUtils
{
	@Implementation
	protected static ByteBuffer newDisposableByteBuffer( int numBytes )
	{
		return ByteBuffer.allocateDirect( numBytes );
	}

	/**
	 * Copies numFloats floats from src, starting at offset, to the start of dst.
	 */
	@Implementation
	protected static void copyJni( float[] src, Buffer dst, int numFloats, int offset )
	{
		FloatBuffer floats = dst instanceof ByteBuffer
				? ( (ByteBuffer) dst ).duplicate().clear().order( ByteOrder.nativeOrder() ).asFloatBuffer()
				: ( (FloatBuffer) dst ).duplicate().clear();
		floats.put( src, offset, numFloats );
	}
}
