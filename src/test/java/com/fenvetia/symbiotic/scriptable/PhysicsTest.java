/*
 * Tests the Physics object, which builds a jbox2d world from JSON-like definitions and is advanced
 * once for each batch the page draws. Snapshot decodes the char-encoded GetBodiesInfo report into
 * changed positions and contact pairs. The tests cover falling and contact reporting, each fixture
 * shape and its error messages, destroying and clearing bodies, a full world, pausing, explosions
 * and fractional start positions.
 */
package com.fenvetia.symbiotic.scriptable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenvetia.footballtricks.App;
import com.fenvetia.symbiotic.core.Symbiotic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class PhysicsTest
{
	Physics physics;

	@Before
	public void start()
	{
		App.start();
		physics = Symbiotic.Physics;
		// Each test starts with a fresh world at a scale of 30.
		physics.CreateWorld( 30 );
	}

	@After
	public void end()
	{
		App.end();
	}

	int body( String type, double x, double y ) throws Exception
	{
		return physics.CreateBody( "{type:'" + type + "',position:{x:" + x + ",y:" + y + "},linearDamping:0,angularDamping:0}" );
	}

	int ball( double x, double y ) throws Exception
	{
		int id = body( "dynamic", x, y );
		// A circle of radius 0.5 and density 1.
		physics.CreateFixture( id, "{density:1,shape:{defType:'Circle',radius:0.5}}" );
		return id;
	}

	/**
	 * Steps the world as the page does: each batch it draws steps it once.
	 */
	void step( int times )
	{
		for ( int i = 0; i < times; i++ )
			Symbiotic.Screen.DrawBatch( "" );
	}

	/**
	 * A GetBodiesInfo snapshot: the changed positions by body id, and the contacts' id pairs.
	 */
	static class Snapshot
	{
		Map<Integer, Vec2> positions = new HashMap<Integer, Vec2>();
		List<int[]> contacts = new ArrayList<int[]>();
		int bodies;

		Snapshot( String info )
		{
			char[] c = info.toCharArray();
			int p = 0;
			// Counts and values are decoded with Screen.getNum; ids, however, are read as raw
			// chars.
			bodies = Screen.getNum( c[ p++ ] );
			for ( int b = 0; b < bodies; b++ )
			{
				int id = c[ p ];
				// Skips the id and four values per body.
				p += 5; // id, angular velocity, linear velocity x and y, mass
				int changed = Screen.getNum( c[ p++ ] );
				for ( int f = 0; f < changed; f++ )
				{
					int code = Screen.getNum( c[ p++ ] );
					// Positions come in thousandths of a metre and are divided by 1000 to get
					// metres.
					if ( code == Physics.BodyFieldCode.Position )
						positions.put( id, new Vec2( Screen.getNum( c[ p++ ] ) / 1000f, Screen.getNum( c[ p++ ] ) / 1000f ) );
					else
						p++;
				}
			}
			int count = Screen.getNum( c[ p++ ] );
			// Each contact takes six chars, with the two body ids at offsets 0 and 3.
			for ( int i = 0; i < count; i++, p += 6 )
				contacts.add( new int[] { c[ p ], c[ p + 3 ] } );
		}
	}

	@Test
	public void aFallingBallIsReportedMovingAndThenTouchingTheGround() throws Exception
	{
		int ground = body( "static", 5, 10 );
		physics.CreateFixture( ground, "{shape:{defType:'Poly',setAs:'Box',hx:5,hy:0.5}}" );
		int ball = ball( 5, 8.5 );
		Snapshot first = new Snapshot( physics.GetBodiesInfo() );
		assertEquals( 2, first.bodies );

		step( 3 );
		Snapshot falling = new Snapshot( physics.GetBodiesInfo() );
		// The report gives the ball as ball + 1, one more than CreateBody returned; y grows as the
		// ball falls.
		assertTrue( falling.positions.get( ball + 1 ).y > 8.5f );
		assertEquals( 0, falling.contacts.size() );

		step( 60 );
		Snapshot landed = new Snapshot( physics.GetBodiesInfo() );
		assertEquals( 1, landed.contacts.size() );
		int[] pair = landed.contacts.get( 0 );
		// Both reported ids are one above the created ids, and their order is not fixed, so the
		// test checks the sum: ground + ball + 2.
		assertEquals( ground + ball + 2, pair[ 0 ] + pair[ 1 ] );
		// A second report right away shows no contacts, so each contact is reported only once.
		assertEquals( 0, new Snapshot( physics.GetBodiesInfo() ).contacts.size() );
	}

	@Test
	public void createFixtureBuildsEachShape() throws Exception
	{
		int id = body( "dynamic", 0, 0 );
		physics.CreateFixture( id, "{shape:{defType:'Poly',setAs:'Box',hx:1,hy:2}}" );
		physics.CreateFixture( id, "{shape:{defType:'Poly',setAs:'OrientedBox',hx:1,hy:1,localPosition:{x:3,y:4}}}" );
		// vertexCount 3 uses the first three vertices, so the fourth, (5, 5), is dropped.
		physics.CreateFixture( id, "{shape:{defType:'Poly',setAs:'Array',vertexCount:3,vertices:[{x:0,y:0},{x:1,y:0},{x:0,y:1},{x:5,y:5}]}}" );
		physics.CreateFixture( id, "{shape:{defType:'Circle',radius:0.25,localPosition:{x:1,y:2}}}" );

		// jbox2d lists a body's fixtures newest first
		org.jbox2d.dynamics.Fixture fixture = physics.Bodies[ id ].getFixtureList();
		CircleShape circle = (CircleShape) fixture.getShape();
		assertEquals( 0.25f, circle.m_radius, 0 );
		assertEquals( new Vec2( 1, 2 ), circle.m_p );
		assertEquals( 3, ( (PolygonShape) ( fixture = fixture.getNext() ).getShape() ).getVertexCount() );
		// An oriented box's centroid is its local position.
		assertEquals( new Vec2( 3, 4 ), ( (PolygonShape) ( fixture = fixture.getNext() ).getShape() ).m_centroid );
		PolygonShape box = (PolygonShape) fixture.getNext().getShape();
		// Vertex 2 of a box with half sizes 1 and 2 is the corner (hx, hy) = (1, 2).
		assertEquals( new Vec2( 1, 2 ), box.getVertex( 2 ) );
	}

	@Test
	public void createFixtureRefusesWhatItCannotBuild() throws Exception
	{
		int id = body( "dynamic", 0, 0 );
		String[][] cases = {
				{ "99", "{shape:{defType:'Circle',radius:1}}", "Can`t find the body to create a fixture" },
				{ "" + id, "{density:1}", "Creating fixture failed, 'shape' is not defined" },
				{ "" + id, "{shape:{defType:'undefined'}}", "defType" },
				{ "" + id, "{shape:{defType:'Poly'}}", "Fixture definition has no 'setAs' parameter" },
				{ "" + id, "{shape:{defType:'Poly',setAs:'Star'}}", "Star is unsupported 'setAs' type for polygon shape" },
				{ "" + id, "{shape:{defType:'Edge'}}", "Wrong defType" } };
		for ( String[] c : cases )
		{
			try
			{
				physics.CreateFixture( Integer.parseInt( c[ 0 ] ), c[ 1 ] );
				fail( c[ 1 ] );
			}
			catch ( Exception e )
			{
				assertEquals( c[ 2 ], e.getMessage() );
			}
		}
	}

	@Test
	public void destroyedAndClearedBodiesLeaveTheWorld() throws Exception
	{
		ball( 0, 0 );
		int gone = ball( 3, 0 );
		physics.DestroyBody( gone );
		// Destroying the same body twice is allowed; the report drops it at once, but the world
		// count falls only after the next step.
		physics.DestroyBody( gone );
		assertEquals( 1, new Snapshot( physics.GetBodiesInfo() ).bodies );
		step( 1 );
		assertEquals( 1, physics.World.getBodyCount() );

		physics.ClearWorld();
		step( 1 );
		assertEquals( 0, physics.World.getBodyCount() );
		// Once the world is cleared, ids start again from 0.
		assertEquals( 0, ball( 1, 1 ) );
		assertEquals( 1, new Snapshot( physics.GetBodiesInfo() ).bodies );
	}

	@Test
	public void aSnapshotHoldsAFullWorld() throws Exception
	{
		for ( int i = 0; i < physics.MAX_BODIES_COUNT; i++ )
			physics.SetRotation( body( "dynamic", i, 1 ), 1 );
		assertEquals( physics.MAX_BODIES_COUNT, new Snapshot( physics.GetBodiesInfo() ).bodies );
	}

	@Test
	public void aPausedWorldHoldsItsBodiesStill() throws Exception
	{
		int id = ball( 1, 1 );
		physics.PauseWorld( true );
		step( 10 );
		assertEquals( new Vec2( 1, 1 ), physics.Bodies[ id ].getPosition() );
		physics.PauseWorld( false );
		step( 1 );
		assertTrue( physics.Bodies[ id ].getPosition().y > 1 );
	}

	@Test
	public void explodePushesNearBodiesAwayAndLeavesFarOnesStill() throws Exception
	{
		// With no gravity, only the explosion can move the bodies.
		physics.Setup( "{gravity:{x:0,y:0}}" );
		int near = ball( 2, 0 );
		// At a distance of 8 this ball lies outside the radius of 5 and keeps zero velocity.
		int far = ball( 0, -8 );
		physics.Explode( 0, 0, 5, 100 );

		Body pushed = physics.Bodies[ near ];
		assertTrue( pushed.getLinearVelocity().x > 0 );
		// The near ball sits on the x axis, so the push has no y component.
		assertEquals( 0, pushed.getLinearVelocity().y, 1e-3 );
		assertEquals( new Vec2(), physics.Bodies[ far ].getLinearVelocity() );
	}

	@Test
	public void aBodyStartsAtItsFractionalPosition() throws Exception
	{
		int id = body( "static", 2.5, 1.5 );
		assertEquals( new Vec2( 2.5f, 1.5f ), physics.Bodies[ id ].getPosition() );
	}
}
