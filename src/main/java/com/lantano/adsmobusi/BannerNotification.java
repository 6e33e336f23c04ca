package com.lantano.adsmobusi;

import android.widget.RelativeLayout;

/**
 * What an AdView tells its listener about the ad it builds.
 */
public interface BannerNotification {

	/**
	 * AdLantano passes this view straight on to its delegate.
	 */
	void didReceivedAd(RelativeLayout view);

	void didReceivefail();

	/** 1 for the interstitial (format "3"), 0 for the other formats. */
	void didUserCloseAd(int formato);

	void didUserClickAd();
}
