/* Stand-in for the ad SDK com.smaato.soma, which no registry serves: only what the app calls, no network. */
package com.smaato.soma;

/**
 * What delivers the banners; handed to each listener with the banner it received.
 */
public interface AdDownloaderInterface
{
}
