package jp.co.calvotor.puyotsu.engine.random;

/** Converts fixed-point positions relative to the grid origin into cell indices. */
public final class CellConverter {
	private CellConverter() {}

	public static int toCellX(int targetX) {
		// Shifting left by 4 and then arithmetic right by 17 floors the offset divided by 8192.
		// For example, 327680 + 16384 gives 2.
		return (((targetX - 327680) << 4) >> 17);
	}

	public static int toCellY(int targetY) {
		return (((targetY - 720896) << 4) >> 17);
	}
}
