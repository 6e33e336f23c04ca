package com.lantano.adsmobusi;

/**
 * One ad of the server's feed, as RssHandler reads it; every value is the element's text.
 */
public class AdInfo {
	/**
	 * These fields are package-private so RssHandler can fill them. A field stays null when its
	 * element is missing from the item.
	 */
	String format, width, height, image, resource, clickFinal;

	public String getFormat() {
		return format;
	}

	public String getWidth() {
		return width;
	}

	public String getHeight() {
		return height;
	}

	public String getImage() {
		return image;
	}

	public String getResource() {
		return resource;
	}

	public String getClickFinal() {
		return clickFinal;
	}
}
