/*
 * Draws one zone's polygon as a translucent reddish fill with an opaque border. On every draw each
 * stored location is projected to screen pixels; the first starts the path with moveTo, the rest
 * extend it with lineTo, and the path is closed back to the first point. Projecting on each draw
 * keeps the shape aligned as the map pans and zooms.
 */
package com.quadelin.android.gui.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.quadelin.android.model.data.GeoLocation;
import com.quadelin.android.model.data.PolyArea;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

public class MapViewPolyOverlay extends Overlay {
	PolyArea poly;
	
	public MapViewPolyOverlay(PolyArea poly) {
		this.poly = poly;
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		Projection projection = mapView.getProjection();
		
		Path p = new Path();

		// firstpoint stays null until the first location, which also marks an empty location list;
		// an empty list leaves an empty path, so nothing is drawn.
		Point firstpoint = null;
		for (GeoLocation gl: poly.getLocations()) {
			GeoPoint geo = new GeoPoint((int)(gl.getLatitude()*1E6), (int)(gl.getLongitude()*1E6));

			if (firstpoint == null) {
				firstpoint = new Point();
				projection.toPixels(geo,firstpoint);
				p.moveTo(firstpoint.x, firstpoint.y);
			} else {
				Point pt = new Point();
				projection.toPixels(geo,pt);
				p.lineTo(pt.x, pt.y);
			}
		}
		// close the polygon
		if (firstpoint != null) {
			// Draws the edge from the last point back to the first.
			p.lineTo(firstpoint.x, firstpoint.y);
		}		

		// One Paint draws the same path twice: a fill at alpha 64, then a 2-pixel stroke at alpha
		// 255.
		Paint paintbg = new Paint();
		paintbg.setARGB(64, 196, 128, 128);
		paintbg.setAntiAlias(true);
		paintbg.setStyle(Paint.Style.FILL);
		canvas.drawPath(p, paintbg);
		
		// border
		paintbg.setStyle(Paint.Style.STROKE);
		paintbg.setStrokeWidth(2.0f);
		paintbg.setARGB(255, 196, 128, 128);
		canvas.drawPath(p, paintbg);	
	}
}
