package com.quadelin.android.model.data;

/**
 * Used in combination with TileUtility Bound class represents the upper and
 * lower bound values.
 */
public class Bound {
	/**
	 * Compare Bound values with equals(min, max), which uses exact == checks.
	 */
	private final double min;
	private final double max;

	public Bound(final double min, final double max) {
		this.min = min;
		this.max = max;
	}

	/**
	 * Copy constructor; both fields are primitives, so the copy shares no state with b.
	 */
	public Bound(final Bound b) {
		this.min = b.min;
		this.max = b.max;
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	/**
	 * Compares the value of min and max with a given arguments
	 * 
	 * @return true if Min == min && max == max
	 * 
	 */
	public final boolean equals(final double min, final double max) {
		// Uses exact == with no tolerance, so both values must match bit for bit.
		return (this.min == min && this.max == max);
	}
}
