package com.lantano.adsmobusi;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The ad's view as the host gets it; it keeps the AdView that builds it.
 */
public class ViewAdLantano extends RelativeLayout {
	protected AdView adView;

	/**
	 * The constructor keeps adView as given; this class does nothing else with it.
	 */
	public ViewAdLantano(Context context, AdView adView) {
		super(context);
		this.adView = adView;
	}
}
