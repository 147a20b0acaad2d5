/*
 * Feeds touch input from libGDX to the page script. Each touch down, drag or move rescales the
 * position from full-screen pixels to the logical screen size, stores it, and pushes a
 * FirePointerEvent call carrying two coordinate chars and an event type (1 down, 2 move, 3 up).
 * GetInputData lets the script poll the same state instead. Key and scroll events return false,
 * leaving them to other processors, and the page can set the back-button flag or ask to exit.
 */
package com.fenvetia.symbiotic.scriptable;

import android.graphics.Point;
import android.webkit.JavascriptInterface;

import com.badlogic.gdx.InputProcessor;
import com.fenvetia.symbiotic.core.Symbiotic;

public class Input implements InputProcessor 
{
	boolean IsMouseDown = false;

	Point MousePosition = new Point();
	
	boolean behaviourDefault = true;
	
	@JavascriptInterface
	public boolean IsMouseControl()
	{
		// Always reports false.
		return false;
	}
	
	/**
	 * Ends the app as the exit dialog does. Page calls arrive on another thread, so the app is
	 * ended on the UI thread.
	 */
	@JavascriptInterface
	public void ExitApplication()
	{
		Symbiotic.Application.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Symbiotic.Exit();
			}
		});
	}
	
	@JavascriptInterface
	public void SetDefaultBackButtonBehaviour(boolean set)
	{
		behaviourDefault = set;
	}
			
	public boolean isBackButtonBehaviourDefault()
	{
		return behaviourDefault;
	}
	
	@Override
	public boolean keyDown(int keycode) 
	{
		return false;
	}

	@Override
	public boolean keyTyped(char character) 
	{
		return false;
	}

	@Override
	public boolean keyUp(int keycode) 
	{
		return false;
	}

	/**
	 * Reused buffer: chars 29, 30 and 31 are the three A placeholders, overwritten with x, y and
	 * the event type before each call; new String copies it, so later edits cannot alter a call
	 * already sent.
	 */
	char[] callData = ("javascript:FirePointerEvent('AAA');").toCharArray();
	
	public void fireEvent(char eventType)
	{
		// Coordinates are scaled by ten and passed through Physics.prepare; the char cast keeps
		// only the low 16 bits.
		callData[29] = (char) Physics.prepare(MousePosition.x*10);
		callData[30] = (char) Physics.prepare(MousePosition.y*10);
		callData[31] = eventType;
		
		// Touches arrive on the GL thread, so the call is posted to the WebView's UI thread.
		Symbiotic.LoadScript(new String(callData));
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) 
	{
		// Integer scaling multiplies before dividing: with a logical width of 800, a full width of
		// 1600 and screenX 400, the stored x is 200.
		MousePosition.x = Symbiotic.getScreenWidth() * screenX / Symbiotic.getFullScreenWidth();
		MousePosition.y = Symbiotic.getScreenHeight() * screenY / Symbiotic.getFullScreenHeight();

		fireEvent((char)2);
		
		return true;
	}

	@Override
	public boolean scrolled(int amount) 
	{
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) 
	{
		IsMouseDown = true;
		
		MousePosition.x = Symbiotic.getScreenWidth() * screenX / Symbiotic.getFullScreenWidth();
		MousePosition.y = Symbiotic.getScreenHeight() * screenY / Symbiotic.getFullScreenHeight();

		fireEvent((char)1);
		
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) 
	{
		MousePosition.x = Symbiotic.getScreenWidth() * screenX / Symbiotic.getFullScreenWidth();
		MousePosition.y = Symbiotic.getScreenHeight() * screenY / Symbiotic.getFullScreenHeight();

		fireEvent((char)2);
		
		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) 
	{
		// touchUp ignores its coordinates, so the up event carries the position from the last
		// down, drag or move.
		IsMouseDown = false;
				
		fireEvent((char)3);
		
		return true;
	}

	/**
	 * Shared buffer for polling; the third char is 1 while a touch is down and 0 otherwise, also
	 * passed through Physics.prepare.
	 */
	char[] inputInfo = new char[3];
		
	@JavascriptInterface
	public String GetInputData()
	{		
		inputInfo[0] = (char) Physics.prepare(MousePosition.x*10);
		inputInfo[1] = (char) Physics.prepare(MousePosition.y*10);
		inputInfo[2] = (char) Physics.prepare(!IsMouseDown?0:1);
	    
		return new String(inputInfo);
	}
}
