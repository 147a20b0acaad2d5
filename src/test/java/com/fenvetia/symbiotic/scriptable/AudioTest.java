/*
 * Tests Audio, the engine's Sound object: slicing named sounds out of a sprite, playing them on
 * worker threads, and whether sound is on. ShadowAudioOutput.Played collects the samples that
 * reach the device. Each test starts the app, loads the sprite and clears Played, so only its own
 * samples are counted.
 */
package com.fenvetia.symbiotic.scriptable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvetia.device.ShadowAudioOutput;
import com.fenvetia.footballtricks.App;
import com.fenvetia.symbiotic.core.Symbiotic;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sprite sounds/ramp.wav (test assets) holds 11025 mono samples, each its own index.
 */
@RunWith( RobolectricTestRunner.class )
public class AudioTest
{
	static final String SPRITE = "sounds/ramp";
	/**
	 * At 44100 samples a second this is a quarter of a second.
	 */
	static final int SPRITE_LENGTH = 11025;

	Audio audio;

	@Before
	public void start()
	{
		App.start();
		audio = Symbiotic.Sound;
		audio.init( SPRITE, false );
		// Cleared after init so that any samples written during init are not counted.
		ShadowAudioOutput.Played.clear();
	}

	@After
	public void end()
	{
		App.end();
	}

	/**
	 * Waits for the worker threads to finish playing.
	 */
	List<Short> played() throws InterruptedException
	{
		// Polls up to 100 times, 20 ms apart (about two seconds), until every worker thread
		// reports free.
		for ( int i = 0; i < 100; i++ )
		{
			boolean free = true;
			for ( Audio.WorkerThread thread : audio.soundThreads )
				free &= thread.isFree();
			if ( free )
				break;
			Thread.sleep( 20 );
		}
		// Locks Played because worker threads add to it, and copies it so later writes cannot
		// change the result.
		synchronized ( ShadowAudioOutput.Played )
		{
			return new ArrayList<Short>( ShadowAudioOutput.Played );
		}
	}

	@Test
	public void aPlayedSliceReachesTheDevice() throws Exception
	{
		assertTrue( audio.isOn() );
		audio.add( "kick", 0f, 0.05f, SPRITE );
		audio.play( "kick" );

		List<Short> samples = played();
		// 0.1 s is added to the start: 4410 samples, then 0.05 s of them
		assertEquals( 2205, samples.size() );
		for ( int i = 0; i < samples.size(); i++ )
			assertEquals( 4410 + i, (int) samples.get( i ) );
	}

	@Test
	public void soundTurnedOffPlaysNothingAndStaysOffAfterARestart() throws Exception
	{
		audio.add( "kick", 0f, 0.05f, SPRITE );
		// Turning sound off makes play calls silent; the setting survives an end and a fresh
		// start.
		audio.turnOn( false );
		audio.playWithVolume( "kick", 0.5f );
		assertEquals( 0, played().size() );

		App.end();
		App.start();
		Symbiotic.Sound.init( SPRITE, false );
		assertFalse( Symbiotic.Sound.isOn() );
	}

	@Test
	public void addIgnoresWhatItCannotSliceAndTrimsAtTheEnd() throws Exception
	{
		audio.add( "kick", 0f, 0.05f, SPRITE );
		audio.add( "kick", 0.1f, 0.05f, SPRITE );
		// The second add with the same name leaves the first slice in place: offset 0 plus 0.1 s
		// gives 4410.
		assertEquals( 4410, audio.Sounds.get( "kick" ).Offset );

		audio.add( "unknown sprite", 0f, 0.05f, "sounds/none" );
		audio.add( "negative", 0f, -1f, SPRITE );
		audio.add( "past the end", 0.2f, 0.01f, SPRITE );
		// A missing sprite, a negative length and a start past the end are each skipped, so only
		// kick remains.
		assertEquals( 1, audio.Sounds.size() );

		audio.add( "tail", 0.1f, 1f, SPRITE );
		// Starting at 0.1 + 0.1 s = 8820, the 1 s length is cut to the 2205 samples left in the
		// sprite.
		assertEquals( SPRITE_LENGTH - 8820, audio.Sounds.get( "tail" ).Length );

		audio.play( "no such sound" );
		assertEquals( 0, played().size() );
	}
}
