/*
 * Fetches an ad feed over HTTP and turns it into an AdInfo. getInputStream opens the connection
 * from the stored URL and sends device values from Datos as request headers. parse reads the whole
 * body into one string, escapes ampersands, re-encodes it as UTF-8 and runs a SAX parse with
 * RssHandler, returning its getAds result. Any failure along the way ends in null. For connection
 * failures, didFailToReceiveAd is also sent to Unity.
 */
package com.lantano.adsmobusi;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class RssParserSax {
	
	private URL url;
	/**
	 * Indices 0, 1 and 3 to 9 are read as header values, so the array needs at least ten entries.
	 * A shorter array throws ArrayIndexOutOfBoundsException, which is not caught as an
	 * IOException.
	 */
	private String[] Datos ;
	
	public RssParserSax(String feedUrl,String[] datos) {
		
		try {
			Datos=datos;
			url = new URL(feedUrl);
		} catch (MalformedURLException e) {
			// Rethrown unchecked, so callers of the constructor need no try block.
			throw new RuntimeException(e);
			
		}
	}
	
	public AdInfo parse() {
		
		InputStream is = getInputStream();
		
		 if(is != null) {
		
			 BufferedReader in = new BufferedReader( new InputStreamReader(is));
			    StringBuilder total = new StringBuilder();
			    String line;
			    try {
					// readLine drops line terminators, so lines are joined with no separator; for
					// example "a\nb" becomes "ab".
					while ((line = in.readLine()) != null) {
					    total.append(line);
					}
					in.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			    
			    // Escape raw ampersands so the SAX parser accepts the feed
			    final String str = total.toString().replace("&", "&amp;");
			    
			    try {
					is = new ByteArrayInputStream(str .getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
		 
		if(is != null) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Turns off external entities and DTD loading; a feature the factory rejects is
			// skipped, not fatal.
			setFeatureIfSupported(factory, "http://xml.org/sax/features/external-general-entities", false);
			setFeatureIfSupported(factory, "http://xml.org/sax/features/external-parameter-entities", false);
			setFeatureIfSupported(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			try {
				SAXParser parser = factory.newSAXParser();
				RssHandler handler = new RssHandler();
	
				XMLReader reader = parser.getXMLReader();
				reader.setContentHandler(handler);
				reader.setErrorHandler(handler);
				reader.setDTDHandler(handler);
				// Every external entity resolves to empty input, so none is fetched even if a
				// feature above could not be set.
				reader.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				reader.parse(new InputSource(is));
				
				is.close();
	
				// Reached only when the parse completes. Any exception from creating the parser or
				// parsing falls to the null return below.
				return handler.getAds();
			} catch (Exception e) {
			}
	
			} 
		}
		return null;
	}
	
	
	
	
	
	/**
	 * setFeature throws for features the factory does not recognize or support; the exception is
	 * ignored so parsing goes ahead with the factory defaults.
	 */
	private static void setFeatureIfSupported(SAXParserFactory factory, String feature, boolean value) {
		try {
			factory.setFeature(feature, value);
		} catch (Exception e) {
		}
	}
	
	private InputStream getInputStream()  {
		try {
			HttpURLConnection con = ((HttpURLConnection)(url.openConnection()));
			// Both limits are 8000 ms. A timeout raises SocketTimeoutException, which is an
			// IOException and so is handled by the catch below.
			con.setConnectTimeout(8000);
	        con.setReadTimeout(8000);
	        
			con.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
	        
			con.setRequestProperty ("CODE", "YOUR_CODE");
	        
			con.setRequestProperty ("CONEXION", Datos[0]);
			con.setRequestProperty ("CARRIER", Datos[1]);
			
			con.setRequestProperty ("IDFA", "");
			con.setRequestProperty ("MAC", Datos[3]);

			con.setRequestProperty ("ANDROIDID", Datos[4]);
			
			con.setRequestProperty ("IMEI", Datos[5]);
			con.setRequestProperty ("IP", Datos[6]);
			con.setRequestProperty ("AGENT", Datos[7]);
			// Concatenating with an empty string turns a null entry into the text "null".
			con.setRequestProperty ("SO",  Datos[8]+"");
			con.setRequestProperty ("RESOLUCION", Datos[9]);
			

			// The request is sent here. An HTTP error status also throws IOException.
			return con.getInputStream();

		} catch (IOException e) {
  			// Only connection and I/O failures notify Unity; a failed parse in parse() just
  			// returns null without a message.
  			UnityPlayer.UnitySendMessage("LantanoListener", "didFailToReceiveAd", "");
		}
		return null;
	}
	
	
}
