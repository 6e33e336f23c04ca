/*
 * Builds an ad view for a host screen from an AdInfo and reports progress through a
 * BannerNotification listener. The constructor picks a builder by the ad's format code. Plain and
 * compact banners go through ponWebView, the expandable banner through creaBannerExpandible, and
 * the interstitial through creaInter with a background image download. Each path fills the
 * container viewDevuelta and passes it to didReceivedAd once its content has loaded, or calls
 * didReceivefail on a load error. Clicks on the container's children come back to onClick, which
 * opens the click target in AdActivity, closes the ad, or toggles the expandable banner between
 * its two layouts.
 */
package com.lantano.adsmobusi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Locale;

/**
 * One instance owns one container and its child views; it is also the click listener for every
 * child it creates, so the view ids set here are how onClick tells them apart.
 */
@SuppressLint("SetJavaScriptEnabled")
public class AdView implements View.OnClickListener{
	protected Context ctxPadre;
	protected RelativeLayout viewDevuelta;
	protected WebView mWebView, web;
	protected ImageView im, flechas, escuchaFlechas;
	protected ImageView cerrar;
	/**
	 * Holds the interstitial image; its tag carries the image URL that DownloadImageTask reads in
	 * the background.
	 */
	ImageView imgInter;
	/**
	 * Id given to the close button; onClick compares view ids against it, so it must not clash
	 * with ids 1, 15 or 17 used by the other children.
	 */
	private  int cerrarID=12;
	protected String url;
	/**
	 * Shared by the web view clients and their onPageFinished; once set, later finished loads no
	 * longer report the ad.
	 */
	protected boolean error=false;
	protected BannerNotification bn;
	/**
	 * Compared with "TOP" in ponWebView; any other value places the banner at the bottom, and a
	 * null value throws there.
	 */
	protected String posY;
	protected DisplayMetrics metrics;
	/**
	 * layoutBanner wraps the collapsed banner web view and layoutExpand wraps the menu web view;
	 * both are created only when the expandable ad finishes loading, so expandirBanner and
	 * contraerBanner need that to have happened.
	 */
	private RelativeLayout layoutBanner, layoutExpand;
	RelativeLayout.LayoutParams paramsBanner, paramsExpand;
	private  AdInfo ad;
	/**
	 * Base64 image data decoded by decodeBase64Bitmap for the close button.
	 */
	String cerrar64 = "iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyRpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoTWFjaW50b3NoKSIgeG1wTU06SW5zdGFuY2VJRD0ieG1wLmlpZDozM0IwOUI1MkZDRjgxMUUyOTczMkJCRjZBMThGMkI3RCIgeG1wTU06RG9jdW1lbnRJRD0ieG1wLmRpZDozM0IwOUI1M0ZDRjgxMUUyOTczMkJCRjZBMThGMkI3RCI+IDx4bXBNTTpEZXJpdmVkRnJvbSBzdFJlZjppbnN0YW5jZUlEPSJ4bXAuaWlkOjMzQjA5QjUwRkNGODExRTI5NzMyQkJGNkExOEYyQjdEIiBzdFJlZjpkb2N1bWVudElEPSJ4bXAuZGlkOjMzQjA5QjUxRkNGODExRTI5NzMyQkJGNkExOEYyQjdEIi8+IDwvcmRmOkRlc2NyaXB0aW9uPiA8L3JkZjpSREY+IDwveDp4bXBtZXRhPiA8P3hwYWNrZXQgZW5kPSJyIj8+SEfOqgAAAt9JREFUeNrkmDFPW0EMgJ2nSgxMUbM8urSlBSbULR0y8gOyVSIqA1uzFqQs7JGgK+MbqILERH9AxgzJhjqFtrRZSpZUmRhYeLUjX3Deu/eSd3ehQbVkXUA53xf77nx2LgxDWGR5YjJpdfVFDoci6haPG6g+6jJ/5Qa1j9pF7aA2aby6+pXZG7ksHkSwpzhUUXdRn2dcq4caoB4j6B+ngAi2hMM+ak14yVTIu3XUQwS9tQZEuDc4nKGuOd5e31DfIeRF2pe8KXDbOLTnAAdss81rZAfEiR9waKAuzfGQku0GrzV7iPlXNR74RqlguE+nepD3XBD7JTkPVlaeWVOQDbKlkYDXTgbk03oWDSsZPDr6BOfnX2B9fcMYjuaSDbKlgRytzQyJHtyPHggFVy6XoVAowMnJZyNImkNzyQbZSoBcY4Y4IF/CtegM3/ehVCqN/zaBlHBKyCbZ1kiNWWIerOou4evr37Cz8x4Gg4ERpA6ObJFNsq2RZWa5P8WcW3+mpa+0hS4vu87miLT4knK38mBxWm4lg1k8aQEHzFKUId6aZS/NCmkJB5JJehBcQDqCGzOpPfgdP78yvTaUDIfD0ZjP523hSH7gHnytPOhnna3zJIE5ghszeeJogymk8pwU+p8F3JjJgwUXT7xyjdOXDKsMt2lalEwKsG+TW2VYZbhtcrdiUoBdWzg6EJXK9khN02JEuhKwYwunDkTWjJMiHQnYdAFnmhYTpBn1YM8FnCPI3oQHueIPXL5kLCED1YWQ9+Cx7rqhGsImt6ZBJtQ4N8wy+WDldkQ9dtb7fWi1WlbpSwdJNsm2RuqyNTJRdnLB8jWpLqFnuk36UluF4Pb2PkIY3um6DZuyJRKri7n0a+sqO6ohEp7pmcpO8pwGjqDeRlshj69w5/14KguXB5CqDm5qd4s9GcyxP0Nh3U2Ce/ztNw43GdhEPTB9lmnuuQM+rRf/RwtYA7qYTfR/IX8FGAA71Asl3Ia8BwAAAABJRU5ErkJggg==";
	/**
	 * Base64 image data decoded by decodeBase64Bitmap for the expand and collapse arrow.
	 */
	String flechas64 = "iVBORw0KGgoAAAANSUhEUgAAAB4AAAAPCAYAAADzun+cAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyRpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoTWFjaW50b3NoKSIgeG1wTU06SW5zdGFuY2VJRD0ieG1wLmlpZDo1N0FBNzA5QjAxOUYxMUUzQTY2NEE0RjlFQzcyODMwMyIgeG1wTU06RG9jdW1lbnRJRD0ieG1wLmRpZDo1N0FBNzA5QzAxOUYxMUUzQTY2NEE0RjlFQzcyODMwMyI+IDx4bXBNTTpEZXJpdmVkRnJvbSBzdFJlZjppbnN0YW5jZUlEPSJ4bXAuaWlkOjU3QUE3MDk5MDE5RjExRTNBNjY0QTRGOUVDNzI4MzAzIiBzdFJlZjpkb2N1bWVudElEPSJ4bXAuZGlkOjU3QUE3MDlBMDE5RjExRTNBNjY0QTRGOUVDNzI4MzAzIi8+IDwvcmRmOkRlc2NyaXB0aW9uPiA8L3JkZjpSREY+IDwveDp4bXBtZXRhPiA8P3hwYWNrZXQgZW5kPSJyIj8+BtQJLAAAAOtJREFUeNrElFEORDAQhqeb3sGzuIIbeLIXkTiCGziCeHMU3t1BsrZ7CZntNAjRQR/QZITOtF/0n78CEeGRMYJjHV/6vDiIERvmCL4DOsOJKcxDCLz5lIW0Jdq2Bc/zrIuUUhCGIbtplmUwDAPkeb4Lf9kmi6JgF5RlyeZ834ckSSBNUwiC4FRzrXSQUmJd19j3/SqapjE5Tr+qquZaeufqls21SUZRtAHTHLeZS/0u2OUPXE/oEKw1w67rTGjNWLDWdQOdgnI28KGdznSpqwvITo/5eLKTupH7W9rpPcKvvi4/xJo1fmL8BRgACvOHqXHDxEkAAAAASUVORK5CYII=";
	/**
	 * Starts true because the layout built in onPageFinished shows the expanded menu first;
	 * onClick reads it to pick the next state.
	 */
	boolean isExpanded = true;
	
	public AdView(Context contextoPadre, AdInfo ad, String y) {
		this.ctxPadre=contextoPadre;
		viewDevuelta = new ViewAdLantano(contextoPadre,this);
		posY=y;
		  metrics = contextoPadre.getResources().getDisplayMetrics();
		this.ad=ad;
		// A format code outside "1", "2", "3" and "5" builds nothing, so the container stays empty
		// and the listener is never called.
		if(ad.getFormat().equals("1")){
			creaBanner();
		}else if(ad.getFormat().equals("5")){
			creaBannerExpandible();
		}else if(ad.getFormat().equals("3")){
			creaInter();
		}else if(ad.getFormat().equals("2")){
			creaMM();
		}
	}



	/**
	 * Width and height come from the ad as strings in dp; a non-numeric value throws
	 * NumberFormatException from the constructor.
	 */
	private void creaBanner(){
	  ponWebView(Integer.parseInt(ad.getWidth()),Integer.parseInt(ad.getHeight()));
	}

	static boolean abreEnSistema(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		if (scheme == null) {
			return false;
		}
		scheme = scheme.toLowerCase(Locale.US);
		if (scheme.equals("market") || scheme.equals("tel") || scheme.equals("vnd.youtube") || scheme.equals("youtube")) {
			return true;
		}
		if (scheme.equals("http") || scheme.equals("https")) {
			String host = uri.getHost();
			if (host == null) {
				return false;
			}
			host = host.toLowerCase(Locale.US);
			return host.contains("play.google") || host.contains("market") || host.contains("youtube");
		}
		return false;
	}

	/**
	 * Two web views make this ad: web shows the collapsed banner from the ad's resource, and
	 * mWebView shows the expanded menu from the ad's image. Only mWebView gets a client, so its
	 * load alone drives the layout build and the listener callbacks.
	 */
	private void creaBannerExpandible(){
	
		mWebView = new WebView(ctxPadre);
		mWebView.getSettings().setGeolocationEnabled(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);



		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setEnabled(true);
		mWebView.setBackgroundColor(Color.TRANSPARENT);

		web = new WebView(ctxPadre);
		web.getSettings().setGeolocationEnabled(true);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setLoadWithOverviewMode(true);
		web.getSettings().setUseWideViewPort(true);
		web.getSettings().setBuiltInZoomControls(true);
		web.setVerticalScrollBarEnabled(false);
		web.setHorizontalScrollBarEnabled(false);
		web.setBackgroundColor(Color.TRANSPARENT);



		// The arrow image is given a click listener, but its id 15 matches no branch in onClick;
		// the toggle is handled by escuchaFlechas, which is added later with the same params and
		// so lies above it.
		flechas = new ImageView(ctxPadre);
		flechas.setBackgroundColor(Color.TRANSPARENT);
		flechas.setOnClickListener(this);
		flechas.setId(15);
		flechas.setScaleType(ImageView.ScaleType.FIT_CENTER);
		flechas.setImageBitmap(decodeBase64Bitmap(flechas64));
		flechas.setPadding(0, 0, 0, 0);


		// im has no image; it is a transparent overlay that turns taps into the ad click with id
		// 1.
		im = new ImageView(ctxPadre);
		im.setId(1);
		im.setOnClickListener(this);
		escuchaFlechas = new ImageView(ctxPadre);
		escuchaFlechas.setOnClickListener(this);
		escuchaFlechas.setId(17);
		escuchaFlechas
		.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);

		mWebView.setWebViewClient(new WebViewClient() {
			// Tracks redirects: shouldOverrideUrlLoading sets redirect, and the next
			// onPageFinished clears it and skips the build, so only a finish that follows no
			// redirect lays out and reports the ad.
			boolean loadingFinished = true;
			boolean redirect = false;

			public boolean shouldOverrideUrlLoading(WebView view,
					String urlNewString) {
				redirect = true;
				if (!loadingFinished) {
					redirect = true;
				}

				// Returning true on every path keeps the web view from loading the URL itself;
				// non-system links are loaded explicitly below instead.
				loadingFinished = false;
				// Store, phone and video links are handed to the system instead of the web view
				if (abreEnSistema(urlNewString)){
					Uri uri = Uri.parse(urlNewString);
					Intent intent = new Intent(Intent.ACTION_VIEW,uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctxPadre.startActivity(intent);
				}else {
					view.loadUrl(urlNewString);
				}

				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingFinished = false;
			}
			public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
				view.stopLoading();
				error=true;
				// bn is set by setBannerNotificationListener, which must run before loading ends, or
				// this call and the ones below throw.
				bn.didReceivefail();
			}



			public void onPageFinished(WebView view, String url) {
				try {
					if (!redirect) {
						loadingFinished = true;
					}

					// Example: a plain load runs onPageStarted, then onPageFinished with redirect
					// false, so loadingFinished becomes true and, without an error, the layout is
					// built.
					if (loadingFinished && !redirect & !error) {

						
						// The container is 320 by 250 dp: a 50 dp banner strip plus a 200 dp menu;
						// at density 2.0 that is 640 by 500 px.
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								(int) (320 * metrics.density),
								(int) (250 * metrics.density));
						params.setMargins(0, 0, 0, 0);
						viewDevuelta.setLayoutParams(params);
						// The listener consumes every touch that reaches the container itself, so
						// those touches do not pass to views behind the ad.
						viewDevuelta.setOnTouchListener(new View.OnTouchListener() {
					        @Override
					        public boolean onTouch(View v, MotionEvent event) {
					            return true;

					        }       
					    }); 


						WindowManager w = ((WindowManager)ctxPadre.getSystemService(Context.WINDOW_SERVICE));
						Display d = w.getDefaultDisplay();

						// This local metrics shadows the field and is read from the default
						// display; the container size above still uses the field.
						DisplayMetrics metrics = new DisplayMetrics();
						d.getMetrics(metrics);

						RelativeLayout.LayoutParams paramsIm = new RelativeLayout.LayoutParams((int) (320 * metrics.density),(int) (50 * metrics.density));
						paramsIm.setMargins(0, 0, 0, 0);
						
						RelativeLayout.LayoutParams paramsflechas = new RelativeLayout.LayoutParams(
								(int) (30 * metrics.density),
								(int) (20 * metrics.density));
						// A 290 dp left margin plus the 30 dp width puts the arrow flush with the
						// right edge of the 320 dp strip.
						paramsflechas.setMargins(
								(int) (290 * metrics.density),
								0, 0, 0);
						
						layoutBanner = new RelativeLayout(ctxPadre);
						layoutExpand = new RelativeLayout(ctxPadre);
						
						paramsBanner = new RelativeLayout.LayoutParams(
								(int) (320 * metrics.density),
								(int) (50 * metrics.density));
						
						paramsExpand = new RelativeLayout.LayoutParams(
							(int) (320 * metrics.density),
							(int) (200 * metrics.density));
						
						paramsBanner.setMargins(0, 0, 0, 0);
						
						// The banner web view stays hidden while the menu is shown and is made
						// visible again by contraerBanner.
						web.setVisibility(View.INVISIBLE);
						
						layoutBanner.addView(web, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						layoutExpand.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						
						
						// Add order sets stacking: the menu at the bottom, then the banner strip,
						// then the full-size click overlay, then the arrow and its listener on
						// top, so the arrow area toggles while taps elsewhere count as ad clicks.
						viewDevuelta.addView(layoutExpand, paramsExpand);
						viewDevuelta.addView(layoutBanner, paramsBanner);
						viewDevuelta.addView(im, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						viewDevuelta.addView(flechas, paramsflechas);
						viewDevuelta.addView(escuchaFlechas, paramsflechas);

						// Initial zoom of both web views depends on the screen density
						switch(metrics.densityDpi){
								case DisplayMetrics.DENSITY_LOW:
									view.setInitialScale(75);
									web.setInitialScale(75);
									break;
							
								case DisplayMetrics.DENSITY_MEDIUM:
									view.setInitialScale(120);
									web.setInitialScale(120);
									break;
							
								case DisplayMetrics.DENSITY_TV:
									view.setInitialScale(120);
									web.setInitialScale(120);
									break;
									
								case DisplayMetrics.DENSITY_HIGH:
									view.setInitialScale(150);
									web.setInitialScale(150);
									break;
									
								case DisplayMetrics.DENSITY_XHIGH:
									view.setInitialScale(200);
									web.setInitialScale(200);
									break;
									
								case DisplayMetrics.DENSITY_XXHIGH:
									view.setInitialScale(250);
									web.setInitialScale(250);
									break;
									
								default:
									view.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
									break;
						}
						
						
						bn.didReceivedAd(viewDevuelta);
						
					} else {
						// Clearing redirect here lets the next finished load of the redirected
						// page complete the build.
						redirect = false;
					}
				} catch (Exception e) {
					
					  // Any exception while laying out is reported as a failure and blocks later
					  // reports through the error flag.
					  error=true;
					  System.out.println("<Lantano> Error loading banner ad."+e);
					  bn.didReceivefail();
					 
				}
			}
		});
		
		
		
		// Both loads start here, after mWebView's client is set, so its callbacks see the whole
		// load.
		web.loadUrl(ad.getResource());
		
		mWebView.loadUrl(ad.getImage());
		
		web.setHorizontalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);

	}

	/**
	 * Collapses the ad: the overlay shrinks to the 50 dp strip, the menu slides up out of view and
	 * keeps its final position, and the banner web view is shown.
	 */
	private void contraerBanner(){
		isExpanded=false;
		
		//Contraemos el anuncio

		//ANIMACION DEL BANNER
		  im.setLayoutParams(paramsBanner);
		  // The + 0.5f rounds the dp-to-pixel distance: at density 1.5, 200 dp gives 300.5 px.
		  TranslateAnimation desliza=new TranslateAnimation(0,0,metrics.density*200+0.5f,0);
		  desliza.setDuration(500);
		  desliza.setFillAfter(true);
		  desliza.setStartOffset(0);
		  
		  //ANIMACION DEL MENU
		  TranslateAnimation desliza2=new TranslateAnimation(0,0,0,-(metrics.density*200+0.5f));
		  desliza2.setDuration(500);
		  desliza2.setFillAfter(true);
		  desliza2.setStartOffset(0);
		
		  RelativeLayout.LayoutParams paramsflechas = new RelativeLayout.LayoutParams((int)(metrics.density*30),(int)(metrics.density*20));
		  paramsflechas.setMargins((int)(metrics.density*290),0,0, 0);
		 
		  RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int)(metrics.density*320),(int)(metrics.density*50));
		  params1.setMargins(0, 0, 0, 0);
		  
		  //recoloca el boton
		  flechas.setLayoutParams(paramsflechas);
		  // The arrow and its listener share one params object, so they move together.
		  escuchaFlechas.setLayoutParams(paramsflechas);
		  
		  layoutBanner.setLayoutParams(params1);
		  web.setVisibility(View.VISIBLE);
		  layoutExpand.startAnimation(desliza2);
		  
		  //Cambio pos del boton cerrar
		  viewDevuelta.postDelayed(new Runnable() {
			     // Runs after 500 ms, matching the slide duration, so the container shrinks to the
			     // 50 dp strip only after the menu has left it.
			     public void run() {
			    	 // dpi is a bucket factor, not the density: high density gives 2, so the top
			    	 // margin is 50 * 2 = 100 px. Densities not listed, such as DENSITY_TV, keep
			    	 // 1.
			    	 int dpi=1;
			 		switch(metrics.densityDpi){
						case DisplayMetrics.DENSITY_LOW:
						    dpi=1;
						    break;
						case DisplayMetrics.DENSITY_MEDIUM:
						    dpi=1;
						    break;
						case DisplayMetrics.DENSITY_HIGH:
						    dpi=2;
						    break;
						case DisplayMetrics.DENSITY_XHIGH:
						    dpi=3;
						    break;
						case DisplayMetrics.DENSITY_XXHIGH:
						    dpi=4;
						    break;
					}
					
					FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams((int)(metrics.density*320),(int)(metrics.density*50));
					params1.setMargins(0,50*dpi, 0, 0);
					viewDevuelta.setLayoutParams(params1);
			     } 
	     } , 500);
		
	
	}
	
	
	/**
	 * The container is set to 250 dp tall before the menu slides in from 200 dp above. The web
	 * view is hidden while expanded. The container lies in the host's content view, a FrameLayout,
	 * so its params here and in contraerBanner are FrameLayout's.
	 */
	private void expandirBanner(){
		isExpanded=true;
		// The container grows to 250 dp before the slide starts, so the menu has room to enter.
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams((int)(metrics.density*320),(int)(metrics.density*250));
	  viewDevuelta.setLayoutParams(params1);
	//Expando el anuncio

	//ANIMACION DEL BANNER
	  TranslateAnimation desliza=new TranslateAnimation(0,0,0,(metrics.density*200));
	  desliza.setDuration(500);
	  desliza.setFillAfter(true);
	  desliza.setStartOffset(0);
	  
	  //ANIMACION DEL MENU
	  TranslateAnimation desliza2=new TranslateAnimation(0,0,-(metrics.density*200+0.5f),0);
	  desliza2.setDuration(500);
	  desliza2.setFillAfter(true);
	  desliza2.setStartOffset(0);
	  
	  // Only the menu is animated; desliza is built but not started here.
	  layoutExpand.startAnimation(desliza2);
	  web.setVisibility(View.INVISIBLE);
	  
	int dpi=1;
	switch(metrics.densityDpi){
		case DisplayMetrics.DENSITY_LOW:
		    dpi=1;
		    break;
		case DisplayMetrics.DENSITY_MEDIUM:
		    dpi=1;
		    break;
		case DisplayMetrics.DENSITY_HIGH:
		    dpi=2;
		    break;
		case DisplayMetrics.DENSITY_XHIGH:
		    dpi=3;
		    break;
		case DisplayMetrics.DENSITY_XXHIGH:
		    dpi=4;
		    break;
	}
	//Cambio pos del boton cerrar
	FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams((int)(metrics.density*320),(int)(metrics.density*250));
	// The margin uses the same bucket factor as contraerBanner, so the container keeps its
	// vertical offset in both states.
	params2.setMargins(0,50*dpi, 0, 0);
	viewDevuelta.setLayoutParams(params2);
	}
	
	/**
	 * Builds a full-screen interstitial: a black container holding the image, a transparent click
	 * overlay and a close button, in that stacking order. The ad is reported only after the image
	 * download finishes.
	 */
	private void creaInter(){
		imgInter = new ImageView(this.ctxPadre);
		imgInter.setTag(this.ad.getImage());
		//imageview que recibe los clics
		im = new ImageView(this.ctxPadre);
		im.setId(1);
		im.setOnClickListener(this);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		viewDevuelta.setLayoutParams(params2);
		viewDevuelta.setBackgroundColor(Color.BLACK);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		// FILL_PARENT is -1, the same value as RelativeLayout.TRUE, so this switches the
		// ALIGN_PARENT_BOTTOM rule on.
		params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.LayoutParams.FILL_PARENT);
		viewDevuelta.setLayoutParams(params3);
		viewDevuelta.addView(this.imgInter,RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		viewDevuelta.addView(this.im,RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		// The close button is added after the overlay so it lies on top and receives its own taps.
		crearBotonCerrar();
		new DownloadImageTask().execute(imgInter);
	}
	
	/**
	 * The compact format always uses a fixed 320 by 50 dp slot.
	 */
	private void creaMM(){
		ponWebView(320,50);	
	}
	
	/**
	 * Stores the listener read by every load callback, DownloadImageTask and onClick.
	 */
	public void setBannerNotificationListener(BannerNotification b){
		bn=b;
		
	}
	/**
	 * Forwards calls to the enclosing AdView: setResult passes its value on, and calcSomething
	 * passes a text built from the product, so calcSomething(3, 4) sends "Result is : 12".
	 */
	public class JavaScriptHandler {
		AdView adView;
		public JavaScriptHandler(AdView adView) {
			this.adView = adView;
		}
		
		public void setResult( int val ){
			adView.javascriptCallFinished( val );
		}
		
		public void calcSomething( int x, int y ){
			adView.changeText( "Result is : " + (x*y) );
		}
	}
	/**
	 * Receives the value from JavaScriptHandler.setResult; its body is empty.
	 */
	public void javascriptCallFinished( int val ){
		
	}
	public void changeText(String val){
		
	}
	/**
	 * Builds the single web view banner for formats "1" and "2". The web view and overlay are
	 * created here, but they are added to the container only in onPageFinished, sized from ancho
	 * and alto in dp or from a fixed size for format "2".
	 */
	private void ponWebView(int ancho,int alto){
		//metemos la webview
		 web = new WebView( this.ctxPadre);
		 web.getSettings().setGeolocationEnabled(true);
		 web.getSettings().setJavaScriptEnabled(true);
		 web.getSettings().setLoadWithOverviewMode(true);
          web.getSettings().setUseWideViewPort(true);
          web.getSettings().setBuiltInZoomControls(true);
          web.setVerticalScrollBarEnabled(false);
          web.setHorizontalScrollBarEnabled(false);
          
         
          
        //imageview que recibe los clics
  		im = new ImageView(this.ctxPadre);
  		im.setId(1);
  		im.setOnClickListener(this);
		  
  		web.setEnabled(true);

     
          if (this.ad.getFormat().equals("2")){
        	  // For format "2", a touch takes the web view out of the container and gives both
        	  // fill-parent params. The listener consumes only ACTION_MOVE, so drags do not scroll
        	  // the page while taps still reach it.
        	  web.setOnTouchListener(new View.OnTouchListener(){
    	    	@Override
    			public boolean onTouch(View v, MotionEvent event) {
    				viewDevuelta.removeView(web);
    				  RelativeLayout.LayoutParams paramsWeb = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
    		    	  paramsWeb.addRule(RelativeLayout.CENTER_HORIZONTAL);
    		    	  web.setLayoutParams(paramsWeb);
    		    	  
    					viewDevuelta.setLayoutParams(paramsWeb);
    		    	  return event.getAction() == MotionEvent.ACTION_MOVE;
    				
    			}
    	    	
    	    });
     
          }
          if (this.ad.getFormat().equals("2")){
        	  String DATA ="";
        	  // The page is assembled as two header fragments, the decoded ad resource, then an
        	  // empty body, so the resource markup ends up inside the head.
        	  DATA+="<!DOCTYPE html> <html> <head> <title>Acme ad</title> <meta charset='utf-8'> <meta name='HandheldFriendly' content='true' /> <meta name='viewport' content='width=100%; initial-scale=1; maximum-scale=1; minimum-scale=1; user-scalable=no;' />";
        	  DATA +="<html><head><title>WebMobile</title><meta charset=\"utf-8\"><meta name=\"viewport\"content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0\">";
        
        	  try {
				// URLDecoder turns '+' into a space as well as decoding percent escapes; if
				// decoding throws, the resource is left out and the page loads without it.
				DATA+=URLDecoder.decode(this.ad.getResource(),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

        	  
        	  DATA+=" </head><body marginheight=\"0\" marginwidth=\"0\">\n";
        	  DATA+=" </body> </html>";
        	  
        	  // An empty base URL means relative links in the markup have no host to resolve
        	  // against.
        	  web.loadDataWithBaseURL("",DATA, "text/html", "UTF-8", "");
     
            
          }else
        	  web.loadUrl(this.ad.getImage());
          
          web.setWebViewClient(new WebViewClient(){
          	 boolean loadingFinished = true;
          	 boolean redirect = false;
			public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
          	  redirect =true;
          	  if (!loadingFinished) {
          	  redirect = true;
          	  }

          	  loadingFinished = false;
          	  Uri uri = Uri.parse(urlNewString);
          	  // Store, phone and video links go to the system through an intent; NEW_TASK is
          	  // needed because ctxPadre may not be an Activity.
          	  if(abreEnSistema(urlNewString)){
          		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          		 ctxPadre.startActivity(intent);
          		
          	  }else
          		  view.loadUrl(urlNewString);
				return true;
          	  
          	  }
          	  @Override
          	  public void onPageStarted(WebView view, String url, Bitmap favicon) {
          	  loadingFinished = false;
          	  }
          	  
          	@Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
          	    view.stopLoading();
          	    error=true;
          	    bn.didReceivefail();
          	}
          	 @Override
          	 public void onPageFinished(WebView view, String url){
          	 try {
          	  	  if(!redirect){
          	  	  loadingFinished = true;
          	  	  }
          	  	  // Same redirect rule as in the expandable banner: a finish that follows a
          	  	  // redirect only clears the flag.
          	  	  if(loadingFinished && !redirect && !error){
          	  
          		  
          	  		  RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
          	  			viewDevuelta.setLayoutParams(params2);
          	  			
          	  			RelativeLayout.LayoutParams paramsWeb;
          	  			// Format "2" ignores ancho and alto and uses 320 by 50 dp; other formats
          	  			// use the given size, so a 300 by 250 ad at density 2.0 becomes 600 by 500
          	  			// px.
          	  			if(!ad.getFormat().equals("3")){
          	  				if(ad.getFormat().equals("2")){
          	  				  paramsWeb = new RelativeLayout.LayoutParams((int)(metrics.density*320),(int)(metrics.density*50));
          	  				}else{
          	  			 paramsWeb = new RelativeLayout.LayoutParams((int)(metrics.density*ancho),(int)(metrics.density*alto));
          	  				}
          	  		      	if(posY.equals("TOP")){
          	  				paramsWeb.addRule(RelativeLayout.ALIGN_PARENT_TOP);	
          	  				}else{
          	  				paramsWeb.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
          	  				}
          	  				paramsWeb.addRule(RelativeLayout.CENTER_HORIZONTAL);
          	  		
          	  		viewDevuelta.addView(view,paramsWeb);
          	  		// The overlay gets the same params as the web view, so it covers the banner
          	  		// exactly and takes its taps.
          	  		viewDevuelta.addView(im,paramsWeb);
          	  			}else
          	  				if(ad.getFormat().equals("3")){
          	  						// Format "3" fills the container with the page, lays the
          	  						// overlay over it and adds a close button.
          	  						RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
          	  			    		params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.LayoutParams.FILL_PARENT);
          	  			    		viewDevuelta.setLayoutParams(params3);
          	  			    		viewDevuelta.addView(view);
          	  			    		viewDevuelta.addView(im,RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
          	  			    	crearBotonCerrar();
          	  				}
          	  			// The initial scale is picked per density bucket. Any other density falls
          	  			// back to the default medium zoom.
          	  			switch(metrics.densityDpi){
          	  			    case DisplayMetrics.DENSITY_LOW:
          	  			    	view.setInitialScale(75);
          	  			        break;
          	  			    case DisplayMetrics.DENSITY_MEDIUM:
          	  			    	view.setInitialScale(120);
          	  			        break;
          	  			    case DisplayMetrics.DENSITY_TV:
          	  			    	view.setInitialScale(120);
          	  			        break;
          	  			    case DisplayMetrics.DENSITY_HIGH:
          	  			    	view.setInitialScale(150);
          	  			        break;
          	  			    case DisplayMetrics.DENSITY_XHIGH:
          	  			    	view.setInitialScale(200);
          	  			        break;
          	  			    case DisplayMetrics.DENSITY_XXHIGH:
          	  			    	view.setInitialScale(250);
          	  			        break;
          	  			    default:
          	  			    	view.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
          	  			        break;
          	  			}
          	  			// The container is reported only after its children are in place.
          	  			bn.didReceivedAd(viewDevuelta);
          	  }else{
          		  redirect=false;
          	  }
          	 }catch (Exception e) {
          		 	error=true;
          		 	System.out.println("<Acme> Error loading banner ad." + e);
              		bn.didReceivefail();
              	}
          	  
          	 }
           		 
          });
	}
	

	/**
	 * Like abreEnSistema, but only the market and tel schemes qualify; the http and https host
	 * test is the same.
	 */
	private static boolean abreFuera(Uri uri) {
		String scheme = uri.getScheme();
		if (scheme == null) {
			return false;
		}
		scheme = scheme.toLowerCase(Locale.US);
		if (scheme.equals("market") || scheme.equals("tel")) {
			return true;
		}
		if (scheme.equals("http") || scheme.equals("https")) {
			String host = uri.getHost();
			if (host == null) {
				return false;
			}
			host = host.toLowerCase(Locale.US);
			return host.contains("play.google") || host.contains("market") || host.contains("youtube");
		}
		return false;
	}

	/**
	 * Handles clicks from every child view by id. Closing removes all children; for format "3" the
	 * container is also detached from its parent, which must be a ViewGroup, and the listener gets
	 * 1, while other formats get 0.
	 */
	@Override
	public void onClick(View v) {
		// Id 17 toggles between expanded and collapsed, cerrarID is the close button made in
		// crearBotonCerrar and id 1 is the click overlay.
		if(v.getId()==17){
			if(isExpanded){
				contraerBanner();
			}else{
				expandirBanner();
			}
			
		}else			
			if(v.getId()==cerrarID){
				viewDevuelta.removeAllViews();
				if(ad.getFormat().equals("3")){
					
					((ViewGroup) viewDevuelta.getParent()).removeView(viewDevuelta);
					viewDevuelta.setVisibility(View.GONE);
					viewDevuelta.removeAllViews();
					bn.didUserCloseAd(1);
				}else
					bn.didUserCloseAd(0);
			}else
				if(v.getId()==cerrarID){
				}else
				if(v.getId()==1){
					// The listener hears of the click before AdActivity starts with the ad's final
					// click target in the "click" extra.
					bn.didUserClickAd();
					Intent i = new Intent(this.ctxPadre, AdActivity.class);
					i.putExtra("click",this.ad.getClickFinal());
					 //mete el código ese al intent
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					 ctxPadre.startActivity(i); //lanza el intent
					 // Interstitials never create web, so stopping its load is limited to the
					 // other formats.
					 if(!ad.getFormat().equals("3")){
					web.stopLoading();
					 }
				}
	}

	/**
	 * The button is 50 dp square, rounded to pixels: at density 1.5, 50 * 1.5 + 0.5 = 75.5 gives
	 * 75 px. Padding shrinks the visible image toward the top right corner, 17 dp on the left and
	 * bottom and 5 dp on the top and right, while the whole square stays tappable.
	 */
	protected void crearBotonCerrar() {
		 float offset = 50f;
		  // Convert the dps to pixels, based on density scale
		  int pixels = (int) (metrics.density * offset + 0.5f);
		cerrar= new ImageView(this.ctxPadre );
		cerrar.setId(cerrarID);
		
		//aplico fondo transparente
		cerrar.setBackgroundColor(Color.TRANSPARENT);
		
		
		cerrar.setImageBitmap(decodeBase64Bitmap(cerrar64));
		cerrar.setEnabled(true);
		cerrar.setVisibility(View.VISIBLE);
		cerrar.setPadding((int)(metrics.density*17+0.5f), (int)(metrics.density*5+0.5f),(int)(metrics.density*5+0.5f),(int)(metrics.density*17+0.5f));
		cerrar.setScaleType(ImageView.ScaleType.FIT_XY);
		cerrar.setOnClickListener(this);
		// The button fades in over 400 ms.
		AlphaAnimation alpha = new AlphaAnimation(0, 1);
		alpha.setDuration(400);
		alpha.setStartOffset(0);
		cerrar.startAnimation(alpha);
		RelativeLayout.LayoutParams ls = new RelativeLayout.LayoutParams(pixels,pixels);
		ls.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ls.setMargins(0, (int)(metrics.density*0), (int)(metrics.density*0) , 0);
    	 
		// Aligned to the container's right edge with zero margins, so it sits in the top right
		// corner.
		viewDevuelta.addView(cerrar,ls);
	}

	/**
	 * AdView is not a View, so this method overrides nothing and runs only if called directly.
	 */
	protected boolean onTouchEvent(MotionEvent me) {
		return true;
	  }
	
	/**
	 * BitmapFactory returns null when the bytes are not a decodable image, so the image view would
	 * be left empty.
	 */
	protected Bitmap decodeBase64Bitmap(String base64) {
		byte[] decodedBytes = Base64.decode(base64, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

	}
	
	
	/**
	 * Loads the interstitial image off the main thread: doInBackground reads the URL from the
	 * image view's tag, and onPostExecute, on the main thread, sets the bitmap and reports the ad.
	 */
	private class DownloadImageTask extends AsyncTask<ImageView, Void, Bitmap> {
		    
		    
		    private ImageView mImage = null;
		    
		    public DownloadImageTask() {
		       
		    }
		    
		    @Override
		    protected Bitmap doInBackground(ImageView... images) {
		        // Only the first image view passed to execute is used.
		        mImage = images[0];
		        String urlDisplay = (String)mImage.getTag();
		               
		        
		        return loadImageFromNetwork(urlDisplay);
		    }    
		     
		  
		    
		    /**
		     * This runs even when the download failed, so the ad is reported with a null bitmap
		     * and an empty image view.
		     */
		    protected void onPostExecute(Bitmap result) {
		    	mImage.setImageBitmap(result);
		    	bn.didReceivedAd(viewDevuelta);
		    }
		    
		    
		    private Bitmap loadImageFromNetwork(String url) {
		        Bitmap bm = null;
		        
		        try {
		            // The connection's input stream is decoded and closed, without a timeout set
		            // here.
		            URL urln = new URL(url);
		            InputStream in = urln.openConnection().getInputStream();
		            bm = BitmapFactory.decodeStream(in);
		            in.close();
		        }
		        catch (IOException e)
		        {
		            // An IO failure is logged and leaves bm null.
		            Log.e("Error", "Error loading add");
		        }
		        
		        return bm;
		    }
		}

}
