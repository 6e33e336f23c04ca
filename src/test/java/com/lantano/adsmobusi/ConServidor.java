package com.lantano.adsmobusi;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;

import com.lantano.adsmobusi.stubs.AdServer;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * The ad server stand-in on loopback with the tests' feeds, the manifest's SERVER setting pointed
 * at it, and waits for the program's background work.
 */
public abstract class ConServidor {
	static final String RECIBIDO = "LantanoListener.didReceiveAd()";
	static HttpServer servidor;
	static String base;
	Application app;

	@BeforeClass
	public static void arrancaServidor() throws IOException {
		Path carpeta = Files.createTempDirectory("ads");
		servidor = AdServer.start(0, carpeta);
		// Port 0 lets the system pick a free port, and base is built from the port it chose.
		base = "http://127.0.0.1:" + servidor.getAddress().getPort() + "/";
		// f1's second item is not the ad: the feed's first item is.
		feed(carpeta, "f1", item("1", "300", "60", base + "pagina.html", "") + item("3", "1", "1", "", ""));
		// The resource is URL-encoded in the feed, and format 2 decodes it.
		feed(carpeta, "f2", item("2", "1", "1", "", "%3Cscript%3Ead()%3C%2Fscript%3E"));
		feed(carpeta, "f3", item("3", "", "", base + "imagen.png", ""));
		feed(carpeta, "f5", item("5", "", "", base + "grande.html", base + "tira.html"));
		// A channel with no item yields no ad.
		feed(carpeta, "vacio", "");
		Files.write(carpeta.resolve("imagen.png"), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
	}

	private static String item(String format, String width, String height, String image, String resource) {
		return "<item><format>" + format + "</format><width>" + width + "</width><height>" + height + "</height><image>"
				+ image + "</image><resource>" + resource + "</resource><clickFinal>" + base + "click?a=1&b=2</clickFinal></item>";
	}

	private static void feed(Path carpeta, String pub, String items) throws IOException {
		Files.write(carpeta.resolve(pub + ".xml"), ("<rss><channel>" + items + "</channel></rss>").getBytes(UTF_8));
	}

	@AfterClass
	public static void paraServidor() {
		servidor.stop(0);
	}

	@Before
	public void apuntaServidor() {
		app = RuntimeEnvironment.getApplication();
		// This runs before each test: the server setting goes back to base, and messages and
		// requests are cleared, so every count is per test.
		apunta(base);
		UnityPlayer.messages.clear();
		AdServer.requests.clear();
	}

	void apunta(String servidor) {
		// Robolectric's package info can be changed, so each test can point SERVER elsewhere
		// without touching the manifest.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("com.lantano.adsmobusi.SERVER", servidor);
	}

	/** Starts MainActivity as Android starts the launcher activity. */
	static MainActivity arranca() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Runs the main thread, lets the AsyncTasks queued so far finish, and runs what they posted. */
	static void esperaTareas() throws InterruptedException {
		// The first idle runs the main-thread work that queues tasks.
		shadowOf(Looper.getMainLooper()).idle();
		CountDownLatch hechas = new CountDownLatch(1);
		// AsyncTask.execute queues on SERIAL_EXECUTOR, which runs one task at a time in order.
		// This latch therefore opens only after every earlier task has run.
		AsyncTask.SERIAL_EXECUTOR.execute(hechas::countDown);
		// The 20 s limit fails the test instead of letting it hang.
		assertTrue(hechas.await(20, TimeUnit.SECONDS));
		// The second idle runs the onPostExecute calls that the tasks posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** esperaTareas until Unity got a message: an interstitial takes a second task, its image. */
	static List<String> esperaUnity() throws InterruptedException {
		// At most 3 rounds: the feed, then an interstitial's image, then one spare round.
		int rondas = 0;
		do {
			esperaTareas();
		} while (UnityPlayer.messages.isEmpty() && ++rondas < 3);
		return UnityPlayer.messages;
	}

	/** The requests the server got whose first line starts so. */
	static List<String> peticiones(String inicio) {
		// A synchronizedList must be locked by hand while it is streamed, or a server thread could
		// add to it mid-read.
		synchronized (AdServer.requests) {
			return AdServer.requests.stream().filter(p -> p.startsWith(inicio)).collect(Collectors.toList());
		}
	}
}
