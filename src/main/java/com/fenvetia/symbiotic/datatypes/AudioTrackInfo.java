/*
 * Value holder for a sprite name with its offset and length, all set by the single constructor.
 */
package com.fenvetia.symbiotic.datatypes;

public class AudioTrackInfo
{
	public String SpriteName;
	public int Offset = 0;
	public int Length = 0;
	
	public AudioTrackInfo( String spriteName, int offset, int length )
	{
		SpriteName = spriteName;
		Offset = offset;
		Length = length;
	}
}
