/*
 * Carries one text draw request and forwards it to Font.drawString, with Size multiplied by
 * SIZE_RATIO, which at 1.0 leaves it as is; Font must be set before Draw.
 */
package com.fenvetia.symbiotic.datatypes;

import android.graphics.Point;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class TextElement
{
	static final float SIZE_RATIO = 1.0f;
	
	public SpriteFont Font;
	public Point Position;
	public float Size;
	public String Text;

	public boolean Clamp;
	public float ClampTop;
	public float ClampHeight;

	public TextElement()
	{
		Position = new Point();
	}

	public void Draw( SpriteBatch spriteBatch )
	{		
		Font.drawString( spriteBatch, Text, Position.x, Position.y, this.Size * SIZE_RATIO, this.Clamp, this.ClampTop, this.ClampHeight );
	}
}
