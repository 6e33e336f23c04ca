/*
 * Handles a referrer broadcast. The first time it runs, it sets lantanoFS and passes the referrer
 * to CPD.trackB. It then stores lantanoRFR as false, so later broadcasts skip tracking.
 */
package com.lantano.adsmobusi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class ReferrerReceiver extends BroadcastReceiver{

	@Override
    public void onReceive(Context context, Intent intent) {
        String referrerString = intent.getExtras().getString("referrer");     
        
        
        SharedPreferences prefsrec  = context.getSharedPreferences("LANTANO",Context.MODE_PRIVATE);
        // Defaults to true, so the first broadcast after a fresh install is tracked.
        Boolean lantanoRFR = prefsrec.getBoolean("lantanoRFR", true);
        SharedPreferences.Editor e = prefsrec.edit();
        // Only the first referrer broadcast is tracked
        if(lantanoRFR){
			e.putBoolean("lantanoFS", true);
			e.commit();

			new CPD(context).trackB(0, referrerString);

        }
        

        // Written whether or not tracking ran.
        e.putBoolean("lantanoRFR", false);
        e.commit();
    }
	
}
