/* Stand-in for the device's OpenGL ES query: under Robolectric EGL cannot be asked, so libGDX is told that GL 2.0 is there. */
package com.fenvetia.device;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements( AndroidGraphics.class )
public class ShadowAndroidGraphics
{
	@Implementation
	protected boolean checkGL20()
	{
		return true;
	}
}
