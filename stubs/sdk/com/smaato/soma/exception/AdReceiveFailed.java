/* Stand-in for the ad SDK com.smaato.soma, which no registry serves: only what the app calls, no network. */
package com.smaato.soma.exception;

public class AdReceiveFailed extends Exception
{
}
