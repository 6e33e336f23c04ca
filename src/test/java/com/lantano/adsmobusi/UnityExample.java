package com.lantano.adsmobusi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does Unity's part for the README's start command (stubs/example.sh): starts the game's
 * MainActivity, asks for the ad of -Dpub at -Dpos, prints what Unity got and the ad's views in the
 * game's content view, then removes the ad. Its name keeps it out of "mvn test".
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

	@Test
	public void run() throws InterruptedException {
		MainActivity juego = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup contenido = juego.findViewById(android.R.id.content);
		// Without -Dpos and -Dpub, this asks for "demo" at "TOP".
		MainActivity.getBanner(juego.getApplication(), System.getProperty("pos", "TOP"), System.getProperty("pub", "demo"));
		// This polls up to 1000 × 20 ms, about 20 s, running the main looper so that posted
		// results arrive. It stops at the first message.
		for (int i = 0; i < 1000 && UnityPlayer.messages.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println("Unity got: " + UnityPlayer.messages);
		for (int i = 0; i < contenido.getChildCount(); i++) {
			imprime(contenido.getChildAt(i), "  ");
		}
		// The count printed next shows whether the ad left the content view.
		MainActivity.removeBanner(juego.getApplication());
		System.out.println("After removeBanner the content view holds " + contenido.getChildCount() + " views");
	}

	private static void imprime(View view, String sangria) {
		System.out.println(sangria + view.getClass().getSimpleName() + " id " + view.getId() + ", "
				+ view.getLayoutParams().width + " x " + view.getLayoutParams().height + " px");
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				imprime(((ViewGroup) view).getChildAt(i), sangria + "  ");
			}
		}
	}
}
