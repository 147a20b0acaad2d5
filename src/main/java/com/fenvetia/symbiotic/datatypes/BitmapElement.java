/*
 * One drawable entry in DrawCache's reusable pool: a texture region with position, size, origin,
 * scale, angle and opacity, plus an embedded TextElement. Draw renders the texture when Bitmap is
 * set and then the text when Text is non-null. In cached physics mode it reads position and angle
 * from a jbox2d body on each draw.
 */
package com.fenvetia.symbiotic.datatypes;

import android.graphics.Point;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.fenvetia.symbiotic.core.Symbiotic;

import org.jbox2d.dynamics.Body;

public class BitmapElement
{
	public Texture Bitmap = null;
	public TextElement TextElement;

	public Point SourcePosition;
	public Point SourceSize;

	public Vector2 DestPosition;
	public Vector2 DestSize;

	public Vector2 TransformOrigin;
	public Vector2 Scale;

	public float Angle;
	public float Opacity = 1.0f;
	
	public Matrix4 Transform = null;
	public int PhysicsId;

	private Vector2 drawPosition = new Vector2();
	private Vector2 drawOrigin = new Vector2();

	public BitmapElement()
	{
		TransformOrigin = new Vector2();
		Scale = new Vector2( 1, 1 );

		TextElement = new TextElement();

		SourcePosition = new Point();
		SourceSize = new Point();

		DestPosition = new Vector2();
		DestSize = new Vector2();
	}

	public void Draw( SpriteBatch spriteBatch )
	{
		if ( Bitmap != null )
		{
			
			// TransformOrigin is a fraction of the destination size, so origin 0.5,0.5 on a 64x32
			// sprite gives a pivot of 32,16 pixels.
			drawOrigin.x = TransformOrigin.x * DestSize.x;
			drawOrigin.y = TransformOrigin.y * DestSize.y;

			drawPosition.x = (int)DestPosition.x;
			drawPosition.y = (int)DestPosition.y;

			// A PhysicsId of 0 or less means no body. The body position is scaled to world units
			// and by the screen ratio, the pivot is subtracted, and the result is added to
			// DestPosition: x 2 * scale 32 * ratio 1 - 32 gives +32. The body angle, in radians,
			// replaces Angle in degrees.
			if ( PhysicsId > 0 && Symbiotic.Config.physicsDrawMode == ApplicationConfig.PhysicsDrawMode.Cached )
			{
				Body body = Symbiotic.Physics.Bodies[ PhysicsId ];
				if ( body != null )
				{
					drawPosition.x += (int)( body.getPosition().x * Symbiotic.Physics.b2ToWorldScale * Symbiotic.Screen.widthRatio - TransformOrigin.x * DestSize.x );
					drawPosition.y += (int)( body.getPosition().y * Symbiotic.Physics.b2ToWorldScale * Symbiotic.Screen.heightRatio - TransformOrigin.y * DestSize.y );

					Angle = (float)Math.toDegrees( body.getAngle() );
				}
			}

			// The tint stays on the batch for later draws, so each element sets its own opacity
			// before drawing.
			spriteBatch.setColor( 1, 1, 1, Opacity );
			
			// The signs select flipping while the magnitudes below select size; a non-negative
			// Scale.y sets flipY, matching the flipped glyph draw in SpriteFont.
			boolean flipX = !( Scale.x > 0 );
			boolean flipY = !( Scale.y < 0 );
			
			spriteBatch.draw( Bitmap, drawPosition.x, drawPosition.y, 
					drawOrigin.x, drawOrigin.y,
					DestSize.x, DestSize.y,
					Math.abs( Scale.x ), Math.abs( Scale.y ),
					Angle,
					SourcePosition.x, SourcePosition.y, SourceSize.x, SourceSize.y,
					flipX, flipY );
		}

		if ( TextElement.Text != null )
		{
			spriteBatch.setColor( 1, 1, 1, Opacity );
			TextElement.Draw( spriteBatch );
		}
	}
}
