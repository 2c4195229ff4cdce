/*
 * Display data for a reward: titles, texts, colors, font size, coupon code and link. Colors are
 * given a leading "#" at construction, and getFontSizeSP maps the font size name to a number.
 */
package com.quadelin.android.model.data;

import com.quadelin.android.util.VersionedURL;

import java.util.Date;

public class Reward {
	/**
	 * The three font size names getFontSizeSP recognizes.
	 */
	public static final String FONTSIZE_LARGE = "large";
	public static final String FONTSIZE_MEDIUM = "medium";
	public static final String FONTSIZE_SMALL = "small";
	
	private final int id;
	private final String title;
	private final String type;
	private final Date expires;
	private final VersionedURL logoURL;
	private final String desc;
	private final String desc2;
	private final String bgColor;
	private final String fontColor;
	private final String fontSize;
	private final String couponCode;
	private final String url;
		
	public Reward(final int id, final String title, final String type,
			final Date expires, final VersionedURL logoURL, final String desc,
			final String desc2, final String bgColor, final String fontColor, final String fontSize,
			final String couponCode, final String url) {
		this.id = id;
		this.title = title;
		this.type = type;
		this.expires = expires;
		// The logo URL is stored as passed, without cloning.
		this.logoURL = logoURL;
		this.desc = desc;
		this.desc2 = desc2;
		// Adds "#" when missing: "ff0000" becomes "#ff0000", while "#ff0000" is kept; bgColor and
		// fontColor must not be null.
		this.bgColor = !bgColor.startsWith("#") ? "#" + bgColor : bgColor;
		this.fontColor = !fontColor.startsWith("#") ? "#" + fontColor : fontColor;
		this.fontSize = fontSize;
		this.couponCode = couponCode;
		this.url = url;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public Date getExpires() {
		return expires;
	}

	public VersionedURL getLogoURL() {
		return logoURL;
	}

	public String getDesc() {
		return desc;
	}

	public String getDesc2() {
		return desc2;
	}

	public String getBgColor() {
		return bgColor;
	}

	public String getFontColor() {
		return fontColor;
	}

	public String getFontSize() {
		return fontSize;
	}
	
	public float getFontSizeSP() {
		// large gives 25, medium 15, small 5 and any other name 15; matching is case-sensitive and
		// fontSize must not be null.
		float size = 15f;
		if( fontSize.equals(FONTSIZE_LARGE)) {
			size = 25f;
		} else if (fontSize.equals(FONTSIZE_MEDIUM)) {
			size = 15f;
		} else if (fontSize.equals(FONTSIZE_SMALL)) {
			size = 5f;
		}
		
		return size;
	}

	public String getCouponCode() {
		return couponCode;
	}

	public String getUrl() {
		return url;
	}
}
