/*
 * Extends libGDX's Android configuration with engine settings; the constructor turns on GL20 and
 * fullscreen and keeps the url. DrawMode and PhysicsDrawMode hold int codes for drawMode and
 * physicsDrawMode, and BitmapElement checks the latter for cached physics drawing.
 */
package com.fenvetia.symbiotic.datatypes;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

public class ApplicationConfig extends AndroidApplicationConfiguration
{
	public int drawMode;
	public int publisherId;
	public int adSpaceId;
	public String url;
	public boolean fullscreen;
	
	public int physicsDrawMode;
	
	public ApplicationConfig( String url )
	{
		useGL20 = true;
		fullscreen = true;
		
		this.url = url;
	}
	
	public static class DrawMode
	{
		public static final int NotifyDraw = 0;
		public static final int PullDraw = 1;
		public static final int NotifyPullDraw = 2;
	}
	
	public static class PhysicsDrawMode
	{
		public static final int Normal = 0;
		public static final int Cached = 1;
	}
}
