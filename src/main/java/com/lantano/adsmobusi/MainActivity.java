/*
 * Requests a banner for Unity and lays it over the current activity's content. getBanner stores
 * the Application, position and publisher id in static fields, then builds a fresh instance whose
 * Pide creates an AdLantano from them and registers itself as delegate. When an ad arrives,
 * didReceiveAd detaches the banner kept from the previous ad, stores the new one in the static
 * view field and adds it to the content view. Because that field is static, removeBanner can find
 * a banner attached by a different instance.
 */
package com.lantano.adsmobusi;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Bridge that Unity calls through static methods; ad callbacks are forwarded to the Unity object
 * "LantanoListener".
 */
public class MainActivity extends UnityPlayerActivity implements AdLantanoDelegate,View.OnClickListener {

	private AdLantano banner;

	Activity activity;
	private static String pos;
	private static String pubID; 


	public MainActivity(Activity activity) {
		this.activity = activity;
	}	

	public MainActivity() {
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs only for the activity Android itself launches, not for the instances getBanner
		// makes with new.
		new CPD(this).track(0);
	}


	public void Pide(){		
		// The context comes from UnityPlayer.currentActivity because an instance made with new is
		// not an attached activity.
		banner = new AdLantano(UnityPlayer.currentActivity.getApplicationContext(), pubID ,pos);
		banner.delegate = this;
		// A NameNotFoundException is only logged, and no message is sent to Unity on this path.
		try {
			banner.request();

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}	

	@Override
	public void didReceiveAd(RelativeLayout av) {
		UnityPlayer.UnitySendMessage("LantanoListener", "didReceiveAd", "");
		// An earlier ad is taken off first, since only the last one can be removed.
		removeBanner(app);
		view=av;

		// Consume all touches so they don't reach the Unity view underneath
		av.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Added as the last child of the content container, so it is drawn above the Unity view
		// already placed there.
		View contentView = UnityPlayer.currentActivity.getWindow().getDecorView().findViewById(android.R.id.content);
		((ViewGroup) contentView).addView(av);

	}

	@Override
	public void didFailToReceiveAd() {
		UnityPlayer.UnitySendMessage("LantanoListener", "didFailToReceiveAd", "");
	}	


	@Override
	public void onClick(View v) {

	}

	@Override
	public void didResizeAd(int w, int h) {

	}


	/**
	 * Shared by all instances; null until the first ad arrives, then it holds the banner most
	 * recently added.
	 */
	static RelativeLayout view;
	static Application app;

	public static void getBanner(Application a,String position,String id) 
	{
		app=a;
		pos=position;
		pubID=id;
		
		// Ad callbacks go to this new instance, not to the running activity, so it reaches the UI
		// only through statics and UnityPlayer.currentActivity.
		new MainActivity().Pide();
	}

	public static void removeBanner(Application a) 
	{
		// Before any ad has arrived there is nothing to take off.
		if (view == null) {
			return;
		}
		View contentView = UnityPlayer.currentActivity.getWindow().getDecorView().findViewById(android.R.id.content);
		((ViewGroup) contentView).removeView(view);
		view.destroyDrawingCache();
	}

	@Override
	public void didCloseAd() {
		UnityPlayer.UnitySendMessage("LantanoListener", "didCloseAd", "");
	}


}
