package com.lantano.adsmobusi;

import android.widget.RelativeLayout;

/**
 * What the host is told about an ad that AdLantano requested; MainActivity passes it on to Unity.
 */
public interface AdLantanoDelegate {

	void didReceiveAd(RelativeLayout av);

	void didFailToReceiveAd();

	void didResizeAd(int w, int h);

	/**
	 * This is called for a closed ad of any format.
	 */
	void didCloseAd();
}
