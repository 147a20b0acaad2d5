/*
 * Receives the ad SDK's download and landing-page callbacks for the banner and only logs them, and
 * only when debug is on; it also moves the banner on or off screen. setVisible stores the flag at
 * once but posts the layout change to the banner's handler, so the view is changed on the thread
 * that owns it.
 */
package com.fenvetia.banner;

import android.util.Log;
import android.widget.RelativeLayout;

import com.fenvetia.symbiotic.core.Symbiotic;
import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerStateListener;
import com.smaato.soma.BaseView;
import com.smaato.soma.ErrorCode;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.exception.AdReceiveFailed;
import com.smaato.soma.exception.ClosingLandingPageFailed;

public class BannerListener implements AdListenerInterface, BannerStateListener {
	/**
	 * Off until setDebugEnabled is called; Symbiotic passes its own flag when it builds the
	 * listener.
	 */
	boolean debugEnabled;
	public boolean visible = false;
	
    public void onWillCloseLandingPage(BaseView view)
            throws ClosingLandingPageFailed {
        if(debugEnabled)
    	Log.d("BannerViewFragment", "onWillCloseLandingPage");
    }

    public void onWillOpenLandingPage(BaseView view) {
    	if(debugEnabled)
    	Log.d("BannerViewFragment", "willOpenLandingPage");
    }
	  public void onReceiveAd(AdDownloaderInterface adDownloader, ReceivedBannerInterface checkReceivedB)
			    throws AdReceiveFailed {

			    if (checkReceivedB.getErrorCode() != ErrorCode.NO_ERROR) {
			    	if(debugEnabled)
			        Log.e("Banner", checkReceivedB.getErrorMessage());
			    } else {
			    	if(debugEnabled)
			        Log.d("Banner", "Download complete");
			    }

			  }

	
	public void setVisible (final boolean value)  {
		visible = value;
		Symbiotic.Banner.getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				// Visible centres the banner horizontally, e.g. (1280 - 728) / 2 = 276 on a
				// 1280-pixel-wide display; hidden puts it at -728, wholly left of the screen.
				int left = value ? (Symbiotic.getFullScreenWidth() - Symbiotic.getBannerWidth())/2 : - Symbiotic.getBannerWidth();
				// Same formula Start uses for the first placement, so showing or hiding moves the
				// banner only horizontally.
				int top = 200 - (640 - Symbiotic.getFullScreenHeight())/2;
				RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(Symbiotic.getBannerWidth(),  Symbiotic.getBannerHeight());
				relParams.leftMargin = left;
				relParams.topMargin = top;
				Symbiotic.Banner.setLayoutParams(relParams);
				Symbiotic.Banner.invalidate();
				
			}
		});
		
	}
	
	public void setDebugEnabled(boolean value) {
		debugEnabled = value;
	}

}
