package com.lantano.adsmobusi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Locale;

@SuppressLint("SetJavaScriptEnabled")
public class AdView implements View.OnClickListener{
	protected Context ctxPadre;
	protected RelativeLayout viewDevuelta;
	protected WebView mWebView, web;
	protected ImageView im, flechas, escuchaFlechas;
	protected boolean error=false;
	protected BannerNotification bn;
	protected String posY;
	protected DisplayMetrics metrics;
	private RelativeLayout layoutBanner, layoutExpand;
	RelativeLayout.LayoutParams paramsBanner, paramsExpand;
	private  AdInfo ad;
	String x64 = "iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyRpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoTWFjaW50b3NoKSIgeG1wTU06SW5zdGFuY2VJRD0ieG1wLmlpZDozM0IwOUI1MkZDRjgxMUUyOTczMkJCRjZBMThGMkI3RCIgeG1wTU06RG9jdW1lbnRJRD0ieG1wLmRpZDozM0IwOUI1M0ZDRjgxMUUyOTczMkJCRjZBMThGMkI3RCI+IDx4bXBNTTpEZXJpdmVkRnJvbSBzdFJlZjppbnN0YW5jZUlEPSJ4bXAuaWlkOjMzQjA5QjUwRkNGODExRTI5NzMyQkJGNkExOEYyQjdEIiBzdFJlZjpkb2N1bWVudElEPSJ4bXAuZGlkOjMzQjA5QjUxRkNGODExRTI5NzMyQkJGNkExOEYyQjdEIi8+IDwvcmRmOkRlc2NyaXB0aW9uPiA8L3JkZjpSREY+IDwveDp4bXBtZXRhPiA8P3hwYWNrZXQgZW5kPSJyIj8+SEfOqgAAAt9JREFUeNrkmDFPW0EMgJ2nSgxMUbM8urSlBSbULR0y8gOyVSIqA1uzFqQs7JGgK+MbqILERH9AxgzJhjqFtrRZSpZUmRhYeLUjX3Deu/eSd3ehQbVkXUA53xf77nx2LgxDWGR5YjJpdfVFDoci6haPG6g+6jJ/5Qa1j9pF7aA2aby6+pXZG7ksHkSwpzhUUXdRn2dcq4caoB4j6B+ngAi2hMM+ak14yVTIu3XUQwS9tQZEuDc4nKGuOd5e31DfIeRF2pe8KXDbOLTnAAdss81rZAfEiR9waKAuzfGQku0GrzV7iPlXNR74RqlguE+nepD3XBD7JTkPVlaeWVOQDbKlkYDXTgbk03oWDSsZPDr6BOfnX2B9fcMYjuaSDbKlgRytzQyJHtyPHggFVy6XoVAowMnJZyNImkNzyQbZSoBcY4Y4IF/CtegM3/ehVCqN/zaBlHBKyCbZ1kiNWWIerOou4evr37Cz8x4Gg4ERpA6ObJFNsq2RZWa5P8WcW3+mpa+0hS4vu87miLT4knK38mBxWm4lg1k8aQEHzFKUId6aZS/NCmkJB5JJehBcQDqCGzOpPfgdP78yvTaUDIfD0ZjP523hSH7gHnytPOhnna3zJIE5ghszeeJogymk8pwU+p8F3JjJgwUXT7xyjdOXDKsMt2lalEwKsG+TW2VYZbhtcrdiUoBdWzg6EJXK9khN02JEuhKwYwunDkTWjJMiHQnYdAFnmhYTpBn1YM8FnCPI3oQHueIPXL5kLCED1YWQ9+Cx7rqhGsImt6ZBJtQ4N8wy+WDldkQ9dtb7fWi1WlbpSwdJNsm2RuqyNTJRdnLB8jWpLqFnuk36UluF4Pb2PkIY3um6DZuyJRKri7n0a+sqO6ohEp7pmcpO8pwGjqDeRlshj69w5/14KguXB5CqDm5qd4s9GcyxP0Nh3U2Ce/ztNw43GdhEPTB9lmnuuQM+rRf/RwtYA7qYTfR/IX8FGAA71Asl3Ia8BwAAAABJRU5ErkJggg==";
	String flechas64 = "iVBORw0KGgoAAAANSUhEUgAAAB4AAAAPCAYAAADzun+cAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyRpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoTWFjaW50b3NoKSIgeG1wTU06SW5zdGFuY2VJRD0ieG1wLmlpZDo1N0FBNzA5QjAxOUYxMUUzQTY2NEE0RjlFQzcyODMwMyIgeG1wTU06RG9jdW1lbnRJRD0ieG1wLmRpZDo1N0FBNzA5QzAxOUYxMUUzQTY2NEE0RjlFQzcyODMwMyI+IDx4bXBNTTpEZXJpdmVkRnJvbSBzdFJlZjppbnN0YW5jZUlEPSJ4bXAuaWlkOjU3QUE3MDk5MDE5RjExRTNBNjY0QTRGOUVDNzI4MzAzIiBzdFJlZjpkb2N1bWVudElEPSJ4bXAuZGlkOjU3QUE3MDlBMDE5RjExRTNBNjY0QTRGOUVDNzI4MzAzIi8+IDwvcmRmOkRlc2NyaXB0aW9uPiA8L3JkZjpSREY+IDwveDp4bXBtZXRhPiA8P3hwYWNrZXQgZW5kPSJyIj8+BtQJLAAAAOtJREFUeNrElFEORDAQhqeb3sGzuIIbeLIXkTiCGziCeHMU3t1BsrZ7CZntNAjRQR/QZITOtF/0n78CEeGRMYJjHV/6vDiIERvmCL4DOsOJKcxDCLz5lIW0Jdq2Bc/zrIuUUhCGIbtplmUwDAPkeb4Lf9kmi6JgF5RlyeZ834ckSSBNUwiC4FRzrXSQUmJd19j3/SqapjE5Tr+qquZaeufqls21SUZRtAHTHLeZS/0u2OUPXE/oEKw1w67rTGjNWLDWdQOdgnI28KGdznSpqwvITo/5eLKTupH7W9rpPcKvvi4/xJo1fmL8BRgACvOHqXHDxEkAAAAASUVORK5CYII=";
	boolean isExpanded = true;
	
	public AdView(Context contextoPadre, AdInfo ad, String y) {
		this.ctxPadre=contextoPadre;
		// The view returned to the host keeps a reference back to this AdView.
		viewDevuelta = new ViewAdLantano(contextoPadre,this);
		posY=y;
		  metrics = contextoPadre.getResources().getDisplayMetrics();
		this.ad=ad;
		// ad.getFormat() must not be null. Any code other than "1", "5", "3" or "2" builds no view
		// at all.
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



	private void creaBanner(){
	  // Width and height must be integer strings, or parseInt throws NumberFormatException.
	  ponWebView(Integer.parseInt(ad.getWidth()),Integer.parseInt(ad.getHeight()));
	}

	/**
	 * Returns true for URLs that should leave the web view. The market, tel, vnd.youtube and
	 * youtube schemes always qualify. http and https qualify only when the host contains
	 * "play.google", "market" or "youtube". The match is a substring test, so "m.youtube.com"
	 * matches. A null scheme or host gives false.
	 */
	private static boolean abreEnSistema(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		if (scheme == null) {
			return false;
		}
		// Locale.US keeps the lowercasing the same on every device locale, so scheme comparisons
		// do not change under locales with special case rules.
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
		mWebView.setBackgroundColor(0x00000000);

		web = new WebView(ctxPadre);
		web.getSettings().setGeolocationEnabled(true);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setLoadWithOverviewMode(true);
		web.getSettings().setUseWideViewPort(true);
		web.getSettings().setBuiltInZoomControls(true);
		web.setVerticalScrollBarEnabled(false);
		web.setHorizontalScrollBarEnabled(false);
		web.setBackgroundColor(0x00000000);



		flechas = new ImageView(ctxPadre);
		flechas.setBackgroundColor(0x00000000);
		flechas.setOnClickListener(this);
		flechas.setId(15);
		flechas.setScaleType(ImageView.ScaleType.FIT_CENTER);
		flechas.setImageBitmap(setBase64Bitmap(flechas64));
		flechas.setPadding(0, 0, 0, 0);


		im = new ImageView(ctxPadre);
		im.setId(1);
		im.setOnClickListener(this);
		escuchaFlechas = new ImageView(ctxPadre);
		escuchaFlechas.setOnClickListener(this);
		escuchaFlechas.setId(17);
		escuchaFlechas
		.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);

		mWebView.setWebViewClient(new WebViewClient() {
			boolean loadingFinished = true;
			boolean redirect = false;

			// Every navigation sets redirect, so the page load that follows a link never builds
			// the view; onPageFinished resets redirect to false in its else branch, and only a
			// later finish with no link in between counts as the ad loading.
			public boolean shouldOverrideUrlLoading(WebView view,
					String urlNewString) {
				redirect = true;
				if (!loadingFinished) {
					redirect = true;
				}

				loadingFinished = false;
				// Store, phone and video links are handed to the system instead of the web view
				if (abreEnSistema(urlNewString)){
					Uri uri = Uri.parse(urlNewString);
					Intent intent = new Intent(Intent.ACTION_VIEW,uri);
					ctxPadre.startActivity(intent);
					((Activity) ctxPadre).finish();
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
				// error stays true from here on, so a later onPageFinished for this view never
				// builds the ad.
				view.stopLoading();
				error=true;
				// bn is never assigned in this class, so it must be set before loading starts, or
				// this call and the ones below throw.
				bn.didReceivefail();
			}



			public void onPageFinished(WebView view, String url) {
				try {
					if (!redirect) {
						loadingFinished = true;
					}

					// The layout is built and didReceivedAd is called only when loading has
					// finished, no redirect is pending and no error has been flagged. The
					// non-short-circuit & here gives the same result as && because both operands
					// are plain booleans.
					if (loadingFinished && !redirect & !error) {

						
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								(int) (320 * metrics.density),
								(int) (250 * metrics.density));
						params.setMargins(0, 0, 0, 0);
						viewDevuelta.setLayoutParams(params);
						// This listener consumes every touch that reaches the container itself, so
						// nothing passes through the ad area.
						viewDevuelta.setOnTouchListener(new View.OnTouchListener() {
					        @Override
					        public boolean onTouch(View v, MotionEvent event) {
					            return true;

					        }       
					    }); 


						// These are fresh metrics from the default display and hide the field.
						// Every size below uses this local density, while the outer 320x250 size
						// used the field.
						WindowManager w = ((WindowManager)ctxPadre.getSystemService(Context.WINDOW_SERVICE));
						Display d = w.getDefaultDisplay();

						DisplayMetrics metrics = new DisplayMetrics();
						d.getMetrics(metrics);

						// Sizes are in dp, multiplied by density to get pixels. At density 2.0,
						// for example, 320x50 dp becomes 640x100 px.
						RelativeLayout.LayoutParams paramsIm = new RelativeLayout.LayoutParams((int) (320 * metrics.density),(int) (50 * metrics.density));
						paramsIm.setMargins(0, 0, 0, 0);
						
						RelativeLayout.LayoutParams paramsflechas = new RelativeLayout.LayoutParams(
								(int) (30 * metrics.density),
								(int) (20 * metrics.density));
						// With a 290 dp left margin and a 30 dp width, the arrow sits flush
						// against the right edge of the 320 dp ad.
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
						
						// The second web view starts hidden and only the 50 dp banner strip is
						// visible; click handling elsewhere is expected to swap the two.
						web.setVisibility(View.INVISIBLE);
						
						layoutBanner.addView(web, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						// This attaches the web view that just finished loading. If onPageFinished
						// ran again for it, it would already have a parent and addView would
						// throw.
						layoutExpand.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						
						
						// Order sets z-order: the expanded layer goes in first, then the banner,
						// then the full-size image catcher. The arrow and its click target go last
						// so they are drawn on top.
						viewDevuelta.addView(layoutExpand, paramsExpand);
						viewDevuelta.addView(layoutBanner, paramsBanner);
						// im fills the whole view and takes clicks for everything under it except
						// the arrow controls added after it.
						viewDevuelta.addView(im, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						viewDevuelta.addView(flechas, paramsflechas);
						// flechas and escuchaFlechas share the same LayoutParams object and
						// therefore the same bounds.
						viewDevuelta.addView(escuchaFlechas, paramsflechas);

						// Initial zoom of both web views depends on the screen density
						switch(metrics.densityDpi){
								case (int)DisplayMetrics.DENSITY_LOW:
									view.setInitialScale(75);
									web.setInitialScale(75);
									break;
							
								case (int)DisplayMetrics.DENSITY_MEDIUM:
									view.setInitialScale(120);
									web.setInitialScale(120);
									break;
							
								case (int)DisplayMetrics.DENSITY_TV:
									view.setInitialScale(120);
									web.setInitialScale(120);
									break;
									
								case (int)DisplayMetrics.DENSITY_HIGH:
									view.setInitialScale(150);
									web.setInitialScale(150);
									break;
									
								case (int)DisplayMetrics.DENSITY_XHIGH:
									view.setInitialScale(200);
									web.setInitialScale(200);
									break;
									
								case (int)DisplayMetrics.DENSITY_XXHIGH:
									view.setInitialScale(250);
									web.setInitialScale(250);
									break;
									
								default:
									view.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
									break;
						}
						
						
						bn.didReceivedAd(viewDevuelta);
						
					} else {
						redirect = false;
					}
				} catch (Exception e) {
					
					  error=true;
					  System.out.println("<Lantano> Error loading banner ad."+e);
					  bn.didReceivefail();
					 
				}
			}
		});
		
		
		
		// The two loads start together: the banner strip loads the resource URL and the expanded
		// view loads the image URL. Only the expanded view has the client that reports success.
		web.loadUrl(ad.getResource());
		
		mWebView.loadUrl(ad.getImage());
		
		web.setHorizontalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);

	}
	


}
