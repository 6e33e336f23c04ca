/*
 * Checks that the install is reported to the server's cpd path only once. The report comes either
 * on the first start of the game or with the referrer from the install broadcast.
 */
package com.lantano.adsmobusi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CPDTest extends ConServidor {

	@Test
	public void theFirstStartReportsTheInstallAndASecondDoesNot() throws Exception {
		arranca();
		esperaTareas();
		assertEquals(1, peticiones("GET /cpd?package=com.lantano.adsmobusi&n=0").size());

		arranca();
		esperaTareas();
		assertEquals(1, peticiones("GET /cpd").size());
	}

	@Test
	public void theFirstReferrerIsReportedAndNothingAfterIt() throws Exception {
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=juego&x=1");
		app.sendBroadcast(referrer);
		esperaTareas();
		List<String> reportes = peticiones("GET /cpd");
		assertEquals(1, reportes.size());
		// Uri.encode escapes the referrer's = and & as %3D and %26, so the referrer stays a single
		// query value.
		assertEquals("GET /cpd?package=com.lantano.adsmobusi&n=0&referrer=utm_source%3Djuego%26x%3D1", reportes.get(0).split("\n")[0]);

		app.sendBroadcast(referrer);
		arranca();
		esperaTareas();
		// Neither a second referrer broadcast nor a later start adds a report.
		assertEquals(1, peticiones("GET /cpd").size());
	}
}
