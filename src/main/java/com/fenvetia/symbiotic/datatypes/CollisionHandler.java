/*
 * Records each new contact between two fixtures whose user data are Integer ids into a
 * preallocated CollisionInfo array. The count lives in Symbiotic.Physics.contactsCount, which this
 * handler advances. Only beginContact does work; the other callbacks are empty.
 */
package com.fenvetia.symbiotic.datatypes;

import com.fenvetia.symbiotic.core.Symbiotic;
import com.fenvetia.symbiotic.scriptable.Physics;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.Manifold;
import org.jbox2d.dynamics.contacts.Contact;

public class CollisionHandler implements ContactListener
{
	int maxContactsCount;
	Physics.CollisionInfo[] contacts;
	
	public CollisionHandler( Physics.CollisionInfo[] contactsArray, int maxContacts )
	{
		maxContactsCount = maxContacts;
		contacts = contactsArray;
	}

	@Override
	public void beginContact( Contact contact )
	{		
		Object dataA = contact.getFixtureA().getUserData();
		Object dataB = contact.getFixtureB().getUserData();
		
		// Fixtures without user data are not tracked; user data of another type would fail the
		// Integer cast.
		if ( dataA == null || dataB == null )
			return;
		
		int idA = ( Integer )dataA;
		int idB = ( Integer )dataB;
		
		// Contacts past maxContactsCount and pairs already recorded in either order are dropped;
		// the count is incremented only as the last field of the slot is written.
		if ( Symbiotic.Physics.contactsCount < maxContactsCount && !isAlreadyInList( idA, idB ) )
		{
			contacts[ Symbiotic.Physics.contactsCount ].idA = idA;
			// clone keeps a copy of the velocity at contact time rather than the vector object the
			// body returns.
			contacts[ Symbiotic.Physics.contactsCount ].linearVelocityA = contact.getFixtureA().getBody().getLinearVelocity().clone();
			contacts[ Symbiotic.Physics.contactsCount ].idB = idB;
			contacts[ Symbiotic.Physics.contactsCount++ ].linearVelocityB = contact.getFixtureB().getBody().getLinearVelocity().clone();
		}
		
	}

	@Override
	public void endContact( Contact contact ) {}

	@Override
	public void postSolve( Contact contact, ContactImpulse impulse ) {}

	@Override
	public void preSolve( Contact contact, Manifold oldManifold ) {}

	/**
	 * Linear scan over the entries recorded so far; ids 3,7 match a stored 7,3.
	 */
	public boolean isAlreadyInList( int idA, int idB )
	{
		boolean found = false;
		for ( int i = 0; i < Symbiotic.Physics.contactsCount; i++ )
		{
			if ( ( contacts[ i ].idA == idA && contacts[ i ].idB == idB ) || ( contacts[ i ].idA == idB && contacts[ i ].idB == idA ) )
			{
				found = true;
				break;
			}
		}

		return found;
	}
}
