/* Stand-in for the ad SDK com.smaato.soma, which no registry serves: only what the app calls, no network. */
package com.smaato.soma.internal.statemachine;

public class BannerState
{
	public enum State
	{
		STATE_EMPTY, STATE_BANNERDISPLAYED
	}

	State currentState = State.STATE_EMPTY;

	public State getCurrentState()
	{
		return currentState;
	}

	public void setCurrentState( State state )
	{
		currentState = state;
	}
}
