/*
 * Keeps a fixed pool of 128 BitmapElements created once and reused. Each add call fills the next
 * slot and advances the count; clear rewinds the count without discarding the objects; Draw
 * renders the filled slots in insertion order. Callers clear, add, then Draw each frame, and
 * additions beyond 128 are silently dropped.
 */
package com.fenvetia.symbiotic.datatypes;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;

public class DrawCache
{
	final int MAX_SIZE = 128;
	private BitmapElement BitmapElements[];
	private int BitmapElementsCount;

	public DrawCache() {
		BitmapElements = new BitmapElement[ MAX_SIZE ];
		BitmapElementsCount = 0;
		
		for ( int i = 0; i < MAX_SIZE; i++ )
		{
			BitmapElements[ i ] = new BitmapElement();
		}
	}
			
	/**
	 * Sets Transform but not origin, angle, scale or PhysicsId, so those keep whatever the reused
	 * slot held before.
	 */
	public void addBitmapElement( Texture bitmap, float opacity, int sourceLeft, int sourceTop, int sourceWidth, int sourceHeight,
							float destinationLeft, float destinationTop, float destinationWidth, float destinationHeight, Matrix4 transformMatrix )
	{
		if ( BitmapElementsCount < MAX_SIZE )
		{		
			BitmapElement elem = BitmapElements[ BitmapElementsCount ];
			
			// Nulling the text makes BitmapElement.Draw skip the text part of a reused slot.
			elem.TextElement.Text = null;
			elem.Bitmap = bitmap;
			elem.Opacity = opacity;
	
			elem.SourcePosition.x = sourceLeft;
			elem.SourcePosition.y = sourceTop;
			elem.SourceSize.x = sourceWidth;
			elem.SourceSize.y = sourceHeight;
			
			elem.DestPosition.x = destinationLeft;
			elem.DestPosition.y = destinationTop;
			elem.DestSize.x = destinationWidth;
			elem.DestSize.y = destinationHeight;
			
			elem.Transform = transformMatrix;
			
	
			BitmapElementsCount++;
		}
	}
	/**
	 * Fills every field BitmapElement.Draw reads, including the body id used in cached physics
	 * mode, but leaves Transform as the slot had it.
	 */
	public void addBitmapElement( Texture bitmap, float opacity, int sourceLeft, int sourceTop, int sourceWidth, int sourceHeight,
				float destinationLeft, float destinationTop, float destinationWidth, float destinationHeight,
				float originX, float originY, float angle, float scaleX, float scaleY, int physicsBodyId )
	{
		if ( BitmapElementsCount < MAX_SIZE )
		{		
			BitmapElement elem = BitmapElements[ BitmapElementsCount ];
			
			elem.TransformOrigin.x = originX;
			elem.TransformOrigin.y = originY;
			elem.Angle = angle;
			elem.Scale.x = scaleX;
			elem.Scale.y = scaleY;
			elem.PhysicsId = physicsBodyId;
			
			elem.TextElement.Text = null;
			elem.Bitmap = bitmap;
			elem.Opacity = opacity;

			elem.SourcePosition.x = sourceLeft;
			elem.SourcePosition.y = sourceTop;
			elem.SourceSize.x = sourceWidth;
			elem.SourceSize.y = sourceHeight;
			
			elem.DestPosition.x = destinationLeft;
			elem.DestPosition.y = destinationTop;
			elem.DestSize.x = destinationWidth;
			elem.DestSize.y = destinationHeight;
	
			BitmapElementsCount++;
		}
	}
	
	
	/**
	 * Nulling Bitmap makes the slot draw only text; font, size and clamp band are handed to
	 * SpriteFont.drawString at draw time.
	 */
	public void addTextElement( SpriteFont font, String text, float opacity, int left, int top, float size, boolean clamp, float clampTop, float clampHeight )
	{
		if ( BitmapElementsCount < MAX_SIZE )
		{
			BitmapElement elem = BitmapElements[ BitmapElementsCount ];
			
			elem.Bitmap = null;
			
			elem.TextElement.Font = font;
			elem.TextElement.Text = text;
			elem.Opacity = opacity;
			elem.TextElement.Position.x = left;
			elem.TextElement.Position.y = top;
			elem.TextElement.Size = size;
			elem.TextElement.Clamp = clamp;
			elem.TextElement.ClampTop = clampTop;
			elem.TextElement.ClampHeight = clampHeight;
			
			BitmapElementsCount++;
		}
	}

	/**
	 * Slots keep their references to textures and fonts until they are overwritten.
	 */
	public void clear()
	{
		BitmapElementsCount = 0;
	}

	public void Draw( SpriteBatch spriteBatch )
	{
		for ( int i = 0; i < BitmapElementsCount; i++ )
		{
			BitmapElements[ i ].Draw( spriteBatch );
		}
	
	}

}
