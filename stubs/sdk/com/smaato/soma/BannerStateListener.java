/* Stand-in for the ad SDK com.smaato.soma, which no registry serves: only what the app calls, no network. */
package com.smaato.soma;

import com.smaato.soma.exception.ClosingLandingPageFailed;

/**
 * Told when the landing page of a tapped banner opens and closes.
 */
public interface BannerStateListener
{
	void onWillOpenLandingPage( BaseView view );

	void onWillCloseLandingPage( BaseView view ) throws ClosingLandingPageFailed;
}
