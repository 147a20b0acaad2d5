/* Stand-in for the device's OpenGL ES 2.0 under Robolectric (libGDX's AndroidGL20 is all natives): it answers where libGDX reads an answer as a working driver would, and keeps each draw call and texture upload (size and pixels) so a run can see what a frame drew. Every other GL call does nothing. */
package com.fenvetia.device;

import com.badlogic.gdx.backends.android.AndroidGL20;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements( AndroidGL20.class )
public class ShadowOpenGL
{
	/**
	 * One glDrawElements: its index count and the x, y of each vertex it draws, in order.
	 */
	public static class Draw
	{
		public final int count;
		public final float[] positions;

		Draw( int count, float[] positions )
		{
			this.count = count;
			this.positions = positions;
		}
	}

	/**
	 * One texture image uploaded: its size and its pixels' bytes.
	 */
	public static class Upload
	{
		public final int width;
		public final int height;
		public final byte[] pixels;

		Upload( int width, int height, byte[] pixels )
		{
			this.width = width;
			this.height = height;
			this.pixels = pixels;
		}
	}

	public static final List<Draw> Draws = new ArrayList<Draw>();
	public static final List<Upload> Uploads = new ArrayList<Upload>();

	static final Pattern ATTRIBUTE = Pattern.compile( "attribute\\s+\\w+\\s+(\\w+)\\s*;" );
	static int lastName;
	static Map<Integer, String> sources = new HashMap<Integer, String>();
	static Map<Integer, List<String>> attributes = new HashMap<Integer, List<String>>();
	static int program;
	/**
	 * The position attribute's vertex bytes, from its first vertex on.
	 */
	static ByteBuffer positions;
	static int positionsStride;

	@Resetter
	public static void reset()
	{
		Draws.clear();
		Uploads.clear();
		sources.clear();
		attributes.clear();
		positions = null;
	}

	@Implementation
	protected int glCreateShader( int type )
	{
		return ++lastName;
	}

	@Implementation
	protected int glCreateProgram()
	{
		attributes.put( ++lastName, new ArrayList<String>() );
		return lastName;
	}

	@Implementation
	protected void glGenTextures( int n, IntBuffer textures )
	{
		for ( int i = 0; i < n; i++ )
			textures.put( textures.position() + i, ++lastName );
	}

	@Implementation
	protected void glShaderSource( int shader, String string )
	{
		sources.put( shader, string );
	}

	/**
	 * The program's attributes are those its shaders declare, their locations in order.
	 */
	@Implementation
	protected void glAttachShader( int program, int shader )
	{
		Matcher declared = ATTRIBUTE.matcher( sources.get( shader ) );
		while ( declared.find() )
			attributes.get( program ).add( declared.group( 1 ) );
	}

	@Implementation
	protected void glGetShaderiv( int shader, int pname, IntBuffer params )
	{
		// Every shader reports compiled and every other query gives 0; a driver reports each
		// shader's real status.
		params.put( 0, pname == GL20.GL_COMPILE_STATUS ? 1 : 0 );
	}

	@Implementation
	protected void glGetProgramiv( int program, int pname, IntBuffer params )
	{
		// Every program reports linked, unlike a driver.
		params.put( 0, pname == GL20.GL_LINK_STATUS ? 1 : pname == GL20.GL_ACTIVE_ATTRIBUTES ? attributes.get( program ).size() : 0 );
	}

	@Implementation
	protected String glGetActiveAttrib( int program, int index, IntBuffer size, Buffer type )
	{
		// Size and type are left unwritten here; GL fills them.
		return attributes.get( program ).get( index );
	}

	@Implementation
	protected int glGetAttribLocation( int program, String name )
	{
		return attributes.get( program ).indexOf( name );
	}

	@Implementation
	protected void glUseProgram( int program )
	{
		ShadowOpenGL.program = program;
	}

	@Implementation
	protected void glVertexAttribPointer( int indx, int size, int type, boolean normalized, int stride, Buffer ptr )
	{
		if ( indx == glGetAttribLocation( program, ShaderProgram.POSITION_ATTRIBUTE ) )
		{
			positions = ( (ByteBuffer) ptr ).duplicate().order( ByteOrder.nativeOrder() );
			positionsStride = stride;
		}
	}

	@Implementation
	protected void glDrawElements( int mode, int count, int type, Buffer indices )
	{
		ShortBuffer vertices = (ShortBuffer) indices;
		float[] drawn = new float[ count * 2 ];
		for ( int i = 0; i < count; i++ )
		{
			int at = positions.position() + vertices.get( vertices.position() + i ) * positionsStride;
			drawn[ i * 2 ] = positions.getFloat( at );
			drawn[ i * 2 + 1 ] = positions.getFloat( at + 4 );
		}
		Draws.add( new Draw( count, drawn ) );
	}

	@Implementation
	protected void glTexImage2D( int target, int level, int internalformat, int width, int height, int border, int format, int type, Buffer pixels )
	{
		// A null pixels buffer throws here, though GL accepts one for an empty texture.
		ByteBuffer bytes = ( (ByteBuffer) pixels ).duplicate();
		byte[] copy = new byte[ bytes.remaining() ];
		bytes.get( copy );
		Uploads.add( new Upload( width, height, copy ) );
	}
}
