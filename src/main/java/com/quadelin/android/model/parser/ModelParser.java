/*
 * Converts JSON text from the server into the app's model objects, and turns a Reward back into
 * JSON text. Each public entry point parses the outer document and hands nested objects to private
 * helpers for zones, categories, watermarks, versioned URLs and shapes. Those helpers read through
 * the toString, _toDouble, _toInteger and _toBool defaults, which fill in values for missing or
 * JSON-null keys. The JsonTags key names and the single shared date format are used for both
 * reading and writing, so toReward can read what fromReward writes. Failure handling differs by
 * method: some return null or 0, some skip bad entries, some throw.
 */
package com.quadelin.android.model.parser;

import com.quadelin.android.model.data.Campaign;
import com.quadelin.android.model.data.CampaignCollection;
import com.quadelin.android.model.data.CircleArea;
import com.quadelin.android.model.data.FeaturedCampaign;
import com.quadelin.android.model.data.GeoLocation;
import com.quadelin.android.model.data.PolyArea;
import com.quadelin.android.model.data.Reward;
import com.quadelin.android.model.data.S3Data;
import com.quadelin.android.model.data.Visual;
import com.quadelin.android.model.data.Watermark;
import com.quadelin.android.model.data.Zone;
import com.quadelin.android.util.VersionedURL;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/// constructs objects from json strings, or String from json objects
public final class ModelParser {

	public static double toTileAngle(String json) {

		// Stays 0 when the input is not a JSON object or has no numeric tile_angle, because every
		// failure, including a ClassCastException from the cast, is caught below.
		double angle = 0;
		try {
			JSONTokener jtokener = new JSONTokener(json);
			JSONObject jObject = (JSONObject) jtokener.nextValue();

			angle = jObject.getDouble("tile_angle");
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return angle;
	}

	public static CampaignCollection toCampaigns(String json) {

		// Stays null if the text is not valid JSON or has no "campaigns" array, since getJSONArray
		// throws and the outer catch handles it; an empty array gives an empty collection instead.
		CampaignCollection campaigns = null;

		try {
			JSONObject jObject = new JSONObject(json);

			JSONArray jCampaigns = jObject.getJSONArray("campaigns");
			if (jCampaigns != null) {
				campaigns = new CampaignCollection();
				for (int i = 0; i < jCampaigns.length(); i++) {
					// The per-campaign try lets one campaign with a missing required field or a
					// bad zone be dropped while the rest are still added.
					try {
						JSONObject jCampaign = jCampaigns.getJSONObject(i);
						if (jCampaign != null) {
							// id, name, version, desc and expires are required here because get*
							// throws when they are absent; icon, categories, zones and watermark
							// may be missing and then come back as null.
							int id = jCampaign.getInt(JsonTags.CampaignTags.ID);
							String name = jCampaign.getString(JsonTags.CampaignTags.NAME);
							int version = jCampaign.getInt(JsonTags.CampaignTags.VERSION); 
							String desc = jCampaign.getString(JsonTags.CampaignTags.DESC);
							Date expires = _toDate(jCampaign.getString(JsonTags.CampaignTags.EXPIRES), null);
							VersionedURL imageURL = _toVersionedURL(jCampaign, JsonTags.CampaignTags.ICON);
							List<String> categories = _toCategories(jCampaign);
							List<Zone> zones = _toZones(jCampaign);
							Watermark watermark = _toWatermark(jCampaign);
							
							Campaign campaign = new Campaign(id, name, desc, expires, version, imageURL,
									categories, zones, watermark);
							campaigns.add(campaign);
						}
					}
					catch (JSONException e) {
						// Skip current campaign 
									
					}
				}
			}
		} catch (JSONException e) {
			// Malformed input: nothing decoded
		}

		return campaigns;
	}
	
	public static List<FeaturedCampaign> toFeaturedCampaigns(String json) {

		// Null on malformed JSON or a missing "featured_campaigns" array, as in toCampaigns;
		// entries that fail to decode are skipped one by one.
		List<FeaturedCampaign> featuredCampaigns = null;

		try {
			JSONObject jObject = new JSONObject(json);

			JSONArray jCampaigns = jObject.getJSONArray("featured_campaigns");
			if (jCampaigns != null) {
				featuredCampaigns = new ArrayList<FeaturedCampaign>();
				for (int i = 0; i < jCampaigns.length(); i++) {
					try {
						JSONObject jCampaign = jCampaigns.getJSONObject(i);
						if (jCampaign != null) {
							FeaturedCampaign featuredCampaign = _toFeaturedCampaign(jCampaign);
							featuredCampaigns.add(featuredCampaign);
						}
					}
					catch (JSONException e) {
						// Skip current campaign 
									
					}
				}
			}
		} catch (JSONException e) {
			// Malformed input: nothing decoded
		}

		return featuredCampaigns;
	}
				
	public static Reward toReward(String json) throws JSONException {

		// A top-level value that is not an object fails the cast with a ClassCastException, not a
		// JSONException, so callers that catch only the declared exception do not see it.
		JSONTokener jtokener = new JSONTokener(json);
		JSONObject jReward = (JSONObject) jtokener.nextValue();

		Reward reward = toReward(jReward);

		return reward;
	}

	public static Reward toReward(JSONObject jReward) throws JSONException {

		
		// Required keys use get*, so a missing one throws. The colors and font size fall back to
		// defaults, an unparsable expiry becomes null, and a missing logo gives a null URL.
		int id = jReward.getInt(JsonTags.Reward.ID);
		String title = jReward.getString(JsonTags.Reward.TITLE);
		String type = jReward.getString(JsonTags.Reward.TYPE);
		Date expires = _toDate(jReward.getString(JsonTags.Reward.EXPIRES),null);
		VersionedURL logo = _toVersionedURL(jReward, JsonTags.Reward.LOGO);
		
		String desc = jReward.getString(JsonTags.Reward.DESC);
		String desc2 = jReward.getString(JsonTags.Reward.DESC2);
		// The defaults apply only when the key is absent or JSON null; an empty string is kept as
		// it is.
		String bgColor = toString(jReward, JsonTags.Reward.BGCOLOR, JsonTags.Reward.BGCOLOR_DEFAULT); 
		String fontColor = toString(jReward, JsonTags.Reward.FONTCOLOR, JsonTags.Reward.FONTCOLOR_DEFAULT);
		String fontSize = toString(jReward, JsonTags.Reward.FONTSIZE, Reward.FONTSIZE_MEDIUM);   

		String couponCode = jReward.getString(JsonTags.Reward.COUPONCODE);
		String url = jReward.getString(JsonTags.Reward.URL);

		
		Reward reward = new Reward(id, title, type, expires, logo, desc, desc2, bgColor, fontColor, fontSize, couponCode, url);
		return reward;
	}
	
	public static String fromReward(Reward reward) throws JSONException {
		
		// Writes the keys that toReward reads. A null expiry is written as an empty string, which
		// _toDate cannot parse, so reading it back gives a null date again.
		JSONObject jReward = new JSONObject();
		jReward.put(JsonTags.Reward.ID, reward.getId());
		jReward.put(JsonTags.Reward.TITLE, reward.getTitle());
		jReward.put(JsonTags.Reward.TYPE, reward.getType());
		jReward.put(JsonTags.Reward.EXPIRES, _fromDate(reward.getExpires()));
		jReward.put(JsonTags.Reward.LOGO, _fromVersionedURL(reward.getLogoURL()));
		jReward.put(JsonTags.Reward.DESC, reward.getDesc());
		jReward.put(JsonTags.Reward.DESC2, reward.getDesc2());
		jReward.put(JsonTags.Reward.BGCOLOR, reward.getBgColor());
		jReward.put(JsonTags.Reward.FONTCOLOR, reward.getFontColor());
		jReward.put(JsonTags.Reward.FONTSIZE, reward.getFontSize());
		jReward.put(JsonTags.Reward.COUPONCODE, reward.getCouponCode());
		jReward.put(JsonTags.Reward.URL, reward.getUrl());

		return jReward.toString();
	}
	
	/**
	 * Expects an array of pairs such as [["k","v"],...]: element 0 is the key and element 1 the
	 * value. Extra elements are ignored, and a pair shorter than two throws.
	 */
	public static S3Data toS3Data(JSONArray jArray) throws JSONException {
		
		S3Data s3data = new S3Data();
		for (int i=0, length=jArray.length(); i<length; i++) {
			JSONArray dataItem = jArray.getJSONArray(i);
			s3data.add(dataItem.getString(0), dataItem.getString(1));
		}
		return s3data;
	} 

	public static List<Visual> toVisuals(String json) {

		List<Visual> visuals = null;
		try {
			// The list is created before parsing, so a valid document with an empty "images" array
			// returns an empty list. Any exception, for example a missing "images" key or a visual
			// without id or name, turns the whole result into null rather than a partial list.
			visuals = new ArrayList<Visual>();
			JSONTokener jtokener = new JSONTokener(json);
			JSONObject jObject = (JSONObject) jtokener.nextValue();

			JSONArray jVisuals = jObject.getJSONArray("images");
			if (jVisuals != null) {
				for (int i = 0; i < jVisuals.length(); i++) {
					JSONObject jVisual = jVisuals.getJSONObject(i);
					if (jVisual != null) {
						Visual visual = _toVisual(jVisual);
						visuals.add(visual);
					}
				}
			}
		}
		catch (Exception e) {
			visuals = null;
		}
		
		return visuals;
	}

	/**
	 * Returns null to mean no error. Otherwise it returns the server's "error" text, or the
	 * exception message when the response itself cannot be parsed.
	 */
	public static String toLoginResponse(String json) {
		String status;
		try {
			JSONTokener jtokener = new JSONTokener(json);
			JSONObject jObject = (JSONObject) jtokener.nextValue();
			// optString yields an empty string for a missing key, which the next check maps to
			// null.
			status = jObject.optString("error");
			if (status.equals(""))
				status = null;
		} catch (Exception e) {
			status = e.getMessage();
		}
		return status;
	}
	
	public static boolean toIsDemo(String json) throws JSONException {
		
		JSONObject jsonObject = new JSONObject(json);
		// Throws if "demo" is missing or not a boolean, so there is no silent default.
		boolean isDemo = jsonObject.getBoolean("demo");
		return isDemo;
	}

	private static FeaturedCampaign _toFeaturedCampaign(JSONObject jCampaign) throws JSONException {
		
		int id = jCampaign.getInt("id");
		VersionedURL imageURL = _toVersionedURL(jCampaign, "image");
		// Starts empty, so a campaign without "related_campaigns" gets an empty list, never null.
		List<Integer> relatedCampaigns = new ArrayList<Integer>();

		if (jCampaign.has("related_campaigns"))
			{
			JSONArray jArrays = jCampaign.getJSONArray("related_campaigns");
			for (int index = 0; index < jArrays.length(); index++) {
				int relatedCampaign = jArrays.getInt(index);
				relatedCampaigns.add(relatedCampaign);
			}	
		}
			
		FeaturedCampaign featuredCampaign = new FeaturedCampaign(id,  imageURL, relatedCampaigns);
		return featuredCampaign;
	}
	
	private static Date _toDate(String jDate, Date defaultValue) {
		
		// Returned unchanged when parsing fails, for example for an empty string.
		Date date = defaultValue;
		if (jDate != null) {
			try {
				date = dateFormatter.parse(jDate);
			} catch (ParseException e) {
			}
		}
		return date;
	}
	
	private static String _fromDate(Date date) {

		// A null date becomes "", the same empty value that _toDate turns back into its default.
		String jdate = "";
		try {
			if (date == null) 
				jdate = "";
			else
				jdate = dateFormatter.format(date);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return jdate;
	}

	private static Zone _toZone(JSONObject jZone) throws JSONException {
		
		int id = jZone.getInt("id");
		String name = jZone.getString("name");
		// "center" is required as a string. If it does not split into exactly three tokens, the
		// center is null and no exception is thrown.
		GeoLocation center = _toLocationValue(jZone.getString("center"));
		CircleArea circle = _toCircle(jZone);
		PolyArea poly = _toPoly(jZone);

		Zone zone = new Zone(id, name, center, circle, poly);
		return zone;
	}
	
	private static List<Zone> _toZones(JSONObject jCampaign) throws JSONException {
		
		// Null when the key is absent, but an empty list for an empty array. One zone that fails
		// to parse throws, and toCampaigns then drops the whole campaign.
		List<Zone> zones = null;

		if (jCampaign.has("zones"))
			{
			JSONArray jZones = jCampaign.getJSONArray("zones");
			zones = new ArrayList<Zone>();
			for (int zoneIndex = 0; zoneIndex < jZones.length(); zoneIndex++) {
				JSONObject jZone = jZones.getJSONObject(zoneIndex);
				if (jZone != null) { 
					Zone zone = _toZone(jZone);	
					zones.add(zone);
				}
			}
		}

		return zones;
	}

	private static List<String> _toCategories(JSONObject jCampaign) throws JSONException {
		
		// Null when "categories" is absent, an empty list for an empty array. A non-string element
		// may throw and drop the campaign.
		List<String> categories = null;

		if (jCampaign.has("categories"))
			{
			JSONArray jCategories = jCampaign.getJSONArray("categories");
			categories = new ArrayList<String>();
			for (int index = 0; index < jCategories.length(); index++) {
				String category = jCategories.getString(index);
				categories.add(category);
			}	
		}

		return categories;
	}

	private static Watermark _toWatermark(JSONObject jCampaign) {
		
		// Null when the campaign has no "watermark" object or a watermark field has the wrong
		// type; the JSONException is swallowed below.
		Watermark watermark = null;
		try {
			JSONObject jWatermark = jCampaign.getJSONObject("watermark");
			
			// A missing url becomes "", a missing ratio 0, a missing version 0, and a missing
			// layout the fullscreen key.
			String url = toString(jWatermark, JsonTags.Watermark.URL, "");
			String layout = toString(jWatermark, JsonTags.Watermark.LAYOUT, JsonTags.Watermark.LAYOUT_FULLSCREEN);
			double ratio = _toDouble(jWatermark, JsonTags.Watermark.RATIO, 0);
			int version = _toInteger(jWatermark, JsonTags.Watermark.VERSION,0);
			
			// Matching ignores case, and any layout string not listed below, for example "middle",
			// falls through to fullscreen.
			Watermark.Layout wLayout = Watermark.Layout.fullscreen;
			//if the layout is not fullscreen, set the layout to the desired value
			if (layout.equalsIgnoreCase(JsonTags.Watermark.LAYOUT_BOTTOM))
				wLayout = Watermark.Layout.bottom;
			else
				if (layout.equalsIgnoreCase(JsonTags.Watermark.LAYOUT_BOTTOMLEFT))
					wLayout
					= Watermark.Layout.bottom_left;
				else
					if (layout.equalsIgnoreCase(JsonTags.Watermark.LAYOUT_BOTTOMRIGHT))
						wLayout
						= Watermark.Layout.bottom_right;
					else
						if (layout.equalsIgnoreCase(JsonTags.Watermark.LAYOUT_CENTER))
							wLayout
							= Watermark.Layout.center;
						else
							if (layout.equalsIgnoreCase(JsonTags.Watermark.LAYOUT_LEFT))
								wLayout
								= Watermark.Layout.left;
							else
								if (layout.equalsIgnoreCase(JsonTags.Watermark.LAYOUT_RIGHT))
									wLayout
									= Watermark.Layout.right;
								else
									if (layout.equalsIgnoreCase(JsonTags.Watermark.LAYOUT_TOP))
										wLayout
										= Watermark.Layout.top;
									else
										if (layout.equalsIgnoreCase(JsonTags.Watermark.LAYOUT_TOPLEFT))
											wLayout
											= Watermark.Layout.top_left;
										else
											if (layout.equalsIgnoreCase(JsonTags.Watermark.LAYOUT_TOPRIGHT))
												wLayout
												= Watermark.Layout.top_right;
			// url and version are combined here into one VersionedURL, the same shape
			// _toVersionedURL builds.
			watermark = new Watermark(new VersionedURL(url,version), wLayout, ratio);
		} catch (JSONException e) {
			//do nothing
		}
		return watermark;
	}

	private static VersionedURL _toVersionedURL(JSONObject jCampaign, String objName) {
		
		// Null only when the named key is missing or not an object; an object without url or
		// version still yields a VersionedURL of "" and 0.
		VersionedURL versionedURL = null;
		try {
			JSONObject jImagInfo = jCampaign.getJSONObject(objName);
			String url = toString(jImagInfo, JsonTags.VersionedURL_Tags.URL, "");
			int version = _toInteger(jImagInfo,JsonTags.VersionedURL_Tags.VERSION,0);
			
			versionedURL = new VersionedURL(url,version);
		} catch (JSONException e) {
			//do nothing
		}
		return versionedURL;
	}
	
	private static JSONObject _fromVersionedURL(VersionedURL versionedURL) {
		
		// Null input stays null, which fromReward then passes to put for the logo key.
		JSONObject jImagInfo = null;
		if (versionedURL != null) {
			try {
				jImagInfo = new JSONObject();
				jImagInfo.put(JsonTags.VersionedURL_Tags.URL, versionedURL.url);
				jImagInfo.put(JsonTags.VersionedURL_Tags.VERSION, versionedURL.version);
			} catch (JSONException e) {
				jImagInfo = null;
			}
		}
		return jImagInfo;
	}
	
	private static PolyArea _toPoly(JSONObject jZone) throws JSONException {
		PolyArea poly = null;

		// isNull is true both for a missing key and for JSON null, so either one means no polygon.
		if (!jZone.isNull("poly")) {
			String jPoly = jZone.getString("poly");
			// If the coordinate text cannot be parsed, the PolyArea is built with a null location
			// list.
			List<GeoLocation> locations = _toPolyValue(jPoly);
			poly = new PolyArea(locations);
		}

		return poly;
	}

	private static CircleArea _toCircle(JSONObject jZone) throws JSONException {
		CircleArea circle = null;

		// A circle is built only when both radius and center are present; a circle object missing
		// either one gives null, the same as no circle.
		if (!jZone.isNull("circle")) {
			JSONObject jCircle = jZone.getJSONObject("circle");
			if (!jCircle.isNull("radius")
					&& !jCircle.isNull("center")) {
				// The radius is narrowed from double to float.
				float circleRadius = (float) jCircle
						.getDouble("radius");
				GeoLocation circleCenter = _toLocationValue(jCircle
						.getString("center"));
				circle = new CircleArea(circleCenter, circleRadius);
			}
		}

		return circle;
	}

	private static GeoLocation _toLocationValue(String jLocation) {
		if (jLocation != null) {
			// Splitting on runs of whitespace and parentheses turns "(1.5 2.5)" into "", "1.5",
			// "2.5". Exactly three tokens are required, and the first is skipped, so there must be
			// one leading token or delimiter before the two numbers.
			String delims = "[\\s()]+";
			String[] tokens = jLocation.split(delims);
			if (tokens.length == 3)
				try {
					return new GeoLocation(Float.valueOf(tokens[1])
							.floatValue(), Float.valueOf(tokens[2])
							.floatValue());
				} catch (NumberFormatException e) {
					// A non-numeric coordinate is logged and the method falls through to return
					// null.
					e.printStackTrace();
				}
		}
		return null;
	}

	private static List<GeoLocation> _toPolyValue(String jPoly) {
		if (jPoly != null) {
			// Commas are delimiters too, so "((1 2, 3 4, 5 6))" splits into a leading "" and six
			// numbers. numberCount is 6, which is even, giving 3 points. Seven numbers would be
			// odd and give null.
			String delims = "[\\s(),]+";
			String[] tokens = jPoly.split(delims);
			// Subtracts one for the leading token, which is skipped just as in _toLocationValue;
			// an empty string gives numberCount 0 and so an empty list.
			int numberCount = tokens.length - 1;
			if (numberCount % 2 == 0) {
				List<GeoLocation> locations = new ArrayList<GeoLocation>();
				int pointCount = numberCount / 2;
				for (int i = 0; i < pointCount; i++) {
					try {
						locations.add(new GeoLocation(Float
								.valueOf(tokens[i * 2 + 1]).floatValue(), Float
								.valueOf(tokens[i * 2 + 2]).floatValue()));
					} catch (NumberFormatException e) {
						// One bad number discards the whole polygon rather than returning the
						// points read so far.
						return null;
					}
				}
				return locations;
			}
		}
		return null;
	}

	private static Visual _toVisual(JSONObject jVisual) throws JSONException {
		Visual visual = null;

		if (jVisual != null) {
			// Only id and name are required. desc and caption default to "", the three scales to
			// 1, and the flip and rotate flags to false.
			int id = jVisual.getInt(JsonTags.Visual.ID);
			String name = jVisual.getString(JsonTags.Visual.NAME);
			String desc = toString(jVisual, JsonTags.Visual.DESC, "");
			String caption = toString(jVisual, JsonTags.Visual.CAPTION, "");
			VersionedURL image = _toVersionedURL(jVisual, JsonTags.Visual.IMAGE);
			double max_scale = _toDouble(jVisual, JsonTags.Visual.MAX_SCALE, 1);
			double min_scale = _toDouble(jVisual, JsonTags.Visual.MIN_SCALE, 1);
			double default_scale = _toDouble(jVisual, JsonTags.Visual.DEF_SCALE,	1);
			boolean can_flip = _toBool(jVisual,JsonTags.Visual.CAN_FLIP, false);
			boolean can_rotate = _toBool(jVisual,JsonTags.Visual.CAN_ROTATE, false);

			visual = new Visual(id, name, desc, caption, image, max_scale, min_scale, default_scale, can_flip,	can_rotate);
		}

		return visual;
	}

	public static String toString(JSONObject jObject, String name, String defaultValue) throws JSONException {
		// Reads the key only when it exists and is not JSON null, otherwise returns the default.
		// Both tests are always evaluated, but the result is the same as a short-circuit check. A
		// present value of the wrong type can still throw.
		return jObject.has(name) & !jObject.isNull(name) ? jObject.getString(name) : defaultValue;
	}

	private static double _toDouble(JSONObject jObject, String name, double defaultValue) throws JSONException {
		// Same rule as toString, for doubles.
		return jObject.has(name) & !jObject.isNull(name) ? jObject.getDouble(name) : defaultValue;
	}
	
	private static int _toInteger(JSONObject jObject, String name, int defaultValue) throws JSONException {
		// Same rule, for ints.
		return jObject.has(name) & !jObject.isNull(name) ? jObject.getInt(name) : defaultValue;
	}
	
	private static boolean _toBool(JSONObject jObject, String name, boolean defaultValue) throws JSONException {
		// Same rule, for booleans.
		return jObject.has(name) & !jObject.isNull(name) ? jObject.getBoolean(name) : defaultValue;
	}

	/**
	 * One formatter, with minute precision, shared by every date read and write in this class, so
	 * the read and write formats cannot differ. It uses the default locale and time zone.
	 */
	private static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm") ;
	
	/**
	 * Key names in one place; changing one changes both what is read and, for rewards, what
	 * fromReward writes.
	 */
	public static final class JsonTags {

		public final static class CampaignTags {

			public static final String ID = "id";
			public static final String NAME = "name";
			public static final String DESC = "desc";
			public static final String EXPIRES = "expires";
			public static final String VERSION = "version";
			public static final String ICON = "icon";
		}

		public final static class Watermark {

			public static final String URL = "url";
			public static final String VERSION = "version";
			public static final String LAYOUT = "layout";
			public static final String RATIO = "ratio";

			public static final String LAYOUT_BOTTOM = "bottom";
			public static final String LAYOUT_BOTTOMLEFT = "bottom-left";
			public static final String LAYOUT_BOTTOMRIGHT = "bottom-right";
			public static final String LAYOUT_CENTER = "center";
			public static final String LAYOUT_FULLSCREEN = "fullscreen";
			public static final String LAYOUT_LEFT = "left";
			public static final String LAYOUT_RIGHT = "right";
			public static final String LAYOUT_TOP = "top";
			public static final String LAYOUT_TOPLEFT = "top-left";
			public static final String LAYOUT_TOPRIGHT = "top-right";
		}
		
		public final static class VersionedURL_Tags {

			public static final String URL = "url";
			public static final String VERSION = "version";
		}

		public final static class Visual {

			public final static String ID = "id";
			public final static String NAME = "name";
			public final static String DESC = "desc";
			public final static String CAPTION = "caption";
			public final static String IMAGE = "image";
			public final static String MAX_SCALE = "max_scale";
			public final static String MIN_SCALE = "min_scale";
			public final static String DEF_SCALE = "default_scale";
			public final static String CAN_FLIP = "can_flip";
			public final static String CAN_ROTATE = "can_rotate";
		}

		public final static class Reward {

			public final static String ID = "id";
			public final static String TITLE = "title";
			public final static String TYPE = "type";
			public final static String EXPIRES = "expires";
			public final static String LOGO = "logo";
			public final static String DESC = "desc";
			public final static String DESC2 = "desc2";
			public final static String BGCOLOR = "bg_color";
			public final static String FONTCOLOR = "font_color";
			public final static String FONTSIZE = "font_size";
			public final static String COUPONCODE = "coupon_code";
			public final static String URL = "url";

			/**
			 * Used only when the reward JSON has no bg_color, or it is null.
			 */
			public final static String BGCOLOR_DEFAULT = "#FFFFFF";
			/**
			 * Used only when font_color is absent or null.
			 */
			public final static String FONTCOLOR_DEFAULT = "#000000";
		}
	}
}
