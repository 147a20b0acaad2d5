/* Stand-in for the ad SDK com.smaato.soma, which no registry serves: only what the app calls, no network. */
package com.smaato.soma;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The view that shows a banner.
 */
public class BaseView extends RelativeLayout
{
	public BaseView( Context context )
	{
		super( context );
	}
}
