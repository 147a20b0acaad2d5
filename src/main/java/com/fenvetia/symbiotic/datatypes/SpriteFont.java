/*
 * Renders text from a glyph atlas described by XML. parseMetrics reads the atlas file name, asks
 * Symbiotic.Loader to load it under "fonts/", and stores one source rectangle per character code.
 * The first drawString call only fetches the texture. Later calls measure the text, center it on
 * the given point and draw each glyph scaled by size over originalSize. AHeight, the height of
 * glyph 65, is cached on the first measurement and serves as the line height.
 */
package com.fenvetia.symbiotic.datatypes;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.SparseArray;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.fenvetia.symbiotic.core.Symbiotic;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@SuppressWarnings("deprecation")
public class SpriteFont 
{
	String bitmapSrc;
	Texture bitmap;

	int textureIndex = -1;

	SparseArray<Rect> glyphs = new SparseArray<Rect>();

	String fontName;
	/**
	 * Reference size for scaling: drawing at size 27.5 gives scale 0.5.
	 */
	float originalSize = 55;
	float originalScale;
	
	float AHeight = 0;
	
	public SpriteFont( String metricXML )
	{
	    this(metricXML, 12);
	}

	public String GetName()
	{
		return fontName;
	}

	public SpriteFont( String metricXML, float fontSize )
	{
		try {
			parseMetrics( metricXML );
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}	
	}
	
	public Texture getBitmap()
	{
		return bitmap;
	}
	
	public Vector2 measureString( String text )
	{		
		if ( text == null || text.length() == 0 )
			return new Vector2( 0, 0 );
		
		// The metrics must contain glyph 65, or the first measurement fails on a null rectangle.
		AHeight = ( AHeight > 0 ) ? AHeight : glyphs.get( 65 ).height();
		float fullWidth = 0;
		float fullHeight = AHeight;
		int w = 0;
		// Each known glyph adds 90% of its width, truncated into the int w, so widths 20 and 30
		// give 18 + 27 = 45; unknown characters add nothing. A line break resets w and adds one
		// line height, and fullWidth keeps the widest line.
		for ( int i = 0; i < text.length(); i++ )
		{
			int codePoint = text.codePointAt( i );
			
			if ( isNextLineChar( codePoint ) )
			{				
                fullHeight += 3 * AHeight / 3;
				w = 0;
			}
			else
			{
				Rect charSize = glyphs.get( codePoint );	
				if (  charSize != null )
				{
					w += charSize.width() * 0.9f;   // 0.9 = padding
					fullWidth = Math.max( fullWidth, w );
				}
			}
		}
		
		return new Vector2( fullWidth, fullHeight );
	}

	public void drawString( SpriteBatch spriteBatch, String text, int x, int y, float size, boolean clamp, float clampTop, float clampHeight )
	{				
		if ( spriteBatch == null || glyphs == null )
			return;
		
		// The first call only loads the texture and draws nothing.
		if ( bitmap == null )
		{
			bitmap = Symbiotic.Loader.GetTexture(bitmapSrc);
		}
		else
		{
			// scale relative to the original font size
			float scale = size / originalSize;
	
			Vector2 fullSize = measureString( text ).mul( scale );
			// Centers horizontally on x and puts y at 55% of the text height.
			Vector2 leftTop = new Vector2( x - fullSize.x / 2, y - fullSize.y * 0.55f );
			
			// Text is multiline exactly when its height exceeds one line; w then starts at half
			// the gap between the widest line and the first, e.g. (100 - 60) / 2 = 20.
			boolean multiline = fullSize.y > ( AHeight * scale );
			String lines[] = ( multiline ) ? text.split( "\n" ) : null;
			
			int w = (int) ( multiline ? ( fullSize.x - measureString( lines[0] ).mul( scale ).x ) / 2 : 0 );
			int h = 0;
			
			int line = 0;
			int i = 0;
			
			while ( i < text.length() )
			{
				Character ch = text.charAt( i );				
				
				if ( multiline && isNextLineChar( ch ) )
				{
					line++;
					// split drops trailing empty strings, so for "a\n" there is no second entry
					// and that line counts as zero width.
					Vector2 lineSize = ( lines.length > line ) ? measureString( lines[ line ] ).mul( scale ) : new Vector2( 0, 0 );
					
					w = (int) ( ( fullSize.x - lineSize.x ) / 2 );
					h += AHeight * scale * 3 / 3;
				}
				else
				{					
					Rect charSize = glyphs.get( ch );	
					if (  charSize != null )
					{
						Vector2 destPos = new Vector2( leftTop.x + w, leftTop.y + h );
						Vector2 destSize = new Vector2( charSize.width() * scale, charSize.height() * scale );
						Point sourcePos = new Point( charSize.left, charSize.top );
						Point sourceSize = new Point( charSize.width(), charSize.height() );

						// Clipping to the band clampTop..clampTop+clampHeight shrinks the
						// destination height and scales the source height by the same fraction sY.
						// For a glyph cut at the top it moves the source start down, so the
						// visible lower part is sampled. Example: height 40 at scale 1, y 90,
						// clampTop 100 gives height 30, sY 0.75, source height 30, source y +10,
						// and y clamped to 100.
						if ( clamp )
						{							
							if ( destPos.y < clampTop )
							{
								float dY = ( destPos.y - clampTop );
								destSize.y = Math.max( destSize.y + dY, 0 );
							}
							else if ( ( destPos.y + destSize.y ) > ( clampTop + clampHeight ) )
							{
								float dY = ( destPos.y + destSize.y ) - ( clampTop + clampHeight );
								destPos.y = Math.min( destPos.y, clampTop + clampHeight );
								destSize.y = Math.max( destSize.y - dY, 0 );
							}
							
							float sY = destSize.y / ( charSize.height() * scale );
							sourceSize.y *= sY;
							
							if ( destPos.y < clampTop )
							{
								sourcePos.y += charSize.height() * ( 1 - sY );
							}

							destPos.y = clamp( destPos.y, clampTop, clampTop + clampHeight );
						}

						spriteBatch.draw( bitmap,
								destPos.x, destPos.y,
								destSize.x, destSize.y,
								sourcePos.x, sourcePos.y, sourceSize.x, sourceSize.y,
								false, true );
						
						// Advances by the same 90% factor as measureString, so each line centers
						// on its measured width.
						w += charSize.width() * scale * 0.9f; // 0.9 = padding
					}
				}
				
				i++;
			}
		}
	}

	/**
	 * Parses with the platform default charset; on any failure the message is printed and null
	 * returned, which parseMetrics dereferences at once.
	 */
	Document XMLfromString( String xml )
	{
		Document doc = null;

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try
		{
			// Using factory get an instance of document builder
			DocumentBuilder db = dbf.newDocumentBuilder();
			// parse using builder to get DOM representation of the XML file
			doc = db.parse( new ByteArrayInputStream( xml.getBytes() ) );
		}
		catch ( ParserConfigurationException pce )
		{
			System.out.println( "XML parse error: " + pce.getMessage() );
		}
		catch ( SAXException se )
		{
			System.out.println( "Wrong XML file structure: " + se.getMessage() );
		}
		catch ( IOException ioe )
		{
			System.out.println( "I/O exeption: " + ioe.getMessage() );
		}

		return doc;
	}
	
	/**
	 * Treats LF, CR, NEL and the Unicode line and paragraph separators as line breaks.
	 */
	boolean isNextLineChar( int codePoint )
	{
		return ( codePoint == 10 || codePoint == 13 || codePoint == 0x85 || codePoint == 0x2028 || codePoint == 0x2029 );
	}

	float clamp( float value, float min, float max )
	{
		return Math.max( min, Math.min( max, value ) );
	}

	int clamp( int value, int min, int max )
	{
		return Math.max( min, Math.min( max, value ) );
	}

	public void releaseResources()
	{
		glyphs.clear();
	}

	/**
	 * Expects a fontMetrics element with a file attribute, and for each character element a key
	 * attribute holding a decimal code. The x, y, width and height elements are collected across
	 * the whole document and matched to characters by position, so each character needs exactly
	 * one of each in document order. A repeated key replaces the earlier rectangle.
	 */
	@TargetApi( 8 )
	public void parseMetrics( String xmlMetrics ) throws FileNotFoundException
	{
	 	String metricsFileName = "";

		Document xml = XMLfromString( xmlMetrics );
		Node metrics = xml.getElementsByTagName( "fontMetrics" ).item(0);
		NamedNodeMap mAttrs = metrics.getAttributes();
		Node mFile = mAttrs.getNamedItem( "file" );
		metricsFileName = mFile.getNodeValue();

		metricsFileName = "fonts/" + metricsFileName;
		bitmapSrc = metricsFileName;
		Symbiotic.Loader.LoadImage( metricsFileName );

		NodeList keyNodes = xml.getElementsByTagName( "character" );
		NodeList xs = xml.getElementsByTagName( "x" );
		NodeList ys = xml.getElementsByTagName( "y" );
		NodeList ws = xml.getElementsByTagName( "width" );
		NodeList hs = xml.getElementsByTagName( "height" );

		for ( int i = 0; i < keyNodes.getLength(); i++ )
		{
			Node keyMetrics = keyNodes.item( i );

			char key = Character.toChars( Integer.parseInt( keyMetrics.getAttributes().getNamedItem( "key" ).getNodeValue() ) )[0];
			int x = Integer.parseInt( xs.item( i ).getTextContent() );
			int y = Integer.parseInt( ys.item( i ).getTextContent() );
			int width = Integer.parseInt( ws.item( i ).getTextContent() );
			int height = Integer.parseInt( hs.item( i ).getTextContent() );

			Rect metr = new Rect( x, y, x + width, y + height );
			glyphs.put( key, metr );
		}
	}
}
