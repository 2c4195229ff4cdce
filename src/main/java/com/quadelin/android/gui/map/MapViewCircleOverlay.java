package com.quadelin.android.gui.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.quadelin.android.model.data.CircleArea;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

/**
 * Draws one CircleArea as a translucent green disc with an opaque green border of the same radius.
 */
public class MapViewCircleOverlay extends Overlay {
	CircleArea circle;
	
	public MapViewCircleOverlay(CircleArea circle) {
		this.circle = circle;
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);

		// color the area around the zone pin:		
		Projection projection = mapView.getProjection();
		
		GeoPoint geo = new GeoPoint((int)(circle.getCenter().getLatitude()*1E6), (int)(circle.getCenter().getLongitude()*1E6));
		Point pt = new Point();
		// The radius below scales the equator pixel length by 1/cos(latitude), because Mercator
		// stretches distances away from the equator. At 60° the factor is 2, so a 50 m radius
		// draws twice as wide as at the equator.
		projection.toPixels(geo,pt);
			
		// radius has a fixed size in meters so it needs to be converted into pixels based on the current projection
		int radius = (int)(projection.metersToEquatorPixels((float)(circle.getRadius()))*(1.0/Math.cos(Math.toRadians(circle.getCenter().getLatitude()))));

		// translucent fill
		Paint paintbg = new Paint();
		// Alpha 64 of 255 is about 25% opacity, so the map stays visible under the fill. The
		// border reuses this Paint at full alpha.
		paintbg.setARGB(64, 128, 196, 128);
		paintbg.setAntiAlias(true);
		paintbg.setStyle(Paint.Style.FILL);
		canvas.drawCircle(pt.x, pt.y, radius, paintbg);
		
		// border
		paintbg.setStyle(Paint.Style.STROKE);
		paintbg.setStrokeWidth(2.0f);
		paintbg.setARGB(255, 128, 196, 128);
		
		canvas.drawCircle(pt.x, pt.y, radius, paintbg);	
	}
}
