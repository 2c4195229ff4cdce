/*
 * Checks ModelParser against a fixed campaigns fixture, which CampaignRulesTest reuses, and checks
 * that replies which are not JSON objects give no featured list.
 */
package com.quadelin.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.quadelin.android.model.data.CampaignCollection;
import com.quadelin.android.model.data.GeoLocation;
import com.quadelin.android.model.parser.ModelParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import com.quadelin.android.HostRunner;

/** The model alone: the app's own Application, which starts requests, is not created. */
@RunWith(HostRunner.class)
@Config(application = Application.class)
public class ModelParserTest {

	/**
	 * Four campaigns: one with a 100 m circle, one with a small square polygon, one without a
	 * version and one without zones; the parser is expected to drop the one without a version.
	 */
	static final String CAMPAIGNS = "{\"campaigns\":["
			+ "{\"id\":1,\"name\":\"Far circle\",\"version\":1,\"desc\":\"d\",\"expires\":\"2030-01-01 10:00\","
			+ "\"zones\":[{\"id\":11,\"name\":\"z\",\"center\":\"POINT (45.52 -73.55)\","
			+ "\"circle\":{\"radius\":100,\"center\":\"POINT (45.52 -73.55)\"}}]},"
			+ "{\"id\":2,\"name\":\"Near polygon\",\"version\":1,\"desc\":\"d\",\"expires\":\"2030-01-01 10:00\","
			+ "\"zones\":[{\"id\":21,\"name\":\"z\",\"center\":\"POINT (45.5015 -73.5665)\","
			+ "\"poly\":\"POLYGON ((45.501 -73.567, 45.502 -73.567, 45.502 -73.566, 45.501 -73.566))\"}]},"
			+ "{\"id\":3,\"name\":\"Missing version\",\"desc\":\"d\",\"expires\":\"2030-01-01 10:00\"},"
			+ "{\"id\":4,\"name\":\"Global\",\"version\":2,\"desc\":\"d\",\"expires\":\"2030-01-01 10:00\"}]}";

	@Test
	public void campaignsAreParsedAndSortedByDistance() {
		CampaignCollection campaigns = ModelParser.toCampaigns(CAMPAIGNS);

		assertEquals(3, campaigns.size());
		assertNull(campaigns.getByID(3));
		// This position is about 111 m south of the polygon and about 2.6 km from the circle's
		// centre, which fixes the order 4, 2, 1.
		GeoLocation here = new GeoLocation(45.5, -73.567);
		// zoneless campaigns report -1 and come first, then by distance
		assertEquals(4, campaigns.getClosestByIndex(0, here).getID());
		assertEquals(2, campaigns.getClosestByIndex(1, here).getID());
		assertEquals(1, campaigns.getClosestByIndex(2, here).getID());
		// The polygon's centre lies inside it, so the minimal distance is exactly zero.
		assertEquals(0, campaigns.getByID(2).getMinimalMetricDistance(new GeoLocation(45.5015, -73.5665)), 0);
	}

	@Test
	public void aReplyThatIsNotAnObjectGivesNoFeaturedList() {
		// A JSON array and plain text both give null rather than an empty list, so callers have to
		// check for null.
		assertNull(ModelParser.toFeaturedCampaigns("[]"));
		assertNull(ModelParser.toFeaturedCampaigns("Service unavailable"));
	}
}
