/*
 * Plays short sounds cut from WAV "sprites" for the page script. init decodes a sprite file into
 * 16-bit samples kept in Sprites, add records named slices of it in Sounds, and play looks a slice
 * up and hands it to one of five worker threads, each opening its own audio device for the length
 * of the sound. Sounds are dropped while sound is off or when every worker is busy. The on/off
 * choice is stored in isolated storage and restored by init.
 */
package com.fenvetia.symbiotic.scriptable;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.AudioDevice;
import com.badlogic.gdx.files.FileHandle;
import com.fenvetia.symbiotic.core.Symbiotic;
import com.fenvetia.symbiotic.datatypes.AudioTrackInfo;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Audio 
{  	
	/**
	 * Runs one job at a time on its own looper; free is false from the moment a job is queued
	 * until it has finished, and Play uses it to pick an idle thread.
	 */
	class WorkerThread extends HandlerThread implements Handler.Callback
	  {
		  private Handler mHandler;
		  boolean free = true;
		  
		  public WorkerThread() 
		  {
		    super("Worker");
		  }
		  
		  public void doRunnable(Runnable runnable)
		  {
			  synchronized(this)
			  {
				free = false;
			  }
		    if (mHandler == null) 
		    {
		      // The handler is made lazily because getLooper waits until the started thread has
		      // prepared its looper.
		      mHandler = new Handler(getLooper(), this);
		    }
		    Message msg = mHandler.obtainMessage(0, runnable );
		    mHandler.sendMessage(msg);
		  }
		  
		  public boolean isFree()
		  {
			  synchronized(this) 
			  {
				return free;  
			  }
		  }
		  
		  public boolean handleMessage(Message msg) 
		  {
		    Runnable runnable = (Runnable) msg.obj;
		    // Playback runs synchronously here, so free only returns to true after the whole slice
		    // has been written.
		    runnable.run();
		    synchronized(this) 
			{
				free = true;
				return true;
			  }
		  }
	  }
	
	/**
	 * Sounds maps a sound name to a sprite name plus a sample offset and length; Sprites holds the
	 * decoded samples. Both are synchronized because bridge calls and worker threads read them.
	 */
	Map<String, AudioTrackInfo> Sounds = Collections.synchronizedMap(new HashMap<String, AudioTrackInfo>());
	Map<String, short[]> Sprites = Collections.synchronizedMap(new HashMap<String, short[]>());
	
	/**
	 * Stays false until init reads or sets the stored setting, so Play does nothing before that.
	 */
	boolean turnedOn = false;
	
	WorkerThread[] soundThreads;
	final int MAX_SIMULT_SOUNDS=5;
	int freeSoundThreadIdx = 0;
	
	public Audio()
	{
		soundThreads = new WorkerThread[MAX_SIMULT_SOUNDS];
		for(int i=0;i<MAX_SIMULT_SOUNDS;i++)
		{
			soundThreads[i] = new WorkerThread();
			soundThreads[i].start();
		}
	}
	
	void Play(final String name, final float volume) throws IllegalArgumentException, IllegalStateException, IOException
	{
		if(!turnedOn)
			return;
		if(Sounds.containsKey(name))
		{
			WorkerThread freeThread = null;
			// Takes the first free worker; if all five are busy the sound is skipped, not queued.
			for(int i=0;i<MAX_SIMULT_SOUNDS;i++)
			{
				if(soundThreads[i].isFree())
				{
					freeThread = soundThreads[i];
					break;
				}
			}
			if(freeThread!=null)
			{
				freeThread.doRunnable(new Runnable(){
						@Override
						public void run() 
						{
							 AudioTrackInfo sound = Sounds.get(name);
							 // A fresh mono device at 44100 Hz per sound lets up to five overlap;
							 // writeSamples blocks until the slice is written, and the device is
							 // then released.
							 AudioDevice player = Gdx.audio.newAudioDevice(44100, true);						 
							 player.setVolume(volume);
							 player.writeSamples(Sprites.get(sound.SpriteName), sound.Offset, sound.Length);
							 player.dispose();
						}
					});
			}
		}
		else
			Log.w("Sound.play", "Sound named '" + name +"' not found");
	}
	
	@JavascriptInterface
	public void init(String theSprite,boolean stereo)
	{
		// A sprite loaded before returns at once, which also skips re-reading the on/off setting.
		if(Sprites.containsKey(theSprite))
			return;
		try 
		{
			FileHandle fileS = Gdx.files.internal(theSprite + ".wav");
			
			// The first 44 bytes are skipped as a canonical WAV header and the rest read as 16-bit
			// little-endian PCM: an 88,244-byte file gives 88,200 bytes, so 44,100 samples, one
			// second.
			int offset = 44;
			int totalAudioLen=(int) (fileS.length()-offset);
		
			byte[] totalData = fileS.readBytes();
			byte[] data = new byte[totalAudioLen];
			for(int i=0; i<totalAudioLen;i++)
			{
				data[i] = totalData[i+offset];
			}
			short[] dataShort = new short[totalAudioLen/2];
			// In debug mode the array is stored but stays all zero, so this sprite's sounds play
			// as silence.
			if(!Symbiotic.Screen.debugEnabled)
				ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(dataShort);
				
			Sprites.put(theSprite, dataShort);
		}
		catch(Exception ex)
		{
			// On failure the sprite is not stored, so add calls naming it return without effect.
			ex.printStackTrace();
		}
		
		try 
		{
			String isOn = Symbiotic.Storage.GetFromIsolatedStorage(Symbiotic.Storage.getStoragePrefix() + "soundOn");
			
			// The string null marks a setting never saved; sound then starts on and that choice is
			// saved. Any value other than true, in any case, turns sound off.
			if(isOn.equals("null"))
				turnOn(true);
			else
				turnedOn = Boolean.parseBoolean(isOn);		}
		catch (IOException e) 
		{
			turnOn(true);
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void play(String name) throws IllegalArgumentException, IllegalStateException, IOException
	{
		Play(name, 1);
	}
	
	@JavascriptInterface
	public void playWithVolume(String name, float volume) throws IllegalArgumentException, IllegalStateException, IOException
	{
		Play(name,volume);
	}
	
	@JavascriptInterface
	public void playWithVolume(String name) throws IllegalArgumentException, IllegalStateException, IOException
	{
		play(name);
	}
	
	@JavascriptInterface
	public void add(String name, float startPos, float length, String sprName, int endInState) throws IOException
	{
		// endInState is ignored.
		add(name, startPos, length, sprName);
	}
	
	@JavascriptInterface
	public void add(String name, float startPos, float length, String sprName) throws IOException
	{
		// The first sound added under a name wins; later adds with that name are ignored.
		if(Sounds.containsKey(name) || !Sprites.containsKey(sprName))
			return;
		
		// Seconds become sample positions at 44100 per second, with the start shifted by 0.1 s:
		// startPos 1.0 and length 0.5 give 48510 and 22050, and on a 60000-sample sprite the
		// length is clipped to 11490.
		int startPosI = (int)((startPos+0.1f)*44100f*1);
		int lengthI = (int) (length*44100f*1);
		int spriteLength = Sprites.get(sprName).length;
		// A start exactly at the sprite's end is accepted and yields a zero-length sound.
		if(startPosI < 0 || startPosI > spriteLength || lengthI < 0)
			return;
		lengthI = Math.min(lengthI, spriteLength - startPosI);
		AudioTrackInfo tr = new AudioTrackInfo(sprName, startPosI, lengthI); 
		Sounds.put(name, tr);
	}
	
	@JavascriptInterface
	public boolean isOn()
	{
		return turnedOn;
	}
	
	@JavascriptInterface
	public void turnOn(boolean on)
	{
		turnedOn = on;
		try 
		{
			// If saving fails, the in-memory state still changes, but only for this run.
			Symbiotic.Storage.SaveToIsolatedStorage(Symbiotic.Storage.getStoragePrefix() + "soundOn", Boolean.toString(turnedOn));
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
}
