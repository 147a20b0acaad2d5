/*
 * Keeps the textures the page script draws with, in three stores: named textures loaded on demand
 * from internal files, numbered slots filled in bulk by LoadTextures, and generated textures built
 * from pixel data the script sends. Script calls arrive off the render thread, so every Texture is
 * created inside Gdx.app.postRunnable; Pending holds names queued that way so GetTexture does not
 * queue them twice, and FailedToLoad remembers missing files. GetTextureData and SetTextureData
 * move RGBA pixels to and from the script as strings with one char per channel.
 */
package com.fenvetia.symbiotic.scriptable;

import android.webkit.JavascriptInterface;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.fenvetia.symbiotic.core.Symbiotic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Loader 
{
	/**
	 * Names a built-in mask image that LoadImage builds in code instead of reading a file.
	 */
	final String maskSrc = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAAC0lEQVQIW2NkAAIAAAoAAggA9GkAAAAASUVORK5CYII=";
	
	Map<String,Texture> Textures = Collections.synchronizedMap(new HashMap<String,Texture>());
	Map<String,Texture> Generated = new HashMap<String,Texture>();
	Map<String,Integer> Indexes = new HashMap<String,Integer>();
	
	final int MAX_TEXTURES_COUNT = 256;
	
	/**
	 * Slots are zero-based here but one-based in the script's indexes and in GetTextureIndexed.
	 */
	Texture[] TexturesIndexed = new Texture[MAX_TEXTURES_COUNT];
	
	/**
	 * Pixel strings built by GetTextureData, keyed by source name and returned on later calls.
	 */
	Map<String,String> CachedTextureData = new HashMap<String,String>();
	
	ArrayList<String> FailedToLoad = new ArrayList<String>();
	ArrayList<String> Pending = new ArrayList<String>();	
	
	int texturesCount = 0;
	
	public Loader(){}
	  
	/**
	 * Disposes named, generated and slot textures, then empties the slots and resets the slot
	 * count, so LoadTextures can fill 255 slots again.
	 */
	public void Unload()
	{
		for(Texture tex:Textures.values())
		{
			if(tex!=null)
				tex.dispose();
		}
		Textures.clear();
		for(Texture tex:Generated.values())
		{
			if(tex!=null)
				tex.dispose();
		}
		
		for(Texture tex:TexturesIndexed)
		{
			if(tex!=null)
				tex.dispose();
		}
		Arrays.fill(TexturesIndexed, null);
		texturesCount = 0;
		Generated.clear();
		Indexes.clear();
		FailedToLoad.clear();
		Pending.clear();
	}
	
	@JavascriptInterface
	public int GetPlatformName()
	{
		// Returns the fixed platform code 2.
		return 2;
	}
	
	@JavascriptInterface
	public synchronized void LoadTextures(String txs, String idxs, int msgId)
	{
		// Both lists are comma separated and matched by position; indexes are one-based, so txs
		// a.png,b.png with idxs 3,7 put a.png in slot 2 and b.png in slot 6.
		final ArrayList<String> textureList = new ArrayList<String>( Arrays.asList( txs.split(",") ) );
		final ArrayList<String> indexList = new ArrayList<String>( Arrays.asList( idxs.split(",") ) );
		
		// At 255 filled slots the call posts nothing, so neither progress nor TEXTURES_LOADED is
		// sent.
		if(texturesCount<255)
		{
			Gdx.app.postRunnable(new Runnable() 
			{
				public void run() 
				{
					// Slots are replaced while holding the DrawCache lock, so code synchronized on
					// the same object cannot run mid-replacement.
					synchronized(Symbiotic.Screen.DrawCache)
					{
						int i=0;
						for(String src: textureList)
						{
							// i advances for every listed file, so each file takes the index at
							// its own list position even after a missing one.
							i++;
							if(Gdx.files.internal(src).exists() && texturesCount<255)
							{
								// A file with no matching index, or an index outside 1 to 256, is
								// skipped; a non-numeric entry makes parseInt throw.
								int index = i<=indexList.size() ? Integer.parseInt(indexList.get(i-1))-1 : -1;
								if(index<0 || index>=MAX_TEXTURES_COUNT)
									continue;
								// A filled index gives up its old texture and is not counted again.
								if(TexturesIndexed[index]!=null)
									TexturesIndexed[index].dispose();
								else
									texturesCount++;
								Texture t = new Texture(Gdx.files.internal(src));
								t.setFilter(TextureFilter.Linear, TextureFilter.Linear);
								Indexes.put(src, index);
								TexturesIndexed[index] = t;
								
								// Reports how many listed files remain after this one, and the
								// list size.
								Symbiotic.InvokeScript("TEXTURES_LOADING", msgId, textureList.size()-i, textureList.size());
							}
						}
					}
					
					Symbiotic.InvokeScript("TEXTURES_LOADED", msgId);
				}
			});
		}
		
	}
	
	@JavascriptInterface
	public void LoadImage(final String name)
	{
		// A name already waiting for the render thread is not loaded twice.
		synchronized(Pending)
		{
			if(Pending.contains(name))
				return;
		}
		if(!Textures.containsKey(name))
		{
			// Missing files go to FailedToLoad instead of being queued, so GetTexture stops
			// retrying them.
			boolean failed = !Gdx.files.internal(name).exists() && !name.equals(maskSrc);
			
			if(!failed)
			{
				synchronized(Pending)
				{
					Pending.add(name);
				}
				Gdx.app.postRunnable(new Runnable() 
				{
					public void run() 
					{
						synchronized(Pending)
						{
							if(name.equals(maskSrc))
							{
								Pixmap mask = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
								// The mask is a single black pixel with partial alpha, stored
								// under the mask string itself.
								mask.setColor(0, 0, 0, 0.7843137f);
								mask.fill();
								Texture maskTex = new Texture(mask);
								Textures.put(name, maskTex);
								Pending.remove(name);
								return;
							}
							else
							{
								Texture t = new Texture(Gdx.files.internal(name));
								t.setFilter(TextureFilter.Linear, TextureFilter.Linear);
								Textures.put(name, t);
								Pending.remove(name);
								return;
							}
						}
					}
				});
			}
			else
				FailedToLoad.add(name);
		}	
	}
	
	public Texture GetTexture(String name)
	{
		// Returns null while a texture is still loading; the first miss queues the load, so
		// callers get the texture on a later call.
		Texture tex = Textures.get(name);
		
		if(tex==null)
		{
			
			// Generated textures are only consulted when no loaded texture has the same name.
			synchronized(Generated)
			{
				if(Generated.containsKey(name))
					return Generated.get(name);
			}
			
			synchronized(Pending)
			{
				// LoadImage takes the Pending lock again; Java monitors are reentrant, so the
				// nested lock does not block.
				if(!FailedToLoad.contains(name) && !Pending.contains(name))
				{
					LoadImage(name);
				}
			}
		}
		
		return tex;
	}
	
	public Texture GetTextureIndexed(int idx)
	{
		// idx 1 maps to slot 0 and 256 to slot 255; 0, negatives and anything larger give null.
		return idx>0 && idx<=MAX_TEXTURES_COUNT ? TexturesIndexed[idx-1] : null;
	}

	@JavascriptInterface
	public String GetTextureData(String src) throws Exception
	{
		Texture tex;
		
		// Slot textures are looked up first; generated textures are in neither store, so asking
		// for one throws.
		if(Indexes.containsKey(src))
			tex = TexturesIndexed[Indexes.get(src).intValue()];
		else
			tex = Textures.get(src);
		
		if(tex == null)
			throw new Exception("No such texture loaded, " + src);
		
		
		if(!CachedTextureData.containsKey(src))
		{
			// Pixels are reread from the source file, not from the GPU texture.
			Pixmap pix = new Pixmap(Gdx.files.internal(src));
			
			char[] udata = new char[pix.getWidth()*pix.getHeight()*4];
			
			int ptr=0;
			// Column-major order with four chars per pixel: a 2x2 image gives 16 chars for (0,0),
			// (0,1), (1,0), (1,1).
			for(int x=0; x<pix.getWidth(); x++)
				for(int y=0; y<pix.getHeight(); y++)
				{
					Color color = new Color();
					Color.rgba8888ToColor(color, pix.getPixel(x, y));
					
					udata[ptr++] = (char)Physics.prepare( Math.round(color.r*255));
					udata[ptr++] = (char)Physics.prepare( Math.round(color.g*255));
					udata[ptr++] = (char)Physics.prepare( Math.round(color.b*255));
					udata[ptr++] = (char)Physics.prepare( Math.round(color.a*255));
				}
			
			pix.dispose();
			
			String s = new String(udata);
			
			CachedTextureData.put(src, s );
			
			return s;
		}
		else
		{
			return CachedTextureData.get(src);
		}
	}
	
	@JavascriptInterface
	public void SetTextureData(String sdata) throws Exception
	{
		char[] udata = sdata.toCharArray();
		
		int ptr=0;
		if(udata.length < 1)
			throw new Exception("Texture data is too short");
		int length = udata[ptr++];
		// The extra 1 reserves room for the second length char.
		if(ptr + length + 1 > udata.length)
			throw new Exception("Texture data is too short");
		final String src = sdata.substring(ptr,ptr+length); ptr+=length;
		length = udata[ptr++];
		if(ptr + length > udata.length)
			throw new Exception("Texture data is too short");
		final String newSrc = sdata.substring(ptr,ptr+length); ptr+=length;
				
		Texture tex;
		if(Indexes.containsKey(src))
			tex = TexturesIndexed[Indexes.get(src).intValue()];
		else
			tex = Textures.get(src);
		
		if(tex == null)
			throw new Exception("Original texture was not found, " + src);
		
		// Widened to long so a large width*height*4 cannot overflow int before the comparison.
		if((long)ptr + (long)tex.getWidth()*tex.getHeight()*4 > udata.length)
			throw new Exception("Texture data is too short, " + src);
		
		// Marking the new name pending keeps GetTexture from queuing a file load for it while its
		// texture is built.
		synchronized(Pending)
		{
			Pending.add(newSrc);
		}
		
		// The pixmap is filled on the calling thread; only the Texture is made on the render
		// thread, which then disposes the pixmap.
		final Pixmap pixels = new Pixmap(tex.getWidth(), tex.getHeight(), Pixmap.Format.RGBA8888);
		for(int x=0; x<pixels.getWidth(); x++)
			for(int y=0; y<pixels.getHeight(); y++)
			{
				// pixels whose raw alpha char is 1 or less are left untouched
				if(udata[ptr+3]>1)
					pixels.drawPixel(x, y, Color.rgba8888(Screen.getNum(udata[ptr++])/255f, 
											  Screen.getNum(udata[ptr++])/255f, 
											  Screen.getNum(udata[ptr++])/255f, 
											  Screen.getNum(udata[ptr++])/255f));
				else
					ptr += 4;
			}
			
		Gdx.app.postRunnable(new Runnable() 
		{
			public void run() 
			{
				synchronized(Pending)
				{
					Texture newTex = new Texture(pixels);
					newTex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
					pixels.dispose();

					synchronized(Generated)
					{
						// A texture generated before under the same name is released.
						Texture old = Generated.put(newSrc, newTex);
						if(old!=null)
							old.dispose();
					}
					Pending.remove(newSrc);
				}
			}
		});
	}

	@JavascriptInterface
	public void ClearGenereted(String src)
	{
		synchronized(Generated)
		{
			// Unknown names are ignored.
			if(Generated.containsKey(src))
			{
				Generated.get(src).dispose();
				Generated.remove(src);
			}
		}
	}	
}
