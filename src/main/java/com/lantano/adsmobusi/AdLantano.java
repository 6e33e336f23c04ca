package com.lantano.adsmobusi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

/**
 * Asks the ad server for a publisher's ad and builds its AdView; the delegate hears how it went.
 */
public class AdLantano implements BannerNotification {
	/**
	 * This must be set before a request finishes, because every callback below calls it without a
	 * null check.
	 */
	public AdLantanoDelegate delegate;
	private Context context;
	private String pubID, pos;

	public AdLantano(Context context, String pubID, String pos) {
		this.context = context;
		this.pubID = pubID;
		this.pos = pos;
	}

	/**
	 * The ad server's address, the manifest's meta-data com.lantano.adsmobusi.SERVER.
	 */
	static String servidor(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString("com.lantano.adsmobusi.SERVER");
	}

	public void request() throws PackageManager.NameNotFoundException {
		final String feed = servidor(context) + "ad?id=" + pubID;
		final String[] datos = datosDispositivo();
		// Android allows no network on the main thread; the ad is built back on it.
		new AsyncTask<Void, Void, AdInfo>() {
			@Override
			protected AdInfo doInBackground(Void... v) {
				return new RssParserSax(feed, datos).parse();
			}

			@Override
			protected void onPostExecute(AdInfo ad) {
				// A null ad reaches the delegate as a failure. An AdView reports its own outcome
				// through the BannerNotification methods below.
				if (ad == null) {
					delegate.didFailToReceiveAd();
				} else {
					new AdView(context, ad, pos).setBannerNotificationListener(AdLantano.this);
				}
			}
		}.execute();
	}

	/**
	 * The device data in the order RssParserSax sends it; what Android won't give stays empty.
	 */
	private String[] datosDispositivo() {
		// Index 2 is never filled, so it always goes out as an empty string.
		String[] d = new String[10];
		NetworkInfo red = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (red != null) {
			d[0] = red.getTypeName();
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		d[1] = tm.getNetworkOperatorName();
		WifiInfo wifi = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		// Since Android 6 this returns the fixed 02:00:00:00:00:00.
		d[3] = wifi.getMacAddress();
		d[4] = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			d[5] = tm.getDeviceId();
		} catch (SecurityException e) {
			// Only privileged apps may read the IMEI on newer Android.
		}
		d[6] = Formatter.formatIpAddress(wifi.getIpAddress());
		d[7] = WebSettings.getDefaultUserAgent(context);
		d[8] = Build.VERSION.RELEASE;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		d[9] = metrics.widthPixels + "x" + metrics.heightPixels;
		// Every missing value becomes "", so RssParserSax never receives a null.
		for (int i = 0; i < d.length; i++) {
			if (d[i] == null) {
				d[i] = "";
			}
		}
		return d;
	}

	@Override
	public void didReceivedAd(RelativeLayout view) {
		delegate.didReceiveAd(view);
	}

	@Override
	public void didReceivefail() {
		delegate.didFailToReceiveAd();
	}

	@Override
	public void didUserCloseAd(int formato) {
		delegate.didCloseAd();
	}

	@Override
	public void didUserClickAd() {
		// The delegate has no member for a click.
	}
}
