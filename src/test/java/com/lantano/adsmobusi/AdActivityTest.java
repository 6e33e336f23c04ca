/*
 * Checks the click path of an ad. A tap on the f1 banner starts AdActivity with the feed's
 * clickFinal as its "click" extra. AdActivity keeps ordinary pages in its WebView and hands store
 * links to the system. AdView.abreEnSistema is expected to pick out the addresses that leave the
 * app.
 */
package com.lantano.adsmobusi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest extends ConServidor {

	@Test
	public void aTapOnTheAdOpensItsClickAddressAndStoreLinksGoToTheSystem() throws Exception {
		// getBanner works in the background, so esperaUnity runs the server request and its posted
		// result before the ad is in the content view.
		ViewGroup contenido = arranca().findViewById(android.R.id.content);
		MainActivity.getBanner(app, "TOP", "f1");
		assertEquals(Arrays.asList(RECIBIDO), esperaUnity());
		((ViewGroup) contenido.getChildAt(0)).findViewById(1).performClick();

		// The started intent is read from the application's shadow, where the tap's startActivity
		// is recorded.
		Intent abierta = shadowOf(app).getNextStartedActivity();
		assertEquals(AdActivity.class.getName(), abierta.getComponent().getClassName());
		assertEquals(base + "click?a=1&b=2", abierta.getStringExtra("click"));

		// The activity is built from the captured intent so that getIntent carries the same
		// "click" extra.
		AdActivity actividad = Robolectric.buildActivity(AdActivity.class, abierta).setup().get();
		WebView web = (WebView) ((ViewGroup) actividad.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(base + "click?a=1&b=2", shadowOf(web).getLastLoadedUrl());
		WebViewClient cliente = shadowOf(web).getWebViewClient();
		// An ordinary page returns false, so the WebView loads it itself and the activity stays
		// open.
		assertFalse(cliente.shouldOverrideUrlLoading(web, base + "otra.html"));
		assertFalse(actividad.isFinishing());
		assertTrue(cliente.shouldOverrideUrlLoading(web, "market://details?id=juego"));
		Intent fuera = shadowOf(actividad).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, fuera.getAction());
		assertEquals("market://details?id=juego", fuera.getDataString());
		assertTrue(actividad.isFinishing());
	}

	@Test
	public void storePhoneAndVideoLinksLeaveTheApp() {
		// The test expects scheme and host to be matched without regard to case, and a host that
		// contains "market" to count. Other schemes, a scheme without a host, and a name found
		// only in the path or in a mail address are expected to be refused.
		for (String url : new String[] {"market://details?id=x", "TEL:555", "vnd.youtube:abc", "youtube://v",
				"https://play.google.com/store", "http://m.YouTube.com/watch", "https://amarket.example/"}) {
			assertTrue(url, AdView.abreEnSistema(url));
		}
		for (String url : new String[] {"https://example.com/market", "ftp://play.google.com/", "pagina.html",
				"http:sinhost", "mailto:youtube@example.com"}) {
			assertFalse(url, AdView.abreEnSistema(url));
		}
	}
}
