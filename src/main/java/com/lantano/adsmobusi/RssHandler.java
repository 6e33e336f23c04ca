package com.lantano.adsmobusi;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the ad server's feed: the first <item> is the ad, and its child elements format, width,
 * height, image, resource and clickFinal give its values.
 */
public class RssHandler extends DefaultHandler {
	private AdInfo ad, item;
	private final StringBuilder texto = new StringBuilder();

	/**
	 * The feed's first item, or null when the feed has none.
	 */
	public AdInfo getAds() {
		return ad;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// The text is reset at every start tag, so at an end tag it holds only the text since the
		// last start tag.
		texto.setLength(0);
		// Items after the first leave item null, so their child elements are skipped.
		if (qName.equals("item") && ad == null) {
			item = new AdInfo();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may split one element's text over several calls, so the text is appended here.
		texto.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Elements outside the first item, such as rss and channel, are ignored.
		if (item == null) {
			return;
		}
		String valor = texto.toString().trim();
		switch (qName) {
			case "format": item.format = valor; break;
			case "width": item.width = valor; break;
			case "height": item.height = valor; break;
			case "image": item.image = valor; break;
			case "resource": item.resource = valor; break;
			case "clickFinal": item.clickFinal = valor; break;
			// Once ad is set, no later item is started.
			case "item": ad = item; item = null; break;
		}
	}
}
