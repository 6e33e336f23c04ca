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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Locale;

@SuppressLint("SetJavaScriptEnabled")
public class AdView implements View.OnClickListener {

	//variables
	
	protected WebView web;
	protected ImageView cerrar, im;
	ImageView imgInter;
	protected DisplayMetrics metrics;
	protected boolean error=false;
	protected BannerNotification bn;
	protected Context ctxPadre;
	private RelativeLayout layoutExpand,layoutBanner;
	protected ImageView escuchaFlechas,flechas;
	private  int cerrarID=12;
	boolean isExpanded=true;
	RelativeLayout.LayoutParams paramsBanner;
	protected RelativeLayout viewDevuelta;
	protected String url;
	private AdInfo ad;
	protected String posY;
	
	
	private void contraerBanner(){
		isExpanded=false;
		
		//Contraemos el anuncio

		//ANIMACION DEL BANNER
		  im.setLayoutParams(paramsBanner);
		  // The banner slides from 200 dp below back to 0. setFillAfter keeps the final position
		  // once the animation ends.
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
		  escuchaFlechas.setLayoutParams(paramsflechas);
		  
		  layoutBanner.setLayoutParams(params1);
		  web.setVisibility(View.VISIBLE);
		  layoutExpand.startAnimation(desliza2);
		  
		  //Cambio pos del boton cerrar
		  viewDevuelta.postDelayed(new Runnable() {
			     public void run() {
			    	 // Maps the density buckets to a factor: low and medium give 1, high 2, xhigh
			    	 // 3, xxhigh 4, and any other density keeps 1. The top margin 50*dpi is in raw
			    	 // pixels, for example 150 px on xhigh.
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
					
					RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int)(metrics.density*320),(int)(metrics.density*50));
					params1.setMargins(0,50*dpi, 0, 0);
					viewDevuelta.setLayoutParams(params1);
			     } 
	     } , 500);
		
	
	}
	
	
	/**
	 * The container is set to 250 dp tall before the menu slides in from 200 dp above. The web
	 * view is hidden while expanded.
	 */
	private void expandirBanner(){
		isExpanded=true;
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int)(metrics.density*320),(int)(metrics.density*250));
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
	RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int)(metrics.density*320),(int)(metrics.density*250));
	params2.setMargins(0,50*dpi, 0, 0);
	viewDevuelta.setLayoutParams(params2);
	}
	
	/**
	 * The image URL is stored as the view's tag, which DownloadImageTask reads back. The click
	 * overlay is added after the image so it sits on top. The listener is told about the ad only
	 * after the download finishes.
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
		params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.LayoutParams.FILL_PARENT);
		viewDevuelta.setLayoutParams(params3);
		viewDevuelta.addView(this.imgInter,RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		viewDevuelta.addView(this.im,RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		crearBotonCerrar();
		new DownloadImageTask().execute(imgInter);
	}
	
	private void creaMM(){
		ponWebView(320,50);	
	}
	
	public void setBannerNotificationListener(BannerNotification b){
		bn=b;
		
	}
	/**
	 * Forwards calls to setResult and calcSomething into the AdView methods of the same names'
	 * counterparts.
	 */
	public class JavaScriptHandler {
		AdView parentActivity;
		public JavaScriptHandler(AdView activity) {
			this.parentActivity = activity;
		}
		
		/**
		 * Passes the value straight to javascriptCallFinished.
		 */
		public void setResult( int val ){
			parentActivity.javascriptCallFinished( val );
		}
		
		/**
		 * The text passed on is the product x*y, for example 3 and 4 give "Result is : 12".
		 */
		public void calcSomething( int x, int y ){
			parentActivity.changeText( "Result is : " + (x*y) );
		}
	}
	public void javascriptCallFinished( int val ){
		
	}
	public void changeText(String val){
		
	}
	/**
	 * The sizes ancho and alto are in dp and are only applied for formats other than "2" and "3".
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

     
          // Format "2" installs a touch listener that detaches the web view and resizes the
          // container on every touch. It returns true only for ACTION_MOVE, so drags are consumed
          // and cannot scroll the ad, while taps still reach the WebView.
          if (this.ad.getFormat().equals("2")){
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
     
          } else if (this.ad.getFormat().equals("2")){
        	  String DATA ="";
        	  DATA+="<!DOCTYPE html> <html> <head> <title>Acme ad</title> <meta charset='utf-8'> <meta name='HandheldFriendly' content='true' /> <meta name='viewport' content='width=100%; initial-scale=1; maximum-scale=1; minimum-scale=1; user-scalable=no;' />";
        	  DATA +="<html><head><title>WebMobile</title><meta charset=\"utf-8\"><meta name=\"viewport\"content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0\">";
        
        	  try {
				DATA+=URLDecoder.decode(this.ad.getResource(),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

        	  
        	  DATA+=" </head><body marginheight=\"0\" marginwidth=\"0\">\n";
        	  DATA+=" </body> </html>";
        	  
        	  web.loadDataWithBaseURL("",DATA, "text/html", "UTF-8", "");
     
            
          }else
        	  web.loadUrl(this.ad.getImage());
          
          web.setWebViewClient(new WebViewClient(){
          	 boolean loadingFinished = true;
          	 boolean redirect = false;
			// Returning true means the WebView never loads the URL by itself. Store, phone and
			// video links are handed to an external activity, and every other link is loaded in
			// this same view. Because redirect is always set here, the next onPageFinished only
			// clears the flag and does not place the ad.
			public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
          	  redirect =true;
          	  if (!loadingFinished) {
          	  redirect = true;
          	  }

          	  loadingFinished = false;
          	  Uri uri = Uri.parse(urlNewString);
          	  if(abreFuera(uri)){
          		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          		 ctxPadre.startActivity(intent);
          		
          	  }else
          		  view.loadUrl(urlNewString);
				return true;
          	  
          	  }
          	  @Override
          	  public void onPageStarted(WebView view, String url, Bitmap favicon) {
          	  loadingFinished = false;
          	  }
          	  
          	// Setting error here makes every later onPageFinished skip placing the ad, so the
          	// listener never gets both a failure and a success.
          	@Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
          	    view.stopLoading();
          	    error=true;
          	    bn.didReceivefail();
          	}
          	 @Override
          	 public void onPageFinished(WebView view, String url){
          	 // The ad is placed only once a page finishes with no pending redirect and no earlier
          	 // error. A plain first load shows the ad on its first onPageFinished. A load that
          	 // went through shouldOverrideUrlLoading first clears redirect, and the ad is shown on
          	 // the following finish.
          	 try {
          	  	  if(!redirect){
          	  	  loadingFinished = true;
          	  	  }
          	  	  if(loadingFinished && !redirect && !error){
          	  
          		  
          	  		  RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
          	  			viewDevuelta.setLayoutParams(params2);
          	  			
          	  			RelativeLayout.LayoutParams paramsWeb;
          	  			// Format "3" fills the parent and gets a close button. Format "2" is
          	  			// always 320x50 dp. Any other format uses the ancho x alto passed in, in
          	  			// dp. For example, at density 2.0, 320x50 dp becomes 640x100 px.
          	  			if(!ad.getFormat().equals("3")){
          	  				if(ad.getFormat().equals("2")){
          	  				  paramsWeb = new RelativeLayout.LayoutParams((int)(metrics.density*320),(int)(metrics.density*50));
          	  				}else{
          	  			 paramsWeb = new RelativeLayout.LayoutParams((int)(metrics.density*ancho),(int)(metrics.density*alto));
          	  				}
          	  		      	// posY must not be null here. Any value other than "TOP" aligns the ad
          	  		      	// to the bottom.
          	  		      	if(posY.equals("TOP")){
          	  				paramsWeb.addRule(RelativeLayout.ALIGN_PARENT_TOP);	
          	  				}else{
          	  				paramsWeb.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
          	  				}
          	  				paramsWeb.addRule(RelativeLayout.CENTER_HORIZONTAL);
          	  		
          	  		// The click overlay im is added after the web view with the same params, so it
          	  		// sits on top and receives the taps. Its id 1 routes them to the click branch
          	  		// of onClick.
          	  		viewDevuelta.addView(view,paramsWeb);
          	  		viewDevuelta.addView(im,paramsWeb);
          	  			}else
          	  				if(ad.getFormat().equals("3")){
          	  						RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
          	  			    		params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.LayoutParams.FILL_PARENT);
          	  			    		viewDevuelta.setLayoutParams(params3);
          	  			    		viewDevuelta.addView(view);
          	  			    		viewDevuelta.addView(im,RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
          	  			    	crearBotonCerrar();
          	  				}
          	  			// The initial scale is picked per density bucket. 213 is the TV density,
          	  			// which has no named case here. Any other density falls back to the
          	  			// default medium zoom.
          	  			switch(metrics.densityDpi){
          	  			    case DisplayMetrics.DENSITY_LOW:
          	  			    	view.setInitialScale(75);
          	  			        break;
          	  			    case DisplayMetrics.DENSITY_MEDIUM:
          	  			    	view.setInitialScale(120);
          	  			        break;
          	  			    case 213:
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
          	  			// Success is reported with the whole container, which the listener is
          	  			// expected to attach.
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
	 * Decides whether a link leaves the app. A null scheme stays inside, and scheme and host are
	 * compared case-insensitively. Hosts match by substring, so any host containing "market" or
	 * "youtube" also opens outside.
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

	@Override
	public void onClick(View arg0) {
		// Id 17 toggles between expanded and collapsed. cerrarID must stay equal to the id given
		// in crearBotonCerrar (12). Id 1 is the click overlay.
		if(arg0.getId()==17){
			if(isExpanded){
				contraerBanner();
			}else{
				expandirBanner();
			}
			
		}else			
			if(arg0.getId()==cerrarID){
				viewDevuelta.removeAllViews();
				// Format "3" also detaches the container from its parent, which must be a
				// ViewGroup at this point. The listener receives 1 for this case and 0 for the
				// other formats.
				if(ad.getFormat().equals("3")){
					
					((ViewGroup) viewDevuelta.getParent()).removeView(viewDevuelta);
					viewDevuelta.setVisibility(View.GONE);
					viewDevuelta.removeAllViews();
					bn.didUserCloseAd(1);
				}else
					bn.didUserCloseAd(0);
			}else
				if(arg0.getId()==cerrarID){
				}else
				if(arg0.getId()==1){
					bn.didUserClickAd();
					Intent i = new Intent(this.ctxPadre, AdActivity.class);
					i.putExtra("click",this.ad.getClickFinal());
					 //mete el código ese al intent
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					 ctxPadre.startActivity(i); //lanza el intent
					 // stopLoading is skipped for format "3".
					 if(!ad.getFormat().equals("3")){
					web.stopLoading();
					 }
				}
	}

	protected void crearBotonCerrar() {
		 float offset = 50f;
		  // Convert the dps to pixels, based on density scale
		  int pixels = (int) (metrics.density * offset + 0.5f);
		cerrar= new ImageView(this.ctxPadre );
		cerrar.setId(12);
		
		//aplico fondo transparente
		cerrar.setBackgroundColor(Color.TRANSPARENT);
		
		
		// Returns null if the decoded bytes are not an image, and the button then shows nothing.
		cerrar.setImageBitmap(setBase64Bitmap(x64));
		cerrar.setEnabled(true);
		cerrar.setVisibility(View.VISIBLE);
		// The uneven padding shrinks the icon toward the top-right corner while keeping the full
		// 50 dp square as the touch target.
		cerrar.setPadding((int)(metrics.density*17+0.5f), (int)(metrics.density*5+0.5f),(int)(metrics.density*5+0.5f),(int)(metrics.density*17+0.5f));
		cerrar.setScaleType(ImageView.ScaleType.FIT_XY);
		cerrar.setOnClickListener(this);
		AlphaAnimation alpha = new AlphaAnimation(0, 1);
		alpha.setDuration(400);
		alpha.setStartOffset(0);
		cerrar.startAnimation(alpha);
		RelativeLayout.LayoutParams ls = new RelativeLayout.LayoutParams(pixels,pixels);
		ls.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ls.setMargins(0, (int)(metrics.density*0), (int)(metrics.density*0) , 0);
    	 
		viewDevuelta.addView(cerrar,ls);
	}

	protected boolean onTouchEvent(MotionEvent me) {
		return true;
	  }
	
	/**
	 * Decodes a Base64 string into a bitmap. The result is null when the bytes are not a decodable
	 * image.
	 */
	protected Bitmap setBase64Bitmap(String x64) {
		Bitmap decodedByte;
		byte[] decodedString = Base64.decode(x64, Base64.DEFAULT);
		decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		return decodedByte;

	}
	
	
	private class DownloadImageTask extends AsyncTask<ImageView, Void, Bitmap> {
		    
		    
		    private ImageView mImage = null;
		    
		    public DownloadImageTask() {
		       
		    }
		    
		    @Override
		    protected Bitmap doInBackground(ImageView... urls) {
		        // mImage is written on the background thread and read in onPostExecute, which runs
		        // after doInBackground returns.
		        mImage = urls[0];
		        String urlDisplay = (String)mImage.getTag();
		               
		        
		        Bitmap bm = loadImageFromNetwork(urlDisplay);
		        
		        return bm;
		    }    
		     
		  
		    
		    protected void onPostExecute(Bitmap result) {
		    	// The result is null when the download failed. The image then stays empty, but the
		    	// ad is still reported as received.
		    	mImage.setImageBitmap(result);
		    	bn.didReceivedAd(viewDevuelta);
		    }
		    
		    
		    private Bitmap loadImageFromNetwork(String url) {
		        Bitmap bm = null;
		        
		        try {
		            // The connection's input stream is decoded directly, without a timeout set
		            // here.
		            URL urln = new URL(url);
		            bm = BitmapFactory.decodeStream(urln.openConnection().getInputStream());
		        }
		        catch (IOException e)
		        {
		            Log.e("Error", "Error loading add");
		        }
		        
		        return bm;
		    }
		}

}
