package com.quanovo.libv2.util;

/**
 * Picks the size variant of an image URL. The backend answers give no size-variant naming for
 * its image URLs (sizes come as separate fields such as url_xs), so both return the URL as it is;
 * null stays null.
 */
public class S3ImageUrl
{
	public static String changeToThumbImage(String url) {
		return url;
	}

	public static String changeToDefaultImage(String url) {
		return url;
	}
}
