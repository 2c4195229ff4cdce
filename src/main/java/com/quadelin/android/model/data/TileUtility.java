/*
 * Snaps coordinates to a grid of square tiles whose side is tileAngle degrees and visits the tiles
 * around a position. floor and bound build grid-aligned ranges with BigDecimal made from decimal
 * strings, so steps like 0.01 stay exact. Each foreachTile walks latitude then longitude, calling
 * the delegate once per tile, either for a full square or only for the ring between two squares.
 * Both return the smallest distance in meters from the position to the four edges of the covered
 * square.
 */
package com.quadelin.android.model.data;

import android.location.Location;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class TileUtility {
  public static double floor(final double position, final double accuracy)
  {
    final BigDecimal pos = new BigDecimal(String.valueOf(position));
    final BigDecimal acc = new BigDecimal(String.valueOf(accuracy));
    double floor = 0.0;
    // divide throws when accuracy is 0; the result is then 0.0.
    try {
      // Rounds down to a multiple of accuracy: floor(12.347, 0.01) gives 1234.7, then 1234, then
      // 12.34; floor(-0.005, 0.01) gives -0.01.
      floor = pos.divide(acc, 0, RoundingMode.FLOOR).multiply(acc).doubleValue();
    } catch (ArithmeticException ignore) {
    }
    return floor;
  }
  
  public static Bound bound(final double position, final double radius, final double accuracy)
  {
    // radius is in the same degree units as position: position 48.137, radius 0.02 and accuracy
    // 0.01 give min 48.11 and max 48.15.
    final double min = floor(position - radius, accuracy);
    final double max = floor(position + radius, accuracy);
    return new Bound(min, max);
  }
  
  public interface ForeachTile {
    public void execute(Tile tile);
  }
  
  public static double foreachTile(final GeoLocation position, final double tilemapRadius, final double tileAngle, ForeachTile delegate)
  {
    Bound latitudeBound = TileUtility.bound(position.getLatitude(), tilemapRadius, tileAngle);
    Bound longitudeBound = TileUtility.bound(position.getLongitude(), tilemapRadius, tileAngle);
    final BigDecimal acc = new BigDecimal(String.valueOf(tileAngle));
    // Tiles are named by their lower corner and both ends are inclusive, so 48.11..48.15 gives 5
    // rows; tileAngle must be positive or the loop never advances.
    for (BigDecimal latitude = new BigDecimal(String.valueOf(latitudeBound.getMin())); latitude.doubleValue() <= latitudeBound.getMax(); latitude = latitude.add(acc)) {
      for (BigDecimal longitude = new BigDecimal(String.valueOf(longitudeBound.getMin())); longitude.doubleValue() <= longitudeBound.getMax(); longitude = longitude.add(acc)) {
    	delegate.execute(new Tile(latitude.doubleValue(), longitude.doubleValue()));
      }
    }
    return  getIncircleRadius(position, tileAngle, latitudeBound,
		longitudeBound);
  }
  
  public static double foreachTile(final GeoLocation position, final double radiusA, final double radiusB, final double tileAngle, ForeachTile delegate)
  {
    // The order of the radii does not matter; the smaller one defines the inner square that is
    // skipped.
    final double minRadius = Math.min(radiusA, radiusB);
    final double maxRadius = Math.max(radiusA, radiusB);
    Bound smallLatitudeBound = TileUtility.bound(position.getLatitude(), minRadius, tileAngle);
    Bound smallLongitudeBound = TileUtility.bound(position.getLongitude(), minRadius, tileAngle);
    Bound bigLatitudeBound = TileUtility.bound(position.getLatitude(), maxRadius, tileAngle);
    Bound bigLongitudeBound = TileUtility.bound(position.getLongitude(), maxRadius, tileAngle);
    final BigDecimal acc = new BigDecimal(String.valueOf(tileAngle));
    for (BigDecimal latitude = new BigDecimal(String.valueOf(bigLatitudeBound.getMin())); latitude.doubleValue() <= bigLatitudeBound.getMax(); latitude = latitude.add(acc)) {
      for (BigDecimal longitude = new BigDecimal(String.valueOf(bigLongitudeBound.getMin())); longitude.doubleValue() <= bigLongitudeBound.getMax(); longitude = longitude.add(acc)) {
    	// A tile is skipped only if both its latitude and longitude fall inside the inner bounds,
    	// so only the ring between the two squares is visited.
    	if(latitude.doubleValue() < smallLatitudeBound.getMin() || latitude.doubleValue() > smallLatitudeBound.getMax() ||
    			longitude.doubleValue() < smallLongitudeBound.getMin() || longitude.doubleValue() > smallLongitudeBound.getMax())
    	{
    		delegate.execute(new Tile(latitude.doubleValue(), longitude.doubleValue()));
    	}
      }
    }
    // Returns the edge distance of the outer square, the same as the full-square variant with the
    // larger radius.
    return  getIncircleRadius(position, tileAngle, bigLatitudeBound,
			bigLongitudeBound);
  }

private static double getIncircleRadius(final GeoLocation position,
		final double tileAngle, Bound latitudeBound, Bound longitudeBound) {
	// Starting at infinity makes the first measured distance the minimum.
	double incircleRadius = Double.POSITIVE_INFINITY;
    float[] results = new float[1];
    // The max edges add tileAngle because a tile at the max corner spans one more step; each
    // measurement runs along one axis, holding the other coordinate at the position.
    Location.distanceBetween(position.getLatitude(), position.getLongitude(), position.getLatitude(), longitudeBound.getMax() + tileAngle, results);
    if(results[0] < incircleRadius)
    {
      incircleRadius = results[0];
    }
    Location.distanceBetween(position.getLatitude(), position.getLongitude(), position.getLatitude(), longitudeBound.getMin(), results);
    if(results[0] < incircleRadius)
    {
      incircleRadius = results[0];
    }
    
    Location.distanceBetween(position.getLatitude(), position.getLongitude(), latitudeBound.getMax() + tileAngle, position.getLongitude(), results);
    if(results[0] < incircleRadius)
    {
      incircleRadius = results[0];
    }
    
    Location.distanceBetween(position.getLatitude(), position.getLongitude(), latitudeBound.getMin(), position.getLongitude(), results);
    if(results[0] < incircleRadius)
    {
      incircleRadius = results[0];
    } 
	return incircleRadius;
}  
}
