/* Stand-in for the ad SDK com.smaato.soma, which no registry serves: only what the app calls, no network. */
package com.smaato.soma;

import android.content.Context;

import com.smaato.soma.exception.AdReceiveFailed;
import com.smaato.soma.internal.statemachine.BannerState;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner view that keeps its settings and listeners; each load delivers a blank banner at once.
 */
public class BannerView extends BaseView implements AdDownloaderInterface
{
	AdSettings adSettings = new AdSettings();
	BannerState bannerState = new BannerState();
	List<AdListenerInterface> adListeners = new ArrayList<AdListenerInterface>();
	BannerStateListener bannerStateListener;
	boolean locationUpdateEnabled;
	boolean autoReloadEnabled = true;

	public BannerView( Context context )
	{
		super( context );
	}

	public AdSettings getAdSettings()
	{
		return adSettings;
	}

	public BannerState getBannerState()
	{
		return bannerState;
	}

	public void setLocationUpdateEnabled( boolean enabled )
	{
		locationUpdateEnabled = enabled;
	}

	public void setAutoReloadEnabled( boolean enabled )
	{
		autoReloadEnabled = enabled;
	}

	public void addAdListener( AdListenerInterface listener )
	{
		adListeners.add( listener );
	}

	public void removeAdListener( AdListenerInterface listener )
	{
		adListeners.remove( listener );
	}

	public void setBannerStateListener( BannerStateListener listener )
	{
		bannerStateListener = listener;
	}

	/**
	 * Listeners run on the caller's thread before this returns, and the state becomes displayed
	 * even with none. The SDK this imitates loads over the network and reports later.
	 */
	public void asyncLoadNewBanner()
	{
		bannerState.setCurrentState( BannerState.State.STATE_BANNERDISPLAYED );
		ReceivedBannerInterface banner = new ReceivedBannerInterface()
		{
			public ErrorCode getErrorCode()
			{
				return ErrorCode.NO_ERROR;
			}

			public String getErrorMessage()
			{
				return "";
			}
		};
		for ( AdListenerInterface listener : new ArrayList<AdListenerInterface>( adListeners ) )
		{
			try
			{
				listener.onReceiveAd( this, banner );
			}
			catch ( AdReceiveFailed e )
			{
				e.printStackTrace();
			}
		}
	}
}
