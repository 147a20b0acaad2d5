/* Stand-in for the ad SDK com.smaato.soma, which no registry serves: only what the app calls, no network. */
package com.smaato.soma;

import com.smaato.soma.exception.AdReceiveFailed;

public interface AdListenerInterface
{
	void onReceiveAd( AdDownloaderInterface adDownloader, ReceivedBannerInterface receivedBanner ) throws AdReceiveFailed;
}
