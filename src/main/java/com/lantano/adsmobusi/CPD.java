package com.lantano.adsmobusi;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Install reports (cost per download): one request to the ad server's address plus "cpd",
 * carrying the app's package and the number, and for trackB the install's referrer.
 */
public class CPD {
	private Context context;

	public CPD(Context context) {
		this.context = context;
	}

	/**
	 * Reports the install once: only while "lantanoFS" is false, which it then sets.
	 */
	public void track(int n) {
		SharedPreferences prefs = context.getSharedPreferences("LANTANO", Context.MODE_PRIVATE);
		// The flag is committed before the report is sent, so a report that fails is never
		// retried.
		if (prefs.getBoolean("lantanoFS", false)) {
			return;
		}
		prefs.edit().putBoolean("lantanoFS", true).commit();
		envia(n, "");
	}

	/**
	 * Reports the install with its referrer; ReferrerReceiver lets only the first one through.
	 */
	public void trackB(int n, String referrer) {
		// Uri.encode escapes "=" and "&" so the referrer stays one parameter:
		// "utm_source=juego&x=1" becomes "utm_source%3Djuego%26x%3D1".
		envia(n, "&referrer=" + Uri.encode(referrer));
	}

	private void envia(int n, String masParametros) {
		final String direccion;
		try {
			direccion = AdLantano.servidor(context) + "cpd?package=" + context.getPackageName() + "&n=" + n + masParametros;
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... v) {
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(direccion).openConnection();
					con.setConnectTimeout(8000);
					con.setReadTimeout(8000);
					// Asking for the response code sends the request; the response body is never
					// read.
					con.getResponseCode();
					con.disconnect();
				} catch (IOException e) {
					// A report that fails is dropped.
				}
				return null;
			}
		}.execute();
	}
}
