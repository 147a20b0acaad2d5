/*
 * Bridges a script running in a WebView to the native libGDX renderer. Script calls decode a
 * packed draw-batch string into DrawCache entries, which Render later draws into a SpriteBatch.
 * Other script-callable methods set language, ratios and margins, toggle and refresh the
 * advertising banner, show toasts, report screen size and time, and hide the splash screen.
 * DrawBatch and Render run on different threads, so DrawCache is shared state, guarded by
 * synchronizing on it. Fonts are cached by size and released through ClearFonts or RecycleFont.
 */
package com.fenvetia.symbiotic.scriptable;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.fenvetia.symbiotic.core.Symbiotic;
import com.fenvetia.symbiotic.datatypes.DrawCache;
import com.fenvetia.symbiotic.datatypes.SpriteFont;
import com.smaato.soma.internal.statemachine.BannerState;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Screen
{
	/**
	 * Font cache keyed only by size; each entry holds resources that must be released before it is
	 * removed, as ClearFonts and RecycleFont do.
	 */
	public Map<Float, SpriteFont> Fonts = new HashMap<Float, SpriteFont>();
	/**
	 * Static, so it is shared by every Screen instance; DrawText draws nothing while it is null,
	 * including after Unload.
	 */
	public static SpriteFont mainFont;
	public float widthRatio;
	public float heightRatio;
	public static float BASE_MARGIN_WIDTH;
	public static float BASE_MARGIN_HEIGHT;
	public static float ENHANCED_MARGIN_WIDTH;
	public static float ENHANCED_MARGIN_HEIGHT;
	public DrawCache DrawCache = new DrawCache();
	/**
	 * Type codes are compared against the raw batch char, not a getNum result.
	 */
	private final int IMAGE = 1;
	private final int IMAGE_INDEXED = 3;
	private final int TEXT = 2;
	boolean debugEnabled;
	/**
	 * Minimum gap in milliseconds between forced banner reloads, one minute.
	 */
	static final int TARGET_BANNER_ELAPSED = 60000;
	
	public Screen() {
		
	}
	
	public void Unload()
	{
		mainFont = null;
	}
	
	@JavascriptInterface
	public void SetLanguage(String langCode)
	{
        String setLang = langCode.toLowerCase();
		// Keys of exitTitle act as the set of supported lowercase codes.
		if (Symbiotic.exitTitle.containsKey(setLang)) {
			Symbiotic.currentLanguegeCode =  setLang;
		} else {
			// An unsupported code falls back to the device language's code, as init sets it.
			Symbiotic.currentLanguegeCode = Locale.getDefault().getLanguage();
		}
	}
	
	@JavascriptInterface
	public void SetRatios(float wRatio, float hRatio)
	{
		widthRatio = wRatio;
		heightRatio = hRatio;
	}
	
	@JavascriptInterface
	public String GetLanguage()
	{
		// Stored lowercase but reported uppercase, so en becomes EN.
		return Symbiotic.currentLanguegeCode.toUpperCase();
	}

	@JavascriptInterface
	public void UpdateLoadingState(float state) {
	}

	////////////////
	//  ADVERTS
	////////////////
	
	@JavascriptInterface
	public void ShowAds(boolean value) {
	    
		synchronized (Symbiotic.Banner) {
			Symbiotic.BannerListener.setVisible(value);
		}
	}
	
	@JavascriptInterface
	public void RequestNewAd() {
	    if (Symbiotic.Banner != null) {
			synchronized (Symbiotic.Banner) {
				if (isNewBannerNeeded()) {
                    Symbiotic.Banner.asyncLoadNewBanner();
	            	
	            }
            }
        }
	}
	
	long bannerPrevTime;
	long bannerCurTime;
	long bannerElapsed;

	/**
	 * Returns true when a minute has passed since the last forced reload, and resets the timer;
	 * otherwise returns true only while the banner is not in the displayed state. The first call
	 * starts the timer, so it sees 0 ms elapsed. Example: prev 1000 and cur 61000 give 60000,
	 * which forces a reload.
	 */
	public boolean isNewBannerNeeded() {

		bannerCurTime = System.currentTimeMillis();
		if (bannerPrevTime == 0) {
			bannerPrevTime = bannerCurTime;
		}
		bannerElapsed = bannerCurTime - bannerPrevTime;
		if (bannerElapsed >= TARGET_BANNER_ELAPSED) {
			// Reset afterwards
			bannerPrevTime = bannerCurTime;
			return true;
		} else {
			return Symbiotic.Banner.getBannerState().getCurrentState() != BannerState.State.STATE_BANNERDISPLAYED;
		}
	}
	
	public void ClearFonts()
	{
		for(SpriteFont font : Fonts.values())
		{
			font.releaseResources();
		}
		Fonts.clear();
	}
	
	@JavascriptInterface
	public void Alert(String msg)
	{
		@SuppressWarnings("static-access")
		Toast toast = Toast.makeText(Symbiotic.Application, msg, Toast.LENGTH_SHORT);
		
        toast.show();
        if (debugEnabled)
        {
        	Log.d("Javascript", msg);
        }
	}
	
	@JavascriptInterface
	public void SetBaseMargins(float base_w, float base_h, float enh_w, float enh_h)
	{
		// These fields are static, so the margins apply across all Screen instances.
		BASE_MARGIN_WIDTH = base_w;
		BASE_MARGIN_HEIGHT = base_h;
		ENHANCED_MARGIN_WIDTH = enh_w;
		ENHANCED_MARGIN_HEIGHT = enh_h;
	}
	
	private float cW, cH;


	@JavascriptInterface
	public void DrawBatch(String batch)
	{
		// Holding the DrawCache lock for the whole decode keeps Render from drawing a half-rebuilt
		// cache.
		synchronized (DrawCache) {
			DrawCache.clear();

			// Each char of the batch is one value. Numbers go through getNum and a fixed divisor,
			// while type codes, string lengths, texture indexes and the clamp flag are read raw.
			batchArray = batch.toCharArray();
			int ptr = 0;

			// A record is an id, a type, then fields for that type; a type that matches no branch
			// consumes only those two chars.
			while (ptr < batch.length()) {
				// Read Id
				int id = getNum(batchArray[ptr++]);
				// Read Type
				int type = batchArray[ptr++];

				// Indexed images carry fourteen numbers, then one char that selects a loaded
				// texture. Divisors set the precision: alpha in hundredths, geometry in tenths,
				// origin in thousandths, rotation whole, scale in hundredths. Example: char 101
				// gives getNum 100, so alpha is 1.0.
				if (type == IMAGE_INDEXED) {
					// Alpha
					float a = (float) getNum(batchArray[ptr++]) / 100;

					// Left
					float l = (float) getNum(batchArray[ptr++]) / 10;
					// Top
					float t = (float) getNum(batchArray[ptr++]) / 10;
					// Width
					float w = (float) getNum(batchArray[ptr++]) / 10;
					// Height
					float h = (float) getNum(batchArray[ptr++]) / 10;
					// SrcL
					float sl = (float) getNum(batchArray[ptr++]) / 10;
					// SrcT
					float st = (float) getNum(batchArray[ptr++]) / 10;
					// SrcW
					float sw = (float) getNum(batchArray[ptr++]) / 10;
					// SrcH
					float sh = (float) getNum(batchArray[ptr++]) / 10;

					// Origin X
					float xo = (float) getNum(batchArray[ptr++]) / 1000;
					// Origin Y
					float yo = (float) getNum(batchArray[ptr++]) / 1000;

					// Rotation
					float r = getNum(batchArray[ptr++]);

					// Scale X
					float sx = (float) getNum(batchArray[ptr++]) / 100;
					// Scale Y
					float sy = (float) getNum(batchArray[ptr++]) / 100;

					// The raw char, not getNum of it, is the texture index.
					Texture TextureImage = Symbiotic.Loader.GetTextureIndexed(batchArray[ptr++]);
					DrawImage(a, l, t, w, h, sl, st, sw, sh, xo, yo, r, sx, sy, TextureImage, id);
				} else if (type == IMAGE) {
					// Alpha
					float a = (float) getNum(batchArray[ptr++]) / 100;


					// Left
					float l = (float) getNum(batchArray[ptr++]) / 10;
					// Top
					float t = (float) getNum(batchArray[ptr++]) / 10;
					// Width
					float w = (float) getNum(batchArray[ptr++]) / 10;
					// Height
					float h = (float) getNum(batchArray[ptr++]) / 10;
					// SrcL
					float sl = (float) getNum(batchArray[ptr++]) / 10;
					// SrcT
					float st = (float) getNum(batchArray[ptr++]) / 10;
					// SrcW
					float sw = (float) getNum(batchArray[ptr++]) / 10;
					// SrcH
					float sh = (float) getNum(batchArray[ptr++]) / 10;

					// Origin X
					float xo = (float) getNum(batchArray[ptr++]) / 1000;
					// Origin Y
					float yo = (float) getNum(batchArray[ptr++]) / 1000;

					// Rotation
					float r = getNum(batchArray[ptr++]);

					// Scale X
					float sx = (float) getNum(batchArray[ptr++]) / 100;
					// Scale Y
					float sy = (float) getNum(batchArray[ptr++]) / 100;

					// Named images end with a length char followed by that many name chars; a
					// length of 4 followed by hero gives the name hero and moves ptr past it.
					int stringLength = batchArray[ptr++];
					int endPtr = ptr + stringLength;

					Texture TextureImage = Symbiotic.Loader.GetTexture(batch.substring(ptr, endPtr));
					ptr = endPtr;
					DrawImage(a, l, t, w, h, sl, st, sw, sh, xo, yo, r, sx, sy, TextureImage, id);
				} else if (type == TEXT) {
					//Alpha
					float a = (float) getNum(batchArray[ptr++]) / 100;
					// Left
					float l = getNum(batchArray[ptr++]);
					// Top
					float t = getNum(batchArray[ptr++]);
					// Width
					float w = getNum(batchArray[ptr++]);
					// Height
					float h = getNum(batchArray[ptr++]);
					// Font Size
					float s = getNum(batchArray[ptr++]);

					// Text
					int stringLength = batchArray[ptr++];
					// Text geometry and size are whole numbers, unlike the image fields, and the
					// string is length-prefixed as it is for images.
					int endPtr = ptr + stringLength;
					String txt = batch.substring(ptr, endPtr);

					ptr = endPtr;
					// Detect clamping
					char clamp = batchArray[ptr++];
					// Only a raw flag char of 2 marks clamping; any other value means no clamp
					// fields follow.
					boolean isClamped = clamp == 2;
					// Clamp top
					float clampTop = 0;
					if (isClamped) {
						clampTop = getNum(batchArray[ptr++]);
					}
					// Clamp height
					float clampHeight = 0;
					if (isClamped) {
						clampHeight = getNum(batchArray[ptr++]);
					}
					// The family argument is fixed here, and DrawText draws with mainFont either
					// way.
					DrawText(a, l, t, w, h, "default", s, txt, isClamped, clampTop, clampHeight);
				}
			}
		}

		////////////////////
		//Physics
		Symbiotic.Physics.UpdateWorld();
		// Physics advances and a frame is requested once per batch, after the lock is released, so
		// Render can take it.
		Gdx.graphics.requestRendering();
	}

	@JavascriptInterface
	public int GetWidth()
	{
		return Symbiotic.getScreenWidth();
	}
	
	@JavascriptInterface
	public int GetHeight()
	{
		return Symbiotic.getScreenHeight();
	}

	@JavascriptInterface
	public long getTime() {
		return System.currentTimeMillis();
	}

	@JavascriptInterface
	public void HideSplashScreen() {
		// Script interface calls arrive on a WebView background thread, so the splash change is
		// posted to the UI thread.
		Symbiotic.Application.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Symbiotic.hideSplashScreen();
			}
		});
	}

	public void Render(SpriteBatch batch)
	{
		// Uses the same lock as DrawBatch, so a frame never draws a partly rebuilt cache.
		synchronized (DrawCache) {
			DrawCache.Draw(batch);
		}
	}

	char[] batchArray;
	/**
	 * Maps a char to a signed value. Code points above 32768 wrap to negative, and the rest shift
	 * down by one: char 1 gives 0, char 11 gives 10, and char 65535 gives -1.
	 */
	public static int getNum(char codePoint)
	{
		return codePoint > 32768 ? (codePoint - 65536) : codePoint - 1;
	}


	void DrawImage(float a, float l, float t, float w, float h, float sl, float st, float sw, float sh, float xo, float yo, float r, float sx, float sy, Texture TextureImage, int id) {
		if (TextureImage != null) {
			// cW and cH convert source units to texels. A 512-wide texture with source width 256
			// gives cW 2, so sl 10 becomes an offset of -20 and w 50 a span of 100.
			cW  = (float)TextureImage.getWidth() / sw;
			cH  = (float)TextureImage.getHeight() / sh;
			DrawCache.addBitmapElement(
					TextureImage,
					a,
					(int)(-sl * cW),
					(int)(-st * cH),
					(int)(w * cW),
					(int)(h * cH),
					l,	t, w, h, xo, yo, r, sx, sy,
					id
			);
		}

	}

	void DrawText(float a, float l, float t, float w, float h, String family, float s, String text, boolean isClamped, float clampTop, float clampHeight) {

		if (mainFont == null || text == null || text.length() == 0) {
			return;
		}

		// The anchor passed is the centre of the box: l 100 and w 50 give x 125.
		DrawCache.addTextElement(
				mainFont,
				text,
				a,
				(int)(l + w / 2),
				(int)(t + h / 2),
				s,
				isClamped,
				clampTop,
				clampHeight
		);
	}
	
    /**
     * Fonts are keyed by size alone, so family plays no part in which entry is released.
     */
    void RecycleFont(String family, float size) {
        if(Fonts.containsKey(size)) {
            Fonts.get(size).releaseResources();
            Fonts.remove(size);
        }
    }

	public void setDebugEnabled(boolean b) {
		debugEnabled = b;
	}
}
