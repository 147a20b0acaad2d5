/* Stand-in for the device's audio output under Robolectric: short sample writes are all taken and kept, so a run can see what reached the speaker. */
package com.fenvetia.device;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.List;

@Implements( AudioTrack.class )
public class ShadowAudioOutput extends ShadowAudioTrack
{
	/**
	 * Every sample written to any track, in the order written.
	 */
	public static final List<Short> Played = new ArrayList<Short>();

	@Implementation
	protected int native_write_short( short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking )
	{
		synchronized ( Played )
		{
			for ( int i = 0; i < sizeInShorts; i++ )
				Played.add( audioData[ offsetInShorts + i ] );
		}
		// Format and isBlocking are ignored here; a real track may take fewer samples.
		return sizeInShorts;
	}
}
