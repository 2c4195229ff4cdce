/*
 * Checks the model layer without the app's own Application: tiles visited around a position,
 * nearby campaigns extracted out of a collection, watermark placement under screen rotation, the
 * image cache for a non-PNG path, and favorites kept per signed-in user. Campaign data comes from
 * ModelParserTest's shared JSON, so the IDs and distances here depend on that fixture. Each test
 * builds its own objects, except PersistentData, whose statics are initialised and loaded before
 * use.
 */
package com.quadelin.android.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.quadelin.android.media.MediaManager;

import com.quadelin.android.model.data.Campaign;
import com.quadelin.android.model.data.CampaignCollection;
import com.quadelin.android.model.data.GeoLocation;
import com.quadelin.android.model.data.TileUtility;
import com.quadelin.android.model.data.Watermark;
import com.quadelin.android.model.data.Zone;
import com.quadelin.android.model.parser.ModelParser;
import com.quadelin.android.persistent.PersistentData;
import com.quadelin.android.util.VersionedURL;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import com.quadelin.android.HostRunner;
import org.robolectric.RuntimeEnvironment;

/** The model alone: the app's own Application, which starts requests, is not created. */
@RunWith(HostRunner.class)
@Config(application = Application.class)
public class CampaignRulesTest {

	@Test
	public void tilesCoverTheRadiusAndTheRingLeavesTheInnerTilesOut() {
		GeoLocation here = new GeoLocation(45.5017, -73.5673);
		List<String> tiles = new ArrayList<String>();
		// With a radius of 0.001 degrees and a 0.01 step only the tile holding the position is
		// visited; the returned distance is about 0.0017 degrees times roughly 111 km per degree,
		// near 189 m.
		double incircle = TileUtility.foreachTile(here, 0.001, 0.01, tile -> tiles.add(tile.getLatitude() + " " + tile.getLongitude()));
		assertEquals(List.of("45.5 -73.57"), tiles);
		// the nearest tile edge is latitude 45.50, 0.0017 degrees south
		assertEquals(189, incircle, 2);

		tiles.clear();
		// The ring form takes an inner and an outer radius: the outer 0.011 reaches all eight
		// neighbouring tiles, and the centre tile, inside the inner radius, is left out.
		TileUtility.foreachTile(here, 0.001, 0.011, 0.01, tile -> tiles.add(tile.getLatitude() + " " + tile.getLongitude()));
		assertEquals(8, tiles.size());
		assertFalse(tiles.contains("45.5 -73.57"));
		assertTrue(tiles.contains("45.49 -73.58") && tiles.contains("45.51 -73.56"));

		// a step whose quotient has no end in decimal still floors around the position
		assertEquals(12.36, TileUtility.floor(12.37, 0.03), 1e-9);
	}

	@Test
	public void extractKeepsOnlyTheZonesInRange() {
		// The position lies about 111 m south of campaign 2's polygon and about 2.6 km from
		// campaign 1's circle.
		CampaignCollection campaigns = ModelParser.toCampaigns(ModelParserTest.CAMPAIGNS);
		GeoLocation here = new GeoLocation(45.5, -73.567);
		assertEquals(4, campaigns.getClosestByIndex(0, here).getID());
		// Only campaign 2 has a zone within 500 m, so it alone moves into the new collection and
		// out of the source.
		CampaignCollection near = campaigns.extractCampaigns(here, 500);
		assertEquals(1, near.size());
		assertEquals(2, near.getByIndex(0).getID());
		assertNull(near.getByID(1));
		// the extracted campaign leaves with its only zone; the others stay
		assertNull(campaigns.getByID(2));
		assertEquals(2, campaigns.size());
		// With campaign 2 gone, the zoneless campaign 4 still sorts first and campaign 1 follows.
		assertEquals(1, campaigns.getClosestByIndex(1, here).getID());

		// At 5000 m campaign 1's circle is also in range; campaign 4 has no zones, so it stays
		// behind.
		CampaignCollection rest = campaigns.extractCampaigns(here, 5000);
		assertEquals(1, rest.size());
		List<Zone> zones = new ArrayList<Zone>();
		for (Zone zone : rest.getByID(1).getZones()) {
			zones.add(zone);
		}
		assertEquals(1, zones.size());
		assertEquals(1, campaigns.size());
	}

	/** The corners of a 100 x 50 watermark docked bottom right on a 400 x 800 screen turned by the angle. */
	private static float[] watermarkBox(int rotation) {
		// Corner pairs (x, y) of the watermark's own rectangle, mapped in place by the positioning
		// matrix.
		float[] corners = { 0, 0, 100, 0, 0, 50, 100, 50 };
		new Watermark(null, Watermark.Layout.bottom_right, 0).createPositioningMatrix(100, 50, 400, 800, rotation).mapPoints(corners);
		// The box starts inverted so the first corner sets all four bounds; it ends as min x, min
		// y, max x, max y.
		float[] box = { Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
		for (int i = 0; i < corners.length; i += 2) {
			box[0] = Math.min(box[0], corners[i]);
			box[1] = Math.min(box[1], corners[i + 1]);
			box[2] = Math.max(box[2], corners[i]);
			box[3] = Math.max(box[3], corners[i + 1]);
		}
		return box;
	}

	@Test
	public void watermarkStaysInTheCornerTheTurnedScreenShowsAsBottomRight() {
		// Unturned, bottom right spans 300..400 by 750..800; at 90 degrees the box sits at the top
		// right as 50 x 100, its sides swapped.
		assertArrayEquals(new float[] { 300, 750, 400, 800 }, watermarkBox(0), 0.5f);
		assertArrayEquals(new float[] { 350, 0, 400, 100 }, watermarkBox(90), 0.5f);
		assertArrayEquals(new float[] { 0, 0, 100, 50 }, watermarkBox(180), 0.5f);
		assertArrayEquals(new float[] { 0, 700, 50, 800 }, watermarkBox(270), 0.5f);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anIconOfAnotherImageTypeIsCachedToo() {
		Context context = RuntimeEnvironment.getApplication();
		VersionedURL gif = new VersionedURL("images/icon.gif", 1);
		assertTrue(MediaManager.setBitmap(context, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), gif));
		assertEquals(4, MediaManager.getBitmap(context, gif).getWidth());
	}

	@Test
	public void favoritesAreKeptPerSignedInUser() {
		// PersistentData is static, so it is initialised on a private preferences file and loaded
		// before any user is set.
		PersistentData.Init(RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE));
		PersistentData.LoadAppData();
		PersistentData.setFacebookUser("alice");
		PersistentData.addFavorite(3, 3);
		// Moving to a Twitter user must hide the Facebook user's favorite, and returning to that
		// user must show it again; the user is cleared at the end.
		PersistentData.setFacebookUser(null);
		PersistentData.setTwitterUser("42");
		assertFalse(PersistentData.containsFavorite(3));
		PersistentData.setTwitterUser(null);
		PersistentData.setFacebookUser("alice");
		assertTrue(PersistentData.containsFavorite(3));
		PersistentData.setFacebookUser(null);
	}
}
