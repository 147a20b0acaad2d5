/* Stand-in for the ad SDK com.smaato.soma, which no registry serves: only what the app calls, no network. */
package com.smaato.soma;

/**
 * What a banner view asks for: whose ad space, which size and kind of ad.
 */
public class AdSettings
{
	long publisherId;
	long adspaceId;
	int bannerWidth;
	int bannerHeight;
	AdType adType;
	AdDimension adDimension;

	public void setPublisherId( long publisherId )
	{
		this.publisherId = publisherId;
	}

	public void setAdspaceId( long adspaceId )
	{
		this.adspaceId = adspaceId;
	}

	public void setBannerWidth( int bannerWidth )
	{
		this.bannerWidth = bannerWidth;
	}

	public void setBannerHeight( int bannerHeight )
	{
		this.bannerHeight = bannerHeight;
	}

	public void setAdType( AdType adType )
	{
		this.adType = adType;
	}

	public void setAdDimension( AdDimension adDimension )
	{
		this.adDimension = adDimension;
	}
}
