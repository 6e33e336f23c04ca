/*
 * Runs each ad format of the test feeds through MainActivity.getBanner and checks the views that
 * end up in the game's content view. It covers the size, alignment and page of banners f1 and f2,
 * the image and close button of the interstitial f3, and the arrow of the expandable f5. It also
 * covers the failure message for a missing feed, an unreachable server or a page error, and
 * removeBanner. Each test starts the game activity first, and the outcome is read from
 * UnityPlayer.messages.
 */
package com.lantano.adsmobusi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerTest extends ConServidor {
	/**
	 * Unity's message when no ad arrives, the counterpart of RECIBIDO.
	 */
	static final String FALLO = "LantanoListener.didFailToReceiveAd()";
	ViewGroup contenido;
	DisplayMetrics metrics;

	@Before
	public void arrancaJuego() {
		contenido = arranca().findViewById(android.R.id.content);
		metrics = app.getResources().getDisplayMetrics();
	}

	/** The ad's view, as MainActivity put it into the game's content view. */
	ViewAdLantano anuncio(String pos, String pub) throws InterruptedException {
		MainActivity.getBanner(app, pos, pub);
		assertEquals(Arrays.asList(RECIBIDO), esperaUnity());
		// The test takes the content view's last child as the ad, since it is the view added most
		// recently.
		return (ViewAdLantano) contenido.getChildAt(contenido.getChildCount() - 1);
	}

	/**
	 * Converts dp to pixels the way the layout params are expected to hold them, truncating the
	 * result: at density 1.5, dp(50) is 75 and dp(250) is 375.
	 */
	int dp(int dp) {
		return (int) (metrics.density * dp);
	}

	void assertBanner(WebView web, int ancho, int alto, int regla) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) web.getLayoutParams();
		assertEquals(dp(ancho), params.width);
		assertEquals(dp(alto), params.height);
		// getRules holds RelativeLayout.TRUE for a rule that is set, so this checks that the
		// banner is pinned to the top or the bottom of its parent.
		assertEquals(RelativeLayout.TRUE, params.getRules()[regla]);
	}

	@Test
	public void format1IsTheFeedsPageAtItsSizeAtTheTop() throws Exception {
		WebView web = (WebView) anuncio("TOP", "f1").getChildAt(0);
		// The width 300 and height 60 of f1's feed item are expected as dp.
		assertBanner(web, 300, 60, RelativeLayout.ALIGN_PARENT_TOP);
		assertEquals(base + "pagina.html", shadowOf(web).getLastLoadedUrl());
		// A phone link returns true and is started as a system intent, found on the application's
		// shadow.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:555"));
		assertEquals("tel:555", shadowOf(app).getNextStartedActivity().getDataString());

		List<String> pedidos = peticiones("GET /ad?id=f1");
		assertEquals(1, pedidos.size());
		// AdServer writes each header on a new line indented by two spaces, so splitting on that
		// gives one "Name: value" entry per header; Idfa is expected to be empty.
		assertTrue(Arrays.asList(pedidos.get(0).split("\n  ")).containsAll(Arrays.asList("Idfa: ", "Mac: 02:00:00:00:00:00",
				"So: " + Build.VERSION.RELEASE, "Resolucion: " + metrics.widthPixels + "x" + metrics.heightPixels)));
	}

	@Test
	public void format2IsTheFeedsResourceAt320x50AtTheBottom() throws Exception {
		WebView web = (WebView) anuncio("BOTTOM", "f2").getChildAt(0);
		// f2's feed says 1 by 1, yet the banner is expected at 320 by 50 dp.
		assertBanner(web, 320, 50, RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The resource arrives percent-encoded in the feed and is expected decoded, loaded as data
		// with a base URL rather than as an address.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<script>ad()</script>"));
	}

	@Test
	public void interstitialShowsItsImageAndItsCloseButtonTakesItOff() throws Exception {
		ViewAdLantano ad = anuncio("TOP", "f3");
		// Exactly one image request shows that the interstitial fetched its image once before
		// Unity heard of the ad.
		assertEquals(1, peticiones("GET /imagen.png").size());
		assertNotNull(((ImageView) ad.getChildAt(0)).getDrawable());

		// The close button, id 12, takes the ad out of the content view, and Unity gets didCloseAd
		// after the earlier RECIBIDO.
		ad.findViewById(12).performClick();
		assertEquals(-1, contenido.indexOfChild(ad));
		assertEquals(Arrays.asList(RECIBIDO, "LantanoListener.didCloseAd()"), UnityPlayer.messages);
	}

	@Test
	public void expandableBannerCollapsesAndExpandsWithItsArrow() throws Exception {
		ViewAdLantano ad = anuncio("TOP", "f5");
		// f5's ad holds two containers: the first shows the large page from the feed's image, the
		// second the strip from its resource.
		WebView grande = (WebView) ((ViewGroup) ad.getChildAt(0)).getChildAt(0);
		WebView tira = (WebView) ((ViewGroup) ad.getChildAt(1)).getChildAt(0);
		assertEquals(base + "grande.html", shadowOf(grande).getLastLoadedUrl());
		assertEquals(base + "tira.html", shadowOf(tira).getLastLoadedUrl());
		assertEquals(dp(250), ad.getLayoutParams().height);

		View flecha = ad.findViewById(17);
		flecha.performClick();
		// Collapsing takes time, so the main looper is run forward 500 ms before the height is
		// read; expanding is checked at once, with no wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(dp(50), ad.getLayoutParams().height);
		assertEquals(View.VISIBLE, tira.getVisibility());

		flecha.performClick();
		assertEquals(dp(250), ad.getLayoutParams().height);
		assertEquals(View.INVISIBLE, tira.getVisibility());

		// a store link in the ad goes to the system, and the game stays
		assertTrue(shadowOf(grande).getWebViewClient().shouldOverrideUrlLoading(grande, "market://details?id=juego"));
		assertEquals("market://details?id=juego", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void noAdTellsUnityThatItFailed() throws Exception {
		// "nadie" has no feed file, so the server answers 404; "vacio" is a feed without an item,
		// so RssHandler leaves the ad null and AdLantano reports the failure.
		for (String pub : new String[] {"nadie", "vacio"}) {
			UnityPlayer.messages.clear();
			MainActivity.getBanner(app, "TOP", pub);
			assertTrue(pub, esperaUnity().contains(FALLO));
		}

		int cerrado;
		// Binding port 0 and then closing the socket yields a port where nothing listens, so the
		// ad request to it fails to connect.
		try (ServerSocket socket = new ServerSocket(0)) {
			cerrado = socket.getLocalPort();
		}
		apunta("http://127.0.0.1:" + cerrado + "/");
		UnityPlayer.messages.clear();
		MainActivity.getBanner(app, "TOP", "f1");
		assertTrue(esperaUnity().contains(FALLO));

		// a page that fails to load
		apunta(base);
		UnityPlayer.messages.clear();
		WebView web = (WebView) anuncio("TOP", "f1").getChildAt(0);
		// A load error on the banner's page, after the ad was received, must send the failure
		// message too, after RECIBIDO.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "", base + "pagina.html");
		assertEquals(Arrays.asList(RECIBIDO, FALLO), UnityPlayer.messages);
	}

	@Test
	public void removeBannerTakesTheAdOffAndDoesNothingWithoutOne() throws Exception {
		// view is static, so it is cleared here to test removeBanner with no ad shown.
		MainActivity.view = null;
		MainActivity.removeBanner(app);
		assertEquals(0, contenido.getChildCount());

		ViewAdLantano ad = anuncio("TOP", "f1");
		MainActivity.removeBanner(app);
		assertEquals(-1, contenido.indexOfChild(ad));
	}
}
