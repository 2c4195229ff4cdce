/*
 * Holds a named geographic zone whose area is a circle or a polygon, and answers distance and
 * containment queries by delegating to that area. When both shapes are set the circle is used for
 * every query; with neither set the zone contains no location.
 */
package com.quadelin.android.model.data;

public class Zone {

    private final int id;
    private final String name;
    private final GeoLocation center;
    private final CircleArea circle;
    private final PolyArea poly;

    public Zone( int id, String name, GeoLocation center, CircleArea circle, PolyArea poly ) {
        this.id = id;
        this.name = name;
        this.center = center;
        this.circle = circle;
        this.poly = poly;
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public GeoLocation getCenter() {
        return center;
    }

    public CircleArea getCircle() {
        return circle;
    }

    public PolyArea getPoly() {
        return poly;
    }

    /**
     * Double.MAX_VALUE stands for no shape, so such a zone compares as farther than any real
     * distance.
     */
    public double getMinimalMetricDistance( GeoLocation current ) {
        if (circle != null)
            return circle.getMinimalMetricDistance( current );
        else if (poly != null)
            return poly.getMinimalMetricDistance( current );
        else
            return Double.MAX_VALUE;
    }

    public boolean isInside( GeoLocation current ) {
        if (circle != null)
            return circle.isInside( current );
        else if (poly != null)
            return poly.isInside( current );
        else
            return false;
    }
}
